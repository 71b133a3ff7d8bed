/*
 * Funnels SDK work onto the main thread through one Handler bound to the main looper, so posted
 * and delayed tasks run in order there and can be removed through the same Runnable.
 * validateOrPost lets a method run inline when already on the main thread and re-post itself
 * otherwise. isNetworkConnected reads connectivity through the current manager's context.
 */
package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.cleversolutions.internal.ManagerHolder

/** Runs the SDK's work on the main thread. */
object CASHandler {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(task: Runnable) {
        handler.post(task)
    }

    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun remove(task: Runnable) {
        handler.removeCallbacks(task)
    }

    /** @return true on the main thread; else posts [task] there and returns false. */
    @JvmStatic
    fun validateOrPost(task: Runnable): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper()) return true
        post(task)
        return false
    }

    @JvmStatic
    fun isNetworkConnected(): Boolean {
        // Without an initialized manager there is no context, so it reports no network.
        val context = ManagerHolder.instance.current?.context ?: return false
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }
}
