/*
 * Converts between the saved schedule map and its JSON text; a null schedules map stands for
 * nothing saved.
 */
package app.stim.model.delta;

import android.util.ArrayMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * The schedule ids saved after a sync, by schedule number. JSON form: {"1":12,"3":40}.
 */
public class ScheduleDelta {

    private ArrayMap<Integer, Integer> schedules;

    /**
     * A null or empty string leaves the schedules null, which means nothing was saved.
     */
    public ScheduleDelta(String json) {
        if (json != null && !"".equals(json)) {
            schedules = new ArrayMap<>();
            // Text that is not a JSON object fails the cast, and a key that is not an integer
            // throws NumberFormatException.
            JsonObject tree = (JsonObject) new JsonParser().parse(json);
            for (String key : tree.keySet()) {
                schedules.put(Integer.parseInt(key), tree.get(key).getAsInt());
            }
        }
    }

    public ScheduleDelta(ArrayMap<Integer, Integer> schedules) {
        // The given map is kept, not copied, and getSchedules returns that same map.
        this.schedules = schedules;
    }

    public Map<Integer, Integer> getSchedules() {
        return schedules;
    }

    @Override
    public String toString() {
        JsonObject tree = new JsonObject();
        // Needs a non-null map; each key is written back as its decimal text.
        for (Map.Entry<Integer, Integer> entry : schedules.entrySet()) {
            tree.addProperty(String.valueOf(entry.getKey()), entry.getValue());
        }
        return tree.toString();
    }
}
