/*
 * Callback interface that receives a parsed DeviceDataPage, plus StringPairListener's onError.
 */
package app.device.listener;

import app.rf.link.lead.config.model.DeviceDataPage;

public interface DevicePageListener extends StringPairListener
{
    void onDevicePage(DeviceDataPage page);
}
