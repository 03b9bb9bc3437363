/*
 * Sets up the app process once at launch: it configures the shared Universal Image Loader instance
 * with memory and disk caching, then installs the bundled ffmpeg binary into the app's private
 * data folder on a worker thread. The install copies the raw resource through
 * installBinaryFromRaw, which opens the destination with getFileOutputStream and copies with
 * pipeStreams, and then marks the file executable. Only after that does the worker publish the
 * binary's path into AppConstants.FFMPEG_FILE_PATH, so code that reads that field before the
 * thread finishes sees its initial value.
 */
package com.belsato.videoframes.controller;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.brarano.videoframes.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApplicationController extends Application {

	private static final String PREFIX_RESOURCE_NAME = "texture_";
	private static final int COUNT = 24;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"UniversalImageLoader/Cache");

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCache(new LRULimitedMemoryCache(10 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(options).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// init stores this configuration in the process-wide singleton that other code obtains
		// through ImageLoader.getInstance.
		imageLoader.init(config);
		
		// install the ffmpeg binary off the main thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				installFfmpeg();
				
				AppConstants.FFMPEG_FILE_PATH =	getFFmpegLibFile();
				
			}
		}).start();

	}
	
	
	private void copyTexture(int count) {
	}

	@SuppressLint("NewApi")
	private void installFfmpeg() {

		File ffmpegFile = new File("/data/data/" + getPackageName() + "/ffmpeg");
		Log.d("Path", "ffmpeg install path: " + ffmpegFile);

		// The copy runs only when the file is absent; when an earlier copy failed,
		// installBinaryFromRaw deleted the file, so the next launch retries.
		if (!ffmpegFile.exists()) // checking file is exite only
		{
			try {
				ffmpegFile.createNewFile(); // if not exist create new
			} catch (IOException e1) {
			}
			installBinaryFromRaw(ApplicationController.this, R.raw.ffmpeg,
					ffmpegFile);
		}

		// This runs on every launch, so the executable bit is set even when the file was already
		// present.
		ffmpegFile.setExecutable(true);
	}

	public static void installBinaryFromRaw(Context context, int resourceId,
			File destinationFile) {
		InputStream input = context.getResources().openRawResource(resourceId);
		OutputStream output = getFileOutputStream(destinationFile);
		if (input != null && output != null) {
			// A failed copy deletes the partial file so that installFfmpeg's existence check does
			// not treat it as installed.
			if (!pipeStreams(input, output))
				destinationFile.delete();
			try {
				input.close();
				output.close();
			} catch (IOException err) {
				return;
			}
		}
	}

	public static OutputStream getFileOutputStream(File file) {
		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException err) {
			return null;
		}
	}

	public static boolean pipeStreams(InputStream input, OutputStream output) {
		// Copies in 32256-byte chunks until read signals end of stream; a 100000-byte resource
		// takes reads of 32256, 32256, 32256 and 3232 bytes. Any IOException stops the copy and
		// returns false.
		byte[] data = new byte[32256];

		int count;

		try {
			while ((count = input.read(data)) > 0)
				output.write(data, 0, count);
		} catch (IOException err) {
			return false;
		}
		return true;
	}

	private String getFFmpegLibFile() {
		// This must build the same path as installFfmpeg, because its result is what gets stored
		// in AppConstants.
		File file = new File("/data/data/" + getPackageName() + "/ffmpeg");
		return file.getAbsolutePath();
	}
}
