/*
 * Declares a Koin module that tells the dependency graph how to build each screen's ViewModel,
 * filling constructor arguments from other graph definitions when a screen asks for one.
 */
package app.di

import app.ipg.pairing.PairingViewModel
import com.elsadex.cadence.viewmodel.ContactViewModel
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import com.elsadex.cadence.viewmodel.PhoneActivationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each get() is resolved by its parameter's type when the ViewModel is created, so a missing
 * definition fails then, not when this module loads.
 */
val module: Module = module {
    viewModel { params -> com.elsadex.cadence.viewmodel.LicenseViewModel(get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.AuthViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.TrackingViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.TrialViewModel(get()) }
    // PairingViewModel takes no arguments, so it needs nothing from the graph.
    viewModel { params -> PairingViewModel() }
    viewModel { params -> com.elsadex.cadence.viewmodel.ReportViewModel(get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.ShippingViewModel(get(), get()) }
    viewModel { params -> PhoneActivationViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.LearnViewModel(get(), get()) }
    viewModel { params -> com.elsadex.cadence.viewmodel.SearchViewModel(get()) }
    viewModel { params -> ContactViewModel(get(), get()) }
    viewModel { params -> PermTasksViewModel(get(), get(), get()) }
}
