package com.elsadex.cadence.model.response

/**
 * Body of calls whose result is only success or failure. No field of it is read.
 */
class GenericResponse
