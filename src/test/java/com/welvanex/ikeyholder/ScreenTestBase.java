/*
 * Shared helpers for screen tests that drive the main activity through its menu, dialogs and list
 * rows. Subclasses set app and main before calling any helper. The main looper stays paused, so
 * each helper idles it after a click to run the posted work.
 */
package com.welvanex.ikeyholder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen driven as a user drives it: the menu, the dialogs and the rows.
 */
public abstract class ScreenTestBase extends AppTestBase {
    Application app;
    iKeyHolderMainActivity main;

    /**
     * Opens the storage dialog, selects the radio button and presses Save.
     */
    void chooseStorage(int radioId) {
        shadowOf(main).clickMenuItem(R.id.action_storage);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the app's sent broadcasts for up to 500 rounds of 10 ms. On a match, all recorded
     * broadcasts are cleared, so an older broadcast cannot satisfy the next wait for the same
     * action; the final idle runs the work the receivers posted.
     */
    void waitForBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    shadowOf(app).clearBroadcastIntents();
                    idle();
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    /**
     * Fills the four fields of the most recent dialog and presses the given button, either btnAdd
     * or btnSave.
     */
    void enterKey(int button, String title, String id, String passwd, String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.editID)).setText(id);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(passwd);
        ((EditText) dialog.findViewById(R.id.editURL)).setText(url);
        dialog.findViewById(button).performClick();
        idle();
    }

    void addKey(String title, String id, String passwd) {
        shadowOf(main).clickMenuItem(R.id.action_add);
        idle();
        enterKey(R.id.btnAdd, title, id, passwd, "");
    }

    // a row as the list binds it
    View row(int position) {
        ListView list = main.findViewById(R.id.ikeyList);
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String latestMessage() {
        // The most recent dialog must be an AlertDialog, otherwise the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

}
