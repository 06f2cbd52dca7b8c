package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.Intent;

/**
 * Polls whether usb_path is mounted and broadcasts mount or unmount. It stops when onoff is
 * cleared or when it is interrupted during sleep.
 */
public class MediaMountChecker extends Thread {

    private Context mContext = null;
    public boolean onoff = false;
    private long duration = 1000; // ms

    public MediaMountChecker(Context context) {
        onoff = true;
        mContext = context;
    }

    /**
     * Does nothing until usb_path is non-empty and GContext.busy is true.
     */
    void mediaMountCheck(){

        if(GContext.oprParams.usb_path == null)
            return;

        if(GContext.oprParams.usb_path.length() == 0)
            return;

        if (GContext.busy == false)
            return;

        //GContext.busy = true, iKeyHolderMainActivity ready.
        String selected_path = GContext.oprParams.usb_path;
        // GContext.mediaMounted is not changed here: the main screen sets it when it handles
        // "mounted", so "mounted" is sent again every second until then.
        if( ! GContext.mediaMounted) {
            if(GContext.isPathMounted(selected_path)) {
                //mount
                Intent intent = new Intent();
                intent.setAction(GContext.iKeyHolderActionMounted);
                mContext.sendBroadcast(intent);
            }
            //keep the duration
            duration = 1000; // check frequency normal

        } else {
            // Unmount is reported only after GContext.ready is set.
            if(GContext.ready){
                if(!GContext.isPathMounted(selected_path)) {
                    //unmount
                    Intent intent = new Intent();
                    intent.setAction(GContext.iKeyHolderActionUnMounted);
                    mContext.sendBroadcast(intent);
                }
            }
            //check frequency slow
            duration = 2000;
        }
    }

    @Override
    public void run() {
        // onoff is read once per cycle, so stopping can take up to one duration (1 or 2 s).
        while (onoff) {
            mediaMountCheck();
            try {
                sleep(duration);
            } catch (InterruptedException e) {
                break;
            }
        }
        onoff = false;
    }

}
