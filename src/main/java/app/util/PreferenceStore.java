package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 Stores app user preferences
 */
public class PreferenceStore {

    private static PreferenceStore instance = null;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PreferenceStore() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * Must run before any other method; until then preferences and editor are null. One editor is
     * reused for every write.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences("DELTA_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void clear() {
        editor.clear().commit();
    }

    public void putString(String key, String value){
        editor.putString(key,value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public String getString(String key, String defVal){
        return preferences.getString(key, defVal);
    }

}
