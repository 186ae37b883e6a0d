/*
 * Asks the user to pick CSV or PDF export, reports the choice to an optional ExportTypeListener
 * and then closes itself. Each button dismisses the dialog, so onDismiss follows every selection:
 * the listener gets csvSelected or pdfSelected first, then dismissed.
 */
package solutions.lunalabs.projectcosts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public class WhichExportDialog extends DialogFragment {
    private View view;

    private ExportTypeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_which_export, container);
        view.findViewById(R.id.which_export_csv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.csvSelected();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.which_export_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.pdfSelected();
                }
                dismiss();
            }
        });

        return view;
    }

    /**
     * The listener may stay null; the buttons then only close the dialog. It is read at tap time,
     * so it can be set after the dialog is shown.
     */
    public void setListener(ExportTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(listener != null){
            listener.dismissed();
        }
        super.onDismiss(dialog);
    }

    public interface ExportTypeListener{
        public void csvSelected();
        public void pdfSelected();
        public void dismissed();
    }
}
