/*
 * Callback interface that receives an int offset with a LogRecordSet, plus StringPairListener's
 * onError.
 */
package app.device.listener;

import app.rf.link.session.LogRecordSet;

public interface IndexedRangeListener extends StringPairListener
{
    void onIndexedRange(int offset, LogRecordSet records);
}
