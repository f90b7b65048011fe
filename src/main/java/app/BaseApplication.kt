/*
 * At process start, onCreate readies the Branch instance and then starts Koin with the network,
 * services and app modules. WorkManager builds its workers through getWorkManagerConfiguration,
 * whose factory creates ReminderWorker itself and hands it a dependency resolved from Koin by
 * get(), so that lookup needs startKoin to have run first.
 */
package app

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.di.NetworkModule
import app.di.ServicesModule
import app.di.module
import com.elsadex.cadence.util.AppConfigProvider
import com.elsadex.commonapp.notification.ReminderWorker
import io.branch.referral.Branch
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.get

/**
 * The app's process: it starts the dependency graph and readies the libraries before any screen
 * runs. WorkManager takes its configuration from here, so that reminder workers get their
 * analytics.
 */
open class BaseApplication : Application(), AppConfigProvider, Configuration.Provider, KoinComponent {

    override fun onCreate() {
        super.onCreate()
        Branch.getAutoInstance(this)
        startKoin {
            androidContext(this@BaseApplication)
            modules(listOf(NetworkModule.module, ServicesModule.getModule(), module))
        }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder()
        .setWorkerFactory(object : WorkerFactory() {
            // Returning null for any other class name lets WorkManager fall back to its default
            // factory, which builds the worker by reflection.
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
                if (workerClassName == ReminderWorker::class.java.name) ReminderWorker(appContext, workerParameters, get()) else null
        })
        .build()
}
