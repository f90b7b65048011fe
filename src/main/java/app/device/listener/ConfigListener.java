/*
 * Callback interface that receives a StimulatorProperties configuration, plus StringPairListener's
 * onError.
 */
package app.device.listener;

import e.e.b.a.telemetry.status.StimulatorProperties;

public interface ConfigListener extends StringPairListener
{
    void onConfig(StimulatorProperties config);
}
