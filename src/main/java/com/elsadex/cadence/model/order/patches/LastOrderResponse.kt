package com.elsadex.cadence.model.order.patches

/**
 * The patient's latest patch order, cached as is. No field of it is read yet.
 */
class LastOrderResponse
