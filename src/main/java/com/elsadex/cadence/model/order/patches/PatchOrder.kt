package com.elsadex.cadence.model.order.patches

/**
 * The order the backend created. No field of it is read yet.
 */
class PatchOrder
