/*
 * Callback interface that receives a single boolean, plus StringPairListener's onError.
 */
package app.device.listener;

public interface FlagListener extends StringPairListener
{
    void onFlag(boolean flag);
}
