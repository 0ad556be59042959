/*
 * Static helpers for where recordings are stored and how their names are built. They choose and
 * create a "SpyRecorder" folder on a secondary volume or the primary external storage, and build a
 * timestamp for names. They also split off extensions and join file arrays. The Music files dirs
 * reported by ContextCompat decide whether a secondary volume is used.
 */
package com.dalnevio.spyrec;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StorageUtils {

	/**
	 * Extensions of the two recording file types, in the same order as the RecordFormat constants.
	 */
	public static final String[] FILE_EXTENSIONS = new String[] { ".wav", ".ogg" };

	public static File getStorageDir(Context context, boolean sdCard) {
	    Log.v("getStorageDir", Boolean.toString(sdCard));
		File directory;
		// When sdCard is false or no Music dir is reported, the primary external storage root is
		// used.
		if (sdCard && hasSdCard(context)) {
			directory = getSdCardPath(context);
			// A secondary dir that cannot be written falls back to the primary external storage
			// root.
			if (directory != null && !directory.canWrite()) {
				Log.v("GetStorageDir", "External path not writeable");
				directory = Environment.getExternalStorageDirectory();
			}
		} else {
			directory = Environment.getExternalStorageDirectory();
		}
		Log.i("GetStorageDir", directory.getAbsolutePath());
		File dir = new File(directory, "SpyRecorder");
		// Only the final folder is created, so its parent must already exist.
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	public static String getTimestamp() {
		// Fields run from year down to second at fixed width in the default time zone, so names
		// built from this sort as text in time order.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = Calendar.getInstance().getTime();
		return dateFormat.format(date);
	}
	
	public static String stripExtension( String filename ) {
		int index = filename.lastIndexOf(".");
		// The index > 0 test keeps a leading dot: ".wav" is returned whole, and "a.b.wav" becomes
		// "a.b".
		if ( index > 0 ) {
			return filename.substring(0, index);
		} else {
			return filename;
		}
	}

	public static boolean hasSdCard(Context context) {
	    boolean ret = false;

	    // Returns true when at least one Music files dir is reported, and a single entry is the
	    // primary volume.
	    File[] dirArray = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_MUSIC);
        if ( dirArray != null ) {
            Log.v("hasSDCard", "Dirs count: " + dirArray.length);
            ret = dirArray.length > 0;
        }
		return ret;
	}

	public static File[] concatFiles( File[] firstArray, File[] secondArray ){
	    int lengthOne = firstArray.length;
	    int lengthTwo = secondArray.length;

	    // Example: arrays of 2 and 3 files give 5 entries, with the second array's files at
	    // indexes 2 to 4.
	    File[] concatArray = new File[ lengthOne + lengthTwo ];

	    System.arraycopy(firstArray, 0, concatArray, 0, lengthOne);

        System.arraycopy(secondArray, 0, concatArray, lengthOne, lengthTwo);

        return concatArray;
    }
	
	/**
	 * Index 1 is the first secondary volume's Music files dir. With one entry or none, or a null one
	 * for an unmounted volume, the primary external storage root is used instead.
	 */
	public static File getSdCardPath(Context context) {
        File dir = null;
        File[] dirArray = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_MUSIC);
        if ( dirArray != null ) {
            if ( dirArray.length > 1 && dirArray[1] != null ) {
                Log.v("getSDCardPath", dirArray[1].getAbsolutePath());
                dir = dirArray[1];
            } else {
                // Fall back to the primary storage
                dir = Environment.getExternalStorageDirectory();
            }
        } else {
            dir = Environment.getExternalStorageDirectory();
        }

        return dir;

    }
	
	public static String getExtension(String filename) {
		int index = filename.lastIndexOf(".");
		// The extension is returned with its dot, so "a.wav" gives ".wav"; no dot, or only a
		// leading dot, gives an empty string.
		if ( index > 0 ) {
			return filename.substring(index);
		} else {
			return "";
		}
	}
}
