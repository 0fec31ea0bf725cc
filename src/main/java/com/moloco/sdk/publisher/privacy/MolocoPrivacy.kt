package com.moloco.sdk.publisher.privacy

/** The user's privacy choices, as the app or its mediation passes them. */
object MolocoPrivacy {
    var privacySettings = PrivacySettings()
        private set

    fun setPrivacy(privacySettings: PrivacySettings) {
        this.privacySettings = privacySettings
    }

    data class PrivacySettings(
        val hasGDPRConsent: Boolean? = null,
        val isAgeRestrictedUser: Boolean? = null,
        val isDoNotSell: Boolean? = null,
    )
}
