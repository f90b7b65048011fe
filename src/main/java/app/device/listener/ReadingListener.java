/*
 * Callback interface that receives a ProgramSlotList, plus StringPairListener's onError.
 */
package app.device.listener;

import stimulation.settings.ProgramSlotList;

public interface ReadingListener extends StringPairListener
{
    void onReading(ProgramSlotList reading);
}
