/*
 * Callback interface that receives a start and end long pair, plus StringPairListener's onError.
 */
package app.device.listener;

public interface TimeRangeListener extends StringPairListener
{
    void onTimeRange(long start, long end);
}
