/*
 * Gathers static helpers for connectivity checks, a SharedPreferences file used as a set of
 * titles, date display, audio file naming and presence checks, parsing of word~definition strings,
 * and the storage permission. The preference helpers share one scheme: save writes each title as
 * both key and value in the file named by PREF_KEY, contains looks the title up by key, remove
 * deletes it, and getStoredList returns the keys.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppUtils {


    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, so false is returned.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static List<String> getPosts()
    {
        List<String> listPrimary = new ArrayList();
        listPrimary.add("1");
        return listPrimary;
    }

    public static List<String> getStoredList(Context context,String PREF_KEY) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        Map<String, ?> screenListPairs=pref.getAll();
        List<String> screenList=new ArrayList();
        // Only keys are collected, and no ordering is imposed, so callers see the map's iteration
        // order.
        for(Map.Entry<String,?> entry : screenListPairs.entrySet()){
            screenList.add(entry.getKey());
        }
        return screenList;
    }

    public  static void save(Context context, String PREF_KEY, String title) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(title, title);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following contains call already sees the title.
        editor.apply();
    }


    public  static void setDate(Date date, TextView tvDate){
        // Formats the date as two-digit month and day and a four-digit year separated by slashes,
        // using the default locale.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String parsedate = df.format(date);

        tvDate.setText(parsedate);
    }


    public static boolean isDownloaded(String path) {
        if (path != null) {
            File audioSaveDir = new File(Environment.getExternalStorageDirectory() + "/voa_audio_files");
            // The path is resolved under voa_audio_files in external storage; a null path returns
            // false without touching storage.
            File fileCheck = new File(audioSaveDir.getAbsolutePath() + "/" + path);

            if (fileCheck.exists()) {
                return true;
            }
        }
        return false;
    }

    public static String fileName(String path)
    {
        String mp3Name=null;

        if(path!=null)
        {
            try{
                // Takes the text between the last '/' and the last '.' and adds .mp3, so
                // "a/b/track.wav" gives "track.mp3". If there is no '.', or a '.' comes before the
                // last '/', substring throws and null is returned.
                mp3Name=path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
                mp3Name=mp3Name+".mp3";

            } catch(Exception e){
                Log.wtf("DO THIS"," WHEN SAVE() FAILS");
            }

        }
        return mp3Name;
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Unlike isNetworkAvailable, this also requires isAvailable and turns any exception
            // into false.
            if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * The input is entries joined by '|', each in the form word~definition. For example,
     * "cat~animal|sun~star" gives ["animal", "star"] here and ["cat", "sun"] from splitWords. An
     * entry without '~' throws here, while splitWords returns that whole entry.
     */
    public static String[] splitDefinitions(String string) {
        String[] split1= string.split("\\|");
        String[] r= new String[split1.length];

        for(int i=0;i<split1.length;i++){
            r[i]=split1[i].split("~")[1];
        }
        return r;
    }

    public static String[] splitWords(String string) {
        String[] split1= string.split("\\|");
        String[] r= new String[split1.length];

        for(int i=0;i<split1.length;i++){
            r[i]=split1[i].split("~")[0];
        }
        return r;
    }

    public static boolean hasStoragePermission(Context context) {
       int  status= ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Below API 23 permissions are granted at install time, so true is returned whatever
        // status says.
        if (Build.VERSION.SDK_INT >= 23) {
            if(status== PackageManager.PERMISSION_GRANTED)
            return true;
            else
                return false;
        }else{
            return true;
        }
    }

    public static boolean contains(Context context, String PREF_KEY, String title) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // A title counts as present when its key holds a string, and save stores the title itself
        // as that string.
        String title1=pref.getString(title, null);
        if(title1!=null)
            return true;
        else
            return false;
    }

    public  static void remove(Context context, String PREF_KEY, String title) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(title);
        editor.apply();
    }
}
