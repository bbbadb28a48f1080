/*
 * Holds app-wide state shared by screens: one audio player view inflated once, the playback flags
 * that playAudio reads and writes, and an interstitial ad. onCreate starts push services, inflates
 * the player layout and configures the Parse client before any screen runs; MainActivity calls
 * initAds from its own onCreate. playAudio moves the single player layout into whatever container
 * the caller passes, then picks whether to keep, reload or fully reset the player from postAudio,
 * currentAudioKey and the Boolean flags. Notifications are cleared on short-lived background
 * threads.
 */
package com.nornetra.voalearningenglish.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.audioplayer.AudioItem;
import com.nornetra.voalearningenglish.audioplayer.JcPlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;


public class ParseApplication extends Application implements JcPlayerView.ErrorListener {

    /**
     * Read by MainActivity, which pauses and stops it on destroy; looked up again from the layout
     * after each reset.
     */
    JcPlayerView audioPlayerView;
    LinearLayout audioPlayerLayout;
    LinearLayout audioPlayerHolder;
    /**
     * Id of the post audio last loaded; null until a call with a non-null postAudio loads one.
     */
    public String currentAudioKey;

    InterstitialAd interstitialAd;

    public Boolean playing = false;
    /**
     * Set when a call without a post loads a playlist; the next call with a post clears it and
     * falls through to a full reset.
     */
    public Boolean notificationCancelPending = false;
    /**
     * Set by every call with a postAudio so that the next call without one resets the player
     * before loading.
     */
    public Boolean needsPlayerReset = false;

    @SuppressLint("InflateParams")
    public void initAudioPlayer() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            audioPlayerLayout = (LinearLayout) inflater.inflate(R.layout.layout_audio_player, null);
            audioPlayerView = audioPlayerLayout.findViewById(R.id.jcplayer);
        }
    }

    @Override
    public void onError(AudioItem audioItem) {

        Toast.makeText(this, audioItem.getTitle() + " with problems", Toast.LENGTH_LONG).show();

        audioPlayerView.stop();
    }

    public void playAudio(ArrayList<AudioItem> audioList, app.util.AudioItem postAudio, LinearLayout linearLayout) {

        // A view can have only one parent, so the shared layout is detached from its previous
        // container before being added to linearLayout.
        if (audioPlayerLayout.getParent() != null)
            ((ViewGroup) audioPlayerLayout.getParent()).removeView(audioPlayerLayout);
        linearLayout.addView(audioPlayerLayout);


        // A null postAudio means a plain playlist. If the last call had a post, the player is
        // stopped, reset and reloaded first.
        if (postAudio == null) {
            if (needsPlayerReset) {

                new Thread(new Runnable() {
                    public void run() {

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if(notificationManager != null){
                            notificationManager.cancelAll();
                        }
                    }
                }).start();

                audioPlayerView.stop();
                audioPlayerView.reset();
                audioPlayerView = audioPlayerLayout.findViewById(R.id.jcplayer);
                needsPlayerReset = false;
                playing = true;

                audioPlayerView.initPlaylist(audioList);
                audioPlayerView.registerErrorListener(this);
            }

            // getMyPlaylist is compared to audioList by reference, so an equal list held in a
            // different object still reloads; a repeat call after a pending load skips the block
            // only when getMyPlaylist returns that same object.
            if (!notificationCancelPending || audioPlayerView.getMyPlaylist() != audioList) {

                new Thread(new Runnable() {
                    public void run() {

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if(notificationManager != null){
                            notificationManager.cancelAll();
                        }
                    }
                }).start();

                notificationCancelPending = true;
                playing = true;
                audioPlayerView.initPlaylist(audioList);
                audioPlayerView.registerErrorListener(this);
            }
            return;
        }

        //the next call without a post resets the player
        needsPlayerReset = true;

        //player already created
        if (audioPlayerView != null) {

            // A pending playlist load is dropped here; execution then falls through to the full
            // reset and reload below.
            if (notificationCancelPending) {
                notificationCancelPending = false;
                new Thread(new Runnable() {
                    public void run() {

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if(notificationManager != null){
                            notificationManager.cancelAll();
                        }
                    }
                }).start();
            } else {

                //no audio played before
                if (currentAudioKey == null) {
                    // On the first post ever, the player is stopped and loaded without a reset,
                    // and the method returns early after recording the key.
                    new Thread(new Runnable() {
                        public void run() {

                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if(notificationManager != null){
                                notificationManager.cancelAll();
                            }
                        }
                    }).start();

                    audioPlayerView.stop();

                    audioPlayerView.initPlaylist(audioList);
                    audioPlayerView.registerErrorListener(this);
                    currentAudioKey = postAudio.getId();
                    playing = true;

                    return;
                }

                //same audio
                if (currentAudioKey.equals(postAudio.getId())) {
                    // For the same post the player is left as is and playing takes the opposite of
                    // isPlaying, e.g. true while the player is paused.
                    if (audioPlayerView.isPlaying()) {
                        playing = false;
                    } else {
                        playing = true;
                    }
                    return;
                } else {
                    // A different post only clears notifications here, then falls through to the
                    // reset below.
                    new Thread(new Runnable() {
                        public void run() {

                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if(notificationManager != null){
                                notificationManager.cancelAll();
                            }
                        }
                    }).start();

                }
            }

            // After the reset the view is fetched again from the layout before the new playlist
            // and error listener are attached.
            audioPlayerView.stop();
            audioPlayerView.reset();
            audioPlayerView = audioPlayerLayout.findViewById(R.id.jcplayer);
            audioPlayerView.initPlaylist(audioList);
            audioPlayerView.registerErrorListener(this);
        } else {
            new Thread(new Runnable() {
                public void run() {

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(notificationManager != null){
                        notificationManager.cancelAll();
                    }
                }
            }).start();

            // With no player view yet, it is looked up from the layout before loading.
            audioPlayerView = audioPlayerLayout.findViewById(R.id.jcplayer);
            audioPlayerView.initPlaylist(audioList);
            audioPlayerView.registerErrorListener(this);
        }

        // Each path that reaches here records the new post as the current audio.
        playing = true;
        currentAudioKey = postAudio.getId();
    }



    public void initAds() {

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Shows the ad only when it has finished loading; otherwise the call does nothing.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded() && interstitialAd != null)
            interstitialAd.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalBuilder.init();


        initAudioPlayer();

        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this);
        builder.applicationId(getString(R.string.parse_app_id));
        builder.clientKey(getString(R.string.parse_client_key));
        builder.server(getString(R.string.parse_server_url));
        Parse.initialize(builder.build());

        ParsePush.subscribeInBackground("v", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });
    }
}
