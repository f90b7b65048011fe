/*
 * Base callback interface that every listener here extends; it reports a failure as two strings.
 */
package app.device.listener;

public interface StringPairListener 
{
    void onError(String code, String message);
}
