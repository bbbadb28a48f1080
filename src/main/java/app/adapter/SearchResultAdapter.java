/*
 * Lists ParseObject search results as rows with a title, a category and an initial, and opens
 * DetailActivity for a tapped row. appendItems, setItems and clearItems edit the list given to the
 * constructor in place. Each of them then sends RecyclerView the range notifications that match
 * the change, so rows animate instead of fully reloading.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.main.DetailActivity;
import com.nornetra.voalearningenglish.main.StoreHolder;
import com.parse.ParseObject;

import app.util.AudioItem;

import java.util.Collection;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

	/**
	 * This is the caller's list, not a copy, so every mutation below also changes the caller's
	 * list.
	 */
	private List<ParseObject> items;

	private Context context;

	public SearchResultAdapter(
			List<ParseObject> items,
			Context context) {

		this.items = items;
		this.context = context;
	}

	@Override
	public int getItemCount() {

		return items.size();
	}

	@Override
	public void onBindViewHolder(
			SearchResultViewHolder holder,
			final int position) {

		/*
		 * Populate the Views with data from the ParseObject
		 */

		final ParseObject item = items.get(position);
		// set title
		holder.titleView.setText(
				item.getString("title"));

		// set category
		holder.descriptionView.setText(
				context.getResources().getStringArray(
						R.array.categories)[Integer
								.parseInt(item.getString("section").trim()) - 1]);

		// The "section" value is one-based, so "2" selects R.array.categories[1]. Apostrophes are
		// dropped before the first character of the title becomes the badge.
		String title = item.getString("title").replace("'", "");
		String firstLetter = title.substring(0, 1);
		holder.iconButton.setText(firstLetter);

		holder.itemView
				.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(
									View v) {
								// Wraps the clicked ParseObject in an AudioItem
								AudioItem audioItem = new AudioItem(
										item);

								Context context = v
										.getContext();
								Intent intent = new Intent(
										context,
										DetailActivity.class);

								// The tapped item is handed over twice before the activity starts:
								// it is stored in the StoreHolder singleton and also added to the
								// intent under "testObject".
								StoreHolder.getInstance().setStore(audioItem);

								intent
										.putExtra(
												"testObject",
												audioItem);
								context
										.startActivity(
												intent);

							}
						});

	}

	@Override
	public SearchResultViewHolder onCreateViewHolder(
			ViewGroup parent,
			int viewType) {

		View v = LayoutInflater.from(parent.getContext())
				.inflate(
						R.layout.layout_item_search_result,
						parent,
						false);

		return new SearchResultViewHolder(v);
	}

	/**
	 * Inserted positions start at the old size, so with 4 items and 3 new ones, rows 4 to 6 are
	 * reported. The notification must follow addAll so the counts match the list.
	 */
	public void appendItems(
			Collection<ParseObject> newItems) {
		int initialSize = items.size();
		items.addAll(newItems);
		notifyItemRangeInserted(
				initialSize,
				newItems.size());
	}

	public void setItems(
			Collection<ParseObject> newItems,
			boolean append) {
		if (append) {
			appendItems(newItems);
		} else {
			// The overlap is reported as changed, then the difference is reported as removed or
			// inserted. With 5 old and 3 new items, diffCount is 2: rows 0-2 change and rows 3-4
			// are removed. With 3 old and 5 new items, diffCount is -2: rows 0-2 change and rows
			// 3-4 are inserted.
			int initialSize = items.size();
			int replaceCount = newItems
					.size();
			int diffCount = initialSize
					- replaceCount;
			items.clear();
			items.addAll(newItems);
			if (diffCount > 0) {
				notifyItemRangeChanged(0,
						replaceCount);
				notifyItemRangeRemoved(replaceCount,
						diffCount);
			} else if (diffCount < 0) {
				notifyItemRangeChanged(0, initialSize);
				notifyItemRangeInserted(initialSize,
						-diffCount);
			} else {
				notifyItemRangeChanged(0, replaceCount);
			}
		}
	}

	public void replaceItems(
			Collection<ParseObject> newItems) {
		setItems(newItems, false);
	}

	public void clearItems() {
		// The size must be read before clear, because the removal range covers every former row;
		// an empty list reports zero rows.
		int initialSize = items.size();
		items.clear();
		notifyItemRangeRemoved(0, initialSize);
	}

	public static class SearchResultViewHolder
			extends RecyclerView.ViewHolder {

		private TextView titleView;

		private TextView descriptionView;
		public Button iconButton;

		public SearchResultViewHolder(View v) {

			super(v);

			titleView =
					(TextView) v.findViewById(
							R.id.textview_title);
			descriptionView =
					(TextView) v.findViewById(
							R.id.textview_description);
			iconButton =
					(Button) v.findViewById(
							R.id.imageview_icon);

		}

	}
}
