/*
 * Lists vocabulary entries from two parallel arrays, with each word and its definition at the same
 * index. Both texts are parsed as HTML and made word-clickable with this adapter as the
 * WordClickListener, so a tapped word opens a lookup in DictionaryDialog. A bookmark icon saves
 * the entry to the "f_word" list through AppUtils and refuses duplicates.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;

import app.dictionary.DictionaryDialog;
import app.dictionary.SpanUtils;
import app.dictionary.WordClickListener;

import app.util.AppUtils;
import app.util.PreferenceStore;

public class VocabularyAdapter extends RecyclerView.Adapter<VocabularyAdapter.VocabularyViewHolder>
        implements WordClickListener {

    private Activity activity;
    private PreferenceStore preferences;

    /**
     * definitions needs at least as many entries as words, because getItemCount counts words and
     * binding indexes both arrays.
     */
    private String[] words;
    private String[] definitions;
    private DictionaryDialog lookup;

    private int selectedIndex = -1;

    public VocabularyAdapter(String[] word,String[] def,Activity context) {
        words = word;
        definitions = def;
        activity = context;
        if (preferences == null) {
            preferences = new PreferenceStore(activity);
        }
        // One dialog and one preference store serve every lookup from this adapter.
        lookup = new DictionaryDialog(activity,preferences);
    }

    @Override
    public int getItemCount() {
        return words.length;
    }

    @Override
    public void onWordClick(String word) {
        // Routes the hardware volume keys to the music stream during lookups, then sets
        // remind_lookup to record that a lookup happened.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        lookup.showWord(word);
        preferences.putBoolean("remind_lookup", true);
    }

    @Override
    public VocabularyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vocabulary_item, parent, false);
        return new VocabularyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VocabularyViewHolder holder, final int position) {
        holder.word = words[position];
        holder.title.setText(Html.fromHtml(words[position]));
        holder.detail.setText(Html.fromHtml(definitions[position]));
        // Passing this adapter means taps on words in either text reach onWordClick.
        SpanUtils.linkifyWords(holder.title, this);
        SpanUtils.linkifyWords(holder.detail, this);
        holder.itemView.setBackgroundColor(selectedIndex == position ? Color.GREEN : Color.TRANSPARENT);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        holder.position = position;

        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stored as "word|definition"
                String entry = words[position].trim() + "|" +definitions[position];
                // The whole entry is matched, so the same word with a different definition counts
                // as new; "apple|a fruit" and "apple|a tree" are both kept.
                if (!AppUtils.contains(activity,"f_word",entry)) {
                    AppUtils.save(activity,"f_word",entry);
                    Toast.makeText(activity.getApplicationContext(),"Added successfully.",Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(activity.getApplicationContext(),"Already exists.",Toast.LENGTH_LONG).show();
            }
        });
    }

    public static class VocabularyViewHolder extends RecyclerView.ViewHolder {

        public int position;
        String word;

        View view;
        TextView title;
        TextView detail;
        ImageView bookmark;

        VocabularyViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            detail = (TextView) itemView.findViewById(R.id.detail);
            bookmark = (ImageView) itemView.findViewById(R.id.imageViewBookmark);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
