package com.solnoza.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides methods for storing Bitmaps as PNG files in the app's private storage and loading them back.
 * It also handles clearing the cache by keeping track of the last time the cache was cleared.
 * 
 */
public class CacheService {
	
	private static final Logger log = LoggerFactory.getLogger(CacheService.class);
	
	private static final String FILENAME = "cachePreferences";
	private static final String LAST_CACHE_TIME = "lastCacheTime";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in int arithmetic before widening to
	 * long.
	 */
	private static long CACHE_INTERVAL = (1000 * 60 * 60 * 24); //One day in milliseconds

	/**
	 * Returns at once and writes on a new thread, so a loadBitmap called right after may run
	 * before or after the write.
	 */
	public static void persistBitmap(final Context context, final Bitmap bitmap, final String filename) {
		new Thread(new Runnable (){
			public void run() { persistBitmapNotOnThread(context, bitmap, filename); }
		}).start();
	}

	public static void persistBitmapNotOnThread( final Context context, final Bitmap bitmap, final String filename) {
		// loadBitmap takes the same class lock, so a read through it never overlaps a write here.
		synchronized (CacheService.class) {
			FileOutputStream out = null;
			try {
				// MODE_PRIVATE replaces an existing file, so a null bitmap still leaves an empty
				// file behind, which later decodes to null.
				out = context.openFileOutput(filename, context.MODE_PRIVATE);
				if (bitmap != null && out != null) {
					//PNG is lossless, so the quality value is ignored
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
				}
			} 
			catch (FileNotFoundException e) { 
				log.error("FileNotFoundException for " + filename, e);
			}
			finally {
				if(out != null){
					IOUtility.safeClose(out);
				}
			}
		}
	}
	
	/**
	 * This method decodes the cached file to a Bitmap.
	 * @param filename
	 * @return bitmap, or null if the file is missing or could not be decoded
	 */
	public static Bitmap loadBitmap(final Context context, final String filename, final boolean shouldScale) {
		Bitmap bitmap = null;
		synchronized (CacheService.class) {
			FileInputStream out = null;
			try {
				out = context.openFileInput(filename);
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				bfOptions.inPurgeable = true;
				bfOptions.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(out, null, bfOptions);
			} 
			catch (FileNotFoundException e) { 
				log.error("FileNotFoundException for " + filename, e);
			} catch (OutOfMemoryError e) {
				log.error("Ran out of memory loading " + filename, e);
			}
			finally {
				IOUtility.safeClose(out);
			}
			return bitmap;
		}
	}
	@SuppressWarnings("deprecation")
	public static Bitmap loadFacebookThumb(final Context context, final String filename) {
		Bitmap bitmap = null;
		FileInputStream out = null;
		try {
			out = context.openFileInput(filename);
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(out, null, bfOptions);
		} catch (OutOfMemoryError e) {
			log.error("Ran out of memory loading " + filename, e);
		} catch (FileNotFoundException e) {
			log.error("FileNotFoundException for " + filename, e);
		}
		finally{
			IOUtility.safeClose(out);
		}
		return bitmap;

	}
	/**
	 * Returns true if the cache file exists in the app's files directory and returns false otherwise
	 */
	public static boolean fileExists(final Context context, final String fileName){
		File file = new File(context.getFilesDir(), fileName);
		return file.exists();
	}

	/**
	 * Clears the cache if more than 1 day has passed since the last cache clear.
	 * @param context - used to reach the cache preferences and the app's files directory
	 */
	public static void clearCacheIfApplicable(Context context){
		SharedPreferences pref = context.getSharedPreferences(FILENAME, 0);
		long lastCacheTime = pref.getLong(LAST_CACHE_TIME, 0);
		Log.d("CacheService", "lastCacheTime = " + lastCacheTime);
		long currTime = System.currentTimeMillis();
		
		//No time recorded yet: don't clear the cache, just store the current time.
		if(lastCacheTime == 0){
			pref.edit().putLong(LAST_CACHE_TIME, currTime).commit();
		}
		else{
			long timeSinceLastCache = (currTime - lastCacheTime);
			// Strictly greater: exactly one day since the last clear does not clear yet.
			if( timeSinceLastCache > CACHE_INTERVAL ){
				// The time taken before clearing is what gets stored, so the next interval counts
				// from this check.
				forceClearCache(context, pref, currTime);
			}
		}
	}

	/**
	 * Clears regardless of the interval, and records the current time on success.
	 */
	public static void forceClearCache(Context context){
		forceClearCache(context, context.getSharedPreferences(FILENAME, 0), System.currentTimeMillis());
	}

	/**
	 * Clears the cache on a separate thread.  Updates the LAST_CACHE_TIME if the cache is empty upon completion.
	 * @param context
	 * @param pref
	 * @param currTime
	 */
	private static void forceClearCache(final Context context, final SharedPreferences pref, final long currTime){
		// Deletion runs asynchronously; files may still exist when this method returns.
		new Thread(new Runnable (){
			public void run() {
				//Update the time the cache was cleared if clearCache returns true
				if(clearCache(context))
					pref.edit().putLong(LAST_CACHE_TIME, currTime).commit();
				else
					log.error("Failed to clear the cache");
			}
		}).start();
	}

	/**
	 * Clears the cache of items stored in app-specific storage
	 * If the cache files exist but the cache was not cleared return false.
	 * Otherwise return true.
	 * @param context
	 * @return true if the cache was successfully cleared
	 */
	private static boolean clearCache(Context context){
		File filesDir = context.getFilesDir();
		// Everything in the files directory is removed, not only bitmaps written by this class.
		File files[] = filesDir.listFiles();
		for(File file : files){
			CacheService.deleteFile(file);
		}
		String[] list = filesDir.list();
		// True only when nothing is left; one undeletable entry makes it false.
		if(list.length == 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static void deleteFile(File file){
		// Children go first because File.delete fails on a directory that is not empty.
		if(file.isDirectory()){
			File[] listObjects = file.listFiles();
			for(File currObject:listObjects){
				deleteFile(currObject);
			}
		}
		file.delete();
	}
}
