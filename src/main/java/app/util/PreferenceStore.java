/*
 * Reads and writes SharedPreferences through an Activity, split across two files. Ints and
 * booleans go to the file named after the package, and strings go to the file named "ielts", so a
 * key written with putString is not seen by getInt.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private Activity activity;
    /**
     * These are static and reassigned on every call, so they hold only the file and editor of the
     * last call made by any instance.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public PreferenceStore(Activity activity){
        this.activity=activity;
    }
    public int getInt(String key,int val){
        prefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key,val);
    }
    public String getString(String key)
    {
        prefs = activity.getSharedPreferences(
                "ielts", Context.MODE_PRIVATE);
        // A missing key returns null.
        return prefs.getString(key,null);
    }
    public void putString(String key,String val){
        prefs = activity.getSharedPreferences(
                "ielts", Context.MODE_PRIVATE);
        editor=prefs.edit();
        editor.putString(key,val);
        editor.apply();
    }
    public void putBoolean(String key,boolean val){
        prefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        editor=prefs.edit();
        editor.putBoolean(key,val);
        editor.apply();
    }
    public void putInt(String key,int val){
        prefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        editor=prefs.edit();
        editor.putInt(key,val);
        editor.apply();
    }
}
