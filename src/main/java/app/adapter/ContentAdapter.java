/*
 * Shows transcript lines in a list. When every line has a timestamp, it keeps the line that
 * matches the player's position highlighted and lets a tap seek the player to that line. Player
 * position events go through syncWithPlayer, which posts highlightLine to the UI thread.
 * highlightLine and the tap handler both move selectedIndex and refresh the old and new rows.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.audioplayer.JcPlayerView;
import com.nornetra.voalearningenglish.audioplayer.PlaybackItem;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder>
        implements JcPlayerView.PlayerEventListener {

    private String[] lines;
    private String[] timestamps;
    private JcPlayerView player;
    private RecyclerView recyclerView;

    /**
     * Index of the highlighted line; -1 means no line is highlighted.
     */
    private int selectedIndex = -1;

    public ContentAdapter(String[] content,String[] ts, Context context,JcPlayerView player,RecyclerView recyclerView) {
        lines = content;
        timestamps = ts;
        this.player = player;
        // Highlighting and seeking need a start time for every line. With fewer timestamps than
        // lines, the adapter never listens to the player and taps do nothing.
        if (timestamps.length >= lines.length) {
            player.addPlayerEventListener(this);
        }
        this.recyclerView = recyclerView;
    }

    private void highlightLine(long currentPosition) {
        // timestamps are in seconds; appending "000" gives milliseconds
        // the last line runs to the end of the audio
        for (int i = 0; i < timestamps.length; i++) {
            long start = Integer.parseInt(timestamps[i].trim() + "000");
            long end = i + 1 < timestamps.length ? Integer.parseInt(timestamps[i + 1].trim() + "000") : Long.MAX_VALUE;
            if (currentPosition >= start && currentPosition < end) {
                if (selectedIndex != i) {
                    notifyItemChanged(selectedIndex);
                    selectedIndex = i;
                    notifyItemChanged(selectedIndex);
                    recyclerView.scrollToPosition(selectedIndex);
                }
            }
        }
    }

    private void syncWithPlayer(final PlaybackItem item) {
        // View.post runs highlightLine on the UI thread, where adapter notifications and scrolling
        // must happen.
        recyclerView.post(new Runnable() {
            public void run() {
                highlightLine(item.getPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lines.length;
    }

    @Override
    public void onPlayerReady(PlaybackItem playbackItem) {
    }

    @Override
    public void onBindViewHolder(final ContentViewHolder holder, int position) {
        holder.title.setText(Html.fromHtml(lines[position]));
        // The selected line gets a grey background and yellow text; other lines are transparent
        // with black text.
        holder.itemView.setBackgroundColor(selectedIndex == position ? Color.parseColor("#ababab") : Color.TRANSPARENT);
        holder.title.setTextColor(selectedIndex == position ? Color.YELLOW: Color.BLACK);

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timestamps.length >= lines.length) {
                    // An adapter position of -1 means the row currently has no position, so the
                    // tap is ignored.
                    if (holder.getAdapterPosition() == -1)
                        return;
                    notifyItemChanged(selectedIndex);
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);
                    // Seeks to the line's start in milliseconds, using the position stored on the
                    // holder at bind time.
                    player.setSeekto(Integer.parseInt(timestamps[holder.position].trim() + "000"));
                }
            }
        });
        holder.position = position;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_list_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onPlayStart(PlaybackItem playbackItem) {
        Log.d("ContentValues", "song position = " + playbackItem.getPosition());
    }

    @Override
    public void onPause(PlaybackItem playbackItem) {
    }

    @Override
    public void onStop(PlaybackItem playbackItem) {
    }

    @Override
    public void onPlayProgress(PlaybackItem playbackItem) {
        Log.d("ContentValues", "song position = " + playbackItem.getPosition());
    }

    @Override
    public void onPositionChanged(PlaybackItem playbackItem) {
        syncWithPlayer(playbackItem);
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public int position;
        private final TextView title;

        private ContentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
