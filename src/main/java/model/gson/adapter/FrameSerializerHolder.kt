package model.gson.adapter

import app.rf.link.session.LogRecordSet
import com.google.gson.JsonSerializer

/**
 * Public handle to the module-internal frame serializer, typed as JsonSerializer.
 */
object FrameSerializerHolder {
    val frameAdapter: JsonSerializer<LogRecordSet> = FrameSerializer
}
