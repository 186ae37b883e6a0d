/*
 * Explains the ads and offers OK or disabling the ads icon. Each button notifies an optional
 * WhyAdsListener and closes the dialog, and onDismiss then reports dismissed. A tap yields two
 * callbacks, ok or disableAdsIcon followed by dismissed, while closing the dialog any other way
 * yields only dismissed.
 */
package solutions.lunalabs.projectcosts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public class WhyAdsDialog extends DialogFragment {
    private View view;

    private WhyAdsListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_why_commercials, container);
        view.findViewById(R.id.why_commercials_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.ok();
                dismiss();
            }
        });

        view.findViewById(R.id.why_commercials_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.disableAdsIcon();
                dismiss();
            }
        });

        return view;
    }

    public void setListener(WhyAdsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also reached after either button, so code in dismissed must expect to run right after ok
        // or disableAdsIcon.
        if(listener != null) listener.dismissed();
        super.onDismiss(dialog);
    }

    public interface WhyAdsListener{
        void ok();
        void disableAdsIcon();
        public void dismissed();
    }
}
