/*
 * Binds a list of ParseObject records to rows in a RecyclerView, showing null entries as an
 * indeterminate progress row, and asks a listener for more items as the user scrolls near the end.
 * Each row can toggle the item's trimmed title in the "f_playlist" and "f_favorites" lists through
 * AppUtils, and a tap opens DetailActivity. Each row also has a download or delete button, whose
 * clicks DownloadClickListener handles. Downloads run in the inner DownloadTask, which writes the
 * audio into the voa_audio_files folder on external storage. When a download finishes or is
 * stopped, the task reads the shared pendingItem and downloadButton fields. After a load-more
 * request, loading stays true until resetLoadMore is called.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.main.DetailActivity;
import com.nornetra.voalearningenglish.main.OnLoadMoreListener;
import com.nornetra.voalearningenglish.main.StoreHolder;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.AppUtils;
import app.util.AudioItem;
import app.util.PermissionHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType: a real item inflates list_row and a null
     * placeholder inflates progress_item.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 0;
    private int firstVisiblePosition,lastVisiblePosition;
    /**
     * How close, in rows, the last visible row may come to the end of the list before more items
     * are requested.
     */
    private int threshold = 5;

    private List<ParseObject> items;
    /**
     * Set once onLoadMore has been requested, and it blocks further requests until resetLoadMore
     * clears it.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    /**
     * The most recently started download; the STOP button and onCancelled cancel through this
     * field.
     */
    private DownloadTask downloadTask;
    /**
     * Reassigned on every bind of a downloadable row, so it holds the download button of the row
     * bound last; DownloadTask sets its icon when a download succeeds.
     */
    private ImageButton downloadButton;
    /**
     * The item whose download was last requested by DownloadClickListener; DownloadTask reads its
     * title and audio URL when it finishes or is stopped.
     */
    ParseObject pendingItem;
    Context context;

    public AudioListAdapter(List<ParseObject> items,RecyclerView recyclerView,Context context) {
        this.items = items;
        this.context = context;

        // The scroll listener is attached only for linear layouts, because it relies on
        // findLastVisibleItemPosition.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Despite its name, this holds the total item count, which is compared with
                    // the last visible position below.
                    firstVisiblePosition = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // ask for more items once the threshold is reached
                    if (!loading && firstVisiblePosition <= (lastVisiblePosition+threshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Example: with 20 items and row 15 last visible, 20 <= 15 + 5 holds, so
                        // onLoadMore fires once; with row 14 last visible, 20 <= 19 fails. The
                        // flag is set even with no listener registered, so later scrolls still
                        // wait for resetLoadMore.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one list_row; item is assigned at the end of binding.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title,section,date,description;
        public ParseObject item;
        public ImageButton starButton,downloadButton,playlistButton;
        public ImageView thumbnail;

        ItemViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            section = (TextView) v.findViewById(R.id.section);
            date = (TextView) v.findViewById(R.id.date);
            description = (TextView) v.findViewById(R.id.description);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            starButton = (ImageButton) v.findViewById(R.id.btnStar);
            downloadButton = (ImageButton) v.findViewById(R.id.btnDownload);
            playlistButton = (ImageButton) v.findViewById(R.id.btnPlaylist);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Looks for a file of the given name in voa_audio_files under external storage. A null name,
     * which toFileName returns for URLs it cannot parse, counts as not cached.
     */
    boolean isAudioCached(String fileName) {
        if (fileName != null) {
            File Dir = new File(Environment.getExternalStorageDirectory() + "/voa_audio_files");
            File f = new File(Dir.getAbsolutePath() + "/" + fileName);
            return f.exists();
        } else
            return false;
    }

    /**
     * Takes the part of the URL between the last '/' and the last '.' and appends ".mp3", so
     * ".../lesson01.m4a" gives "lesson01.mp3". If there is no '.' after the last '/', substring
     * throws; that exception is caught and yields null, as a null URL does.
     */
    String toFileName(String audio) {
        if (audio != null) {
            try {
                return (audio.substring( audio.lastIndexOf('/')+1,audio.lastIndexOf('.')) + ".mp3");
            } catch(Exception e) {
                Log.wtf("DO THIS"," WHEN SAVE() FAILS");
                return null;
            }
        } else
            return null;
    }

    /**
     * Creates a fresh task for each download, because an AsyncTask instance can be executed only
     * once.
     */
    void startDownload(String audio) {
        downloadTask = new DownloadTask(context);
        downloadTask.execute(audio);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    final Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, which both the row tap and the download path require.
     */
    final boolean hasStoragePermission() {
        int ch = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return ch == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int getItemCount() { return items.size(); }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * A null entry in items stands for the loading row shown during load-more, so it gets the
     * progress view type.
     */
    @Override
    public int getItemViewType(int position) { return (items.get(position) != null)?VIEW_ITEM:VIEW_PROG; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == VIEW_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
            holder = new ItemViewHolder(view);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressViewHolder(view);
        }
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Every listener below captures this item and holder, so all of them are reattached on
            // each bind to match the recycled row.
            final ParseObject item = items.get(position);
            ItemViewHolder row = (ItemViewHolder) holder;
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the details screen needs storage permission; without it, a
                    // permission request is made and the tap goes no further.
                    if (hasStoragePermission()) {
                        AudioItem audioItem = new AudioItem(item);
                        Context context = v.getContext();
                        Intent intent = new Intent(context, DetailActivity.class);
                        // The AudioItem is handed over twice: through the StoreHolder singleton
                        // and as the "testObject" intent extra.
                        StoreHolder.getInstance().setStore(audioItem);
                        intent.putExtra("testObject", audioItem);
                        context.startActivity(intent);
                    } else {
                        PermissionHelper.requestPermission(context, "");
                    }
                }
            });
            row.title.setText(item.getString("title").trim());
            row.description.setText(item.getString("des").trim());
            // Picasso loads the image resized and center-cropped to 250 by 250 pixels. With no
            // image URL, the thumbnail keeps whatever the recycled view last showed.
            if (item.getString("image") != null) {
                RequestCreator picassoInstance = Picasso.get().load(item.getString("image"));
                picassoInstance.resize(250, 250);
                picassoInstance.centerCrop();
                picassoInstance.into(row.thumbnail);
            }
            AppUtils.setDate(item.getDate("postedDate"), row.date);
            // The section field is a 1-based index into R.array.categories, so section "3" shows
            // element 2. A non-numeric value throws NumberFormatException, and an out-of-range one
            // throws ArrayIndexOutOfBoundsException.
            row.section.setText(context.getApplicationContext().getResources().getStringArray(R.array.categories)[Integer.parseInt(item.getString("section").trim()) - 1]);

            // List membership is keyed by the trimmed title: a red tint marks an included item and
            // grey #827f93 an absent one, the same scheme the favorites button uses below.
            if (AppUtils.contains(context,"f_playlist",item.getString("title").trim())) {
                row.playlistButton.setImageResource(R.drawable.playlist_check);
                row.playlistButton.setColorFilter(Color.parseColor("#ff0000"));
            } else {
                row.playlistButton.setImageResource(R.drawable.playlist_add);
                row.playlistButton.setColorFilter(Color.parseColor("#827f93"));
            }
            row.playlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click re-checks the stored list rather than the icon, so the toggle
                    // follows what is saved at click time, not at bind time.
                    if (AppUtils.contains(context,"f_playlist",item.getString("title").trim())) {
                        AppUtils.remove(context,"f_playlist",item.getString("title").trim());
                        ((ItemViewHolder) holder).playlistButton.setImageResource(R.drawable.playlist_add);
                        ((ItemViewHolder) holder).playlistButton.setColorFilter(Color.parseColor("#827f93"));
                    }else {
                        AppUtils.save(context,"f_playlist",item.getString("title").trim());
                        ((ItemViewHolder) holder).playlistButton.setImageResource(R.drawable.playlist_check);
                        ((ItemViewHolder) holder).playlistButton.setColorFilter(Color.parseColor("#ff0000"));
                    }
                }
            });

            if (AppUtils.contains(context,"f_favorites",item.getString("title").trim())) {
                row.starButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                row.starButton.setColorFilter(Color.parseColor("#ff0000"));
            } else {
                row.starButton.setImageResource(R.drawable.heart_outline);
                row.starButton.setColorFilter(Color.parseColor("#827f93"));
            }
            row.starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.contains(context,"f_favorites",item.getString("title").trim())) {
                        AppUtils.remove(context,"f_favorites",item.getString("title").trim());
                        ((ItemViewHolder) holder).starButton.setImageResource(R.drawable.heart_outline);
                        ((ItemViewHolder) holder).starButton.setColorFilter(Color.parseColor("#827f93"));
                    }else {
                        AppUtils.save(context,"f_favorites",item.getString("title").trim());
                        ((ItemViewHolder) holder).starButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                        ((ItemViewHolder) holder).starButton.setColorFilter(Color.parseColor("#ff0000"));
                    }
                }
            });
            // these sections have no downloadable audio
            if (item.getString("section").trim().equals("8") || item.getString("section").trim().equals("9") ||
                    item.getString("section").trim().equals("10") || item.getString("section").trim().equals("13")) {
                // Both branches set the visibility of both buttons because rows are recycled
                // between items of different sections.
                row.downloadButton.setVisibility(View.GONE);
                row.playlistButton.setVisibility(View.GONE);
            } else {
                row.downloadButton.setVisibility(View.VISIBLE);
                row.playlistButton.setVisibility(View.VISIBLE);

                // A file on disk decides the icon. If the file is present, the title is added to
                // f_downloads when missing, keeping that list in step with storage.
                if (isAudioCached(toFileName(item.getString("audio")))) {
                    row.downloadButton.setImageResource(R.drawable.delete_red);
                    if (!AppUtils.contains(context,"f_downloads",item.getString("title").trim())) {
                        AppUtils.save(context,"f_downloads",item.getString("title").trim());
                    }
                } else {
                    row.downloadButton.setImageResource(R.drawable.cloud_download);
                    row.downloadButton.setColorFilter(Color.parseColor("#827f93"));
                }
                downloadButton = row.downloadButton;
                // A new DownloadClickListener on each bind carries this adapter, item and holder
                // for the delete or download path.
                downloadButton.setOnClickListener(new DownloadClickListener(this, item, holder));
            }
            row.item = item;
        } else
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
    }

    /**
     * Must be called after the requested items are added to items; until then, the scroll listener
     * never calls onLoadMore again.
     */
    public void resetLoadMore() { this.loading = false; }

    /**
     * Streams one audio URL into voa_audio_files while a horizontal progress dialog is shown.
     * doInBackground returns null on success or the exception text on failure, and onPostExecute
     * branches on that result.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog progressDialog;

        DownloadTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... audio) {
            try {
                // The URL is opened twice: the first connection only supplies the content length,
                // and url.openStream makes the request that delivers the bytes.
                URL url = new URL(audio[0]);
                URLConnection con = url.openConnection();
                con.connect();
                int lenghtOfFile = con.getContentLength();
                InputStream is = new BufferedInputStream(url.openStream());
                File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/voa_audio_files");
                // Creates the folder on the first download. The result of mkdirs is not checked,
                // so a failure surfaces as an IOException when the output file is opened.
                if (!direct.exists())
                    direct.mkdirs();
                String urlName = url.toString();
                // The name comes from the same toFileName that rows pass to isAudioCached, so the
                // finished file is what the row's cached check looks for.
                String fileName = toFileName(urlName);
                File audioFile = new File(direct, fileName);
                OutputStream os = null;
                try {
                    os = new FileOutputStream(audioFile);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        // Progress is published only when the server sent a length; for example,
                        // 512000 of 2048000 bytes gives 25. The multiplication uses the long
                        // total, so it does not overflow int for large files.
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        os.write(data, 0, count);
                    }
                    os.flush();
                    os.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ERR", e.toString());
                    // the download failed: drop the partial file and close what is open
                    audioFile.delete();
                    if (os != null)
                        os.close();
                    is.close();
                    return e.toString();
                }
            } catch (Exception e) {
                // Failures outside the copy loop, such as a malformed URL or a failed connection,
                // return their text here.
                return e.toString();
            }
            // null tells onPostExecute the download succeeded.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A non-null result means failure, so the dialog closes and nothing is recorded in
            // f_downloads.
            if (s != null) {
                progressDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
                return;
            }
            // On success, the pending item's trimmed title joins f_downloads. notifyDataSetChanged
            // then rebinds every row, so each icon follows its own cached file.
            AppUtils.save(context,"f_downloads",pendingItem.getString("title").trim());
            downloadButton.setImageResource(R.drawable.delete_red);
            Toast.makeText(context.getApplicationContext(), "Downloaded", Toast.LENGTH_LONG).show();
            notifyDataSetChanged();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Values arrive from publishProgress as decimal strings from 0 to 100.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onCancelled() {
            downloadTask.cancel(true);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Downloading, please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back presses cannot close the dialog, so STOP is the only way to leave it before the
            // task ends.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "STOP",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // STOP removes the untrimmed title from the f_downloads preferences
                            // and deletes the file named by AppUtils.fileName if it exists. It
                            // then cancels the task and closes the dialog.
                            if (pendingItem.getString("audio") != null) {
                                SharedPreferences pref = context.getSharedPreferences("f_downloads", context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.remove(pendingItem.getString("title"));
                                editor.apply();
                                // drop the partially written file
                                if (AppUtils.isNotEmpty(AppUtils.fileName(pendingItem.getString("audio")))) {
                                    File Dir = new File(Environment.getExternalStorageDirectory() + "/voa_audio_files");
                                    File f = new File(Dir, AppUtils.fileName(pendingItem.getString("audio")));
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                }
                            }
                            downloadTask.cancel(true);
                            progressDialog.dismiss();
                        }
                    });
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
