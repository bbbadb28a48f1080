/*
 * Decides what a row's download button does. A cached file leads to a delete confirmation;
 * otherwise the audio is downloaded when the device is online and storage permission is held. The
 * item is stored in the adapter's pendingItem before downloading or requesting permission, and
 * DownloadTask reads it later.
 */
package app.adapter;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;
import com.parse.ParseObject;

import app.util.PermissionHelper;

class DownloadClickListener implements View.OnClickListener {

    final AudioListAdapter adapter;
    final ParseObject item;
    final RecyclerView.ViewHolder holder;

    DownloadClickListener(AudioListAdapter adapter, ParseObject item, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.isAudioCached(adapter.toFileName(item.getString("audio")))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setTitle("WARNING");
            builder.setMessage("Are you sure you want delete audio this?");
            builder.setIcon(R.drawable.delete_red);
            // YES hands this listener to DeleteConfirmListener, which reads its adapter, item and
            // holder.
            builder.setPositiveButton("YES", new DeleteConfirmListener(this));
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            // When offline, a toast shows the connection message and nothing else happens.
            if (!adapter.isNetworkAvailable() && !adapter.isAudioCached(adapter.toFileName(item.getString("audio"))))
                Toast.makeText(adapter.context.getApplicationContext(), adapter.context.getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
            else {
                adapter.pendingItem = item;
                // Runtime permission checks apply from API 23 on; on older versions the download
                // starts directly. After a permission request, no download is started here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !adapter.hasStoragePermission())
                    PermissionHelper.requestPermission(adapter.context, "abcd");
                else
                    adapter.startDownload(item.getString("audio"));
            }
        }
    }
}
