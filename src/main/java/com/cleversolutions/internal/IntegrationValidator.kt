/*
 * Checks the app's setup as a Runnable and logs each result under the CAS tag. It checks the
 * INTERNET and ACCESS_NETWORK_STATE permissions first, then whether a manager exists, then whether
 * an adapter class loads for each provider in the stored settings. Without a manager it stops
 * after the permission lines.
 */
package com.cleversolutions.internal

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import com.cleversolutions.internal.mediation.MediationConfig

/** Logs what the app lacks for the SDK. */
class IntegrationValidator(private val activity: Activity) : Runnable {
    override fun run() {
        for (permission in arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)) {
            if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                Log.i("CAS", "Permission $permission: OK")
            } else {
                Log.e("CAS", "Permission $permission: missing")
            }
        }
        if (ManagerHolder.instance.current == null) {
            Log.e("CAS", "MediationManager: not initialized")
            return
        }
        Log.i("CAS", "MediationManager: initialized")
        // getAdapter instantiates and caches each adapter it finds, so validating also creates
        // them.
        for (provider in MediationConfig.instance.settings.providers) {
            if (MediationConfig.instance.getAdapter(provider.net) != null) {
                Log.i("CAS", "${provider.net} adapter: found")
            } else {
                Log.e("CAS", "${provider.net} adapter: not found")
            }
        }
    }
}
