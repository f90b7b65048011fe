/*
 * Parcel extensions that write nullable numbers and booleans as plain values, with null turned
 * into zero or false. It also has a writer and reader pair for BaseLog fields. ParcelHelpers
 * offers the same calls with the parcel passed as an argument.
 */
package model.parcel.util

import android.os.Parcel
import app.log.base.BaseLog

fun Parcel.writeNullableFloat(value: Float?) = writeFloat(value ?: 0f)

/**
 * After reading, a null and an actual 0 look the same.
 */
fun Parcel.writeNullableInt(value: Int?) = writeInt(value ?: 0)

fun Parcel.writeNullableLong(value: Long?) = writeLong(value ?: 0L)

/**
 * Only 1 reads as true, so any other stored int gives false.
 */
fun Parcel.readBoolean(): Boolean = readInt() == 1

fun Parcel.writeBoolean(value: Boolean?) = writeInt(if (value == true) 1 else 0)

/**
 * The field order must match readBaseLog exactly.
 */
fun Parcel.writeBaseLog(baseLog: BaseLog) {
    writeNullableLong(baseLog.timestamp)
    writeNullableInt(baseLog.revision)
    writeNullableInt(baseLog.logTypeId)
    writeString(baseLog.logType)
    writeNullableInt(baseLog.logRecordLength)
    writeNullableInt(baseLog.crc)
    // Array length first so readBaseLog can allocate the buffer
    writeNullableInt(baseLog.data?.size)
    // Null data is written as an empty array, so it reads back as an empty array, not null.
    writeByteArray(baseLog.data ?: ByteArray(0))
    writeString(baseLog.recordTimestamp)
    writeNullableLong(baseLog.recordId)
}

fun BaseLog.readBaseLog(parcel: Parcel) {
    timestamp = parcel.readLong()
    revision = parcel.readInt()
    logTypeId = parcel.readInt()
    logType = parcel.readString()
    logRecordLength = parcel.readInt()
    crc = parcel.readInt()
    // This is the size written ahead of the bytes, which readByteArray needs as the buffer length.
    val size = parcel.readInt()
    data = ByteArray(size)
    parcel.readByteArray(data)
    recordTimestamp = parcel.readString()
    recordId = parcel.readLong()
}

/**
 * The same helpers called with the parcel as an argument, for the models written that way.
 */
object ParcelHelpers {
    fun writeNullableInt(parcel: Parcel, value: Int?) = parcel.writeNullableInt(value)

    fun writeNullableLong(parcel: Parcel, value: Long?) = parcel.writeNullableLong(value)

    fun readBoolean(parcel: Parcel): Boolean = parcel.readBoolean()

    fun writeBoolean(parcel: Parcel, value: Boolean?) = parcel.writeBoolean(value)

    fun writeBaseLog(parcel: Parcel, baseLog: BaseLog) = parcel.writeBaseLog(baseLog)

    fun readBaseLog(baseLog: BaseLog, parcel: Parcel) = baseLog.readBaseLog(parcel)
}
