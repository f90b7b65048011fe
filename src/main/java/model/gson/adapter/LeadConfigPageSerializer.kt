/*
 * The page is handed to the context as the DTO from convertPageRecord. Any Gson adapters
 * registered for the DTO's field types then apply to its output.
 */
package model.gson.adapter

import lead.config.LeadConfigPage
import app.convert.DeviceMapper
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Gson serializer that converts `LeadConfigPage` into its DTO representation.
 */
internal object LeadConfigPageSerializer : JsonSerializer<LeadConfigPage> {
    override fun serialize(
        src: LeadConfigPage,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = context.serialize(DeviceMapper.convertPageRecord(src))
}
