package com.nornetra.voalearningenglish.audioplayer;

import java.io.Serializable;

/**
 * One entry of the player's playlist: a title and the file path or URL of its audio.
 */
public class AudioItem implements Serializable {
    private final String title;
    private final String path;

    private AudioItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static AudioItem fromFile(String title, String filePath) {
        return new AudioItem(title, filePath);
    }

    public static AudioItem fromUrl(String title, String url) {
        return new AudioItem(title, url);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
