// Stand-in for the AppBrain SDK: no remote settings can be fetched here, so every setting answers
// the caller's default.
package com.appbrain;

import android.content.Context;

public final class AppBrain {
    private static final Settings SETTINGS = new Settings();

    private AppBrain() {
    }

    public static void init(Context context) {
    }

    public static Settings getSettings() {
        return SETTINGS;
    }

    public static final class Settings {
        public String get(String key, String defaultValue) {
            return defaultValue;
        }
    }
}
