/*
 * Displays saved word entries, each a "title|detail" string rendered as HTML, and turns every word
 * in them into a tappable link that opens the translation dialog. An entry can also be deleted
 * after a confirmation dialog. The adapter is itself the WordClickListener given to SpanUtils, so
 * taps on linked words come back to onWordClick. onWordClick hands the word to the single
 * DictionaryDialog built in the constructor. Deleting passes the entry to AppUtils.remove under
 * "f_word", drops it from the in-memory list and refreshes the whole list.
 */
package app.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;

import app.util.AppUtils;
import app.util.PreferenceStore;
import app.dictionary.DictionaryDialog;
import app.dictionary.SpanUtils;
import app.dictionary.WordClickListener;

import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter implements
        WordClickListener {

    private List<String> words;
    private Activity activity;
    private PreferenceStore preferences;
    private DictionaryDialog wordSpeaker;

    /**
     * The RecyclerView argument is not used. The activity serves both as the dialog's host and as
     * the context for preferences.
     */
    public WordListAdapter(List<String> words_,
            RecyclerView lvWords, final Activity context) {
        words = words_;
        activity = context;
        // Preferences must exist before the DictionaryDialog is built, because the dialog reads
        // the saved language from them.
        if (this.preferences == null) {
            this.preferences = new PreferenceStore(context);
        }

        wordSpeaker = new DictionaryDialog(context, this.preferences);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public void onWordClick(String word) {
        // Routes the volume keys to the music stream, since the dialog may play pronunciation
        // audio.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        wordSpeaker.showWord(word);
        // Records under "remind_lookup" that a lookup has been made.
        preferences.putBoolean("remind_lookup", true);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries give type 0 and all others give type 1; onCreateViewHolder inflates the
        // same layout for both.
        return words.get(position) != null ? 1 : 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_word_item, parent, false);

        WordViewHolder holder = new WordViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {

        if (genericHolder instanceof WordViewHolder) {
            final String word = words.get(position);
            // Each entry needs at least one '|': "run|to move fast" gives the title "run" and the
            // detail "to move fast". split takes a regex, so the bar is escaped.
            String[] parts = word.split("\\|");
            final WordViewHolder holder = (WordViewHolder) genericHolder;

            holder.titleView.setText(Html.fromHtml(parts[0].trim()));
            holder.detailView.setText(Html.fromHtml(parts[1].trim()));
            // Linkify only after setText, because SpanUtils adds spans to the text the view
            // already holds.
            SpanUtils.linkifyWords(holder.titleView, this);
            SpanUtils.linkifyWords(holder.detailView, this);

            final int i = position;
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("WARNING");
                    dialog.setMessage("Are you sure you want delete word this?");
                    dialog.setIcon(R.mipmap.ic_launcher);
                    dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0,
											int arg1) {

                            // The entry is dropped from this list at the position captured when
                            // the row was bound.
                            AppUtils
                                    .remove(activity,
                                            "f_word", word);
                            words.remove(i);
                            notifyDataSetChanged();
                        }
                    });
                    dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            arg0.cancel();
                        }
                    });
                    dialog.show();
                }

            });

        }

    }

    public static class WordViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView titleView;
        TextView detailView;
        ImageView deleteButton;

        WordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView
                    .findViewById(R.id.title);
            detailView = (TextView) itemView
                    .findViewById(R.id.detail);
            deleteButton = (ImageView) itemView
                    .findViewById(R.id.imageViewDelete);
        }
    }
}
