/*
 * Callback interface that receives a StimulatorStatus, plus StringPairListener's onError.
 */
package app.device.listener;

import e.e.b.a.telemetry.status.StimulatorStatus;

public interface StatusListener extends StringPairListener
{
    void onStatus(StimulatorStatus status);
}
