package model.gson.adapter

import app.rf.link.lead.config.model.DeviceDataPage
import app.convert.DeviceMapper
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Gson serializer that converts `DeviceDataPage` into its DTO representation.
 */
internal object DeviceDataPageSerializer : JsonSerializer<DeviceDataPage> {
    /**
     * Only the DTO from convertStaticPageRecord() reaches the JSON, so its fields, not the page's,
     * define the output.
     */
    override fun serialize(
        src: DeviceDataPage,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = context.serialize(DeviceMapper.convertStaticPageRecord(src))
}
