/*
 * A dialog with two buttons. OK reports ok() to the listener and then closes the dialog, while Not
 * now only closes it. Every close passes through onDismiss, so an OK tap is followed by
 * dismissed(), and a close by Not now or by other means reports only dismissed(). Without a
 * listener, the buttons still close the dialog.
 */
package solutions.lunalabs.projectcosts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Reminds the user once a day that a video can be watched. The listener is optional, and every
 * close reports dismissed().
 */
public class DailyAdsReminderDialog extends DialogFragment {
    /**
     * May stay null. Each use of it is checked first.
     */
    private DecisionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_daily_ads_reminder, container);
        view.findViewById(R.id.daily_ads_ok).setOnClickListener(v -> {
            // ok() is called before dismiss(), so the listener always sees ok() and then
            // dismissed().
            if (listener != null) listener.ok();
            dismiss();
        });
        view.findViewById(R.id.daily_ads_not_now).setOnClickListener(v -> dismiss());
        return view;
    }

    public void setListener(DecisionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told before the fragment's own dismiss handling runs.
        if (listener != null) listener.dismissed();
        super.onDismiss(dialog);
    }

    public interface DecisionListener {
        void ok();
        void buyPro();
        void dismissed();
    }
}
