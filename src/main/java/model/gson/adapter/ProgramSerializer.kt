/*
 * Gives Gson a Program serializer that writes the toProgramInfoDto() result in place of the
 * program, so the output has the DTO's shape, not the Program's.
 */
package model.gson.adapter

import stimulation.settings.Program
import app.convert.toProgramInfoDto
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Stateless; one shared instance.
 */
internal object ProgramSerializer : JsonSerializer<Program> {
    /**
     * Only the DTO from toProgramInfoDto() is written, using whatever adapters the context holds
     * for it.
     */
    override fun serialize(
        src: Program,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = context.serialize(src.toProgramInfoDto())
}
