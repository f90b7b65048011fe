/*
 * Callback interface that receives a single PackedRecord, plus StringPairListener's onError.
 */
package app.device.listener;

import app.rf.link.model.PackedRecord;

public interface EntryListener extends StringPairListener
{
    void onEntry(PackedRecord record);
}
