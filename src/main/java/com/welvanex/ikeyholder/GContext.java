/*
 * Holds the app's process-wide static state and constants, plus a few file and storage helpers.
 * The fields record build flags, the chosen remote medium (one of the kIKHRemoteMedia values) and
 * its path, load and busy flags, broadcast action names, and shared handles such as appContext,
 * preferences and the Dropbox and Drive clients. Other classes read and write these fields
 * directly; there are no accessors. The Drive helpers in this package send their broadcasts
 * through appContext, so it must be set before any Drive download runs. getStorageList and
 * isPathMounted both read /proc/mounts line by line and filter on the same substrings.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.dropbox.core.v2.DbxClientV2;
import com.welvanex.Log.FwLog;
import com.google.api.services.drive.model.File;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class GContext {

	private static final String TAG = GContext.class.getSimpleName();

    static final boolean debug = false;
    static final boolean stacktrace = false;

    static final boolean deploy = true;
	static final boolean withAds = true;

    static final boolean mkdefaultlist = false;

    static int retrieve_fail = 0;

	static boolean ikey_init_ok = false;

	static boolean busy = false;
	static boolean disp_ikey_onload = false;

	static boolean mediaMounted = false;
	static boolean mediaConnected = false;
    static boolean ready = false;

	static final String kIKHFileNameBase = "ikeylist";
	static final String kDefaultFaviconPngFileName = "ikey_dft_fav.png";

	public static final String kDropboxAppID = "YOUR_DROPBOX_APP_ID";
	public static final String kDropboxAppKey = "YOUR_DROPBOX_APP_KEY";
	public static final String kDropboxAppSecret = "YOUR_DROPBOX_APP_SECRET";

	static String app_name = "app_name";
	static String device_id = "device_id";

	/**
	 * Evaluates to "ikeylist.usb".
	 */
	static String filename = kIKHFileNameBase + ".usb";

	/**
	 * These are the values for remote_media, which starts as kIKHRemoteMediaEmpty.
	 */
	static final String kIKHRemoteMediaEmpty = "empty";
	static final String kIKHRemoteMediaDropbox = "dropbox";
	static final String kIKHRemoteMediaGoogle = "google";
	static final String kIKHRemoteMediaUSB = "usb";

	public static boolean ikh_load_needs = true;

	public static byte[] buffer4local;
	
	static String local_path = "";
	static String remote_media = kIKHRemoteMediaEmpty;
	/**
	 * GoogleDriveUtils.downloadData compares a found Drive file's title to this value to decide
	 * whether to store that file in remote_file_google.
	 */
	static String remote_path = "";

    /**
     * These are action strings for app-wide broadcast Intents; a receiver matches only on the
     * exact string.
     */
    static final String iKeyHolderActionMounted = "iKeyHolder.mounted";
    static final String iKeyHolderActionUnMounted = "iKeyHolder.unmounted";
    static final String iKeyHolderActionIKeyListLoaded = "iKeyHolder.iKeyListLoaded";
    static final String iKeyHolderActionIKeyListSaved = "iKeyHolder.iKeyListSaved";
    static final String iKeyHolderActionResetMenuChanged = "iKeyHolder.resetMenuChanged";
    static final String iKeyHolderActionRemoteStorageChanged = "iKeyHolder.remoteStorageChanged";

    static final String iKeyHolderDropboxConnected = "iKeyHolder.dropboxConnected";
    static final String iKeyHolderDropboxDownloadComplete = "iKeyHolder.dropboxDownloadComplete";
    static final String iKeyHolderDropboxDownloadFailed = "iKeyHolder.dropboxDownloadFailed";
    static final String iKeyHolderDropboxDownloadException = "iKeyHolder.dropboxDownloadException";

    /**
     * The Drive helpers in this package send iKeyHolderGoogleDownloadComplete,
     * iKeyHolderGoogleDownloadException and iKeyHolderGoogleRemoteFileNotFound with sendBroadcast.
     */
    static final String iKeyHolderGoogleDownloadComplete = "iKeyHolder.googleDownloadComplete";
    static final String iKeyHolderGoogleDownloadException = "iKeyHolder.googleDownloadException";
    static final String iKeyHolderGoogleAccountSelected = "iKeyHolder.googleAccountSelected";
    static final String iKeyHolderGoogleRemoteFileNotFound = "iKeyHolder.googleRemoteFileNotFound";

    public static SharedPreferences preferences = null;
    /**
     * Starts null. GoogleDriveUtils and GoogleDriveFileDownloadProgressListener call sendBroadcast
     * on it, which throws NullPointerException until it is assigned.
     */
    public static Context appContext = null;

    static int loading_count = 0;

    // for google drive
    public static com.google.api.services.drive.model.File remote_file_google = null;
    // for dropbox
    public static DbxClientV2 dbxClientV2 = null;
    public static OperationParameters oprParams = null;

    public static ByteArrayOutputStream streamFromRemote = null;
    public static boolean reset_menu_on = false;

    /**
     * Immutable description of one mount found by getStorageList; number counts removable mounts
     * from 1 in the order they appear.
     */
    static public class StorageInfo {

    	public final String path;
    	public final boolean readonly;
    	public final boolean removable;
    	public final int number;
    	 
    	StorageInfo(String path, boolean readonly, boolean removable, int number) {
    		this.path = path;
    		this.readonly = readonly;
    		this.removable = removable;
    		this.number = number;
    	}
    	 
    	/**
    	 * Builds a label from removable, number and readonly. If removable is false the label is
    	 * "Internal SD card"; a removable mount numbered 1 gives "SD card" and one numbered 2
    	 * gives "SD card 2". readonly appends " (Read only)", e.g. "SD card 2 (Read only)".
    	 * getStorageList only creates removable entries, so its results never take the first
    	 * branch.
    	 */
    	public String getDisplayName() {
    		StringBuilder res = new StringBuilder();
    		if (!removable) {
    			res.append("Internal SD card");
    		} else if (number > 1) {
    			res.append("SD card " + number);
    		} else {
    			res.append("SD card");
    		}
    		if (readonly) {
    			res.append(" (Read only)");
    		}
    		return res.toString();
    	}
    }

    /**
     * Returns true on API level 11 (Honeycomb) and later, false on older devices.
     */
    static public boolean versionCheck() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        return false;
    }

    /**
     * Appends the delimiter after every element, then cuts off the last character, so {"a","b"}
     * with "," becomes "a,b," and then "a,b". Only one character is removed, so the result ends
     * cleanly only when the delimiter has length one. An empty array leaves sb empty, and
     * substring(0, -1) then throws StringIndexOutOfBoundsException.
     */
    static public String convertStringArrayToString(String[] strArr, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (String str : strArr) {
            sb.append(str).append(delimiter);
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Returns the full path, not just the name, of every entry in dir, in listFiles order.
     * File.listFiles returns null when dir is not a readable directory, and flist.length then
     * throws NullPointerException, so dir must exist.
     */
    static public String[] get_file_list(String dir) {
        String file_names[];
        int idx = 0;
        java.io.File ikeyHolderPath = new java.io.File(dir);
        java.io.File[] flist = ikeyHolderPath.listFiles();
        file_names = new String[flist.length];
        for (java.io.File each : flist) {

            file_names[idx] = each.getPath();
            idx++;
        }
        return file_names;
    }

    /**
     * Reads /proc/mounts and returns one removable StorageInfo for each distinct mount point that
     * passes the filters below, numbered 1, 2, ... in file order. Read errors are printed, and
     * whatever was collected so far is returned. The reader is closed in finally, and a failing
     * close is ignored.
     */
    static public List<StorageInfo> getStorageList() {
    	 
    	List<StorageInfo> list = new ArrayList<StorageInfo>();
    	String def_path = Environment.getExternalStorageDirectory().getPath();
    	boolean def_path_removable = Environment.isExternalStorageRemovable();
    	String def_path_state = Environment.getExternalStorageState();
    	boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED) || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    	boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    	 
    	HashSet<String> paths = new HashSet<String>();
    	int cur_removable_number = 1;    	 
    	BufferedReader buf_reader = null;
    	try {
    	    buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
    	    FwLog.d(TAG, "/proc/mounts");
    	    String line;
    	    while ((line = buf_reader.readLine()) != null) {
                FwLog.d(TAG, line);
    	        // This is a cheap first filter; only lines containing vfat or /mnt are tokenized.
    	        if (line.contains("vfat") || line.contains("/mnt")) {
    	            // A /proc/mounts line holds device, mount point, type, options and more. For
    	            // "/dev/block/vold/x /mnt/sdcard vfat ro,nosuid 0 0", mount is "/mnt/sdcard"
    	            // and flags are [ro, nosuid], so readonly is true.
    	            StringTokenizer tokens = new StringTokenizer(line, " ");
    	            String unused = tokens.nextToken();
    	            String mount = tokens.nextToken();
    	            // A mount point listed twice is reported only once; paths holds only mounts
    	            // that were added to the list.
    	            if (paths.contains(mount)) {
    	                continue;
    	            }
    	            unused = tokens.nextToken();
    	            List<String> flags = Arrays.asList(tokens.nextToken().split(","));
    	            boolean readonly = flags.contains("ro");

    	            // Only vold-managed block devices are kept, and lines naming secure, asec,
    	            // obb, device-mapper or tmpfs mounts are dropped.
    	            if (line.contains("/dev/block/vold")) {
    	                if (!line.contains("/mnt/secure")
    	                        && !line.contains("/mnt/asec")
    	                        && !line.contains("/mnt/obb")
    	                        && !line.contains("/dev/mapper")
    	                        && !line.contains("tmpfs")) {
    	                    paths.add(mount);
    	                    // The post-increment gives the first kept mount number 1 and the next
    	                    // one 2.
    	                    list.add(new StorageInfo(mount, readonly, true, cur_removable_number++));
    	                }
    	            }
    	        }
    	    }
    	} catch (FileNotFoundException ex) {
            ex.printStackTrace();
    	} catch (IOException ex) {
            ex.printStackTrace();
    	} finally {
    		if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (IOException ex) {
                }
            }
    	}
    	return list;
    }

    /**
     * Returns true when some /proc/mounts line containing vfat or /mnt has a mount point exactly
     * equal to search_path; "/mnt/sdcard/" does not match "/mnt/sdcard". A read error before any
     * match yields false.
     */
    static public boolean isPathMounted(String search_path) {

        String def_path = Environment.getExternalStorageDirectory().getPath();
        boolean def_path_removable = Environment.isExternalStorageRemovable();
        String def_path_state = Environment.getExternalStorageState();
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED) || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        HashSet<String> paths = new HashSet<String>();
        BufferedReader buf_reader = null;
        boolean path_existed = false;
        try {
            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
            FwLog.d(TAG, "/proc/mounts");
            String line;
            while ((line = buf_reader.readLine()) != null) {
                FwLog.d(TAG, line);
                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String unused = tokens.nextToken();
                    String mount = tokens.nextToken();
                    // The match is tested before the duplicate and vold checks, so any mount point
                    // on a vfat or /mnt line counts, whatever its device.
                    if( search_path.equals(mount)){
                        path_existed = true;
                        break;
                    }
                    if (paths.contains(mount)) {
                        continue;
                    }

                    if (line.contains("/dev/block/vold")) {
                        if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/mnt/mapper")
                                && !line.contains("tmpfs")) {
                            paths.add(mount);
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (IOException ex) {
                }
            }
        }
        return path_existed;
    }


    /**
     * Replaces everything after the last dot with png: "fav.ico" becomes "fav.png" and "a.b.ico"
     * becomes "a.b.png". A name with no dot is returned unchanged.
     */
    static public String pngFileNameFromIcoFileName(String file_name){
        int pos = file_name.lastIndexOf(".");
        if( pos < 0 ){
            return file_name;
        }

        String png_file_name = file_name.substring(0,pos)+".png";
        return png_file_name;
    }
}
