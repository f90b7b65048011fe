/*
 * Gives Gson a ProgramSchedule serializer that writes the result of toScheduleDto() instead of the
 * schedule; other modules get it through ProgramScheduleSerializerHolder.
 */
package model.gson.adapter

import stimulation.settings.ProgramSchedule
import app.convert.toScheduleDto
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Holds no state, so the single instance can serve any number of Gson instances.
 */
internal object ProgramScheduleSerializer : JsonSerializer<ProgramSchedule> {
    /**
     * Serializes the DTO from toScheduleDto() through the context, so only the DTO's fields reach
     * the JSON.
     */
    override fun serialize(
        src: ProgramSchedule,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = context.serialize(src.toScheduleDto())
}
