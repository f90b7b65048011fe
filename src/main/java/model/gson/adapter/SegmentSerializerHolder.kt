package model.gson.adapter

import stimulation.settings.Program
import com.google.gson.JsonSerializer

/**
 * Public handle to the module-internal segment serializer, typed as JsonSerializer.
 */
object SegmentSerializerHolder {
    val segmentAdapter: JsonSerializer<Program> = SegmentSerializer
}
