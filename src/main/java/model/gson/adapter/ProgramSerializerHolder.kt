/*
 * Lets code outside the module reach the internal ProgramSerializer object, seen only through the
 * JsonSerializer<Program> interface.
 */
package model.gson.adapter

import stimulation.settings.Program
import com.google.gson.JsonSerializer

/**
 * Public handle to the module-internal program serializer, typed as JsonSerializer.
 */
object ProgramSerializerHolder {
    val programAdapter: JsonSerializer<Program> = ProgramSerializer
}
