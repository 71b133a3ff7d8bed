/*
 * Carries one switch, isEnabled, which the manager sends as consentFlow in its settings request.
 */
package com.cleversolutions.ads

class ConsentFlow(var isEnabled: Boolean = true)
