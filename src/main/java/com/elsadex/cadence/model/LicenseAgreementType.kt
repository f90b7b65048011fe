/*
 * Gives each legal document a localized asset path. Each constant names its HTML file, and the
 * shared helper adds the language folder.
 */
package com.elsadex.cadence.model

import java.util.Locale

enum class LicenseAgreementType {
    TERMS_OF_SERVICE {
        override fun filePath(locale: Locale): String = getAssetFilePath(locale, "terms-of-service.html")
    },

    PRIVACY_POLICY {
        override fun filePath(locale: Locale): String = getAssetFilePath(locale, "privacy-policy.html")
    };

    // Falls back to English assets for unsupported languages
    protected fun getAssetFilePath(locale: Locale, filename: String): String {
        // Only the language code is checked, so es-MX resolves to es/terms-of-service.html and
        // fr-FR to en/terms-of-service.html.
        return when (locale.language) {
            "en", "es", "ar" -> "${locale.language}/$filename"
            else -> "en/$filename"
        }
    }

    abstract fun filePath(locale: Locale): String
}
