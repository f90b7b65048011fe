/*
 * For requests marked with a Localization header, removes that header and sets a lang query
 * parameter from the current locale. Other requests go through untouched. The provider is called
 * on each request, so a locale change applies from the next call.
 */
package com.elsadex.cadence.network

import java.util.Locale

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class LocaleInterceptor(private val localeProvider: () -> Locale) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        return if (!originalRequest.isLocalizationRequested()) {
            chain.proceed(originalRequest)
        } else {
            val rewrittenHeaders = originalRequest.headers().newBuilder()
                               .removeAll("Localization")
                               .build()

            val builder: HttpUrl.Builder = originalRequest.url().newBuilder()
            val locale = localeProvider()
            // A French-in-Canada locale gives lang=fr-CA and replaces any existing lang parameter.
            // A locale with no country gives "fr-".
            val urlWithLanguage = builder
                                 .setQueryParameter("lang", "${locale.language}-${locale.country}")
                                 .build()

            val rewrittenRequest = originalRequest.newBuilder()
                               .url(urlWithLanguage)
                               .headers(rewrittenHeaders)
                               .build()

            return chain.proceed(rewrittenRequest)
        }
    }
}
