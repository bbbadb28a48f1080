/*
 * Shows ParseObject entries as rows with a title, a category label and a one-letter badge, and
 * reports row taps and playlist-button taps to an optional listener. Each holder attaches both
 * click handlers once, in its constructor. Those handlers read the listener field at click time,
 * so setItemClickListener may be called before or after rows exist.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;
import com.parse.ParseObject;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {

	/**
	 * Taps are ignored while this is null.
	 */
	private PlaylistItemClickListener selectionListener = null;

	private List<ParseObject> items;

	Context context;

	public PlaylistAdapter(
			List<ParseObject> items,
			Context context) {

		this.items = items;
		this.context = context;
	}

	@Override
	public int getItemCount() {

		return items.size();
	}

	public void setItemClickListener(
			PlaylistItemClickListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Null entries give type 0 and all others give type 1; onCreateViewHolder ignores the type
		// and inflates the same row either way.
		return items.get(position) != null ? 1 : 0;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.layout_playlist_item, parent, false);
		PlaylistViewHolder holder = new PlaylistViewHolder(v);
		v.setTag(holder);

		return holder;
	}

	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder genericHolder,
			int position) {

		// Line breaks are stripped from the title. The "section" string is one-based, so "3"
		// selects the third entry of R.array.categories (index 2).
		if (genericHolder instanceof PlaylistViewHolder) {
			ParseObject item = items.get(position);
			PlaylistViewHolder holder = (PlaylistViewHolder) genericHolder;
			// set title
			holder.titleView.setText(
					item.getString("title")
							.replace("\n", "")
							.replace("\r", "")
							.trim());

			// set description
			holder.descriptionView.setText(
					context.getApplicationContext()
							.getResources().getStringArray(
									R.array.categories)[Integer
											.parseInt(item.getString("section").trim()) - 1]);

			// use the first letter of the title as icon
			String title = item.getString("title").replace("'", "");
			// At least one character must remain after apostrophes are removed; "'Ocean" gives the
			// badge "O".
			String firstLetter = title.substring(0, 1);
			holder.iconButton.setText(firstLetter);

		}

	}

	public class PlaylistViewHolder extends
			RecyclerView.ViewHolder {

		private TextView titleView;
		private TextView descriptionView;
		public Button iconButton;
		ImageView playlistButton;

		public PlaylistViewHolder(
				View v) {
			super(v);
			titleView = (TextView) itemView
					.findViewById(
							R.id.textview_title);
			descriptionView = (TextView) itemView
					.findViewById(
							R.id.textview_description);
			iconButton = (Button) itemView
					.findViewById(
							R.id.imageview_icon);
			playlistButton = (ImageView) itemView
					.findViewById(
							R.id.btnPlaylist);

			// Both handlers pass the holder's position at tap time, not a position saved when the
			// row was bound.
			playlistButton
					.setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(
										View v) {
									if (selectionListener != null) {
										selectionListener
												.onPlaylistClick(
														PlaylistViewHolder.this
																.getAdapterPosition());
									}
								}
							});

			itemView
					.setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(
										View v) {
									if (selectionListener != null) {
										selectionListener
												.onItemClick(
														PlaylistViewHolder.this
																.getAdapterPosition());
									}
								}
							});
		}

	}

	/**
	 * Positions come from getAdapterPosition and may be RecyclerView.NO_POSITION while a row is
	 * being removed.
	 */
	public interface PlaylistItemClickListener {

		void onPlaylistClick(
				int position);

		void onItemClick(
				int position);
	}
}
