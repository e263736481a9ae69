/*
 * Chained setters gather a context and a choice of store, and build() hands the resulting
 * SharedPreferences to PreferenceStore.init. setContext must be called first, and setPrefsName as
 * well unless the default store is chosen.
 */
package com.library.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 配置 PreferenceStore 使用的 SharedPreferences（不加密）
 */
public class PreferenceBuilder {

    private Context context;
    /**
     * Defaults to 0, the value of Context.MODE_PRIVATE.
     */
    private int mode;
    private String prefsName;
    private boolean useDefault;

    public PreferenceBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public PreferenceBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public PreferenceBuilder setPrefsName(String prefsName) {
        this.prefsName = prefsName;
        return this;
    }

    public PreferenceBuilder setUseDefaultSharedPreference(boolean useDefault) {
        this.useDefault = useDefault;
        return this;
    }

    public PreferenceBuilder setVersion(int version) {
        return this;
    }

    public PreferenceBuilder setEncrypt(boolean encrypt) {
        return this;
    }

    public PreferenceBuilder setEncryptKey(String encryptKey) {
        return this;
    }

    public void build() {
        // When useDefault is set, the app's default preference file is used and both the name and
        // the mode are ignored.
        PreferenceStore.init(useDefault ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(prefsName, mode));
    }
}
