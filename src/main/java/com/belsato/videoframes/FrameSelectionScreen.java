/*
 * Plays the video named by the launching intent's data URI and shows a grid of frame drawables
 * from AppConstants.frameArray; tapping a cell previews that frame in a dialog. Its create button
 * decodes the frame on a background task, and saveOutput writes it to a PNG whose path goes into
 * savedImagePath. The task then calls createVideoExec, which fills a FrameInfo from the matching
 * frameInfoArray row and the source video path and runs the built command through ScriptProcessor.
 * When the script reports completion, onScriptCompleted opens VideoPlayerActivity with
 * outputVideoPath. The duration passed to the processor is read when the player is prepared, so it
 * is 0 if creation starts earlier.
 */
package com.belsato.videoframes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belsato.videoframes.controller.AppConstants;
import com.belsato.videoframes.controller.FileUtils;
import com.belsato.videoframes.controller.FrameInfo;
import com.belsato.videoframes.controller.ScriptProcessor;
import com.belsato.videoframes.controller.ScriptUtils;
import com.belsato.videoframes.controller.VideoFileUtils;
import com.brarano.videoframes.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FrameSelectionScreen extends Activity implements
		View.OnClickListener, ScriptProcessor.onScriptCompletedListener {

	/**
	 * Video length in milliseconds from the prepared player; it stays 0 until onPrepared runs and
	 * is handed to ScriptProcessor.
	 */
	int duration;

	private VideoView mVideoView1;
	private GridView mGridFrames;

	private MediaController mMediaController1;

	ImageLoader imageLoader;
	private DisplayImageOptions options;

	private Uri mVideoUri;

	private String outputVideoPath;

	private ScriptProcessor ffmpegAsyncTask;

	/**
	 * Index of the frame last opened in the dialog, reused by onVideoProcess; it is 0, the first
	 * frame, if no dialog has been opened.
	 */
	private int lastSelectedFrame;

	private Dialog dialog;

	/**
	 * savedImagePath is set by saveOutput and is null after a failed write; videopath is the
	 * filesystem path resolved from the intent URI, used both for playback and as the command's
	 * source video.
	 */
	String savedImagePath,videopath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		mVideoView1 = (VideoView) findViewById(R.id.videoView1);
		mGridFrames = (GridView) findViewById(R.id.gridViewFrames);
		imageLoader = ImageLoader.getInstance();

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher);
		options = builder.build();

		mMediaController1 = new MediaController(this);

		mVideoView1.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		ViewGroup.LayoutParams param = mVideoView1
				.getLayoutParams();
		// The player height is half the screen width, e.g. a 1080 px wide screen gives a 540 px
		// tall player.
		param.height = width / 2;
		param.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mVideoView1.setLayoutParams(param);

		// getDocApiPath turns the content URI into a path, so the VideoView and the collage
		// command read the same file.
		mVideoUri = getIntent().getData();
		videopath = VideoFileUtils.getDocApiPath(getBaseContext(), mVideoUri);
		mVideoView1.setVideoPath(videopath);

		// The controller is attached and the duration read only once the player is prepared,
		// because the duration is known only from then on.
		mVideoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView1.setMediaController(mMediaController1);
				duration = mVideoView1.getDuration();
				mVideoView1.start();
			}
		});

		mGridFrames.setAdapter(new FrameAdapter(this));
		mGridFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showFullScreenView(position);

			}
		});

	}

	private void showFullScreenView(final int position) {
		// Stored so onVideoProcess can rebuild the video for the same frame later.
		lastSelectedFrame = position;
		dialog = new Dialog(FrameSelectionScreen.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = getLayoutInflater().inflate(R.layout.dialog_fullscreenview,
				null);
		dialog.setContentView(v);
		dialog.setCancelable(true);

		final ImageView imageViewFrame = (ImageView) dialog
				.findViewById(R.id.imageView1);
		imageLoader.displayImage("drawable://" + AppConstants.frameArray[position],
				imageViewFrame, options);
		Button buttonCreate = (Button) dialog.findViewById(R.id.buttonCreate);
		buttonCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decoding and writing the PNG run off the UI thread. The script starts only in
				// onPostExecute, after saveOutput has set savedImagePath, which createVideoExec
				// reads.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						Bitmap selectedFrame = BitmapFactory.decodeResource(
								getResources(),
								AppConstants.frameArray[position]);
						saveOutput(selectedFrame);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						createVideoExec(position);
						super.onPostExecute(result);
					}

				}.execute();
				// The dialog closes at once while the task runs; the task uses the captured
				// position, not the dialog.
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		}
	}

	/**
	 * Builds FrameApps/out_<millis>.mp4 through FileUtils, so each run gets a distinct name, e.g.
	 * out_<millis>.mp4 differs per millisecond.
	 */
	private String createOutputString() {
		return FileUtils
				.getExtStoragePicturesFile("FrameApps",
						"out_"
								+ System.currentTimeMillis()
								+ ".mp4")
				.getAbsolutePath();
	}

	/**
	 * Repeats the dialog button's flow for lastSelectedFrame; its View parameter matches the
	 * signature a layout onClick attribute expects.
	 */
	public void onVideoProcess(View v) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Bitmap selectedFrame = BitmapFactory.decodeResource(
						getResources(),
						AppConstants.frameArray[lastSelectedFrame]);
				saveOutput(selectedFrame);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				createVideoExec(lastSelectedFrame);
				super.onPostExecute(result);
			}

		}.execute();

	}

	private void createVideoExec(int position) {
		// Without a saved PNG there is no image input for the command, so nothing runs and no
		// callback fires.
		if (savedImagePath == null)
			return;
		ScriptUtils scriptUtils = new ScriptUtils(FrameSelectionScreen.this);
		
		// Every run gets a new timestamped output path. It is kept in a field because
		// onScriptCompleted passes it to the player.
		outputVideoPath = createOutputString();

		// Create FrameInfo Object and get the command string array from it
		FrameInfo frameInfo = new FrameInfo();
		frameInfo.setFinalOutputVideoPath(outputVideoPath);
		// Each row of AppConstants.frameInfoArray holds x, y, width, height and rotation for the
		// frame at the same index in frameArray, so the two arrays must keep the same order and
		// length.
		frameInfo.setPositionX(AppConstants.frameInfoArray[position][0]);
		frameInfo.setPositionY(AppConstants.frameInfoArray[position][1]);
		frameInfo.setPositionWidth(AppConstants.frameInfoArray[position][2]);
		frameInfo.setPositionHeight(AppConstants.frameInfoArray[position][3]);
		frameInfo.setRotationAngle(AppConstants.frameInfoArray[position][4]);
		frameInfo.setFinalVideoWidth(AppConstants.FINALVIDEOWIDTH);
		frameInfo.setFinalVideoHeight(AppConstants.FINALVIDEOHEIGHT);
		frameInfo.setSavedVideoPath(videopath);
		frameInfo.setImageInputPath(savedImagePath);
		String[] command;
		try {
			// If building the command throws IOException, the method returns, so neither the
			// processor nor onScriptCompleted runs.
			command = scriptUtils.framesCollageFinal(frameInfo);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// Joins the arguments with spaces only for the log line; the array itself is what gets
		// executed.
		StringBuilder sb = new StringBuilder();
		for (String str : command)
			sb.append(str + " ");

		Log.e("Command:", sb.toString());

		// This activity is passed as the listener, so completion reaches onScriptCompleted, which
		// opens the player on outputVideoPath.
		ffmpegAsyncTask = new ScriptProcessor(FrameSelectionScreen.this,
				this, duration);
		ffmpegAsyncTask.setCommandStrings(command);
		ffmpegAsyncTask.setFilePath(outputVideoPath);
		ffmpegAsyncTask.execute("sh");

	}

	/**
	 * Returns true only when the file existed and was deleted; a missing file or a failed delete
	 * gives false.
	 */
	private boolean deleteVideo(String url) {
		File file = new File(url);
		if (file != null && file.exists()) {
			boolean isDeleted = file.delete();
			if (isDeleted) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One grid cell per frameArray entry; the click listener maps the cell position straight to
	 * frameArray and frameInfoArray.
	 */
	private class FrameAdapter extends BaseAdapter {

		private final Context context;
		private boolean[] imageFrames;

		public FrameAdapter(Context context) {
			this.context = context;
			imageFrames = new boolean[AppConstants.frameArray.length];

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled cell skips inflation, but the image is always rebound so a reused cell
			// shows the frame for its new position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.frame_adapter, parent,
						false);
			}
			final ImageView imageViewFrame = (ImageView) convertView
					.findViewById(R.id.imageView1);
			imageLoader.displayImage("drawable://" + AppConstants.frameArray[position],
					imageViewFrame, options);

			return convertView;
		}

		@Override
		public int getCount() {
			return AppConstants.frameArray.length;
		}

		@Override
		public Object getItem(int position) {

			return AppConstants.frameArray[position];
		}

		/**
		 * Every item has id 0; the grid's click handler relies on position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
		@Override
		public void onScriptCompleted(String results) {
			Intent videoPlayIntent = new Intent(FrameSelectionScreen.this,VideoPlayerActivity.class);
			videoPlayIntent.putExtra("videoPath", outputVideoPath);
			startActivity(videoPlayIntent);
		}

		@Override
		public void onError() {
		}

		/**
		 * Writes the bitmap to ImageTemp/<millis>.png on external storage and stores that path in
		 * savedImagePath, or null when the write fails. PNG is lossless, so the quality value has no
		 * effect.
		 */
		private void saveOutput(Bitmap bitmap) {
			String root = Environment.getExternalStorageDirectory()
					+ File.separator + "ImageTemp";
			File dir = new File(root);
			// If the folder can't be made, the FileOutputStream below throws and the catch sets
			// savedImagePath back to null.
			if (!dir.exists())
				dir.mkdirs();
			File sdImageMainDirectory = new File(dir + File.separator
					+ (System.currentTimeMillis()) + ".png");
			// Assigned before the write so the catch can clear it; callers read it only after this
			// method returns.
			savedImagePath = sdImageMainDirectory.getAbsolutePath();

			try {
				if (!sdImageMainDirectory.exists())
					sdImageMainDirectory.createNewFile();

				FileOutputStream outStream = new FileOutputStream(
						sdImageMainDirectory);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
				outStream.flush();
				outStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				savedImagePath = null;
			}

			// Recycles the decoded bitmap to free its pixel memory once written; the caller must
			// not use it afterwards.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}

}
