/*
 * Answers device, app and network questions for bid requests from Android system services and the
 * stored mediation settings. Methods that read the context get it from the current manager, so
 * they throw IllegalStateException before one is initialized; connectionType takes its context as
 * a parameter instead. Where a source can give null, the result falls back to an empty string.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import com.cleversolutions.internal.ManagerHolder
import com.cleversolutions.internal.mediation.MediationConfig

/** The device, the app and the user's network, as a bid request sends them. */
class BidEnvironment {
    private val context: Context
        get() = ManagerHolder.instance.manager().context

    fun advertId(): String = Settings.Secure.getString(context.contentResolver, "advertising_id") ?: ""

    /**
     * Reads the setting as an int with a default of 0, so only a stored 1 means limited.
     */
    fun isLimitAdTracking(): Boolean = Settings.Secure.getInt(context.contentResolver, "limit_ad_tracking", 0) == 1

    fun userIP(): String = MediationConfig.instance.settings.userIP ?: ""

    fun userCountry(): String = MediationConfig.instance.settings.userCountry ?: ""

    fun appName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun appVersion(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun userAgent(): String = System.getProperty("http.agent") ?: ""

    /** OpenRTB device type: 5 tablet, 4 phone. */
    fun deviceType(): Int = if (context.resources.configuration.smallestScreenWidthDp >= 600) 5 else 4

    fun carrier(): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName ?: ""

    /** OpenRTB connection type: 1 ethernet, 2 wifi, 3 cellular, 0 unknown. */
    fun connectionType(context: Context): Int {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null and falls to 0, as does any type not listed, such as VPN.
        return when (connectivity.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_ETHERNET -> 1
            ConnectivityManager.TYPE_WIFI -> 2
            ConnectivityManager.TYPE_MOBILE -> 3
            else -> 0
        }
    }

    /**
     * Returns 1 when the app forbids cleartext traffic, else 0.
     */
    fun secure(): Int = if (NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted) 0 else 1

    companion object {
        @JvmField
        val instance = BidEnvironment()
    }
}
