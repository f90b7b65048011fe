package model.gson.adapter

import lead.config.LeadConfigPage
import app.rf.link.lead.config.model.DeviceDataPage
import com.google.gson.JsonSerializer

/**
 * Exposes the two internal serializers as typed values, so other modules can register them with
 * Gson.
 */
object SerializerRegistry {
    val leadConfigPageAdapter: JsonSerializer<LeadConfigPage> = LeadConfigPageSerializer
    val deviceDataPageAdapter: JsonSerializer<DeviceDataPage> = DeviceDataPageSerializer
}
