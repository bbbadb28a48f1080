package com.nornetra.voalearningenglish.main;

import app.core.base.util.Store;

public class StoreHolder {
    private static StoreHolder instance;
    private Store store;

    private StoreHolder() {

    }

    public static StoreHolder getInstance() {
        if (instance == null) {
            instance = new StoreHolder();
        }
        return instance;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store context) {
        this.store = context;
    }
}
