/*
 * Shows the user's saved playlist. It queries Parse class "Test" for posts whose titles are in the
 * stored "f_playlist" list and builds two lists from the results. One is the ParseObject list
 * behind the RecyclerView; the other is an AudioItem list handed to the app-wide player held by
 * ParseApplication. onCreateView wires up pull-to-refresh and the row callbacks, then either
 * starts a query or reuses data already loaded. The query's callback calls populatePlaylist, which
 * fills both lists and starts the player. removeFromPlaylist removes one position from the stored
 * list, the player's playlist and the adapter, so these lists must stay index-aligned. The strings
 * "init" and "refresh" decide which loading indicator gets cleared.
 */
package com.nornetra.voalearningenglish.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.PlaylistAdapter;
import app.util.AppUtils;
import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.audioplayer.AudioItem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment {

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Rows handed to PlaylistAdapter at creation. populatePlaylist and removeFromPlaylist change
     * it in place and then notify the adapter.
     */
    private List<ParseObject> playlistlist;
    private PlaylistAdapter adapter;
    /**
     * Player items in the same order as playlistlist. Both lists gain an entry for the same posts,
     * so a row position also indexes the player's playlist.
     */
    private ArrayList<AudioItem> audioItems;
    /**
     * Taken from getActivity in onCreateView and used by every later callback, so nothing here
     * works before the view is created.
     */
    private Context context;

    /**
     * The lists are made once per fragment instance. They survive view recreation, which lets
     * onCreateView skip the query when playlistlist is already filled.
     */
    public PlaylistFragment(){
        playlistlist = new ArrayList<>();
        audioItems = new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the shared player when the fragment leaves the foreground. Any exception is
        // ignored, for example when context is still null or the player view was never created.
        try{
            ParseApplication app_parse = (ParseApplication) context.getApplicationContext();
            if(app_parse.playing){
                if(app_parse.audioPlayerView.isPlaying()){
                    app_parse.audioPlayerView.pause();
                }
            }

            if(app_parse.audioPlayerView.isPlaying()){
                app_parse.audioPlayerView.pause();
            }
        }catch (Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        context = getActivity();

        progressBar = rootView.findViewById(R.id.progress_view);
        progressBar.setVisibility(View.VISIBLE);

        // Publishes the hosting activity through the ActivityHolder singleton for code that has no
        // direct reference to it.
        ActivityHolder.getInstance().setActivity(getActivity());


        // Cancel All Notifications
        final Thread cancelNotifications = new Thread(new Runnable() {
            public void run() {
                NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nManager != null) {
                    nManager.cancelAll();
                }
            }
        });
        // Clearing all notifications runs on a background thread. getSystemService may return
        // null, hence the check.
        cancelNotifications.start();
        // This only warns the user; the query below still runs and switches to cache-only.
        if(!AppUtils.isConnected(context)){
            Toast.makeText(context, "No Connection Available.", Toast.LENGTH_LONG).show();
        }

        swipeRefreshLayout =  rootView.findViewById(R.id.swipeRefresh);
        // A swipe re-queries with "refresh", which makes populatePlaylist stop and reset the
        // player and rebuild audioItems from scratch.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        try {
                                                            queryPlaylist("refresh");
                                                        }catch (ParseException e){
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }
        );

        recyclerView = swipeRefreshLayout.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());

        recyclerView.setLayoutManager(layoutManager);

        // The post defers this work until after onCreateView has finished, so the adapter has been
        // assigned by the time results arrive.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(playlistlist.isEmpty()){
                    try {
                        queryPlaylist("init");
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                }else{
                    // The lists are already filled from an earlier view, so there is no query. The
                    // spinner is hidden and the retained audioItems are attached to the new player
                    // layout.
                    progressBar.setVisibility(View.GONE);

                    //Set audio player detail page
                    ParseApplication app_parse = (ParseApplication) context.getApplicationContext();
                    LinearLayout audioPlayerLayout = rootView.findViewById(R.id.linearLayout_player_detail);
                    audioPlayerLayout.setVisibility(View.VISIBLE);

                    app_parse.playAudio(audioItems, null, audioPlayerLayout);
                    app_parse.audioPlayerLayout = audioPlayerLayout;
                    // Favorite, playlist and download are disabled and made fully transparent,
                    // because those actions make no sense on the playlist screen itself.
                    app_parse.audioPlayerView.favoriteButton.setEnabled(false);
                    app_parse.audioPlayerView.favoriteButton.setAlpha(0f);
                    app_parse.audioPlayerView.playlistButton.setEnabled(false);
                    app_parse.audioPlayerView.playlistButton.setAlpha(0f);
                    app_parse.audioPlayerView.downloadButton.setEnabled(false);
                    app_parse.audioPlayerView.downloadButton.setAlpha(0f);
                }
            }
        });

        final Thread cancelNotifications1 = new Thread(new Runnable() {
            public void run() {
                NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nManager != null) {
                    nManager.cancelAll();
                }
            }
        });
        cancelNotifications1.start();

        adapter = new PlaylistAdapter(playlistlist, context);
        recyclerView.setAdapter(adapter);

        // set the custom adapter to the RecyclerView
        // row click listener
        adapter.setItemClickListener(new PlaylistAdapter.PlaylistItemClickListener() {
            // Plays the player's playlist entry at the tapped row position, which relies on the
            // two lists sharing an order. If anything throws, for example when the player is not
            // set up, it falls back to opening MainActivity.
            @Override
            public void onItemClick(int position) {
                try{
                    ParseApplication app_parse = (ParseApplication) context.getApplicationContext();
                    app_parse.audioPlayerView.stop();
                    app_parse.audioPlayerView.playAudio(app_parse.audioPlayerView.getMyPlaylist().get(position));
                }catch (Exception e){
                    Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onPlaylistClick(final int position) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("WARNING");
                alertDialogBuilder.setMessage("Are you sure you want delete audio this?");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                            removeFromPlaylist(position);
                    }
                });

                alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
        });

        // Turn off blinking
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Change animations stay off so rebinding a row does not flash. removeFromPlaylist turns
        // them on only briefly.
        itemAnimator.setSupportsChangeAnimations(false);

        return rootView;
    }

    /**
     * Rebuilds both lists from query results. The method argument is "init" or "refresh" and
     * decides whether the player is reset and which indicator is cleared.
     */
    private void populatePlaylist(List<ParseObject> postlist, String method) {
        // if found the objects then populate it into list view
        if(postlist.size()>0){
            // The old rows are cleared and the adapter notified before the rebuild, so the adapter
            // never keeps rows for removed data.
            playlistlist.clear();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            // Only a refresh stops and resets a running player and clears audioItems. On "init"
            // the existing items are kept.
            if(method.equals("refresh")){
                if(audioItems.size() > 0){
                    ParseApplication app_parse = (ParseApplication) context.getApplicationContext();
                    if(app_parse.audioPlayerView != null){
                        app_parse.audioPlayerView.stop();
                        app_parse.audioPlayerView.reset();
                    }
                }
                audioItems.clear();
            }

            // Online, every post is listed. A downloaded file plays from disk, otherwise the audio
            // URL is streamed. Offline, only downloaded posts are added to both lists. For
            // example, 3 posts with one downloaded give 1 row and 1 item when offline, and 3 of
            // each when online.
            for (ParseObject post : postlist) {
                String audioPath;

                if(AppUtils.isConnected(context)){
                    playlistlist.add(post);

                    String postTitle = post.getString("title");

                    if(AppUtils.isDownloaded(AppUtils.fileName(post.getString("audio")))){
                        audioPath = new File(Environment.getExternalStorageDirectory() + "/voa_audio_files").getAbsolutePath();
                        // Local path is the external storage root, then "/voa_audio_files/", then
                        // the name AppUtils.fileName gives for the trimmed audio URL.
                        audioPath = audioPath + "/" + AppUtils.fileName(post.getString("audio").trim());

                        audioItems.add(AudioItem.fromFile(postTitle,audioPath));
                    }else{
                        audioPath = post.getString("audio");

                        audioItems.add(AudioItem.fromUrl(postTitle,audioPath));
                    }


                }else{
                    String postTitle = post.getString("title");

                    if(AppUtils.isDownloaded(AppUtils.fileName(post.getString("audio")))){
                        playlistlist.add(post);
                        audioPath = new File(Environment.getExternalStorageDirectory() + "/voa_audio_files").getAbsolutePath();
                        audioPath = audioPath + "/" + AppUtils.fileName(post.getString("audio").trim());

                        audioItems.add(AudioItem.fromFile(postTitle,audioPath));
                    }

                }

            }

            // The player layout is shown and the player started only when at least one item is
            // playable. Otherwise a toast appears and the spinner is hidden.
            if(audioItems.size() > 0){
                ParseApplication app_parse = (ParseApplication) context.getApplicationContext();
                //Set audio player detail page
                LinearLayout audioPlayerLayout = rootView.findViewById(R.id.linearLayout_player_detail);
                audioPlayerLayout.setVisibility(View.VISIBLE);

                app_parse.playAudio(audioItems, null, audioPlayerLayout);
                app_parse.audioPlayerLayout = audioPlayerLayout;
                app_parse.audioPlayerView.favoriteButton.setEnabled(false);
                app_parse.audioPlayerView.favoriteButton.setAlpha(0f);
                app_parse.audioPlayerView.playlistButton.setEnabled(false);
                app_parse.audioPlayerView.playlistButton.setAlpha(0f);
                app_parse.audioPlayerView.downloadButton.setEnabled(false);
                app_parse.audioPlayerView.downloadButton.setAlpha(0f);

            }else{
                Toast.makeText(context.getApplicationContext(), "No Playlist", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        }else {
            // Empty input hides the player area instead of leaving an old player visible.
            Toast.makeText(context.getApplicationContext(), "No Playlist", Toast.LENGTH_LONG).show();
            LinearLayout audioPlayerLayout = rootView.findViewById(R.id.linearLayout_player_detail);
            audioPlayerLayout.setVisibility(View.GONE);
        }

        // The spinner belongs to the first load and the swipe indicator to a refresh, so each is
        // cleared only for its own method.
        if(method.equals("init")){
            progressBar.setVisibility(View.GONE);
        }

        if(method.equals("refresh")) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a query for posts whose title is in the stored "f_playlist" list and whose "post"
     * field is in buildPostFilter, newest "postedDate" first. It is network-only when connected
     * and cache-only offline. Results arrive in the FindCallback, which passes a non-empty list to
     * populatePlaylist.
     */
    private void queryPlaylist(final String method) throws ParseException {
        //Get the playlist
        ParseQuery<ParseObject> playlist_ = ParseQuery.getQuery("Test");
        playlist_ .whereContainedIn("title", AppUtils.getStoredList(context, "f_playlist"));

        playlist_.orderByDescending("postedDate");

        playlist_.whereContainedIn("post", buildPostFilter());

        if(AppUtils.isConnected(context)){
            playlist_.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        }else{
            playlist_.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
            Toast.makeText(context, "No Connection Available.", Toast.LENGTH_LONG).show();
        }

        // Execute the find asynchronously
        playlist_.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> playlistObjects, ParseException e) {
                if (e == null) {
                    // For an empty result or an error, both indicators are cleared here, because
                    // populatePlaylist is not reached.
                    if(playlistObjects.size()>0){
                        populatePlaylist(playlistObjects, method);
                    }else {
                        Toast.makeText(context.getApplicationContext(), "No Playlist", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                        Toast.makeText(context, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The title is removed from the stored "f_playlist" list, the same position from the player's
     * playlist, then the row, in that order. The ParseObject is read before its removal. For
     * example, deleting position 1 of 3 shifts the old position 2 down to 1 in every list.
     */
    private void removeFromPlaylist(int position){
        ParseApplication app_parse = (ParseApplication) context.getApplicationContext();
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Temporarily enables change animations so the removal animates, then turns them off
        // again.
        itemAnimator.setSupportsChangeAnimations(true);
        ParseObject data = playlistlist.get(position);

        AppUtils.remove(context, "f_playlist", data.getString("title").trim());

        app_parse.audioPlayerView.removeAudio(app_parse.audioPlayerView.getMyPlaylist().get(position));
        playlistlist.remove(position);
        adapter.notifyItemRemoved(position);

        itemAnimator.setSupportsChangeAnimations(false);


        // Once the last row is gone, the player area is hidden.
        if(playlistlist.size() == 0){
            LinearLayout audioPlayerLayout = rootView.findViewById(R.id.linearLayout_player_detail);
            audioPlayerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns a one-element list holding "1", so the query matches only rows whose "post" value is
     * "1".
     */
    private List<String> buildPostFilter() {
        List<String> list = new ArrayList<String>();
        list.add("1");

        return list;
    }

}
