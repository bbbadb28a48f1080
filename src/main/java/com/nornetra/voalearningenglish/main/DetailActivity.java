/*
 * Shows one lesson item taken from StoreHolder, either as an audio lesson with a shared player,
 * transcript and vocabulary pages, or as a video lesson with a single video page; the section
 * codes 8, 9, 10 and 13 choose the video form. onCreate reads the item, picks the layout, gives
 * ParseApplication's player a local-file or URL audio source, builds the toolbar and a ViewPager
 * of SectionFragment pages, then wires the player's playlist, favorite and download buttons. Those
 * buttons keep per-title entries in the f_playlist, f_favorites and f_downloads stores in step
 * with their icons. DownloadTask saves the audio file under voa_audio_files on external storage
 * behind a progress dialog. Tapping a highlighted word, or choosing the translate menu item, opens
 * the DictionaryDialog, and banner ads follow the activity and fragment lifecycles.
 */
package com.nornetra.voalearningenglish.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.UserDictionary;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ContentAdapter;
import app.adapter.VocabularyAdapter;
import app.dictionary.DictionaryDialog;
import app.dictionary.SpanUtils;
import app.dictionary.WordClickListener;
import app.util.AppUtils;
import app.util.AudioItem;
import app.util.PreferenceStore;
import com.nornetra.voalearningenglish.R;
import com.google.android.gms.ads.AdRequest;
import ads.banner.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;
import com.squareup.picasso.Picasso;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the WordClickListener for word taps that reach the activity, and owns the audio-player
 * button wiring, which runs on the view object held by the application.
 */
public class DetailActivity extends AppCompatActivity implements WordClickListener {

    /**
     * Trimmed section code of the current item, set in onCreate. It stays null if onCreate bails
     * out before assigning it, and the video-versus-audio checks here and in onPause read it.
     */
    String section;
    /**
     * The lesson item read from StoreHolder in onCreate. Every button handler and the download
     * task read its title and audio values when they fire, not when they are wired.
     */
    AudioItem content;
    /**
     * The running download; the STOP button and onCancelled cancel through this field, so it must
     * point at the task that is showing the dialog.
     */
    DownloadTask downloadTask;
    DictionaryDialog wordLookup;
    /**
     * Created in onCreate before initWordLookup and the first word click, both of which use it.
     */
    PreferenceStore prefs;

    /**
     * The open transcript sheet, or null once it has been dismissed.
     */
    private BottomSheetDialog transcriptSheet;

    /**
     * Each call builds a new task, because an AsyncTask can be executed only once. The audio URL
     * is passed through as the task's single parameter.
     */
    private void startDownload(String audioName) {
        downloadTask = new DownloadTask();
        downloadTask.execute(audioName);
    }

    /**
     * Runs last in onCreate, after prefs exists, so the dialog gets the same preference store that
     * onWordClick writes to.
     */
    private void initWordLookup() {
        wordLookup = new DictionaryDialog(this, prefs);
    }

    /**
     * Syncs the playlist button with whether the trimmed title is stored under f_playlist: red
     * check icon when present, add icon with the neutral tint when absent. Each tap then toggles
     * both the stored entry and the icon. Nothing is wired when the item has no title.
     */
    private void setupPlaylistButton() {
        if (content.getValue("title") != null) {
            final ParseApplication app = (ParseApplication) getApplicationContext();
            // The icon is set from stored state before the listener exists, so a lesson that was
            // added on an earlier visit opens already marked.
            if (AppUtils.contains(this, "f_playlist", content.getValue("title").trim())) {
                app.audioPlayerView.playlistButton.setImageResource(R.drawable.playlist_check);
                app.audioPlayerView.playlistButton.setColorFilter(Color.parseColor("#ff0000"));
            } else {
                app.audioPlayerView.playlistButton.setImageResource(R.drawable.playlist_add);
                app.audioPlayerView.playlistButton.setColorFilter(Color.parseColor("#827f93"));
            }
            // The listener re-reads the title and the store on every tap instead of caching them,
            // so the toggle always follows the current stored state.
            app.audioPlayerView.playlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (content.getValue("title") != null) {
                        try {
                            if (AppUtils.contains(DetailActivity.this, "f_playlist", content.getValue("title").trim())) {
                                AppUtils.remove(DetailActivity.this, "f_playlist", content.getValue("title").trim());
                                app.audioPlayerView.playlistButton.setImageResource(R.drawable.playlist_add);
                                app.audioPlayerView.playlistButton.setColorFilter(Color.parseColor("#827f93"));
                            } else {
                                AppUtils.save(DetailActivity.this, "f_playlist", content.getValue("title").trim());
                                app.audioPlayerView.playlistButton.setImageResource(R.drawable.playlist_check);
                                app.audioPlayerView.playlistButton.setColorFilter(Color.parseColor("#ff0000"));
                            }
                        } catch (NullPointerException e) {
                            Log.e(getClass().getSimpleName(), e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Works like setupPlaylistButton but against the f_favorites store, switching between a filled
     * heart and an outline heart.
     */
    private void setupFavoriteButton() {
        if (content.getValue("title") != null) {
            final ParseApplication app = (ParseApplication) getApplicationContext();

            if (AppUtils.contains(this, "f_favorites", content.getValue("title").trim())) {
                app.audioPlayerView.favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                app.audioPlayerView.favoriteButton.setColorFilter(Color.parseColor("#ff0000"));
            } else {
                app.audioPlayerView.favoriteButton.setImageResource(R.drawable.heart_outline);
                app.audioPlayerView.favoriteButton.setColorFilter(Color.parseColor("#827f93"));
            }

            // A NullPointerException here is swallowed, so a tap with a missing title leaves both
            // the store and the icon unchanged.
            app.audioPlayerView.favoriteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        if (AppUtils.contains(DetailActivity.this, "f_favorites", content.getValue("title").trim())) {
                            AppUtils.remove(DetailActivity.this, "f_favorites", content.getValue("title").trim());
                            app.audioPlayerView.favoriteButton.setImageResource(R.drawable.heart_outline);
                            app.audioPlayerView.favoriteButton.setColorFilter(Color.parseColor("#827f93"));
                        } else {
                            AppUtils.save(DetailActivity.this, "f_favorites", content.getValue("title").trim());
                            app.audioPlayerView.favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                            app.audioPlayerView.favoriteButton.setColorFilter(Color.parseColor("#ff0000"));
                        }
                    } catch (NullPointerException ignored) {

                    }
                }
            });
        }
    }

    /**
     * Wires the download button as a two-way switch, chosen by whether the audio file already
     * exists locally. An existing file gives a delete icon and a confirm-then-delete flow;
     * otherwise a tap starts a DownloadTask. Nothing is wired when the item has no audio value.
     */
    private void setupDownloadButton() {
        if (content.getValue("audio") != null) {
            final ParseApplication app = (ParseApplication) getApplicationContext();

            // The local check works on the file name that AppUtils.fileName derives from the audio
            // URL, the same derivation DownloadTask uses when it names the saved file, so a
            // finished download is found here.
            if (AppUtils.isDownloaded(AppUtils.fileName(content.getValue("audio")))) {
                app.audioPlayerView.downloadButton.setImageResource(R.drawable.delete_red);
                // A file found on disk re-records the title under f_downloads, which keeps the
                // stored list in step with what is actually present.
                AppUtils.save(this, "f_downloads", content.getValue("title").trim());
            } else {
                app.audioPlayerView.downloadButton.setImageResource(R.drawable.cloud_download);
                app.audioPlayerView.downloadButton.setColorFilter(Color.parseColor("#827f93"));
            }

            app.audioPlayerView.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // The existence test is repeated on every tap, so a file removed or
                        // downloaded since the wiring still picks the right branch.
                        if (content.getValue("audio") != null && AppUtils.isDownloaded(AppUtils.fileName(content.getValue("audio")))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                            builder.setTitle("WARNING");
                            builder.setMessage("Are you sure you want delete audio this?");
                            builder.setIcon(R.drawable.delete_red);

                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (content.getValue("title") != null) {
                                            // Confirming a delete first drops the title key from
                                            // the f_downloads preferences, then deletes the file,
                                            // then resets the icon to the download state. The icon
                                            // and toast run even if the file was already gone.
                                            SharedPreferences.Editor prefs = getSharedPreferences("f_downloads", Context.MODE_PRIVATE).edit();
                                            prefs.remove(content.getValue("title").trim());
                                            prefs.apply();
                                            if (AppUtils.isDownloaded(AppUtils.fileName(content.getValue("audio")))) {
                                                // The directory is rebuilt the same way
                                                // doInBackground builds it, so the file deleted here
                                                // is the one that was written.
                                                String fPath = Environment.getExternalStorageDirectory() + "/voa_audio_files";
                                                File dir = new File(fPath);
                                                File file = new File(dir, AppUtils.fileName(content.getValue("audio")));
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                        }
                                        app.audioPlayerView.downloadButton.setImageResource(R.drawable.cloud_download);
                                        app.audioPlayerView.downloadButton.setColorFilter(Color.parseColor("#827f93"));
                                        Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e) {
                                        Log.e(getClass().getSimpleName(), e.getMessage());
                                    }
                                }
                            });

                            // Cancelling the dialog leaves both the file and the stored entry
                            // untouched.
                            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();
                        } else {
                            try {
                                // Reached when there is no audio value or no local file. The
                                // download starts when a connection is reported; otherwise a
                                // connection message is shown and nothing is started.
                                if (AppUtils.isConnected(DetailActivity.this) || AppUtils.isDownloaded(AppUtils.fileName(content.getValue("audio")))) {
                                    startDownload(content.getValue("audio"));
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException e) {
                                Log.e(getClass().getSimpleName(), e.getMessage());
                            }
                        }
                    } catch (NullPointerException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The transcript is two parallel pipe-separated lists, sentences and seek positions, which
     * ContentAdapter pairs by index with the shared player view. The sheet opens only while audio
     * is playing; otherwise a hint toast explains how to start playback. The floating button that
     * calls this is shown only when both lists are present.
     */
    private void showTranscript() {
        // split takes a regular expression, so the pipe has to be escaped. For example "Hello.|How
        // are you?" gives two entries.
        String[] listContent = content.getValue("listContent").split("\\|");
        String[] listSeekTo = content.getValue("listSeekTo").split("\\|");
        final ParseApplication app = (ParseApplication) getApplicationContext();
        // Both splits above run before this check, so a missing list fails even when the sheet
        // would not open.
        if (app.audioPlayerView.isPlaying()) {
            transcriptSheet = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.list_bottomsheet_transcript, null);
            RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            // The adapter receives the live player view and the RecyclerView, so sentence taps in
            // the sheet can act on the shared player.
            ContentAdapter contentAdapter = new ContentAdapter(listContent, listSeekTo, this, app.audioPlayerView, recyclerView);
            recyclerView.setAdapter(contentAdapter);
            transcriptSheet.setContentView(sheetView);
            transcriptSheet.show();
            // The listener is attached after show(), which works because dismissal can only happen
            // later. Clearing the field on dismiss stops the activity holding a closed sheet.
            transcriptSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    transcriptSheet = null;
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Listen to English by sentence. Tap the \"play\" button to play the audio file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An inner, non-static class, so it can reach the activity's content, preferences and
     * application. It reports failure as a string result: null means success, and any other value
     * is the text of the exception.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Created along with the task, so each download has its own dialog bound to this activity.
         */
        ProgressDialog progressDialog = new ProgressDialog(DetailActivity.this);

        DownloadTask() {
        }

        /**
         * Shows a horizontal 0-100 progress dialog that only the STOP button can close, since back
         * presses and outside taps are turned off.
         */
        protected void onPreExecute(){
            progressDialog.setMessage("Downloading, please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // STOP removes the f_downloads entry, deletes any partial file with the same derived
            // name, cancels the task with interruption and closes the dialog. Once an AsyncTask is
            // cancelled, onCancelled runs instead of onPostExecute, so the "Downloaded" branch is
            // skipped.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "STOP", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (content.getValue("audio") != null) {
                        SharedPreferences.Editor prefs = getSharedPreferences("f_downloads", Context.MODE_PRIVATE).edit();
                        prefs.remove(content.getValue("title"));
                        prefs.apply();
                        if (AppUtils.isDownloaded(AppUtils.fileName(content.getValue("audio")))) {
                            String fPath = Environment.getExternalStorageDirectory() + "/voa_audio_files";
                            File dir = new File(fPath);
                            File file = new File(dir, AppUtils.fileName(content.getValue("audio")));
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // The task is cancelled through the activity field, not this instance, so the
                    // field must still refer to this task.
                    downloadTask.cancel(true);
                    progressDialog.dismiss();
                }
            });
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Streams the URL in sUrl[0] into voa_audio_files on external storage, 1024 bytes at a
         * time, and publishes percentage progress when the length is known. Any exception closes
         * the streams, deletes the partial file and returns the exception text. Success returns
         * null.
         */
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            File file = null;
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                // The connection is opened only to read the content length; the bytes come from a
                // second stream opened by url.openStream().
                connection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());

                String fPath = Environment.getExternalStorageDirectory() + "/voa_audio_files";
                File dir = new File(fPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The saved name comes from the same AppUtils.fileName helper that the
                // download-state checks apply to the item's audio value.
                String fileN = AppUtils.fileName(url.toString());
                file = new File(dir, fileN);

                output = new FileOutputStream(file);

                // With a 1024-byte buffer a 5 MB file takes about 5000 reads, and each one writes
                // exactly the count it read.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Progress is total * 100 / length, done in long arithmetic so it does not
                // overflow. For example 512000 of 1024000 bytes gives 50. getContentLength returns
                // -1 when the server sends no length, and then no progress is published at all.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, where the server gives the length
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) (total * 100 / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // The streams are closed here on success; the catch below only closes them on
                // failure.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // the download failed: close what is open and drop the partial file
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                // Deleting the partial file means a failed download never passes the isDownloaded
                // check later.
                if (file != null) file.delete();
                // A non-null result is the failure signal that onPostExecute checks.
                return e.toString();
            }

            // Null means success to onPostExecute.
            return null;
        }

        /**
         * The value is always the string form of an int from 0 to 100 built in doInBackground, so
         * parseInt cannot fail on it.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        protected void onCancelled() {
            downloadTask.cancel(true);
            super.onCancelled();
        }

        /**
         * On failure only the dialog closes and a toast appears; on success the title is recorded
         * under f_downloads and the button switches to its delete icon.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
                return;
            }
            // The title is both the key and the value. It is stored untrimmed here, while the
            // delete path removes the trimmed title.
            SharedPreferences.Editor prefs = getSharedPreferences("f_downloads", Context.MODE_PRIVATE).edit();
            prefs.putString(content.getValue("title"), content.getValue("title"));
            prefs.apply();

            final ParseApplication app = (ParseApplication) getApplicationContext();
            app.audioPlayerView.downloadButton.setImageResource(R.drawable.delete_red);
            Toast.makeText(getApplicationContext(), "Downloaded", Toast.LENGTH_LONG).show();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Static so it holds no reference to the activity. It turns the section code into a page
     * count, and each page is a SectionFragment built from the same item.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Stays 0 for any section code not listed below, and then the pager shows no pages.
         */
        int pageCount;
        AudioItem content;
        String section;

        SectionsPagerAdapter(FragmentManager fm, AudioItem ct, String sct) {
            super(fm);
            this.content = ct;
            section = sct;
            // Video sections (8, 9, 10, 13) get one page, the video. Sections 1-7, 11 and 12 get
            // two pages, transcript and vocabulary.
            if (section.equals("1")) {
                pageCount = 2;
            }
            if (section.equals("2")) {
                pageCount = 2;
            }
            if (section.equals("3")) {
                pageCount = 2;
            }
            if (section.equals("4")) {
                pageCount = 2;
            }
            if (section.equals("5")) {
                pageCount = 2;
            }
            if (section.equals("6")) {
                pageCount = 2;
            }
            if (section.equals("7")) {
                pageCount = 2;
            }
            if (section.equals("8")) {
                pageCount = 1;
            }
            if (section.equals("9")) {
                pageCount = 1;
            }
            if (section.equals("10")) {
                pageCount = 1;
            }
            if (section.equals("11")) {
                pageCount = 2;
            }
            if (section.equals("12")) {
                pageCount = 2;
            }
            if (section.equals("13")) {
                pageCount = 1;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes section_number, which SectionFragment uses to choose the layout
            // for that page.
            return SectionFragment.newInstance(position, content, section);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    /**
     * One page of the pager: a video page, a transcript page or a vocabulary page, chosen from its
     * arguments. Highlighted words on the page call this fragment's onWordClick, which opens its
     * own DictionaryDialog.
     */
    public static class SectionFragment extends Fragment implements WordClickListener {

        View rootView;
        PreferenceStore prefs;
        DictionaryDialog wordLookup;

        AdView adView;

        /**
         * The TextViews that get clickable word spans once the view is built; a page with no text
         * adds none.
         */
        List<TextView> sectionLabels = new ArrayList<TextView>();

        /**
         * Copies the needed item fields into the argument Bundle, because the system recreates
         * fragments from their arguments and not from constructor values. The section stored is
         * the item's own, read again from the item, while the unused section parameter is ignored.
         */
        static SectionFragment newInstance(int index, AudioItem content, String section) {
            SectionFragment fragment = new SectionFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("section_number", index);
            bundle.putString("section", content.getValue("section"));
            bundle.putString("words", content.getValue("words"));
            bundle.putString("content", content.getValue("content"));
            bundle.putString("image", content.getValue("image"));
            bundle.putString("des", content.getValue("des"));
            bundle.putString("video", content.getValue("video"));
            bundle.putString("listWords", content.getValue("listWords"));
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Passes this fragment as the listener, so taps on linked words come back to onWordClick
         * below.
         */
        private void highlightWords(List<TextView> list) {
            for (TextView l : list) {
                SpanUtils.linkifyWords(l, this);
            }
        }

        private void setupWordLookup() {
            wordLookup = new DictionaryDialog(getActivity(), prefs);
        }

        /**
         * Loads the in-page ad and lets the ScrollView take focus ahead of its children. A layout
         * without these views throws a NullPointerException here, which is only logged.
         */
        private void setupAd() {
            try {
                adView = rootView.findViewById(R.id.adViewRec);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                ScrollView scrollView = rootView.findViewById(R.id.content);
                // Focus order is set on the scroll view after the ad request, and both steps are
                // inside the same try.
                scrollView.setFocusableInTouchMode(true);
                scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

            } catch (IllegalStateException | NullPointerException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Log.e(SectionFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
                }
            }
        }

        /**
         * Renders the item's HTML content into section_label and registers that view for word
         * highlighting.
         */
        private void setupTranscript() {
            if (getArguments() != null) {
                if (rootView != null) {
                    TextView textView = rootView.findViewById(R.id.section_label);
                    // Html.fromHtml turns the stored markup into styled text, for example
                    // "<b>Hi</b>" becomes bold "Hi".
                    CharSequence content = Html.fromHtml(getArguments().getString("content"));
                    textView.setText(content);
                    sectionLabels.add(textView);
                }
            }
        }

        /**
         * Points the video player at the video URL and loads the image URL into its thumbnail
         * through Picasso.
         */
        private void setupVideo() {
            if (getArguments() != null) {
                if (rootView != null) {
                    JCVideoPlayerStandard jcVideoPlayerStandard = rootView.findViewById(R.id.videoView);
                    jcVideoPlayerStandard.setUp(getArguments().getString("video"), 0, "");
                    // Picasso loads the image asynchronously, so the thumbnail can appear after
                    // the page is shown.
                    Picasso.get().load(getArguments().getString("image")).into(jcVideoPlayerStandard.thumbImageView);
                }
            }
        }

        /**
         * The ad view is released before super.onDestroy, matching the pause and resume pairing
         * below.
         */
        @Override
        public void onDestroy() {
            if (adView != null) {
                adView.destroy();
            }
            super.onDestroy();
        }

        @Override
        public void onPause() {
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (adView != null) {
                adView.resume();
            }
        }

        /**
         * Chooses the layout from the section code and page index. Video sections use layout_video
         * on page 0. Other sections use the transcript on page 0, and on page 1 either a
         * vocabulary list when listWords exists or the HTML words text. Any NullPointerException
         * skips the rest, and rootView is returned as it stands, which is null if no branch
         * inflated a layout.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view;
            if (prefs == null) {
                prefs = new PreferenceStore(getActivity());
            }
            try {
                // The section comes from the arguments and is trimmed to match the codes compared
                // below, for example " 8 " becomes "8".
                final String section = getArguments().getString("section").trim();
                // Same video-section test as the activity uses; these sections have a single page,
                // so only index 0 is handled.
                if (section.equals("8") || section.equals("9") || section.equals("10") || section.equals("13")) {
                    if (getArguments().getInt("section_number") == 0) {
                        view = inflater.inflate(R.layout.layout_video, container, false);
                        rootView = view;
                        setupVideo();
                        setupAd();
                    }
                } else {
                    if (getArguments().getInt("section_number") == 0) {
                        view = inflater.inflate(R.layout.layout_transcript, container, false);
                        rootView = view;
                        setupTranscript();
                        setupAd();
                    }
                    // Page 1 exists only for the two-page sections that SectionsPagerAdapter
                    // counts.
                    if (getArguments().getInt("section_number") == 1) {
                        // The vocabulary page splits listWords into parallel word and definition
                        // arrays for VocabularyAdapter. That page adds no TextView to
                        // sectionLabels and loads no ad.
                        if (getArguments().getString("listWords") != null) {
                            final String listW = getArguments().getString("listWords");
                            view = inflater.inflate(R.layout.layout_detail_vocabulary, container, false);
                            rootView = view;
                            if (listW != null) {
                                // Words and definitions are split separately from the same string,
                                // and the adapter pairs them by index.
                                final String[] words = AppUtils.splitWords(listW);
                                final String[] definitions = AppUtils.splitDefinitions(listW);
                                RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
                                recyclerView.setHasFixedSize(true);
                                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(manager);
                                VocabularyAdapter vocabularyAdapter = new VocabularyAdapter(words, definitions, getActivity());
                                recyclerView.setAdapter(vocabularyAdapter);
                            }
                        } else {
                            view = inflater.inflate(R.layout.layout_transcript, container, false);
                            rootView = view;
                            TextView textView = rootView.findViewById(R.id.section_label);
                            CharSequence content = Html.fromHtml(getArguments().getString("words"));

                            textView.setText(content);
                            setupAd();
                            sectionLabels.add(textView);
                        }

                    }
                }
            } catch (NullPointerException ignored) {
            }

            // Highlighting and dictionary setup run after the try, so they happen even when
            // building the layout failed part way.
            highlightWords(sectionLabels);
            setupWordLookup();
            // rootView is reused across pages because each fragment instance builds only one page.
            return rootView;
        }

        /**
         * Does nothing once the fragment is detached from its activity, because the volume stream
         * call needs the activity.
         */
        @Override
        public void onWordClick(String word) {
            if (getActivity() != null) {
                // Routes the hardware volume keys to the media stream while the lookup is used.
                // The remind_lookup flag is stored as true after each lookup.
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                wordLookup.showWord(word);
                prefs.putBoolean("remind_lookup", true);
            }
        }
    }

    private AdView adView;

    private FrameLayout adContainer;

    /**
     * Converts the container width to density-independent pixels for an anchored adaptive banner.
     * A width of 0 falls back to the screen width; for example 1080 px at density 2.625 gives 411
     * dp.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // The width is 0 before layout has run, which is why loadAd is posted from onCreate.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, so 1079 px at density 2.625 gives 411 rather than 411.05.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds a new banner each time, replaces whatever the container held and requests an ad.
     * Failures are only logged.
     */
    private void loadAd() {

        try {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            // Clearing the container first keeps a repeated call from stacking banners.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (IllegalStateException | NullPointerException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(DetailActivity.class.getSimpleName(), String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Handles word taps that reach the activity and the translate menu item, which passes an empty
     * word.
     */
    @Override
    public void onWordClick(String word) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        wordLookup.showWord(word);
        prefs.putBoolean("remind_lookup", true);
    }

    /**
     * The video player gets the first chance to handle back, and the activity closes only when it
     * declines.
     */
    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the press, for example by leaving full
        // screen.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    /**
     * Home acts like back, so the video player still gets to consume it first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_translate) {
            // The empty string opens the lookup with no preselected word.
            onWordClick("");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the screen from the shared item. If the item or its section cannot be read, the
     * app's launch activity is started with CLEAR_TOP and onCreate returns before any layout is
     * set. The rest runs in a fixed order: layout, a posted ad load, the player for audio
     * sections, the toolbar, the pager, the transcript button, then the player buttons and word
     * lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ParseApplication app = (ParseApplication) getApplicationContext();

        // nextInt(3) returns 0, 1 or 2, so the interstitial is requested on about one opening in
        // three.
        Random rand = new Random();
        int random_num = rand.nextInt(3);

        if (random_num == 1) {
            app.showInterstitialAd();
        }

        // StoreHolder must already hold the item; a null item or a null section both end in the
        // catch below.
        try {
            content = StoreHolder.getInstance().getStore();
            section = content.getValue("section").trim();
            ActivityHolder.getInstance().setActivity(this);
        } catch (Exception ignored) {
            // Restarts at the package's launch activity. CLEAR_TOP drops any activities stacked
            // above it when it is already running.
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (mStartActivity != null) {
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(mStartActivity);
            return;
        }

        // Video sections use a layout without the audio player; every later video check uses the
        // same four codes.
        if (section.equals("8") || section.equals("9") || section.equals("10") || section.equals("13")) {
            setContentView(R.layout.activity_detail_video);
        } else {
            setContentView(R.layout.activity_detail);
        }

        try {
            adContainer = findViewById(R.id.ad_view_container);
            // Posting defers loadAd until after the first layout pass, so getAdSize can read a
            // real container width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        } catch (IllegalStateException | NullPointerException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(DetailActivity.class.getSimpleName(), String.valueOf(e.getMessage()));
            }
        }

        // Guarded so an existing store is kept; it must exist before initWordLookup and
        // onWordClick use it.
        if (prefs == null) {
            prefs = new PreferenceStore(this);
        }

        LinearLayout linearLayout_player_detail = findViewById(R.id.linearLayout_player_detail);

        // Video sections hide the player area. Audio sections build a one-item list and hand it
        // with the item and the holder layout to the application's player.
        if (section.equals("8") || section.equals("9") || section.equals("10") || section.equals("13")) {
            linearLayout_player_detail.setVisibility(View.GONE);
        } else {
            final String title = content.getValue("title");
            ArrayList<com.nornetra.voalearningenglish.audioplayer.AudioItem> audioItems = new ArrayList<>();
            com.nornetra.voalearningenglish.audioplayer.AudioItem item;
            // A local file plays from its absolute path under voa_audio_files, with the name
            // trimmed; otherwise playback streams from the audio URL.
            if (AppUtils.isDownloaded(AppUtils.fileName(content.getValue("audio")))) {
                item = com.nornetra.voalearningenglish.audioplayer.AudioItem.fromFile(title, new File(Environment.getExternalStorageDirectory() + "/voa_audio_files").getAbsolutePath() + "/" + AppUtils.fileName(content.getValue("audio").trim()));
            } else {
                item = com.nornetra.voalearningenglish.audioplayer.AudioItem.fromUrl(title, content.getValue("audio"));
            }
            audioItems.add(item);
            try {
                // The application keeps the player and its holder across screens, and the buttons
                // are re-enabled at full opacity for this lesson.
                app.playAudio(audioItems, content, linearLayout_player_detail);
                app.audioPlayerHolder = linearLayout_player_detail;
                app.audioPlayerView.downloadButton.setEnabled(true);
                app.audioPlayerView.downloadButton.setAlpha(1.0F);
                app.audioPlayerView.playlistButton.setEnabled(true);
                app.audioPlayerView.playlistButton.setAlpha(1.0F);
                app.audioPlayerView.favoriteButton.setEnabled(true);
                app.audioPlayerView.favoriteButton.setAlpha(1.0F);
                // With a local file, playback controls are enabled even when offline, and a
                // connection message is still shown.
                if (AppUtils.isDownloaded(AppUtils.fileName(content.getValue("audio")))) {
                    if (!AppUtils.isConnected(this)) {
                        app.audioPlayerView.playButton.setEnabled(true);
                        app.audioPlayerView.prevButton.setEnabled(true);
                        app.audioPlayerView.nextButton.setEnabled(true);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Offline with no local file, play, previous and next are disabled because the
                    // audio can only stream.
                    if (!AppUtils.isConnected(this)) {
                        app.audioPlayerView.playButton.setEnabled(false);
                        app.audioPlayerView.prevButton.setEnabled(false);
                        app.audioPlayerView.nextButton.setEnabled(false);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NullPointerException ignored) {
                // A NullPointerException while setting up the player takes the same relaunch path
                // as a missing item.
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(mStartActivity);
                return;
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which is handled as
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String[] categories = getResources().getStringArray(R.array.categories);
        // Section codes are 1-based and the categories array is 0-based, so section "3" reads
        // index 2. A code that is not a number or is out of range throws here.
        final String category = categories[Integer.parseInt(section) - 1];
        getSupportActionBar().setTitle(category);
        getSupportActionBar().setSubtitle(content.getValue("title"));

        // Adds the word "Word" to the user dictionary for English with frequency 1 and an empty
        // shortcut.
        UserDictionary.Words.addWord(this, "Word", 1, "", Locale.ENGLISH);

        // The adapter gets the trimmed section, while each fragment reads its own section again
        // from the item's arguments.
        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), content, section);
        final ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);

        ExtensiblePageIndicator flexibleIndicator = findViewById(R.id.flexibleIndicator);
        // Binds the page indicator to the pager.
        flexibleIndicator.a(viewPager);

        FloatingActionButton fab = findViewById(R.id.fab);
        String listContent = content.getValue("listContent");
        // The transcript button appears only when both pipe lists exist, which showTranscript
        // relies on because it splits both lists.
        if (content.getValue("listSeekTo") != null && listContent != null) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTranscript();
            }
        });

        // These run after the player setup above, because they bind to the player view held by the
        // application.
        setupPlaylistButton();
        setupFavoriteButton();
        setupDownloadButton();
        initWordLookup();
    }

    /**
     * Destroys the activity's banner before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the banner, then stops media: all videos are released for video sections, and audio
     * is paused only if it is both marked playing and actually playing. Any exception, such as a
     * null section after an early return from onCreate, leads to the relaunch path.
     */
    @Override
    public void onPause() {

        if (adView != null) {
            adView.pause();
        }

        super.onPause();

        try {
            // Releasing videos frees the player instead of only pausing it, so a video has to
            // start again on return.
            if (section.equals("8") || section.equals("9") || section.equals("10") || section.equals("13")) {
                JCVideoPlayer.releaseAllVideos();
            } else {
                final ParseApplication app = (ParseApplication) getApplicationContext();
                if (app.playing && app.audioPlayerView.isPlaying()) {
                    app.audioPlayerView.pause();
                }
            }
            // The activity is registered again with ActivityHolder on every pause, as onCreate
            // does.
            ActivityHolder.getInstance().setActivity(this);
        } catch (Exception ignored) {
            // Unlike the relaunch paths in onCreate, there is no return here, because nothing
            // follows in this method.
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (mStartActivity != null) {
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(mStartActivity);
        }
    }

    /**
     * The banner resumes after super.onResume, the reverse of the order used in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
