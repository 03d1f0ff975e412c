/*
 * Stores integers by string key in the private SharedPreferences file "sdk_local_data". saveInt
 * and loadInt are static and take a Context, so they work without the lazily built singleton that
 * getInstance returns.
 */
package cn.zenrerio.padbotsdk.connection;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zenrerio.padbotsdk.util.RobotIdValidator;

public class LocalDataStore {
    private static LocalDataStore instance = null;

    private LocalDataStore() {

    }

    public static LocalDataStore getInstance() {
        if (instance == null) {
            synchronized (LocalDataStore.class) {
                if (instance == null) {
                    instance = new LocalDataStore();
                }
            }
        }

        return instance;
    }

    public static void saveInt(Context context, String key, int value) {
        if (context == null || RobotIdValidator.isBlank(key)) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences("sdk_local_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the caller blocks until the value is on disk.
        editor.commit();
    }

    public static int loadInt(Context context, String key) {
        // A null context or blank key returns 0, the same value as a missing key, so callers
        // cannot tell these cases apart.
        if (context == null || RobotIdValidator.isBlank(key)) {
            return 0;
        }

        SharedPreferences settings = context.getSharedPreferences("sdk_local_data", Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }
}
