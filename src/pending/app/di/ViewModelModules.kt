/*
 * Declares the Koin module that builds the app's view models, each filled with dependencies Koin
 * resolves by type. Most take only injected services. The health-devices view model also takes the
 * requesting activity as a parameter, reads two string resources through the application context,
 * and builds its own health-data service for step, distance and calorie data types.
 */
package app.di

import androidx.appcompat.app.AppCompatActivity
import app.health.google.GoogleFitService
import com.elsadex.cadence.R
import com.elsadex.cadence.viewmodel.PrefsServiceViewModel
import com.elsadex.cadence.viewmodel.StandaloneViewModel
import com.google.android.gms.fitness.data.DataType
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Every get() below is resolved by the type of its constructor parameter from the loaded Koin
 * modules. A type with no definition fails only when that view model is first requested, not at
 * startup.
 */
val module: Module = module {
    // These definitions ignore params, so definition parameters passed when requesting them have
    // no effect.
    viewModel { params -> com.elsadex.cadence.viewmodel.ServiceSettingsViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.ServicePrefsViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.ServiceViewModel(get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.PatientDetailsViewModel(get()) }
    // The activity is passed as the first definition parameter
    viewModel { (activity: AppCompatActivity) ->
        com.elsadex.cadence.viewmodel.HealthDevicesViewModel(
            cadenceService = get(),
            fitbitAuthLauncher = get(),
            fitbitClientId = androidContext()
                .getString(R.string.fitbit_client_id),
            fitbitRedirectUrl = androidContext()
                .getString(R.string.fitbit_redirect_url),
            googleFitService = GoogleFitService(
                activity,
                listOf(
                    DataType.TYPE_STEP_COUNT_DELTA,
                    DataType.AGGREGATE_STEP_COUNT_DELTA,
                    DataType.TYPE_DISTANCE_DELTA,
                    DataType.TYPE_CALORIES_EXPENDED
                )
            ),
            sharedPrefs = get()
        )
    }

    viewModel { params -> com.elsadex.cadence.viewmodel.ServiceStorageViewModel(get(), get()) }
    // Built with no get() calls, so no missing Koin definition can make this one fail.
    viewModel { params -> StandaloneViewModel() }
    viewModel { params -> PrefsServiceViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.ServiceStatusViewModel(get(), get()) }
}
