package com.elsadex.cadence.model.response.userinfo

/**
 * One device of the patient. No field of it is read yet.
 */
class DeviceInfo
