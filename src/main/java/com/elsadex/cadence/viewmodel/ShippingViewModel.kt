/*
 * Keeps an editable shipping address, seeded from SharedPrefs when constructed, along with an
 * alternative address and the user's full name. Typing a zip triggers a service lookup that fills
 * in city and state. Saving validates the address, then either posts per-field errors or persists
 * it and posts the saved address. Swapping exchanges the current and alternative addresses in
 * memory only.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.isValidZip
import app.extensions.launchWithCallback
import com.elsadex.cadence.model.order.patches.ShippingAddress
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ShippingViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val sharedPrefs: SharedPrefs,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    /**
     * Per-field validation flags, where true marks a field invalid. validateAddress sets only
     * street1, zip, city and state, so recipientName and street2 stay false.
     */
    data class ShippingAddressErrors(
        val recipientName: Boolean = false,
        val street1: Boolean = false,
        val street2: Boolean = false,
        val city: Boolean = false,
        val state: Boolean = false,
        val zip: Boolean = false
    ) {
        fun hasAnyError(): Boolean = recipientName || street1 || street2 || city || state || zip
    }

    private val _isLoading = SingleLiveEvent<Boolean>()
    private val _error = SingleLiveEvent<Throwable>()
    private val _recipientName = MutableLiveData<String>()
    private val _shippingAddress = MutableLiveData<ShippingAddress?>()
    private val _alternativeAddress = MutableLiveData<ShippingAddress?>()
    private val _addressErrors = SingleLiveEvent<ShippingAddressErrors>()
    private val _addressUpdated = SingleLiveEvent<ShippingAddress>()
    private val _addressUpdateFailed = SingleLiveEvent<Unit>()

    val error: LiveData<Throwable> get() = _error
    val recipientName: LiveData<String> get() = _recipientName
    val shippingAddress: LiveData<ShippingAddress?> get() = _shippingAddress
    val addressErrors: LiveData<ShippingAddressErrors> get() = _addressErrors
    val addressUpdated: LiveData<ShippingAddress> get() = _addressUpdated
    val addressUpdateFailed: LiveData<Unit> get() = _addressUpdateFailed
    val alternativeAddress: LiveData<ShippingAddress?> get() = _alternativeAddress

    /**
     * Prefs are read once here. The name is joined with one space, so an empty first or last name
     * leaves a stray space.
     */
    init {
        val user = sharedPrefs.getUser()
        _recipientName.value = "${user.firstName} ${user.lastName}"
        _shippingAddress.value = sharedPrefs.getShippingAddress()
        _alternativeAddress.value = sharedPrefs.getAlternativeAddress()
    }

    fun prefillCityAndState(zipCode: String) = launchWithCallback(_isLoading,
        _error) {
        // Falls back to an empty ShippingAddress when none is loaded, so the copies below have a
        // base.
        val address = _shippingAddress.value ?: ShippingAddress()
        if (!zipCode.isValidZip()) {
            // For an invalid zip, stale city and state are cleared and the typed zip is kept. If
            // both are already blank, nothing changes.
            if (address.city.isNotBlank() || address.state.isNotBlank()) {
                _shippingAddress.value = address.copy(city = "", state = "", zip = zipCode)
            }
            return@launchWithCallback
        }

        // Only valid zips reach the lookup, whose result replaces city and state while keeping the
        // other fields.
        val zipResponse = cadenceService.getLocation(zipCode)
        _shippingAddress.value =
            address.copy(city = zipResponse.city, state = zipResponse.state, zip = zipCode)
    }

    fun setShippingAddress(address: ShippingAddress) {
        _shippingAddress.value = address
    }

    fun updateShippingAddress(newAddress: ShippingAddress) = launchWithCallback(_isLoading,
        _error) {
        // While any flag is true, errors are posted and nothing is saved. On success the address
        // goes to prefs, but _shippingAddress is left unchanged.
        val errors = validateAddress(newAddress)
        if (errors.hasAnyError()) {
            _addressErrors.postValue(errors)
            return@launchWithCallback
        }

        sharedPrefs.saveShippingAddress(newAddress)
        _addressUpdated.postValue(newAddress)
    }

    fun swapAddresses() {
        // Without an alternative this does nothing. A null current address becomes the new
        // alternative.
        val alt = _alternativeAddress.value ?: return
        val current = _shippingAddress.value
        _shippingAddress.value = alt
        _alternativeAddress.value = current
    }

    private fun validateAddress(address: ShippingAddress) =
        ShippingAddressErrors(
            street1 = address.address1.isBlank(),
            zip = !address.zip.isValidZip(),
            city = address.city.isBlank(),
            state = address.state.isBlank()
        )
}
