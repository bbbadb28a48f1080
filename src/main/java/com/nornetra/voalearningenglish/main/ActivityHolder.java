/*
 * Keeps one Activity reference in a lazily created process-wide singleton, so any code can read
 * the Activity that was stored last.
 */
package com.nornetra.voalearningenglish.main;

import android.annotation.SuppressLint;
import android.app.Activity;

public class ActivityHolder {
    @SuppressLint("StaticFieldLeak")
    private static ActivityHolder instance;
    /**
     * Null until setActivity is called; each call replaces the previous reference.
     */
    private Activity activity;

    private ActivityHolder(){

    }

    public static ActivityHolder getInstance() {
        if (instance == null) {
            instance = new ActivityHolder();
        }
        return instance;
    }

    public Activity getActivity(){
        return activity;
    }

    public void setActivity(Activity activity){
        this.activity=activity;
    }
}
