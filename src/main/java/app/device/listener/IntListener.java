/*
 * Callback interface that receives a single int value, plus StringPairListener's onError.
 */
package app.device.listener;

public interface IntListener extends StringPairListener
{
    void onValue(int value);
}
