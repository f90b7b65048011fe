/*
 * Adds a User-Agent header to every request, built from the app_name string and a fixed version
 * text.
 */
package com.elsadex.cadence.network

import android.content.Context

import com.elsadex.cadence.R

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain
        .request()
        .newBuilder()
        .addHeader("User-Agent", "${context.getString(R.string.app_name)}/ Android v1.6.1")
        .build()
        .let { chain.proceed(it) }
}
