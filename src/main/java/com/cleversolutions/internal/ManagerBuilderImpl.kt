/*
 * Collects manager options through chained calls that each return the builder. initialize then
 * creates a CASMediationManager bound to the application context, records it in ManagerHolder and
 * starts the settings request. The fields stay internal so that the manager can read them while it
 * builds its request and its controllers.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ContextService

class ManagerBuilderImpl : CAS.ManagerBuilder {
    internal var managerId = ""
    internal val extras = LinkedHashMap<String, String>()
    internal var userID = ""
    internal var testMode = false
    /**
     * A bit set of AdType flags; the default of 0 leads the manager to enable every type.
     */
    internal var adTypes = 0
    internal var framework = ""
    internal var listener: InitializationListener? = null
    internal var consentFlow = ConsentFlow()

    override fun withManagerId(managerId: String) = apply { this.managerId = managerId }

    override fun withCasId(casId: String) = withManagerId(casId)

    override fun withMediationExtras(key: String, value: String) = apply { extras[key] = value }

    override fun withUserID(userID: String) = apply { this.userID = userID }

    override fun withTestAdMode(test: Boolean) = apply { testMode = test }

    override fun withAdTypes(vararg adTypes: AdType) =
        apply { this.adTypes = adTypes.fold(0) { flags, type -> flags or type.toFlag() } }

    @Deprecated("Use a new, more intuitive function to select Ad Types.")
    override fun withEnabledAdTypes(adTypes: Int) = apply { this.adTypes = adTypes }

    override fun withFramework(name: String, version: String) = apply { framework = "$name $version" }

    override fun withCompletionListener(listener: InitializationListener) = apply { this.listener = listener }

    override fun withConsentFlow(flow: ConsentFlow) = apply { consentFlow = flow }

    override fun initialize(activity: Activity) = initialize(ContextService { activity })

    override fun initialize(application: Application) = initialize(ContextService { application })

    override fun initialize(contextService: ContextService): MediationManager {
        // The manager keeps applicationContext, not the given context, so it doesn't hold a
        // passed-in activity.
        val manager = CASMediationManager(this, contextService.getContext().applicationContext)
        // Recorded before start, so the manager is reachable while its settings are still loading;
        // a later initialize replaces it.
        ManagerHolder.instance.current = manager
        manager.start()
        return manager
    }
}
