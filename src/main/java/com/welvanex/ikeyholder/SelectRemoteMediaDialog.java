/*
 * Dialog fragment that lets the user choose remote storage (USB, Google Drive or Dropbox) with
 * three radio buttons preset from setRemoteMedia. Save reads the checked button and passes the
 * choice, together with the view given to setRequestor, to an OnCompleteListener; Cancel passes
 * null. The listener comes from setCallback or from the host activity in onAttach, which runs when
 * the dialog is shown and takes precedence if the activity implements the interface.
 */
package com.welvanex.ikeyholder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvanex.Log.FwLog;

public class SelectRemoteMediaDialog extends DialogFragment
{
    private static final String TAG = SelectRemoteMediaDialog.class.getSimpleName();
    /**
     * Preset before the dialog is shown; Save overwrites it with the checked option.
     */
    private String remote_media;        // "usb","google","dropbox"
    private OnCompleteListener mCallback;//the selected media comes back to the listener
    /**
     * The dialog never uses this view itself; it is handed back unchanged so the listener knows
     * which view opened the dialog.
     */
    private  View requestor;
    public SelectRemoteMediaDialog() {
    }

    public void setRequestor(View _requestor) {
        requestor = _requestor;
    }

    public void setRemoteMedia(String rm) {
        remote_media = rm;
    }

    public interface OnCompleteListener {
        // Wiring the client to the fragment
        void onRemoteMediaSelected(View view, String remote_media); // "null" for "cancel"
    }

    public void setCallback(OnCompleteListener listener) {
        mCallback = listener;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // If the host implements the listener, it replaces any listener set through
            // setCallback; otherwise the cast fails and the earlier listener stays.
            mCallback = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            Log.d(TAG, "Activity not implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dlg = inflater.inflate(R.layout.sel_remote_media_dialog, null);
        builder.setView(dlg);

        TextView dialogTitle = (TextView)dlg.findViewById(R.id.selRemoteMediaDialogTitle);
        final RadioButton radioButtonUSB = (RadioButton)dlg.findViewById(R.id.radioButtonUSB);
        final RadioButton radioButtonGoogle = (RadioButton)dlg.findViewById(R.id.radioButtonGoogle);
        final RadioButton radioButtonDropbox = (RadioButton)dlg.findViewById(R.id.radioButtonDropbox);
        Button btnSave   = (Button)dlg.findViewById(R.id.btnSave);
        Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);


        // All three buttons are cleared first, so a null or unknown remote_media leaves none of
        // them checked.
        radioButtonUSB.setChecked(false);
        radioButtonGoogle.setChecked(false);
        radioButtonDropbox.setChecked(false);

        if(remote_media != null && remote_media.equals(GContext.kIKHRemoteMediaUSB)) radioButtonUSB.setChecked(true);
        if(remote_media != null && remote_media.equals(GContext.kIKHRemoteMediaGoogle)) radioButtonGoogle.setChecked(true);
        if(remote_media != null && remote_media.equals(GContext.kIKHRemoteMediaDropbox)) radioButtonDropbox.setChecked(true);

        btnSave.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v)
            {
                // With no listener, Save only logs, and the dialog stays open.
                if(mCallback == null){
                    FwLog.d(TAG, "mcallback null");
                }
                else {
                    // If no button is checked, remote_media keeps its preset value, possibly null,
                    // and that is what the listener receives.
                    if (radioButtonUSB.isChecked()) {
                        remote_media = GContext.kIKHRemoteMediaUSB;
                    } else if (radioButtonGoogle.isChecked()) {
                        remote_media = GContext.kIKHRemoteMediaGoogle;
                    } else if (radioButtonDropbox.isChecked()) {
                        remote_media = GContext.kIKHRemoteMediaDropbox;
                    }
                    // Dismissal comes first, so the dialog is already closing when the listener
                    // runs.
                    SelectRemoteMediaDialog.this.dismiss();
                    mCallback.onRemoteMediaSelected(requestor, remote_media);
                }

            }
        });

        // Cancel always closes the dialog, and it reports null as the media only if a listener is
        // set.
        btnCancel.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v)
        {
            SelectRemoteMediaDialog.this.dismiss();
            if (mCallback != null)
                mCallback.onRemoteMediaSelected(requestor, null);

        }
        });
        return builder.create();
    }

}
