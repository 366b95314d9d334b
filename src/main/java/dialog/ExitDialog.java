package dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.ellanix.christmassongsforsleeping.R;

/**
 * Asks whether to leave the app: yes finishes the activity, no only closes the dialog.
 */
public class ExitDialog extends AlertDialog {

    /**
     * Only builds the dialog; the caller must show it.
     */
    public ExitDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.exitQuestion));
        // Finishing ends only this activity.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.exitYes), (dialog, which) -> activity.finish());
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.exitNo), (dialog, which) -> dialog.dismiss());
    }
}
