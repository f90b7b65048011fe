/*
 * Exposes the internal serializer singleton to other modules without naming its type; every read
 * returns the same instance.
 */
package model.gson.adapter

import app.rf.link.session.LogRecordSet
import com.google.gson.JsonSerializer

/**
 * Public handle to the module-internal log record set serializer, typed as JsonSerializer.
 */
object LogRecordSetSerializerHolder {
    val logRecordSetAdapter: JsonSerializer<LogRecordSet> = LogRecordSetSerializer
}
