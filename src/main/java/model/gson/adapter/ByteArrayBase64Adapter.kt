/*
 * Gson adapter that stores byte arrays as Base64 strings with NO_WRAP, so no line breaks appear. A
 * null array is written as JSON null.
 */
package model.gson.adapter

import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ByteArrayBase64Adapter : TypeAdapter<ByteArray>() {

    override fun write(out: JsonWriter?, value: ByteArray?) {
        val encoded = value?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
        out?.value(encoded)
    }

    override fun read(`in`: JsonReader?): ByteArray {
        val encoded = `in`?.nextString()
        return Base64.decode(encoded, Base64.NO_WRAP)
    }
}
