package com.elsadex.commonapp.data

import com.google.gson.reflect.TypeToken

/**
 * With Any, Gson returns its default maps, lists, strings and numbers.
 */
internal class GetListTypeToken : TypeToken<Any>()
