/*
 * Lists file names and shows a thumbnail for each from the video of that name under
 * Pictures/FrameApps. Each getView call starts an AsyncTask that runs getVideoFrame off the UI
 * thread and sets the result on the row's image view. The file name stored as the view's tag
 * decides whether a finished task may still update that view, since rows are recycled.
 * getVideoFrame takes a frame with MediaMetadataRetriever and falls back to a ThumbnailUtils micro
 * thumbnail.
 */
package com.belsato.videoframes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.videoframes.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ViewSlideShowAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<String> mFileNames;

	private LayoutInflater mInflater;

	ImageLoader imgLoader;
	DisplayImageOptions options;

	public ViewSlideShowAdapter(Context context, ArrayList<String> fileNames) {

		// reference to context
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFileNames = fileNames;

		imgLoader = ImageLoader.getInstance();

		// Images loaded with these options show the gallery icon as placeholder, are cached on
		// disk and are scaled to 200 by 200 pixels without filtering.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.drawable.ic_menu_gallery)
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
				.cacheOnDisk(true)

				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {

						return Bitmap.createScaledBitmap(bmp, 200, 200, false);
					}
				}).build();

	}

	@Override
	public int getCount() {
		return mFileNames.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row gets the same id, the current list size.
		return mFileNames.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_viewslide, null);
		}

		TextView dataText = (TextView) convertView
				.findViewById(R.id.textView_filename);
		String filename = mFileNames.get(position);

		// Reads the part before the last dot as a number, e.g. "123.mp4" gives 123; a non-numeric
		// name is logged and leaves 0, while a name without a dot makes substring throw, which is
		// not caught.
		Long time = Long.valueOf(0);
		try {
			time = Long.parseLong(filename.substring(0,
					filename.lastIndexOf('.')));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		dataText.setVisibility(View.GONE);
		final ImageView imageThumbnail = (ImageView) convertView
				.findViewById(R.id.imageView1);
		// Tags the view with the file it should now show; onPostExecute compares this tag so a
		// recycled view keeps only the bitmap from its latest request.
		imageThumbnail.setTag(filename);

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return getVideoFrame(new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						+ "/FrameApps/"
						+ mFileNames.get(position)));
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (filename.equals(imageThumbnail.getTag()))
					imageThumbnail.setImageBitmap(result);
				super.onPostExecute(result);
			}

		}.execute();

		return convertView;
	}

	@SuppressLint("NewApi")
	public static Bitmap getVideoFrame(File video) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = null;
		// A missing file yields null, and the row's image is then set to null.
		if (video.exists()) {
			boolean failed = false;
			// The retriever path runs only above API level 8; on older devices failed is set and
			// ThumbnailUtils is used.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(video.getAbsolutePath());
				String width = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String height = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				// 200000 times 100 is 20,000,000 microseconds, i.e. 20 s; OPTION_NEXT_SYNC takes
				// the sync frame at or after that time.
				long time = 200000L;
				bitmap = retriever.getFrameAtTime(time * 100L,
						MediaMetadataRetriever.OPTION_NEXT_SYNC);
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// When the retriever gives no frame, a micro thumbnail is tried instead, which may
				// also be null.
				if (bitmap == null) {
					bitmap = ThumbnailUtils.createVideoThumbnail(
							video.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
				}
			} else {
				failed = true;
			}
			if (failed) {
				bitmap = ThumbnailUtils.createVideoThumbnail(
						video.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
			}

		}
		return bitmap;
	}

}
