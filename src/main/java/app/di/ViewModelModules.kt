package app.di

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
    viewModel { params -> com.elsadex.cadence.viewmodel.LicenseViewModel(get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.AuthViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.ReportViewModel(get()) }
}
