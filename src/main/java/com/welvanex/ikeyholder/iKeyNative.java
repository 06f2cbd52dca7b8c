/*
 * Java side of the native credential store. Each sync_ method takes one shared lock, checks some
 * arguments and calls the matching ikh_ native method. It returns that method's int result, where
 * 0 (kIKHErrSuccess) means success and negative values are the kIKHErr codes. The index argument
 * picks a native context, such as the default or backup one. iKeyHolderApp calls sync_init when a
 * mode is chosen and sync_deinit on terminate, and the other wrappers act on a context by index.
 * Calling the ikh_ natives directly skips the lock.
 */
package com.welvanex.ikeyholder;

public class iKeyNative {
    /**
     * Shared by every sync_ wrapper, so at most one of them is inside native code at a time.
     */
    static final Object lock = new Object();

    public static final  int kIKHDefaultCtxId = 0;

    /**
     * Return codes of the wrappers. Some wrappers return kIKHErrInvLocal, kIKHErrInvRemote,
     * kIKHErrNull or kIKHErrMandatory themselves, without calling native code.
     */
    public static final int kIKHErrSuccess    = 0;
    public static final int kIKHErrFail       = -1;
    public static final int kIKHErrAgain      = -2;
    public static final int kIKHErrMalloc    = -3;
    public static final int kIKHErrState      = -4;
    public static final int kIKHErrMiss1      = -5;
    public static final int kIKHErrMiss2      = -6;
    public static final int kIKHErrOOR        = -7;
    public static final int kIKHErrMiss3      = -8;
    public static final int kIKHErrInvalid    = -9;
    public static final int kIKHErrMandatory  = -10;
    public static final int kIKHErrExist      = -11;
    public static final int kIKHErrNull       = -12;
    public static final int kIKHErrEncrypt   = -13;
    public static final int kIKHErrDecrypt   = -14;
    public static final int kIKHErrChecksum  = -15;
    public static final int kIKHErrArgNull    = -16;
    public static final int kIKHErrInvLen   = -17;
    public static final int kIKHErrPrepSave = -18;
    public static final int kIKHErrOpRemote = -19;
    public static final int kIKHErrWrRemote = -20;
    public static final int kIKHErrOpLocal = -21;
    public static final int kIKHErrWrLocal = -22;
    public static final int kIKHErrInvLocal = -23; // invalid local file path
    public static final int kIKHErrInvRemote = -24; // invalid remote parameter
    public static final int kIKHErrWrVerify = -25; // verification on write failed

    public static final int kIKHRecordLenMax = 1024;
    public static final int kIKHRecordLenMin = 256;

    public static final int kIKHFileSZMAX = 65536 + 1024;

    /**
     * Mode byte passed to sync_init and stored in ikh_mode; (byte)0xFF is -1 as a Java byte.
     */
    public static final byte kIKHModeUSB = 0;
    public static final byte kIKHModeNET = 1;
    public static final byte kIKHModeINV = (byte)0xFF;

    /**
     * Second context slot, alongside kIKHDefaultCtxId.
     */
    public static final int kIKHBackupCtxId = 1;

    // java exposed interfaces
    public static int sync_init(int index, byte type) {
        synchronized(lock) {
            return ikh_init(index, type);
        }
    }

    public static int sync_deinit(int index) {
        synchronized(lock) {
            return ikh_deinit(index);
        }
    }

    public static int sync_recordCount(int index) {
        synchronized(lock) {
            return ikh_recordCount(index);
        }
    }

    public static int sync_default(int index) {
        synchronized(lock) {
            return ikh_mk_default(index);
        }
    }

    public static void sync_reset(int index) {
        synchronized(lock) {
            ikh_reset(index);
        }
    }

    public static void sync_flush(int index) {
        synchronized(lock) {
            ikh_flush(index);
        }
    }

    public static int sync_finish(int index) {
        synchronized(lock) {
            return ikh_finish(index);
        }
    }

    public static int sync_load(int index, String local_path, String remote_path) {
        synchronized(lock) {
            // Null paths are rejected with a code before getBytes(), which encodes with the
            // platform default charset (UTF-8 on Android).
            if (local_path == null)
                return kIKHErrInvLocal;
            if (remote_path == null)
                return kIKHErrInvRemote;

            return ikh_loadfile(index, local_path.getBytes(), remote_path.getBytes());
        }
    }

    public static int sync_load_buffer(int index, byte[] local_ptr, byte[] remote_ptr) {
        synchronized(lock) {
            // Unlike sync_load, both null and empty arrays are rejected, and the lengths passed on
            // are taken from the arrays themselves.
            if (local_ptr == null || local_ptr.length == 0)
                return kIKHErrInvLocal;
            if (remote_ptr == null || remote_ptr.length == 0)
                return kIKHErrInvRemote;

            return ikh_loadbuffer(index, local_ptr, local_ptr.length, remote_ptr, remote_ptr.length);
        }
    }

    public static int sync_save(int index, String local_path, String remote_path) {
        synchronized(lock) {
            // No null check comes before getBytes(), so callers must pass non-null paths.
            return ikh_savefile(index, local_path.getBytes(), remote_path.getBytes());
        }
    }

    /**
     * The lengths are passed as arrays, which the native code can write values back into.
     */
    public static int sync_save_buffer(int index,
                               byte[] local_ptr, int[] local_len,
                               byte[] remote_ptr, int[] remote_len) {
        synchronized(lock) {
            if (local_ptr == null)
                return kIKHErrInvLocal;
            if (remote_ptr == null)
                return kIKHErrInvRemote;

            return ikh_savebuffer(index, local_ptr, local_len, remote_ptr, remote_len);
        }
    }

    /**
     * fields needs at least four entries. The first three must be non-empty, and the fourth may be
     * empty but not null. For example, {"a", "b", "", "d"} returns kIKHErrMandatory without
     * reaching native code.
     */
    public static int sync_create(int index, int idx, String[] fields) {
        synchronized(lock) {
            if (fields == null)
                return kIKHErrNull;

            if (fields[0] == null || fields[0].length() == 0)
                return kIKHErrMandatory;

            if (fields[1] == null || fields[1].length() == 0)
                return kIKHErrMandatory;

            if (fields[2] == null || fields[2].length() == 0)
                return kIKHErrMandatory;

            if (fields[3] == null)
                return kIKHErrMandatory;

            // idx is passed to native code without any range check here.
            return ikh_createRecord(index, idx, fields);
        }
    }

    public static int sync_retrieve(int index, int idx, String[] fields) {
        synchronized(lock) {
            if (fields == null)
                return kIKHErrNull;

            // fields is handed to native code, which can write the record's values into the array;
            // error and success results are both returned as they are.
            int result = ikh_retrieveRecord(index, idx, fields);

            if (result < 0)
                return result;

            return result;
        }
    }

    public static int sync_update(int index, int idx, String[] fields) {
        synchronized(lock) {
            // Applies the same field rules as sync_create before the native update.
            if (fields[0] == null || fields[0].length() == 0)
                return kIKHErrMandatory;

            if (fields[1] == null || fields[1 ].length() == 0)
                return kIKHErrMandatory;

            if (fields[2] == null || fields[2].length() == 0)
                return kIKHErrMandatory;

            if (fields[3] == null)
                return kIKHErrMandatory;

            return ikh_updateRecord(index, idx, fields);
        }
    }

    public static int sync_delete(int index, int idx) {
        synchronized(lock) {
            // Deletion has no argument checks; the native result is returned directly.
            return ikh_deleteRecord(index, idx);
        }
    }

    // public native methods
    public static native int  ikh_init(int index, byte type);
    public static native int  ikh_deinit(int index);
    public static native int  ikh_recordCount(int index);

    public static native int ikh_mk_default(int index);

    public static native int ikh_loadfile(int index, byte[] local_path, byte[] remote_path);
    public static native int ikh_loadbuffer(int index, byte[] local_ptr, int local_len, byte[] remote_ptr, int remote_len);

    public static native int ikh_savefile(int index, byte[] local_path, byte[] remote_path);
    public static native int ikh_savebuffer(int index, byte[] local_ptr, int[] local_len, byte[] remote_ptr, int[] remote_len);

    /**
     * reset and flush return nothing, so their wrappers cannot report failure.
     */
    public static native void ikh_reset(int index);
    public static native void ikh_flush(int index);
    public static native int ikh_finish(int index);

    // CRUD
    public static native int ikh_createRecord(int index, int idx, String[] entry);
    public static native int ikh_retrieveRecord(int index, int idx, String[] entry);
    public static native int ikh_updateRecord(int index, int idx, String[] entry);
    public static native int ikh_deleteRecord(int index, int idx);
}
