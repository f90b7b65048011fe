/*
 * Callback interface that receives a list of PackedRecord entries, plus StringPairListener's
 * onError.
 */
package app.device.listener;

import app.rf.link.model.PackedRecord;
import java.util.ArrayList;

public interface EntriesListener extends StringPairListener
{
    void onEntries(ArrayList<PackedRecord> entries);
}
