package com.elsadex.cadence.model.order.patches

/**
 * Request body of a patch order. No caller builds one with fields yet.
 */
class PatchOrderBody
