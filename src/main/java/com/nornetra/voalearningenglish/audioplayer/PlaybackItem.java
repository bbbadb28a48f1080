package com.nornetra.voalearningenglish.audioplayer;

/**
 * What the player tells its listeners: the playing position in milliseconds.
 */
public class PlaybackItem {
    private final int position;

    PlaybackItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
