/*
 * Turns StimulatorProperties into JSON by converting it to its device DTO and handing that DTO
 * back to Gson.
 */
package model.gson.adapter

import e.e.b.a.telemetry.status.StimulatorProperties
import app.convert.toDeviceDto
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * A stateless singleton, so one instance can serve every Gson registration; being internal,
 * outside code reaches it only through StimulatorPropertiesSerializerHolder.
 */
internal object StimulatorPropertiesSerializer : JsonSerializer<StimulatorProperties> {
    /**
     * Only the DTO from toDeviceDto() is written; Gson's registered adapters for
     * that DTO type produce the JSON.
     */
    override fun serialize(
        src: StimulatorProperties,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = context.serialize(src.toDeviceDto())
}
