/*
 * Resolves the TrackingViewModel through Koin's getSharedViewModel, passing the given qualifier,
 * parameters and store owner, so the instance is scoped to that owner rather than to the fragment.
 * It serves as the initializer of a lazy delegate.
 */
package com.elsadex.cadence.fragment.tracking

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import com.elsadex.cadence.viewmodel.TrackingViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ViewModelLazyProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val params: ParametersDefinition?
) : () -> TrackingViewModel {
    override fun invoke(): TrackingViewModel = fragment.getSharedViewModel(
        TrackingViewModel::class,
        qualifier,
        owner,
        params
    )
}
