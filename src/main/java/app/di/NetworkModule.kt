/*
 * Wires the app's networking into Koin. An OkHttpClient with certificate pinning, timeouts,
 * interceptors and a token-refresh authenticator feeds a Gson-and-coroutine Retrofit instance,
 * which builds the CadenceService API and its CadenceServiceWrapper. Pinners, clients and Retrofit
 * instances are factories, so each lookup builds a new one, while the wrapper, service and
 * RemoteError are singles shared by every caller.
 */
package app.di

import app.cadence.service.CadenceServiceWrapper
import com.elsadex.cadence.R
import com.elsadex.cadence.network.ApiLoggingInterceptor
import com.elsadex.cadence.network.AuthTokenInterceptor
import com.elsadex.cadence.network.CadenceService
import com.elsadex.cadence.network.LocaleInterceptor
import com.elsadex.cadence.network.RefreshTokenAuthenticator
import com.elsadex.cadence.network.RemoteError
import com.elsadex.cadence.network.UserAgentInterceptor
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {

    @JvmStatic val module: Module = module {

        single {
            // The client is passed as a parameter through CadenceService to the Retrofit factory,
            // which needs one to build.
            CadenceServiceWrapper(get<CadenceService> { parametersOf(get<OkHttpClient>()) })
        }

        // Being a single, only the first resolution's parameters take effect, and later callers
        // get that same service whatever they pass.
        single { parameters ->
            get<Retrofit> { parameters }.create(CadenceService::class.java)
        }

        // One shared RemoteError, starting at NONE, is resolvable both as itself and as the
        // Interceptor added to every client.
        single {
            RemoteError().apply { code = RemoteError.GeneralError.NONE }
        } bind Interceptor::class

        factory {
            // Connections to the base endpoint's host succeed only if the server's chain matches
            // one of the four pins. Other hosts are not pinned.
            CertificatePinner.Builder()
                .add(URL(androidContext().getString(R.string.base_api_endpoint)).host,
                    androidContext().getString(R.string.cert_pin_sha256),
                    androidContext().getString(R.string.cert_pin_sha256_1),
                    androidContext().getString(R.string.cert_pin_sha256_2),
                    androidContext().getString(R.string.cert_pin_sha256_3))
                .build()
        }

        factory {
            OkHttpClient.Builder().apply {
                certificatePinner(get())

                readTimeout(30, TimeUnit.SECONDS)
                connectTimeout(30, TimeUnit.SECONDS)

                // Interceptors run in the order they are added, so the shared RemoteError sees
                // each request first and its response last.
                addInterceptor(get<Interceptor>())
                addInterceptor(UserAgentInterceptor(get()))
                addInterceptor(AuthTokenInterceptor(get()))
                addInterceptor(LocaleInterceptor(get()))
                addInterceptor(ApiLoggingInterceptor(get()))

                // Token refresh goes through a client built before the authenticator is set
                authenticator(RefreshTokenAuthenticator(get(), CadenceServiceWrapper(get<Retrofit> { parametersOf(build()) }.create(CadenceService::class.java))))
            }.build()
        }

        // Takes the OkHttpClient from the Koin parameters, so resolving Retrofit without one
        // fails.
        factory { (okHttpClient: OkHttpClient) ->
            Retrofit.Builder()
                .baseUrl(androidContext().getString(R.string.base_api_endpoint))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
        }
    }
}
