/*
 * Handles the YES button of the delete dialog built by DownloadClickListener, reaching the
 * adapter, the item and the row through that listener. It removes the trimmed title from the
 * f_downloads preferences and deletes the cached audio file. It then resets the row's icon to the
 * download state and rebinds all rows.
 */
package app.adapter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Toast;

import com.nornetra.voalearningenglish.R;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DownloadClickListener clickListener;

    DeleteConfirmListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences pref = clickListener.adapter.context.getSharedPreferences("f_downloads",
                clickListener.adapter.context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(clickListener.item.getString("title").trim());
        editor.apply();
        // The file name comes from the same toFileName that DownloadTask used, so it points at the
        // file that task wrote.
        if (clickListener.adapter.isAudioCached(clickListener.adapter.toFileName(clickListener.item.getString("audio")))) {
            File Dir = new File(Environment.getExternalStorageDirectory() + "/voa_audio_files");
            File f = new File(Dir, clickListener.adapter.toFileName(clickListener.item.getString("audio")));
            if (f.exists())
                f.delete();
        }
        ((AudioListAdapter.ItemViewHolder) clickListener.holder).downloadButton.setImageResource(R.drawable.cloud_download);
        ((AudioListAdapter.ItemViewHolder) clickListener.holder).downloadButton.setColorFilter(Color.parseColor("#827f93"));
        Toast.makeText(clickListener.adapter.context.getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
        // Rebinding every row makes each icon follow the files now on disk.
        clickListener.adapter.notifyDataSetChanged();
    }
}
