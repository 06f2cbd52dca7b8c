/*
 * Application class that sets up process-wide state in GContext at startup. It loads the native
 * library, reads saved operation parameters and preferences, and initializes the native store for
 * USB or network mode. It then derives the local and remote file paths and starts a
 * MediaMountChecker thread. An uncaught exception on any thread ends the process from the main
 * thread, and onTerminate stops the checker and releases the native context.
 */
package com.welvanex.ikeyholder;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welvanex.Log.FwLog;

import java.io.File;

public class iKeyHolderApp extends Application {
    private static final String TAG = iKeyHolderApp.class.getSimpleName();

    static {
        // Runs when the class is initialized, before onCreate, so iKeyNative's native methods are
        // bound before the mode handlers call sync_init.
        System.loadLibrary("native-lib");
    }

    /**
     * Set in onCreate and cleared in onTerminate; getInstance and getIMM depend on it.
     */
    private static iKeyHolderApp instance;

    MediaMountChecker mediaMountChecker = null;

    public static iKeyHolderApp getInstance() {
        return instance;
    }

    public boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void invokeLogActivity()
    {
        System.exit(1);
    }

    /**
     * Prints the stack trace, then ends the process through invokeLogActivity. An exception on a
     * worker thread is posted to the main looper, so the exit runs on the main thread once it
     * reaches that message.
     */
    public void handleUncaughtException(Thread thread, Throwable e)
    {
        e.printStackTrace();

        if (isUIThread()) {
            invokeLogActivity();
        }
        else { //handle non UI thread throw uncaught exception
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invokeLogActivity();
                }
            });
        }
    }

    public void onIKeyModeChangedToUSB() {
        // The data file name is the base name, a dot and the remote media setting, so remote_media
        // must already be read from preferences when this runs.
        GContext.filename = GContext.kIKHFileNameBase + "." + GContext.remote_media;

        int result = iKeyNative.sync_init(iKeyNative.kIKHDefaultCtxId, iKeyNative.kIKHModeUSB);
        // ikey_init_ok is only ever set to true here; a failing sync_init leaves its previous
        // value.
        if (result == 0)
            GContext.ikey_init_ok = true;

        // The local copy lives in the app's private files directory, under the same name as the
        // remote file.
        GContext.local_path = new File(getApplicationContext().getFilesDir().getAbsolutePath(), GContext.filename).getPath();
    }

    public void onIKeyModeChangedToNet() {
        GContext.filename = GContext.kIKHFileNameBase + "." + GContext.remote_media;

        int result = iKeyNative.sync_init(iKeyNative.kIKHDefaultCtxId, iKeyNative.kIKHModeNET);
        if (result == 0)
            GContext.ikey_init_ok = true;

        GContext.local_path = new File(getApplicationContext().getFilesDir().getAbsolutePath(), GContext.filename).getPath();

        // Net mode uses the bare file name as its remote path, whereas USB mode gets its remote
        // path from onCreate.
        GContext.remote_path = GContext.filename; // use default folder for net
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        FwLog.diable();

        GContext.appContext = getApplicationContext();
        GContext.app_name = String.valueOf(getApplicationInfo().nonLocalizedLabel);
        GContext.oprParams = new OperationParameters();
        // oprParams must be loaded before the mode checks below. remote_media must be read before
        // either mode handler builds the file name.
        GContext.oprParams.loadFromPreference(getApplicationContext());

        GContext.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        GContext.reset_menu_on = GContext.preferences.getBoolean("pref_key_reset_menu_on", false);
        GContext.remote_media = GContext.preferences.getString("remote_media", GContext.kIKHRemoteMediaEmpty);

        // Replaces the default handler without passing exceptions on to the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        if (GContext.oprParams.ikh_mode == iKeyNative.kIKHModeUSB) { // USB
            onIKeyModeChangedToUSB();
            GContext.mediaMounted = false;
            // mediaMounted becomes true only when both the USB folder and the data file in it
            // exist. remote_path is set whenever the folder exists, even without the file. It is
            // null when the folder is missing or usb_path is null or empty.
            if (GContext.oprParams.usb_path != null && GContext.oprParams.usb_path.length() > 0) {
                String p = GContext.oprParams.usb_path;
                File f = new File(p, GContext.filename);
                if (new File(p).exists()) { // mounted
                    if (f.exists())
                        GContext.mediaMounted = true;

                    GContext.remote_path = f.getAbsolutePath();
                }
                else
                    GContext.remote_path = null;
            }
            else
                GContext.remote_path = null;
        }
        else if (GContext.oprParams.ikh_mode == iKeyNative.kIKHModeNET) { // NET, use default path
            onIKeyModeChangedToNet();
            GContext.mediaMounted = false;
            // Net mode still checks usb_path, using GContext.isPathMounted, to decide
            // mediaMounted.
            if (GContext.oprParams.usb_path != null && GContext.oprParams.usb_path.length() > 0)
                if (GContext.isPathMounted(GContext.oprParams.usb_path))
                    GContext.mediaMounted = true;
        }

        // An ikh_mode that is neither USB nor NET skips sync_init and path setup, but the checker
        // thread is still started.
        mediaMountChecker = new MediaMountChecker(this);
        mediaMountChecker.start();
    }

    @Override
    public void onTerminate() {
        if (mediaMountChecker != null) {
            // interrupt() signals the checker thread to stop, and the field is cleared afterwards.
            mediaMountChecker.interrupt();
            mediaMountChecker = null;
        }

        int result = iKeyNative.sync_deinit(iKeyNative.kIKHDefaultCtxId);
        FwLog.i(TAG, "iKeyNative.ikh_deinit result:" + result);

        instance = null;

        super.onTerminate();
        // The process exits right after the native context is released.
        System.exit(0);
    }

    public static Object getIMM()
    {
        // Works only between onCreate and onTerminate, because it uses the static instance;
        // callers cast the returned Object.
        return instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
