/*
 * Gives Gson a LogRecordSet serializer that writes the result of toLogBundle() instead of the set
 * itself; code outside the module reaches it through LogRecordSetSerializerHolder.
 */
package model.gson.adapter

import app.rf.link.session.LogRecordSet
import app.convert.toLogBundle
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Stateless, so one instance serves every caller.
 */
internal object LogRecordSetSerializer : JsonSerializer<LogRecordSet> {
    /**
     * Serializes the DTO from toLogBundle() through the context, so Gson's registered adapters
     * handle it.
     */
    override fun serialize(
        src: LogRecordSet,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = context.serialize(src.toLogBundle())
}
