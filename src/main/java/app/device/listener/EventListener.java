/*
 * Callback interface that receives an RcDeviceInfo value, plus StringPairListener's onError.
 */
package app.device.listener;

import e.e.b.a.telemetry.device.RcDeviceInfo;

public interface EventListener extends StringPairListener
{
    void onEvent(RcDeviceInfo info);
}
