/*
 * Reacts to system media mount and unmount broadcasts by recording the mounted path in the shared
 * GContext and passing the event on. On mount it stores the path, and in USB mode it points
 * GContext.remote_path at GContext.filename inside that path. If GContext.busy is set it
 * rebroadcasts an in-app mounted action; otherwise it launches the main activity. An unmount is
 * forwarded only while busy.
 */
package com.welvanex.ikeyholder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class MediaMountReceiver extends BroadcastReceiver {
    private static final String TAG = MediaMountReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "received:" + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Uri path = intent.getData();
            Log.e(TAG, "location:" + path.getPath());
            GContext.oprParams.cur_usb_path = (new File(path.getPath())).getPath();
            if(GContext.oprParams.ikh_mode == iKeyNative.kIKHModeUSB)
                GContext.remote_path = (new File(path.getPath(), GContext.filename)).getPath();
            // Without busy there is no screen to notify, so the activity is started instead;
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            if(GContext.busy) {
                // iKeyHolder UI Main mounted!
                Intent my_intent = new Intent();
                my_intent.setAction(GContext.iKeyHolderActionMounted);
                context.sendBroadcast(my_intent);
            }
            else {
                //start the main activity
                Intent my_intent = new Intent(context, iKeyHolderMainActivity.class);
                my_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(my_intent);
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

            // When busy is false an unmount is ignored entirely, and cur_usb_path keeps the path
            // of the unmounted media.
            if(GContext.busy) {
                //unmount external iKeyHolder ui
                GContext.oprParams.cur_usb_path = null;//It has been unmounted!
                Intent my_intent = new Intent();
                my_intent.setAction(GContext.iKeyHolderActionUnMounted);
                context.sendBroadcast(my_intent);
            }

        }
    }
}
