package com.elsadex.commonapp.data

import com.elsadex.campaign.t2p.model.CampaignTask
import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps List<CampaignTask> at runtime, so Gson can build typed elements.
 */
internal class T2pTasksTypeToken : TypeToken<List<CampaignTask>>()
