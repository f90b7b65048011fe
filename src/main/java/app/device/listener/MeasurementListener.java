/*
 * Callback interface that receives a ChannelConfigList, plus StringPairListener's onError.
 */
package app.device.listener;

import stimulation.settings.ChannelConfigList;

public interface MeasurementListener extends StringPairListener
{
    void onMeasurement(ChannelConfigList measurement);
}
