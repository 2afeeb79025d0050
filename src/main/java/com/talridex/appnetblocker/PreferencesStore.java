/*
 * Stores string lists in the default shared preferences by joining the items into one string with
 * a fixed three-character separator, and splits that string back into a list on read.
 */
package com.talridex.appnetblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferencesStore {
    private SharedPreferences prefs;
    private String defaultValue = "";


    public PreferencesStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void requireKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    public ArrayList getList(String key) {
        // A missing key reads as the empty default, which TextUtils.split turns into an empty
        // list. An item that contains the separator would come back as two items.
        return new ArrayList(Arrays.asList(TextUtils.split(prefs.getString(key, defaultValue), "\u201a\u2017\u201a" )));
    }

    public void putList(String key, ArrayList stringList) {
        requireKey(key);
        // Throws ClassCastException if the list holds anything other than strings.
        String[] myStringList = (String[]) stringList.toArray(new String[stringList.size()]);
        // apply writes asynchronously, so a reader in the same process gets the new value, but the
        // disk write may still be pending.
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", myStringList)).apply();
    }
}
