/*
 * Plays the playlist through one MediaPlayer at a time, which play() creates on demand and
 * release() tears down, with current as the index of the shown item. play() prepares the player
 * asynchronously. onPrepared then sets the seek bar's range to the duration and starts playback,
 * and completion moves on to the next item or stops after the last one. While playing, the tick
 * runnable reports the position to the listeners and redraws the seek bar and time every 500 ms on
 * the main thread. The playing and prepared flags decide which calls take effect: pause needs
 * playing, seeking needs a prepared player, and a second play during preparation does nothing.
 */
package com.nornetra.voalearningenglish.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornetra.voalearningenglish.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The audio player: plays a playlist of AudioItem with a MediaPlayer, one item after the other, with
 * play/pause, previous/next and a seek bar, and tells its listeners the playing position.
 * It also holds the story buttons (favorite, playlist, download) that the screens set up.
 */
public class JcPlayerView extends LinearLayout {

    /**
     * Only one error listener is kept, and registerErrorListener replaces the previous one. It
     * receives the item that failed to load or play.
     */
    public interface ErrorListener {
        void onError(AudioItem audioItem);
    }

    public interface PlayerEventListener {
        void onPlayerReady(PlaybackItem playbackItem);

        void onPlayStart(PlaybackItem playbackItem);

        void onPause(PlaybackItem playbackItem);

        void onStop(PlaybackItem playbackItem);

        void onPlayProgress(PlaybackItem playbackItem);

        void onPositionChanged(PlaybackItem playbackItem);
    }

    /**
     * Delay between progress ticks in milliseconds, so listeners hear the position about twice a
     * second.
     */
    private static final int TICK_MS = 500;

    public final Button playButton;
    public final Button prevButton;
    public final Button nextButton;
    public final ImageButton favoriteButton;
    public final ImageButton playlistButton;
    public final ImageButton downloadButton;
    private final TextView titleView;
    private final TextView timeView;
    private final SeekBar seekBar;

    /**
     * Bound to the main looper, so tick runs on the UI thread and may update the views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each notification loops over a copy of this list, so a listener can add another listener
     * while being called without a ConcurrentModificationException.
     */
    private final List<PlayerEventListener> eventListeners = new ArrayList<>();
    private ErrorListener errorListener;
    private List<AudioItem> playlist = new ArrayList<>();
    /**
     * Index into playlist of the shown item; it is kept inside the list whenever the list is not
     * empty.
     */
    private int current;
    /**
     * Null until play() needs a player and again after release(). prepared turns true only in
     * onPrepared for this instance, and playing is true only from start() until pause() or
     * release().
     */
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once playing is false; pause and release also remove any pending
            // post.
            if (!playing) return;
            PlaybackItem item = playbackItem();
            for (PlayerEventListener l : new ArrayList<>(eventListeners)) {
                l.onPlayProgress(item);
                l.onPositionChanged(item);
            }
            showPosition();
            // Reposts itself, so a single post keeps it running until it finds playing false.
            handler.postDelayed(this, TICK_MS);
        }
    };

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_jcplayer, this, true);
        titleView = findViewById(R.id.jc_title);
        timeView = findViewById(R.id.jc_time);
        seekBar = findViewById(R.id.jc_seek);
        playButton = findViewById(R.id.btnPlay);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);
        favoriteButton = findViewById(R.id.btnFavorite);
        playlistButton = findViewById(R.id.btnPlaylist);
        downloadButton = findViewById(R.id.btnDownload);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    play();
                }
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no wrap at the ends: previous does nothing on the first item, and next
                // does nothing on the last.
                if (current > 0) {
                    playAudio(playlist.get(current - 1));
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current + 1 < playlist.size()) {
                    playAudio(playlist.get(current + 1));
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user touches seek. showPosition calls setProgress on every tick, and
                // without this check each tick would seek the player to where it already is.
                if (fromUser) {
                    setSeekto(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** the playlist to play; the player keeps the list itself, so the caller's changes to it are seen */
    public void initPlaylist(List<AudioItem> audioItems) {
        // Releases first so the old item's player can neither keep playing nor fire completion
        // into the new list.
        release();
        playlist = audioItems;
        current = 0;
        showItem();
    }

    public List<AudioItem> getMyPlaylist() {
        return playlist;
    }

    public void registerErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void addPlayerEventListener(PlayerEventListener listener) {
        eventListeners.add(listener);
    }

    /** plays the item of the playlist from its start */
    public void playAudio(AudioItem audioItem) {
        // indexOf compares with equals, which AudioItem does not override, so the argument must be
        // the very object held in the playlist; any other item is ignored.
        int index = playlist.indexOf(audioItem);
        if (index < 0) return;
        release();
        current = index;
        showItem();
        play();
    }

    /** takes the item out of the playlist, stopping it if it is the one playing */
    public void removeAudio(AudioItem audioItem) {
        int index = playlist.indexOf(audioItem);
        if (index < 0) return;
        if (index == current) {
            release();
        }
        playlist.remove(index);
        // Example: with [A, B, C] and current 2, removing A moves current to 1, so it still points
        // at C. Removing C itself releases the player, and current 2 is then past the two
        // remaining items, so it falls back to 0.
        if (index < current) {
            current--;
        }
        if (current >= playlist.size()) {
            current = 0;
        }
        showItem();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        // Returning when not playing also keeps mediaPlayer from being used while it is null or
        // still preparing.
        if (!playing) return;
        playing = false;
        mediaPlayer.pause();
        handler.removeCallbacks(tick);
        playButton.setText("Play");
        PlaybackItem item = playbackItem();
        for (PlayerEventListener l : new ArrayList<>(eventListeners)) {
            l.onPause(item);
        }
    }

    public void stop() {
        // Unlike reset, current is kept, so the stopped item stays shown. Listeners get position 0
        // because the player is already released.
        release();
        showItem();
        PlaybackItem item = playbackItem();
        for (PlayerEventListener l : new ArrayList<>(eventListeners)) {
            l.onStop(item);
        }
    }

    /** releases the MediaPlayer and goes back to the first item */
    public void reset() {
        release();
        current = 0;
        showItem();
    }

    /** moves the playing position to the given millisecond */
    public void setSeekto(int position) {
        // The position is in milliseconds, the same unit as the seek bar, whose maximum is set to
        // the duration in onPrepared. Before that the call is ignored.
        if (mediaPlayer == null || !prepared) return;
        mediaPlayer.seekTo(position);
        showPosition();
        PlaybackItem item = playbackItem();
        for (PlayerEventListener l : new ArrayList<>(eventListeners)) {
            l.onPositionChanged(item);
        }
    }

    private void play() {
        if (playlist.isEmpty()) return;
        // A player that exists but is not prepared is still preparing. Returning here avoids
        // creating a second player, and onPrepared will start this one.
        if (mediaPlayer != null) {
            if (prepared) {
                start();
            }
            return;
        }
        // Captured so the error listener reports the item that was loading, even if current
        // changes later.
        final AudioItem item = playlist.get(current);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The seek bar's range becomes the duration in milliseconds, so its progress maps
                // one to one onto player positions.
                seekBar.setMax(mp.getDuration());
                PlaybackItem ready = playbackItem();
                for (PlayerEventListener l : new ArrayList<>(eventListeners)) {
                    l.onPlayerReady(ready);
                }
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the last item, playback stops and current stays on that item.
                if (current + 1 < playlist.size()) {
                    playAudio(playlist.get(current + 1));
                } else {
                    stop();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(item);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // setDataSource throws IOException for a path it cannot open, and RuntimeException also
        // covers IllegalArgumentException and IllegalStateException. Either case drops the player
        // and reports the item.
        try {
            mediaPlayer.setDataSource(item.getPath());
            mediaPlayer.prepareAsync();
            // The button reads Pause already while preparing, although playing stays false until
            // start().
            playButton.setText("Pause");
        } catch (IOException | RuntimeException e) {
            fail(item);
        }
    }

    private void start() {
        mediaPlayer.start();
        playing = true;
        playButton.setText("Pause");
        PlaybackItem item = playbackItem();
        for (PlayerEventListener l : new ArrayList<>(eventListeners)) {
            l.onPlayStart(item);
        }
        // Removing before posting keeps a single tick chain when start runs again after a pause.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void fail(AudioItem item) {
        release();
        if (errorListener != null) {
            errorListener.onError(item);
        }
    }

    /**
     * Leaves current and the title as they are; callers that change the item call showItem
     * afterwards.
     */
    private void release() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playing = false;
        playButton.setText("Play");
        seekBar.setProgress(0);
    }

    private PlaybackItem playbackItem() {
        // Gives position 0 whenever there is no prepared player, so the display and the listeners
        // see 0 after release and while loading.
        return new PlaybackItem(mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0);
    }

    private void showItem() {
        titleView.setText(playlist.isEmpty() ? "" : playlist.get(current).getTitle());
        showPosition();
    }

    private void showPosition() {
        int position = playbackItem().getPosition();
        seekBar.setProgress(position);
        // Example: 125000 ms gives 125000 / 60000 = 2 minutes and 125000 / 1000 % 60 = 5 seconds,
        // shown as 2:05. Minutes are not capped, so 3725000 ms shows 62:05.
        timeView.setText(String.format(Locale.US, "%d:%02d", position / 60000, position / 1000 % 60));
    }
}
