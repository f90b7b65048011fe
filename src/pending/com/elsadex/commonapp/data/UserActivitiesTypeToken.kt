package com.elsadex.commonapp.data

import com.elsadex.track.model.UserActivity
import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps List<UserActivity> at runtime, so Gson can build typed elements.
 */
internal class UserActivitiesTypeToken : TypeToken<List<UserActivity>>()
