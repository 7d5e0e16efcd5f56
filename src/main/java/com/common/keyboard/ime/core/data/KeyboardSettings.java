/*
 * Stores the on-screen layout family as boolean flags in the app's default shared preferences, one
 * key per flag. Each setter writes only its own key, so nothing keeps the flags exclusive; a
 * caller that switches family clears the other flags itself.
 */
package com.common.keyboard.ime.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The flags that tell which layout family is on screen. They live in the preferences, so every
 * new KeyboardSettings sees the flags of the one before.
 */
public class KeyboardSettings {

    public SharedPreferences preferences;

    public KeyboardSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setEnglish(boolean english) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isEnglish() already sees the new value.
        preferences.edit().putBoolean("isEnglish", english).apply();
    }

    public boolean isEnglish() {
        // A flag that was never written reads false, so on a fresh install no family reads as on.
        return preferences.getBoolean("isEnglish", false);
    }

    public void setBangla(boolean bangla) {
        preferences.edit().putBoolean("isBangla", bangla).apply();
    }

    public boolean isBangla() {
        return preferences.getBoolean("isBangla", false);
    }

    public void setBanglaSymbols(boolean banglaSymbols) {
        preferences.edit().putBoolean("isBanglaSymbols", banglaSymbols).apply();
    }

    public boolean isBanglaSymbols() {
        return preferences.getBoolean("isBanglaSymbols", false);
    }

    /**
     * Stored under "isAccepted", the key that the service's symbols key reads.
     */
    public void setEnglishSymbols(boolean englishSymbols) {
        preferences.edit().putBoolean("isAccepted", englishSymbols).apply();
    }
}
