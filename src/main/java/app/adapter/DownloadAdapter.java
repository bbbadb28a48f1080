/*
 * Backs the Downloads and Favorites lists with a list of story objects. For each row it inflates a
 * new view or reuses a recycled one, then fills in the title, the category name, the posted date
 * and an icon chosen by mode. A recycled view still holds an older story's values, so every field
 * is set again on each call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.voalearningenglish.R;
import com.parse.ParseObject;

import java.util.List;

import app.util.AppUtils;

/**
 * The list of the Downloads (mode 1) and Favorites (mode 2) screens: title, category and date of each story.
 */
public class DownloadAdapter extends BaseAdapter {

    private final List<ParseObject> items;
    private final Context context;
    private final int mode;

    /**
     * The list is held, not copied, so the caller's later changes to it show once the adapter is
     * told the data changed.
     */
    public DownloadAdapter(List<ParseObject> items, Context context, int mode) {
        this.items = items;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as it is, and only a missing one is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_download_item, parent, false);
        }
        // title and section are trimmed, so both must be present. section holds a 1-based category
        // number as text: "3" picks index 2 of R.array.categories. A non-number or a number
        // outside the array throws.
        ParseObject item = items.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.getString("title").trim());
        ((TextView) view.findViewById(R.id.section)).setText(context.getResources()
                .getStringArray(R.array.categories)[Integer.parseInt(item.getString("section").trim()) - 1]);
        // Mode 1 shows the download cloud, and any other mode shows the filled heart.
        AppUtils.setDate(item.getDate("postedDate"), (TextView) view.findViewById(R.id.date));
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(mode == 1 ? R.drawable.cloud_download : R.drawable.ic_favorite_black_24dp);
        return view;
    }
}
