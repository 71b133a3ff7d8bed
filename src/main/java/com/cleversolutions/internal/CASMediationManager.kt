/*
 * Turns builder options into a running manager: start fetches settings on a background thread and
 * posts the outcome to the main thread. There, onSettings either reports the error to the
 * completion listener or stores the settings globally and builds one WaterfallController per
 * enabled ad type. load and isReady only delegate to those controllers, so before settings arrive,
 * or for a type that wasn't enabled, load does nothing and isReady is false.
 */
package com.cleversolutions.internal

import android.content.Context
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationUnit
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.EmptyMediationUnit
import com.cleversolutions.internal.mediation.MediationConfig
import com.cleversolutions.internal.mediation.WaterfallController
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

class CASMediationManager internal constructor(
    private val builder: ManagerBuilderImpl,
    @JvmField val context: Context
) : MediationManager {
    @JvmField
    val testMode = builder.testMode
    private val controllers = HashMap<AdType, WaterfallController>()

    internal fun start() {
        thread {
            // runCatching keeps any failure, network or parsing, as a Result, so it reaches
            // onSettings instead of ending the thread.
            val result = runCatching { requestSettings() }
            CASHandler.post { onSettings(result) }
        }
    }

    /** GET on the mediation settings server named by the system property `cas.config.url`. */
    private fun requestSettings(): AdsInternalConfig {
        val url = System.getProperty("cas.config.url")
            ?: throw IllegalStateException("The settings URL (cas.config.url) is not set")
        // Extras are added last with map plus, so an extra whose key matches a fixed one, such as
        // id, replaces it.
        val params = linkedMapOf(
            "id" to builder.managerId,
            "sdk" to CAS.SDKVersion,
            "user" to builder.userID,
            "framework" to builder.framework,
            "consentFlow" to builder.consentFlow.isEnabled.toString(),
            "test" to testMode.toString()
        ) + builder.extras
        // Each key and value is form-encoded in UTF-8, so a space becomes + and & becomes %26.
        val query = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val connection = URL("$url?$query").openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Settings request failed: HTTP ${connection.responseCode}")
            }
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(text, AdsInternalConfig::class.java).apply { actual = true }
        } finally {
            connection.disconnect()
        }
    }

    private fun onSettings(result: Result<AdsInternalConfig>) {
        // On failure the listener gets the exception's message, such as Settings request failed:
        // HTTP 404, and no controller is built.
        val config = result.getOrElse {
            builder.listener?.onInitialization(it.message ?: it.toString())
            return
        }
        MediationConfig.instance.settings = config
        // An adTypes of 0 means all types, since 7 sets bits 1, 2 and 4. Example:
        // withAdTypes(Interstitial) gives 2; 2 and 1 is 0, so Banner is skipped, and 2 and 4 is 0,
        // so Rewarded is skipped.
        val enabled = if (builder.adTypes == 0) 7 else builder.adTypes
        for (type in AdType.values()) {
            if (enabled and type.toFlag() == 0) continue
            val (indexes, ecpm) = when (type) {
                AdType.Banner -> config.Banner to config.bEcpm
                AdType.Interstitial -> config.Interstitial to config.iEcpm
                AdType.Rewarded -> config.Rewarded to config.rEcpm
            }
            // indexes point into providers, and ecpm is read at the same position: Interstitial
            // [2, 0] with iEcpm [3, 1] makes units for providers[2] at 3.0 and providers[0] at
            // 1.0.
            val units = Array<MediationUnit>(indexes.size) {
                EmptyMediationUnit(config.providers[indexes[it]], ecpm[it].toDouble())
            }
            controllers[type] = WaterfallController(context, type, units)
        }
        builder.listener?.onInitialization(null)
    }

    override fun load(type: AdType) {
        controllers[type]?.load()
    }

    override fun isReady(type: AdType): Boolean = controllers[type]?.waterfall?.getReadyAgent() != null
}
