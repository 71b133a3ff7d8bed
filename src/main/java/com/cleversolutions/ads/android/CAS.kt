package com.cleversolutions.ads.android

import android.app.Activity
import android.app.Application

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.DefaultAdsSettings
import com.cleversolutions.internal.IntegrationValidator
import com.cleversolutions.internal.ManagerBuilderImpl
import com.cleversolutions.internal.ManagerHolder

/**
 * Entry point of the SDK: settings, targeting options and the mediation manager builder.
 */
object CAS {

    /** Advertising settings that are common to all ad networks. */
    @JvmStatic
    val settings: AdsSettings = DefaultAdsSettings()

    /** Options for targetings such as location, age and gender. */
    @JvmStatic
    val targetingOptions = TargetingOptions()

    /**
     * Every read asks ManagerHolder for the current manager; nothing is cached in this property.
     */
    @JvmStatic
    val manager: MediationManager
        get() = ManagerHolder.instance.manager()

    /**
     * @return new builder for specialized creating MediationManager
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder {
        // Each call returns a new builder, so options set on one builder never carry over to
        // another.
        return ManagerBuilderImpl()
    }

    /** Validates the integration of your app. */
    @JvmStatic
    fun validateIntegration(activity: Activity) {
        // Validation is queued through CASHandler instead of running inside this call. The
        // activity stays referenced until the queued task runs.
        CASHandler.post(IntegrationValidator(activity))
    }

    /**
     * @return version of the SDK
     */
    @JvmStatic
    val SDKVersion: String
        get() = "3.0.2"

    /**
     * Builder constructed manager with specialized options.
     * To use manager call one of the initialize() function to start initializing manager.
     */
    interface ManagerBuilder {

        /** Sets the identifier of the manager. */
        fun withManagerId(managerId: String): ManagerBuilder

        /** Sets the CAS identifier. */
        fun withCasId(casId: String): ManagerBuilder

        /** Sets mediation extras. Can be used to pass custom targeting data. */
        fun withMediationExtras(key: String, value: String): ManagerBuilder

        /**
         * The user ID that the publisher uses internally to identify the user.
         */
        fun withUserID(userID: String): ManagerBuilder

        /**
         * Enable test ad mode to get test ads.
         */
        fun withTestAdMode(test: Boolean): ManagerBuilder

        /** Specifies an relevant types of ads that should be loaded. */
        fun withAdTypes(vararg adTypes: AdType): ManagerBuilder

        /**
         * Specifies an relevant types of ads that should be loaded.
         * This takes the ad types packed into one Int. Callers should prefer the vararg
         * withAdTypes, which names each AdType explicitly.
         */
        @Deprecated(
            "Use a new, more intuitive function to select Ad Types.",
            ReplaceWith("this.withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded)", "com.cleversolutions.ads.AdType")
        )
        fun withEnabledAdTypes(adTypes: Int): ManagerBuilder

        /**
         * Specifies the name and version of the framework that wraps the native SDK.
         */
        fun withFramework(name: String, version: String): ManagerBuilder

        /** Set interface for additional control process initialization. */
        fun withCompletionListener(listener: InitializationListener): ManagerBuilder

        /** Sets the consent flow used during initialization. */
        fun withConsentFlow(flow: ConsentFlow): ManagerBuilder

        /**
         * Build and initialize MediationManager.
         *
         * @param activity to initialize manager from and link ads
         */
        fun initialize(activity: Activity): MediationManager

        /**
         * Build and initialize MediationManager.
         *
         * @param application to initialize manager
         */
        fun initialize(application: Application): MediationManager

        /**
         * Build and initialize MediationManager.
         *
         * @param contextService context to initialize manager
         */
        fun initialize(contextService: ContextService): MediationManager
    }
}
