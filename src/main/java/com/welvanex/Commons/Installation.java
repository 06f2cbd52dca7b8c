/*
 * Provides a per-installation identifier kept in a file named INSTALLATION in the app's files
 * directory. On the first call the file is written from Utils.getDeviceIdentifier if it is absent,
 * then it is read back and cached in sID. Both public methods are synchronized on the class, so
 * the file is created and read one caller at a time.
 */
package com.welvanex.Commons;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Installation {
    /**
     * Caches the identifier for the life of the process after the first successful read.
     */
    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Deleting the file does not clear sID, so once a value is cached in this process the same
     * value is still returned; a null forceUpdate throws NullPointerException when unboxed.
     */
    public synchronized static String getDeviceIdentifier(Context context, Boolean forceUpdate) {
    	if (forceUpdate == true) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            if (installation.exists()) {
            	installation.delete();
            }
    	}
    	return getDeviceIdentifier(context);
    }
    
    public synchronized static String getDeviceIdentifier(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(context, installation);
                }
                sID = readInstallationFile(context, installation);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked; sID stays null, so the next call tries
                // again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(Context context, File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file; its length is cast to int.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        
        // Decoded with the platform default charset, matching the getBytes call used when writing.
        return new String(bytes);
    }

    private static void writeInstallationFile(Context context, File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = "";
        
    	id = Utils.getDeviceIdentifier(context);

    	out.write(id.getBytes());
        out.close();
    }
}
