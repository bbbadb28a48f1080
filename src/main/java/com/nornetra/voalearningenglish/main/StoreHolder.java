/*
 * Keeps one AudioItem in a lazily created process-wide singleton: setStore replaces it, and
 * getStore returns the last value, or null before any set.
 */
package com.nornetra.voalearningenglish.main;

import app.util.AudioItem;

public class StoreHolder {
    private static StoreHolder instance;
    private AudioItem store;

    private StoreHolder() {

    }

    public static StoreHolder getInstance() {
        if (instance == null) {
            instance = new StoreHolder();
        }
        return instance;
    }

    public AudioItem getStore() {
        return store;
    }

    public void setStore(AudioItem store) {
        this.store = store;
    }
}
