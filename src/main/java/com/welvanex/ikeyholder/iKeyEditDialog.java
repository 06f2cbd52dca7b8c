/*
 * Shows a dialog for entering or changing one credential entry (title, id, password, URL) and
 * reports the user's choice back through OnCompleteListener.onDataInput. The caller sets a
 * requestor view before showing it. When that view's tag holds an iKey, the fields are prefilled
 * for editing; when no requestor is set, the dialog opens empty for creating an entry. Each button
 * dismisses the dialog and then passes the requestor back with a command code, so the listener can
 * tell which row the result belongs to.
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
import android.widget.EditText;
import android.widget.TextView;

import com.welvanex.Log.FwLog;

public class iKeyEditDialog extends DialogFragment {

    /**
     * Command codes delivered as the cmd argument of onDataInput. Add and Save carry the typed
     * text, while Cancel passes null for all four strings.
     */
    public static final int iKeyEditCmdAdd = 1;
    public static final int iKeyEditCmdCancel = 2;
    public static final int iKeyEditCmdSave = 3;
    private static final String TAG = iKeyEditDialog.class.getSimpleName();

    public interface OnCompleteListener{
        void onDataInput(View v, int cmd, String title, String id, String passwd, String url);
    }

    /**
     * Set by setCallback, or replaced in onAttach when the host context implements
     * OnCompleteListener. The button handlers read it when clicked, not when the dialog is built.
     */
    private OnCompleteListener mCallback;
    /**
     * Row view whose tag supplies the iKey being edited. It is handed back unchanged to the
     * listener, and it is null in create mode.
     */
    private View requestor;

    public void setRequestor(View v) {
        requestor = v;
    }
    public void setCallback(OnCompleteListener listener) { mCallback = listener;}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // When the context does not implement the listener, the failed cast is only logged,
            // and any callback given earlier through setCallback stays in place.
            mCallback = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            Log.d(TAG,"Activity not implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dview = inflater.inflate(R.layout.ikey_edit_dialog, null);

        builder.setView(dview);

        final TextView titleView = dview.findViewById(R.id.iKeyEditDialogTitle);
        final Button cancelButton = dview.findViewById(R.id.btnCancel);
        final Button addButton = dview.findViewById(R.id.btnAdd);
        final Button saveButton = dview.findViewById(R.id.btnSave);

        final EditText editTitle = dview.findViewById(R.id.editTitle);
        final EditText editID = dview.findViewById(R.id.editID);
        final EditText editPassword = dview.findViewById(R.id.editPassword);
        final EditText editURL = dview.findViewById(R.id.editURL);

        // A requestor with a null tag gets neither branch, so the heading text and focus stay at
        // the layout defaults.
        if (requestor != null) {
            iKey ike = (iKey) requestor.getTag();
            if (ike != null) {
                editTitle.setText(ike.getTitle());
                editID.setText(ike.getId());
                editPassword.setText(ike.getPasswd());
                editURL.setText(ike.getUrl());

                titleView.setText(getResources().getString(R.string.title_change_ikey));
                // Focus goes to the password field when editing and to the title field when
                // creating.
                editPassword.requestFocus();
            }
        }
        else {
            titleView.setText(getResources().getString(R.string.title_create_ikey));
            editTitle.requestFocus();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the click is only logged, and the dialog stays open.
                if (mCallback == null)
                    FwLog.d(TAG, "mcallback null");
                else {
                    String title = editTitle.getText().toString();
                    String id = editID.getText().toString();
                    String password = editPassword.getText().toString();
                    String url = editURL.getText().toString();

                    // The field text is copied into strings first, then the dialog is dismissed
                    // before the listener runs.
                    dismiss();
                    mCallback.onDataInput(requestor, iKeyEditCmdAdd, title, id, password, url);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback == null)
                    FwLog.d(TAG, "mcallback null");
                else {
                    String title = editTitle.getText().toString();
                    String id = editID.getText().toString();
                    String password = editPassword.getText().toString();
                    String url = editURL.getText().toString();

                    dismiss();
                    // Identical to Add except for the command code, which tells the listener
                    // whether the values are new or replace the requestor's entry.
                    mCallback.onDataInput(requestor, iKeyEditCmdSave, title, id, password, url);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike Add and Save, Cancel dismisses the dialog even when there is no listener.
                dismiss();
                if (mCallback != null)
                    mCallback.onDataInput(requestor, iKeyEditCmdCancel, null, null, null, null);
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
