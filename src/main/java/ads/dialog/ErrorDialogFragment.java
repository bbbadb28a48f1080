/*
 * Hosts a caller-built Dialog inside a DialogFragment so the fragment manager controls when it is
 * shown, and forwards cancellation to an optional listener. The dialog is attached through
 * newInstance; cancel events reach onCancel, which calls the stored listener.
 */
package ads.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public ErrorDialogFragment() {

    }

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        // Listeners already set on the dialog are cleared, so cancel and dismiss go only through
        // the fragment's own handling.
        Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog;
        if (onCancelListener != null) {
            errorDialogFragment.cancelListener = onCancelListener;
        }
        return errorDialogFragment;
    }

    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    public Dialog onCreateDialog(Bundle bundle) {
        // A fragment rebuilt through the empty constructor has no dialog, and turning off
        // showsDialog stops the framework from trying to show a null one.
        if (this.dialog == null) {
            setShowsDialog(false);
        }
        return this.dialog;
    }

    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }
}
