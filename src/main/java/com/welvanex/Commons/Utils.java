/*
 * Static Android helpers with no shared mutable state beyond the log tag. They cover path-string
 * splitting; alert dialogs; files in the app's private files directory and under the external
 * storage root; bitmap decoding with scaling and rotation; MediaStore queries and inserts;
 * SharedPreferences wrappers; byte-sum checksums; and package, time and network queries. Several
 * build on one another: thumbnails go through GetFileName and the PNG save/load pair, and the
 * orientation loaders read the source bounds before decoding on a second stream. The
 * external-folder helpers create the root folder before a child. Most external helpers check for
 * MEDIA_MOUNTED first and return null or false otherwise.
 */
package com.welvanex.Commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.welvanex.Log.FwLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
    /**
     * The +3 skips the frames at the top of the array that belong to the stack-trace call itself
     * and to getSTE, so pos counts outward from the caller. Too large a pos throws
     * ArrayIndexOutOfBoundsException.
     */
    public static  StackTraceElement getSTE(int pos)
    {
    	return Thread.currentThread().getStackTrace()[pos+3];
    }
    /**
     * Null and empty input come back as given. Otherwise every run of whitespace, including tabs
     * and newlines, is removed, so "a b\tc" becomes "abc".
     */
    static public String removeSpaces(String input)
    {
    	String retval = input;
    	if(retval != null && retval.length() > 0)
    		retval = input.replaceAll("\\s+", "");
    	return retval;
    }

    /**
     * Reading stops as soon as available() reports zero, even if the stream has not reached its
     * end. It also stops once max buffer-sized reads have been kept, so max 2 yields at most 2048
     * bytes and max 0 yields an empty array. The stream is not closed here.
     */
    static public byte[] readBytes(InputStream inputStream, int max) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len ;
        int cnt = 0;

        // max: number of buffer-sized reads allowed
        while ((inputStream.available() > 0)) {
        	len = inputStream.read(buffer);
        	// cnt is tested before it is incremented, so only reads numbered 0 to max-1 reach
        	// byteBuffer.
        	if(len == -1 || cnt++ >= max )
        		break;
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }


	/**
	 * Only the text after the last dot is returned: "a.tar.gz" gives "gz", "name." gives "", and a
	 * name with no dot gives "".
	 */
	public static String GetFileExtention(String filename)
	{
		int index = filename.lastIndexOf(".");
		if(index < 0)
			return "";
		String name = filename.substring(0, index);
		String extName = filename.substring(index+1, filename.length());
		return extName;
	}
	/**
	 * The directory part is stripped first, then everything from the last dot on:
	 * "/sdcard/pics/img.01.jpg" gives "img.01", and ".nomedia" gives "".
	 */
	public static String GetFileName(String filename)
	{
		filename = getLastPathComponent(filename);
		int index = filename.lastIndexOf(".");
		if(index == -1)
			return filename;
		String name = filename.substring(0, index);
		String extName = filename.substring(index+1, filename.length());

		return name;
	}
	/**
	 * Returns the text after the last slash: "/a/b/c.png" gives "c.png", "/a/b/" gives "", and a
	 * string without a slash comes back whole.
	 */
	static public String getLastPathComponent(String filename)
	{
		int index = filename.lastIndexOf("/");
		if(index < 0)
			return filename;
		String name = filename.substring(0, index);
		String retval = filename.substring(index+1, filename.length());

		return retval;
	}
	/**
	 * Returns the text before the last slash: "/a/b/c.png" gives "/a/b" and "/c" gives "". A
	 * string with no slash comes back unchanged, not as an empty parent.
	 */
	static public String getParentPathComponent(String filename)
	{
		int index = filename.lastIndexOf("/");
		if(index < 0)
			return filename;
		String name = filename.substring(0, index);
		String retval = filename.substring(index+1, filename.length());

		return name;
	}

	// show a message on dialog
	public static void showResultOnDialog(final Context context, String title, String msg, String buttonTitle)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// The single button only dismisses the dialog.
		builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
		    }
		});
		try
		{
			builder.show();
		}
		catch(WindowManager.BadTokenException e)
		{
			return;
		}
	}

	// show a message on dialog and finalize activity
	public static void showResultOnDialogWithClose(final Activity context, String title, String msg, String buttonTitle)
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		
		builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
		        // Finishing comes after dismiss, so the dialog is gone before the Activity closes.
		        context.finish();
		    }
		});
		try
		{
			builder.show();
		}
		catch(WindowManager.BadTokenException e) {
			return;
		}
	}

	// show a message on dialog and execute run code
	public static void showResultOnDialogWithRunnable(final Activity context, String title, String msg, final Runnable run, String buttonTitle)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		
		builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
				// The Handler binds to the looper of the thread running onClick, the UI thread
				// here. run therefore executes after this click callback returns, not inside it.
				Handler handler = new Handler();
		        handler.post(run);
		    }
		});
		try
		{
			builder.show();
		}
		catch(WindowManager.BadTokenException e) {
			return;
		}
	}

	/**
	 * Either Runnable may be null, in which case its button only dismisses the dialog. Each
	 * non-null one is posted, not run inline, for the same reason as in
	 * showResultOnDialogWithRunnable.
	 */
	public static void showSelectionOnDialogWithRunnable(final Activity context, String title, String msg, final Runnable runNag, final Runnable runPos, String buttonTitleNag, String buttonTitlePos )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		
		builder.setNegativeButton(buttonTitleNag, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
				if(runNag != null) {
					Handler handler = new Handler();
					handler.post(runNag);
				}
		    }
		});
		builder.setPositiveButton(buttonTitlePos, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
				if(runPos != null) {
					Handler handler = new Handler();
					handler.post(runPos);
				}
		    }
		});
		try
		{
			builder.show();
		}
		catch(WindowManager.BadTokenException e) {
			return;
		}
	}

	// get the file path for a content uri
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String result = null;
		// A file: URI already carries the path, so no provider query is needed.
		if (contentUri.toString().startsWith("file:")) {
			result = contentUri.getPath();
		} else {
			// For other schemes the DATA column of the first row is read. The result stays null
			// when the query gives no cursor, no rows, or no such column. The cursor is closed on
			// every branch.
			Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (idx != -1) {
					result = cursor.getString(idx);
				}
			}
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	//ret: number of bytes written
	static public int saveFileFromStream(Context context, InputStream inputStream, String localPath) throws IOException
	{
		int length = 0;
		File f = context.getFilesDir();
		File fff = new File(f, localPath);
		FileOutputStream outStream = new FileOutputStream(fff);
		{

			byte buf[] = new byte[4096];
			int len;

			while((len = inputStream.read(buf, 0, buf.length)) > 0)
			{
				outStream.write(buf, 0, len);
				length += len;
			}
			outStream.close();
		}
		return length;
	}
	/**
	 * Only builds the path; the file need not exist.
	 */
	static public File getFileInFilesDir(Context context, String fileName)
	{
		File f = context.getFilesDir();
		File fff = new File(f, fileName);
		return fff;
	}

	static public void saveBitmapToPNG(Context context, Bitmap bitmap, String fileName) throws FileNotFoundException
	{
		File f = context.getFilesDir();
		File fff = new File(f, fileName);
		FileOutputStream outStream = new FileOutputStream(fff);
		// PNG is lossless, so the quality argument has no effect. Any existing file of that name
		// is overwritten.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outStream);
		try {
			outStream.close();
		} catch (IOException e) {
			FwLog.e(TAG, "saveBitmapToPNG:" + e.toString());
		}
	}

	/**
	 * A missing file throws FileNotFoundException to the caller, while content that cannot be
	 * decoded gives a null Bitmap.
	 */
	public static Bitmap loadBitmapFromPNG(Context context, String fileName) throws IOException
	{
		Bitmap bitmap = null;
		File f = context.getFilesDir();
		File fff = new File(f, fileName);
		FileInputStream inputStream = new FileInputStream(fff);
		if(inputStream == null)
			return bitmap;
		bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
		return bitmap;
	}
	/**
	 * Takes an absolute path. A missing file yields null instead of an exception.
	 */
	public static Bitmap loadBitmap(Context context, String path) throws IOException
	{
		Bitmap bitmap = null;
		File fff = new File(path);
		try{
			FileInputStream inputStream = new FileInputStream(fff);
			if (inputStream == null)
				return bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (OutOfMemoryError e) {
				// retry with a downsampled decode
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 divides each dimension by 4, so a 4000x3000 image decodes to
				// 1000x750 at a sixteenth of the memory. The second fallback of 8 gives 500x375.
				// Both retries reopen the file by path rather than reusing the consumed stream.
				options.inSampleSize = 1 << 2;

				try {
					bitmap = BitmapFactory.decodeFile(path, options);
				} catch (OutOfMemoryError e1) {
					options.inSampleSize = 1 << 3;
					bitmap = BitmapFactory.decodeFile(path, options);
				}
			}
			inputStream.close();
		}catch (FileNotFoundException e)
		{
		}
		return bitmap;
	}
	//save thumbnail
	public static String saveThumbnailForPhoto(Context context, Bitmap bitmap, String photoPath)
	{
		// The thumbnail sits in the files directory under "th_" plus the photo's base name:
		// "/x/IMG_1.jpg" becomes "th_IMG_1.png". Photos sharing a base name, such as IMG_1.jpg and
		// IMG_1.png, map to the same thumbnail. Returns the name on success or null if the file
		// could not be created.
		String thumbnail = "th_" + GetFileName(photoPath)+".png";
		try {
			saveBitmapToPNG(context, bitmap, thumbnail);
		} catch (FileNotFoundException ee) {
			FwLog.e(TAG, "saveThumbnailForPhoto:" + ee.toString());
			thumbnail = null;
		}
		return thumbnail;
	}
	//load thumbnail
	public static Bitmap loadThumbnailForPhoto(Context context, String photoPath)
	{
		Bitmap bitmap = null;
		// Must build the same name as saveThumbnailForPhoto for the lookup to match. A missing
		// thumbnail is logged and yields null.
		String thumbnail = "th_" + GetFileName(photoPath)+".png";
		try {
			bitmap = loadBitmapFromPNG(context, thumbnail);
		} catch (IOException ee) {
			FwLog.e(TAG, "loadThumbnailForPhoto:" + ee.toString());
		}
		return bitmap;
	}

	/**
	 * Decodes at full size, then stretches to exactly width x height without keeping the aspect
	 * ratio. The original is recycled once the scaled copy exists.
	 */
	public static Bitmap loadScaledBitmapFromPNG(Context context, String fileName, int width, int height) throws IOException
	{
		Bitmap bitmap = null;
		File f = context.getFilesDir();
		File fff = new File(f, fileName);

		FileInputStream inputStream = new FileInputStream(fff);
		if(inputStream == null)
			return bitmap;
		Bitmap bmOriginal = BitmapFactory.decodeStream(inputStream);
		if(bmOriginal == null) {
			inputStream.close();
			return bitmap;
		}
		bitmap = Bitmap.createScaledBitmap(bmOriginal, width, height, true);
		bmOriginal.recycle();
		System.gc();
		inputStream.close();
		return bitmap;
	}
	public static boolean fileExists(Context context, String fileName)
	{
		File f = context.getFilesDir();
		File fff = new File(f, fileName);
		return fff.exists();
	}
	/**
	 * Returns true both when the file was deleted and when it never existed; false only when
	 * delete() fails.
	 */
	public static boolean deleteFile(Context context, String fileName)
	{
		File f = context.getFilesDir();
		File fff = new File(f, fileName);
		if(fff.exists())
		{
			if(!fff.delete())
				return false;
		}
		return true;
	}

	/**
	 * Bytes are signed, so values from 0x80 up subtract: {0x01, 0xFF} sums to 1 + (-1) = 0. Null
	 * input gives 0.
	 */
	static public long getDataCheckSum(byte[] data)
	{
		long sum = 0;
		if(data != null)
		{
			int len = data.length;
			int i = 0;
			for(; len > 0; len--)
				sum += data[i++];
		}
		return sum;
	}

	/**
	 * Uses the same signed-byte sum as getDataCheckSum. An IOException resets the result to 0,
	 * which is also a possible real sum. The stream is left open for the caller.
	 */
	static public long getStreamCheckSum(InputStream stream)
	{
		byte buf[] = new byte[4096];
		long sum = 0;
		int len;
		try{
			while ((len = stream.read(buf, 0, buf.length)) > 0)
			{
				int i = 0;
				for(; i < len; i++)
					sum += buf[i];;
			}
		} catch (IOException e) {
			sum = 0;
		}

		return sum;
	}


	/**
	 * A missing file raises FileNotFoundException, an IOException, so it yields 0 like a read
	 * error.
	 */
	static public long getFileCheckSum(Context context, String localPath)
	{
		File f = context.getFilesDir();
		File fff = new File(f, localPath);
		long sum = 0;
		try {
			FileInputStream inputStream = new FileInputStream(fff);
			sum = getStreamCheckSum(inputStream);
			inputStream.close();
		} catch (IOException e) {
			sum = 0;
		}

		return sum;
	}

	/**
	 * readLine drops line terminators and the lines are appended with no separator, so a file
	 * holding "a\nb" returns "ab".
	 */
	public static String getContentsFromFile(Context context, String path)
			throws IOException
	{
		String line;
		BufferedReader in = new BufferedReader(new FileReader(path));
		StringBuilder stringBuilder = new StringBuilder();

		while ((line = in.readLine()) != null)
		{
			stringBuilder.append(line);
		}
		in.close();
		stringBuilder.trimToSize();
		return stringBuilder.toString();
	}
	/**
	 * The buffer is sized once from file.length(), and each read decodes the whole buffer as
	 * UTF-8. An empty file gives "" and a missing file gives null. An IOException mid-read returns
	 * whatever text was gathered so far.
	 */
	public static String getTextFromFile(Context context, File file) {
		StringBuilder text = new StringBuilder();

		long size = file.length();

		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
		byte[] readBuffer = new byte[(int) size];
		try {
			while (fis.read(readBuffer, 0, (int) size) > 0) {
				text.append(new String(readBuffer, "UTF-8"));
			}
			fis.close();
		} catch (IOException e1) {
		}
		return text.toString();
	}
	public static void saveTextToFile(Context context, String text, File file) throws IOException
	{
		FileOutputStream outStream = new FileOutputStream(file);
		// getBytes() uses the platform default charset. The file is overwritten.
		outStream.write(text.getBytes());
		outStream.close();
	}
	//ret: null: failed to query
	static public Long getHeightOfImagesInMedia(Context context, Uri imageUri)
	{
		Long height = null;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return height;	//not available
		}
		final String[] filePathColumn = { MediaStore.Images.Media.DATA,
											MediaStore.Images.Media.HEIGHT};

		Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

			if (heightIndex != -1) {
				height = cursor.getLong(heightIndex);
				}
		}
		if (cursor != null)
			cursor.close();

		return height;
	}
	/**
	 * Same rules as getHeightOfImagesInMedia, reading WIDTH instead.
	 */
	static public Long getWidthOfImagesInMedia(Context context, Uri imageUri)
	{
		Long width = null;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return width;//not available
		}
	
		final String[] filePathColumn = { MediaStore.Images.Media.DATA,
											MediaStore.Images.Media.WIDTH};

		Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);

			if (widthIndex != -1) {
				width = cursor.getLong(widthIndex);
			}
		}
		if (cursor != null)
			cursor.close();

		return width;
	}
	static public int getOrientation(Context context, Uri photoUri) {


		String orientColumn = MediaStore.Images.Media.ORIENTATION;
		Cursor cur = context.getContentResolver().query(photoUri, new String[] { orientColumn }, null, null, null);
		// Any row count other than exactly one, including no match or no provider, yields -1. The
		// value is the MediaStore orientation in degrees.
		if (cur == null) {
			return -1;
		}
		if (cur.getCount() != 1) {
			cur.close();
			return -1;
		}
		cur.moveToFirst();
		// Column 0 is the only projected column, ORIENTATION.
		int orientation = cur.getInt(0);
		cur.close();
		return orientation;
	}

	//ret: EXIF orientation: 1 == no rotation
	/*
	* ExifInterface.ORIENTATION_NORMAL = 1;
	* ExifInterface.ORIENTATION_ROTATE_90 = 6;
	* ExifInterface.ORIENTATION_ROTATE_180 = 3;
	* ExifInterface.ORIENTATION_ROTATE_270 = 8;
	* ExifInterface.ORIENTATION_UNDEFINED = 0;
	 */
	static public int getExifImageOrientation(String path)
	{
		// The attribute default, ORIENTATION_UNDEFINED and an unreadable file all collapse to 1,
		// so callers never see 0.
		int orientation = 1;

		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			if(orientation == 0) {
				orientation = 1;
				FwLog.d(TAG, "orientation undefined");
			}
			FwLog.d(TAG, "orientation:" + orientation);

		} catch (IOException ee) {
			orientation = 1;
			FwLog.e(TAG, "ExifInterface:" + ee.toString());
		}
		return orientation;
	}
	static public BitmapFactory.Options getBitmapFactoryOptions(Context context, String path) throws IOException
	{
		BitmapFactory.Options o;

		FileInputStream fis = new FileInputStream(new File(path));
		o = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth, outHeight and outMimeType are filled and no
		// pixels are allocated. If the file cannot be decoded, outWidth and outHeight are -1.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fis, null, o);

		fis.close();
		return o;
	}

	static public Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, int dst_width, int dst_height) throws IOException {


		// The bounds decode consumes this stream, so a second stream is opened below for the real
		// decode.
		InputStream is = context.getContentResolver().openInputStream(photoUri);
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, dbo);
		is.close();

		// The MediaStore orientation is in degrees, or -1 on failure. The helper rotates only for
		// values above 0, so -1 means no rotation.
		int orientation = getOrientation(context, photoUri);

		// These are the stored, unrotated bounds; rotation is applied only after scaling.
		int srcWidth = dbo.outWidth;
		int srcHeight = dbo.outHeight;

		is = context.getContentResolver().openInputStream(photoUri);
		Bitmap bitmap = getCorrectlyOrientedImageForInputStream(context, is, dst_width, dst_height, orientation, srcWidth, srcHeight);

		is.close();
		return bitmap;
	}
	static public Bitmap getCorrectlyOrientedImageFromFile(Context context, String path, int dst_width, int dst_height) throws IOException {

		BitmapFactory.Options dbo = getBitmapFactoryOptions(context, path);

		int exifOrientation = getExifImageOrientation(path);

		// EXIF codes become degrees. Normal, undefined and any other code, such as the mirrored
		// ones, give 0 and no rotation.
		float orientation	= exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270
							: exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
							: exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
							: 0;
		int srcWidth = dbo.outWidth;
		int srcHeight = dbo.outHeight;

		FileInputStream is = new FileInputStream(path);

		// Load, scale, and orient image
		float scale = Math.max((float)srcWidth / dst_width, (float) srcHeight / dst_height);
		Bitmap bm = null;
		// An image that already fits is decoded at its own size and never enlarged.
		if(srcWidth <= dst_width && srcHeight <= dst_height)
			bm = BitmapFactory.decodeStream(is);
		else
			bm = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), (int)Math.ceil(srcWidth / scale), (int)Math.ceil(srcHeight / scale), true);
		is.close();

		if(orientation != 0) {
			Matrix m = new Matrix();
			m.preRotate(orientation);
			// For 90 or 270 degrees the new bitmap has width and height swapped, so the 1000x750
			// example becomes 750x1000. The unrotated bitmap is recycled once the rotated copy
			// exists.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			bm.recycle();
			System.gc();
			bm = rotatedBitmap;
		}
		return bm;
	}

	/**
	 * getCorrectlyOrientedImage passes the stored bounds as rotatedWidth and rotatedHeight.
	 * Scaling works as in getCorrectlyOrientedImageFromFile: 3000x4000 into 1000x1000 gives scale
	 * 4 and 750x1000. The stream is not closed here; the caller closes it.
	 */
	static public Bitmap getCorrectlyOrientedImageForInputStream(Context context, InputStream is, int dst_width, int dst_height, int orientation, int rotatedWidth, int rotatedHeight) throws IOException {

		// Load, scale, and orient image
		float scale = Math.max((float) rotatedWidth / dst_width, (float) rotatedHeight / dst_height);
		Bitmap bm = null;

		if(rotatedWidth <= dst_width && rotatedHeight <= dst_height)
			bm = BitmapFactory.decodeStream(is);
		else
			bm = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), (int)Math.ceil(rotatedWidth / scale), (int)Math.ceil(rotatedHeight / scale), true);

		// Only positive degrees rotate, so 0 and the -1 failure value from getOrientation both
		// leave the bitmap as decoded.
		if(orientation > 0) {
			Matrix m = new Matrix();
			m.postRotate(orientation);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			bm.recycle();
			System.gc();
			return rotatedBitmap;
		}
		return bm;
	}

	static public String getTopActivityClass(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task. The class name of its top activity is returned, or null when
		// the list is empty or no top activity is set.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		for(ActivityManager.RunningTaskInfo rti : taskInfo) {
			if(rti.topActivity != null) {
				// Here's your top activity class name.
				return rti.topActivity.getClassName();
			}
		}
		return null;
	}

	static public Uri saveMediaEntry(Context contex, String imagePath,String title,String description,long dateTaken,int orientation,Location loc)
	{
		final ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.ImageColumns.TITLE, title);
		cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
		cv.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
		// The one timestamp is used for the added, taken and modified dates alike; taken is in
		// milliseconds, added and modified in seconds.
		cv.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
		cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		cv.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
		cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		cv.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
		// The bucket fields are derived from the parent folder: BUCKET_ID is the hashCode of its
		// lowercased full path, and BUCKET_DISPLAY_NAME its lowercased name.
		File parent = new File(imagePath).getParentFile();

		String path = parent.toString().toLowerCase();
		String name = parent.getName().toLowerCase();
		cv.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
		cv.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
		// File.length() is read at call time and is 0 when the file does not exist yet.
		cv.put(MediaStore.Images.ImageColumns.SIZE, new File(imagePath).length());
		if (loc != null) {
			cv.put(MediaStore.Images.ImageColumns.LATITUDE, loc.getLatitude());
			cv.put(MediaStore.Images.ImageColumns.LONGITUDE, loc.getLongitude());
		}
		// Stores the file path in MediaStore's "_data" column. The insert returns the new row's
		// Uri, or null if the provider rejects it.
		cv.put("_data", imagePath);
		ContentResolver cr = contex.getContentResolver();
		Uri result = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		return result;
	}
	/**
	 * Returns a unique id for a device, combination of device id, sim serial number and android id.
	 *
	 * @param context application context
	 * @return unique id for a device
	 */

	static public String getDeviceIdentifier(final Context context) {

		String deviceId = "unknown";
		String simSerialNumber = "unknown";
		TelephonyManager phoneManager = null;
		try {

			phoneManager = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
			// From API 26 the IMEI is read instead of getDeviceId. The "" + prefix turns a null
			// result into the string "null", so the hashCode calls below never see null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				deviceId = "" + phoneManager.getImei();
			else
				deviceId = "" + phoneManager.getDeviceId();
			simSerialNumber = "" + phoneManager.getSimSerialNumber();
		} catch (SecurityException e) {
			// Only deviceId is reset here. If the IMEI or device id read throws, simSerialNumber
			// keeps "unknown"; if the SIM serial read throws, an already-read deviceId is replaced
			// too.
			deviceId = "unknown";
		}
		final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The UUID's high 64 bits are the sign-extended hash of the Android ID. The low 64 bits
		// hold the device-id hash in the upper 32 and the SIM hash in the lower 32. The &
		// 0xffffffffL mask stops a negative SIM hash from sign-extending over the device-id half.
		final UUID deviceUuid = new UUID(androidId.hashCode(), ((long)deviceId.hashCode() << 32) | (simSerialNumber.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}

	//external access
	public static boolean SDCardAvailable() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; read-only media also reports false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}
	public static boolean getExtenralFileRoot(String fileRoot){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			// mkdir creates a single level, so this returns false if fileRoot names nested folders
			// whose parents are missing. An existing path returns true.
			File path = new File(Environment.getExternalStorageDirectory(), fileRoot);

			// Make sure the path directory exists.
			if (!path.exists()) {
				// Make it, if it doesn't exist
				return path.mkdir();
			}
			return true;
		}
		return false;
	}
	public static String getExternalFileName(String fileRoot, String fileName){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File path = new File(Environment.getExternalStorageDirectory(), fileRoot);

			// Only the root folder must exist; the file itself need not, and its path is returned
			// either way.
			if (!path.exists()) {
				return null;
			}

			File file = new File(path, fileName);
			FwLog.i(TAG, "external file name:"+file.getPath());
			return file.getPath();
		}
		return null;
	}
	public static boolean existExternalFile(String fileRoot, String fileName){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File path = new File(Environment.getExternalStorageDirectory(), fileRoot);
			if (!path.exists()) {
				return false;
			}

			File file = new File(path, fileName);
			if(file.exists())
				return true;
		}
		return false;
	}
	public static boolean saveToExternal(String fileRoot, String contents, String fileName) throws IOException{
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File path = new File(Environment.getExternalStorageDirectory(), fileRoot);

			// fileRoot is not created here. If it is missing, FileOutputStream throws
			// FileNotFoundException. An existing file is overwritten with the default-charset
			// bytes.
			File file = new File(path, fileName);

			FileOutputStream os = new FileOutputStream(file);
			byte[] data = contents.getBytes();
			os.write(data);
			os.close();
			return true;
		}
		return false;
	}

	/**
	 * Returns true on success; every failure arrives as an IOException instead.
	 */
	public static boolean saveToFileInFiles(Context context, String contents, String fileName) throws IOException {
		File file = Utils.getFileInFilesDir(context, fileName);
		FileOutputStream os = new FileOutputStream(file);
		byte[] data = contents.getBytes();
		os.write(data);
		os.close();
		return true;
	}

	public static CharSequence loadFromExternal(String fileRoot, String fileName) throws IOException {
		String state = Environment.getExternalStorageState();
		CharSequence contents = null;
		StringBuffer buffer = new StringBuffer();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File path = new File(Environment.getExternalStorageDirectory(), fileRoot);

			File file = new File(path, fileName);

			FileInputStream is = new FileInputStream(file);

			int curByte;
			// Each byte becomes one char with the same value, 0 to 255, without charset decoding.
			while ((curByte = is.read()) != -1){
				buffer.append((char)curByte);
			}
			is.close();
			contents = buffer.toString();
			return contents;
		}
		return null;
	}
	public static File getExternalAppRootFolder(Context con, String rootFolderName) {

		File folder = new File(Environment.getExternalStorageDirectory(), rootFolderName);
		if (folder.exists() && folder.isDirectory())
			return folder;

		// mkdirs also creates missing parents. The File is returned whether or not creation
		// worked, so callers must check it themselves.
		boolean success = folder.mkdirs();
		if (success) {
			FwLog.i(TAG, "success mkdir:" + folder.getName());
		} else {
			FwLog.i(TAG, "fail to mkdir:" + folder.getName());
		}
		return folder;
	}

	public static File getExternalAppFolder(Context con, String rootFolderName, String folderName) {
		File parentFolder = getExternalAppRootFolder(con, rootFolderName);
		File folder = new File(parentFolder, folderName);
		if (folder.exists() && folder.isDirectory())
			return folder;

		// The root folder is ensured first, so a single-level mkdir is enough here.
		boolean success = folder.mkdir();
		if (success) {
			FwLog.i(TAG, "success mkdir:" + folder.getName());
		} else {
			FwLog.i(TAG, "fail to mkdir:" + folder.getName());
		}
		return folder;
	}
	/**
	 * Ensures the root folder exists, but the file itself is neither created nor checked.
	 */
	public static File getExternalAppFile(Context con, String rootFolderName, String fileName) {
		File parentFolder = getExternalAppRootFolder(con, rootFolderName);
		File file = new File(parentFolder, fileName);
		return file;
	}

	//ret: external file path
	public static String copyFileToExternal(Context con, String fileRoot, String localPath, String fileName) throws IOException{
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File path = new File(Environment.getExternalStorageDirectory(), fileRoot);

			if (!(path.exists() && path.isDirectory())) {
				// Make it, if it doesn't exist
				boolean success = path.mkdir();
				if (success) {
					FwLog.i(TAG, "success mkdir:" + path.getName());
				} else {
					FwLog.i(TAG, "fail to mkdir:" + path.getName());
				}

			}
			FwLog.i(TAG, "Ext Dir:" + path.getPath());
			File file = new File(path, fileName);

			FwLog.i(TAG, "Ext File:" + file.getName());

			// make parent folder if not existing
			String parent = file.getParent();
			File parentFile = new File(parent);
			if(!(parentFile.exists() && parentFile.isDirectory()))
				parentFile.mkdir();

			FileOutputStream fos = new FileOutputStream(file);
			WritableByteChannel destination = Channels.newChannel(fos);


			File file1 = con.getFilesDir();
			FwLog.i(TAG, "Local Dir:" + file1.getPath());
			File file2 = new File(file1, localPath);

			FwLog.i(TAG, "Local File:" + file2.getName());


			FileInputStream fis = new FileInputStream(file2);
			ReadableByteChannel source = Channels.newChannel(fis);

			// flip() switches the buffer from filling to draining, and the inner loop repeats
			// because write may take only part of it. clear() readies it for the next read. The
			// output file is created before the local source is opened.
			ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
			while (source.read(buffer) != -1) {
				buffer.flip();
				while(buffer.hasRemaining()){
					destination.write(buffer);
				}
				buffer.clear();
			}

			fos.close();
			fis.close();
			return file.getPath();
		}
		return null;
	}

	/**
	 * Copies fileRoot/extFileName into the files directory with the same channel loop as
	 * copyFileToExternal. Folders are not created, the local file is overwritten, and false means
	 * storage is not mounted.
	 */
	public static boolean copyFileToLocal(Context con, String fileRoot, String extFileName, String localFileName)throws IOException{
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File path = new File(Environment.getExternalStorageDirectory(), fileRoot);
			File file1 = new File(path, extFileName);

			FileInputStream fis = new FileInputStream(file1);
			ReadableByteChannel source = Channels.newChannel(fis);


			File file2 = con.getFilesDir();
			FwLog.i(TAG, "Local Dir:" + file2.getPath());
			File file3 = new File(file2, localFileName);

			FwLog.i(TAG, "Local File:" + file3.getName());

			FileOutputStream fos = new FileOutputStream(file3);
			WritableByteChannel destination = Channels.newChannel(fos);

			ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
			while (source.read(buffer) != -1) {
				buffer.flip();

				while(buffer.hasRemaining()){
					destination.write(buffer);
				}

				buffer.clear();
			}

			fos.close();
			fis.close();
			return true;
		}
		return false;
	}

	/**
	 * Both streams are closed after a normal copy, so callers must not reuse them.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		int len;
		byte[] data = new byte[1024];
		while ((len = is.read(data)) > 0) {
			os.write(data, 0, len);
		}
		is.close();
		os.close();

	}

	static public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// copyStream closes both streams this method opened.
		copyStream(in, out);
	}

	/**
	 * Both streams are closed after a normal copy, including the caller's input stream.
	 */
	public static void saveStreamToFile(InputStream is, File destFile) throws IOException {
		OutputStream os = new FileOutputStream(destFile);
		int len;
		byte[] data = new byte[4096];
		while ((len = is.read(data)) > 0) {
			os.write(data, 0, len);
		}
		is.close();
		os.close();
	}
	static public void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try
		{
			// Copies from offset 0 for the source's size at this moment; dst is replaced. finally
			// closes both channels even if the transfer throws.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally
		{
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}


	/**
	 * Only the parent is canonicalized, so a difference between the canonical and absolute paths
	 * can come only from the last component. With /data/link pointing at /data/real, canon is
	 * /data/link, its canonical form is /data/real, and the result is true. A file with no parent
	 * is compared as given.
	 */
	public static boolean isSymlink(File file) throws IOException {
		File canon;
		if (file.getParent() == null) {
			canon = file;
		} else {
			File canonDir = file.getParentFile().getCanonicalFile();
			canon = new File(canonDir, file.getName());
		}
		return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
	}

	/**
	 * Formats only the date, in the default locale's medium style; the time of day is dropped.
	 */
	public static String getTimeString(long timeInMillis)
	{
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(timeInMillis);
		DateFormat df= DateFormat.getDateInstance();

		return df.format(calender.getTime());
	}
	static public void saveIntegerToPreference(Context context, String settingsName, String key, Integer value)
	{
		android.content.SharedPreferences pref = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);

		android.content.SharedPreferences.Editor	prefEditor = pref.edit();
		
		prefEditor.putInt(key, value);
		// commit() writes synchronously; its success flag is ignored.
		prefEditor.commit();
	}
	static public Integer loadIntegerFromPreference(Context context, String settingsName, String key)
	{
		android.content.SharedPreferences pref = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
		
		// A stored -1 cannot be told apart from a missing key.
		return pref.getInt(key, -1);	//-1: not initialized.
	}
	static public void saveStringToPreference(Context context, String settingsName, String key, String value)
	{
		android.content.SharedPreferences pref = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);

		android.content.SharedPreferences.Editor	prefEditor = pref.edit();
		
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
	static public String loadStringFromPreference(Context context, String settingsName, String key)
	{
		android.content.SharedPreferences pref = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
		
		// A stored "" cannot be told apart from a missing key.
		return pref.getString(key, "");	//"": not initialized.
	}
	static public void saveFloatToPreference(Context context, String settingsName, String key, float value)
	{
		android.content.SharedPreferences pref = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);

		android.content.SharedPreferences.Editor	prefEditor = pref.edit();
		
		prefEditor.putFloat(key, value);
		prefEditor.commit();
	}
	static public float loadFloatFromPreference(Context context, String settingsName, String key)
	{
		android.content.SharedPreferences pref = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
		
		// A stored -1.0 cannot be told apart from a missing key.
		return pref.getFloat(key, (float)-1.0);	//-1: not initialized.
	}

	/**
	 * Get a long from a byte array
	 * @param mac byte array
	 * @return long value
	 */
	static public long getLongFromBytes(byte[] mac) {
    		if(mac == null)
    			return 0;
		long address= 0;
		for (int i= 0; i < mac.length; i++) {
			// Big-endian: each byte shifts earlier ones up 8 bits, so
			// {0x00,0x11,0x22,0x33,0x44,0x55} gives 0x001122334455. Beyond 8 bytes the earliest
			// ones are shifted out.
			address= (address << 8) | (mac[i] & 0xff);
		}
		return address;
	}

	/**
	 * Get a byte array (6 bytes) from a long
	 * @param mac long value
	 * @return byte array mac address
	 */
	static public byte[] getBytesFromLong(long mac) {
		byte[] address= new byte[6];

		// Fills from the last index down, making this the inverse of getLongFromBytes for the low
		// 48 bits. Any higher bits are dropped.
		for (int i=address.length-1;i >= 0;i--) {
			address[i]= (byte)(mac & 0xff);
			mac= mac >> 8;
		}
		return address;
	}

	public static String getVersionName(Context context) {
		try {
			// Reads the package info of the running app itself. A missing package gives null here,
			// and -1 in the next two methods.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	public static int getVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
	public static long getLastUpdateTime(Context context) {
	    try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            return packageInfo.lastUpdateTime;
	    } catch (PackageManager.NameNotFoundException e) {
	        return -1;
	    }
	}
	/**
	* return date index with monday index = 0
	*/

	public static int getDateIndex() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. (index + 5) % 7 maps Monday 2 to
		// 0, Saturday 7 to 5 and Sunday 1 to 6.
		int index = calendar.get(Calendar.DAY_OF_WEEK);
		//sunday index = 1
		return (index + 5) % 7;
	}

	public static long getWallClock(int hour, int minute) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		// Only year, month, day, hour and minute are set, so seconds and milliseconds stay those
		// of now. At 10:00:30 with hour 11 and minute 0, the target is 11:00:30.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hour, minute);
		long diff = calendar.getTimeInMillis() - date.getTime();
		// The offset from now is moved onto the uptimeMillis clock, the one Handler.postAtTime
		// uses. A time already past today gives a value earlier than the current uptime.
		long wallClock = SystemClock.uptimeMillis() + diff;
		return wallClock;
	}
	
	public static boolean isDataConnectionOn(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context .getSystemService(context.CONNECTIVITY_SERVICE);

		try {

			// Any connected active network counts, not only mobile data. getActiveNetworkInfo()
			// returns null with no active network, and the NullPointerException that follows is
			// caught and turned into false.
			boolean isMobile = cm.getActiveNetworkInfo().isConnected();
			if (isMobile) {
				Log.d("Constatus", "Data Connection On");
				return true;
			} else {
				Log.d("ConStatus", "Data Connection Off");
				return false;
			}

		} catch (NullPointerException npe) {

			Log.d("Constatus", "No Active Connection");

		}
		return false;
	}

	public static String getMediaFileDuration(String fileName) {
		// Returns null on API 9 and below. Otherwise the result is the duration string in
		// milliseconds, or null when the file carries no duration key.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			return null;
		}
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(fileName);
		String duration = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			mmr.release();
		} catch (IOException e) {
		}
		return duration;
	}
}
