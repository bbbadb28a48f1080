/*
 * Copies a ParseObject into plain maps so it can be serialized. Simple values, file URLs and geo
 * points each go to their own map, keyed by the Parse field name, and the object id is kept
 * alongside. Reads go through getValue, which returns entries of the simple-values map.
 */
package app.util;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class AudioItem implements Serializable {


    private HashMap<String, Object> values;
    private HashMap<String, String> files;
    private String objectId;
    private HashMap<String, double[]> geoPoints;


    public AudioItem(ParseObject audioItem) {
        this.values = new HashMap<String, Object>();
        this.files = new HashMap<String, String>();
        this.geoPoints = new HashMap<String, double[]>();

        for (String key : audioItem.keySet()) {
            Class<?> type = audioItem.get(key).getClass();
            // Types are matched by exact class, so subclasses and any type not listed, such as
            // lists or nested objects, are dropped without error.
            if (type == Boolean.class || type == byte[].class
                    || type == Date.class || type == Double.class
                    || type == Integer.class || type == Long.class
                    || type == Number.class || type == String.class) {
                values.put(key, audioItem.get(key));
            } else if (type == ParseFile.class) {
                files.put(key, ((ParseFile) audioItem.get(key)).getUrl());
            } else if (type == ParseGeoPoint.class) {
                // Each point is stored as {latitude, longitude}.
                geoPoints
                        .put(key,
                                new double[]{
                                        ((ParseGeoPoint) audioItem.get(key))
                                                .getLatitude(),
                                        ((ParseGeoPoint) audioItem.get(key))
                                                .getLongitude()});
            }
            // the object id is only taken when the object has at least one key
            objectId = audioItem.getObjectId();
        }


    }

    public String getId() {
        return objectId;

    }

    public String getValue(String key) {
        // The cast assumes a String, so a stored Integer, Date or other value throws
        // ClassCastException.
        if (values.containsKey(key))
            return (String) values.get(key);
        return null;
    }


}
