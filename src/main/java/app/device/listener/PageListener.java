/*
 * Callback interface that receives a LeadConfigPage, plus StringPairListener's onError.
 */
package app.device.listener;

import lead.config.LeadConfigPage;

public interface PageListener extends StringPairListener
{
    void onPage(LeadConfigPage page);
}
