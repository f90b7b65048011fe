package com.elsadex.cadence.model.request

/**
 * Request body of a favorite change. No caller builds one with fields yet.
 */
class SetFavoriteRequest
