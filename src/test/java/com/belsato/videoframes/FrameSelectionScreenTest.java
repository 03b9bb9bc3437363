/*
 * Robolectric tests that reach the frame screen as a user does: the launcher's pick is answered,
 * the intent it starts is replayed into FrameSelectionScreen, and the tests then tap grid frames
 * and the Create button. The create tests run the host's ffmpeg and ffprobe to make a one-second
 * clip and to measure the result, and wait on the main looper with idleUntil until the background
 * script opens the player. Frames are told apart by the colour of pixel (0,0) in the frame
 * resource and in the PNG saved under ImageTemp.
 */
package com.belsato.videoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belsato.videoframes.controller.AppConstants;
import com.belsato.videoframes.controller.FileUtils;
import com.brarano.videoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main looper until done answers true, for at most a minute. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// The condition is checked before each turn, so one already true returns at once;
		// otherwise the deadline is checked, the main looper drained so work posted from other
		// threads runs, and the loop sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The launcher's pick, answered with uri as the gallery would. */
	private Activity pick(Uri uri) {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.findViewById(R.id.imageViewSelct).performClick();
		// getNextStartedActivity pops the picker intent, so the next call returns the
		// FrameSelectionScreen intent that onActivityResult started.
		shadowOf(launcher).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri));
		return Robolectric.buildActivity(FrameSelectionScreen.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static String playing(Activity screen) {
		return shadowOf((VideoView) screen.findViewById(R.id.videoView1)).getVideoPath();
	}

	/**
	 * Decodes the resource at index frame of AppConstants.frameArray and reads only its top-left
	 * pixel.
	 */
	private static int colour(int frame) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				AppConstants.frameArray[frame]).getPixel(0, 0);
	}

	public static File clip() throws Exception {
		idleUntil(() -> !AppConstants.FFMPEG_FILE_PATH.isEmpty()); // the start's install is done
		File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		// Runs the host's ffmpeg to make a one-second 320x240 test pattern at 25 fps; exit code 0
		// is required, and -y overwrites a clip left by an earlier run.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"testsrc=size=320x240:rate=25", "-t", "1", "-pix_fmt", "yuv420p", "-y",
				clip.getPath()).inheritIO().start().waitFor());
		return clip;
	}

	/** Waits for the player that the finished script opens; the one PNG under ImageTemp is frame's. */
	private Intent awaitPlayer(int frame) throws Exception {
		// A one-element array lets the lambda keep the intent it popped, since a lambda may
		// capture only effectively final locals.
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Exactly one file must be there, so any other PNG left in ImageTemp fails the check.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "ImageTemp").listFiles();
		assertEquals(1, saved.length);
		assertEquals(colour(frame), BitmapFactory.decodeFile(saved[0].getPath()).getPixel(0, 0));
		return started[0];
	}

	/** A media document's row in the MediaStore video table, whose _data is the picked file. */
	public static class VideoTable extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// The cursor's columns follow the caller's projection, so the single value lands in
			// whatever one column was asked for; any other uri, selection or id gives an empty
			// cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(selection)
					&& "5".equals(args[0])) {
				cursor.addRow(new Object[] { "/sdcard/clip5.mp4" });
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void mediaDocumentPlaysItsFile() {
		// Registering under the media store authority makes the resolver send the video-table
		// query to VideoTable.
		Robolectric.setupContentProvider(VideoTable.class, MediaStore.AUTHORITY);
		Activity screen = pick(DocumentsContract.buildDocumentUri(
				"com.android.providers.media.documents", "video:5"));
		assertEquals("/sdcard/clip5.mp4", playing(screen));
	}

	@Test
	public void tappedFrameOpensInTheDialog() throws Exception {
		Activity screen = pick(Uri.fromFile(new File("/sdcard/clip.mp4")));
		assertEquals("/sdcard/clip.mp4", playing(screen));
		GridView grid = (GridView) screen.findViewById(R.id.gridViewFrames);
		assertEquals(11, grid.getCount());

		// The dialog's image is set asynchronously, so idleUntil polls until its bitmap has frame
		// 4's colour.
		grid.performItemClick(null, 4, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Create", ((Button) dialog.findViewById(R.id.buttonCreate)).getText());
		ImageView frame = (ImageView) dialog.findViewById(R.id.imageView1);
		idleUntil(() -> {
			Drawable shown = frame.getDrawable();
			return shown instanceof BitmapDrawable
					&& ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == colour(4);
		});
	}

	@Test
	public void createMakesTheFramedVideoAndPlaysIt() throws Exception {
		File clip = clip();
		Activity screen = pick(Uri.fromFile(clip));
		((GridView) screen.findViewById(R.id.gridViewFrames)).performItemClick(null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonCreate).performClick();

		Intent play = awaitPlayer(2);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		File video = new File(play.getStringExtra("videoPath"));
		// The output must sit in the folder the creations screen lists, named out_ followed by
		// digits.
		assertEquals(FileUtils.getExtStoragePicturesFolder("FrameApps"), video.getParentFile());
		assertTrue(video.getName().matches("out_\\d+\\.mp4"));
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"stream=width,height", "-of", "csv=p=0", video.getPath()).start();
		// The only line ffprobe prints must be 600,360, the framed video's width and height.
		assertEquals("600,360", new String(probe.getInputStream().readAllBytes()).trim());

		// The started intent is replayed into a real player so its VideoView path and share intent
		// are checked against the same file.
		Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		assertEquals(video.getPath(), shadowOf(
				(VideoView) player.findViewById(R.id.video_player_view)).getVideoPath());
		player.findViewById(R.id.imageViewShare).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/mp4", share.getType());
		assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void unwritableFrameImageStartsNoScript() throws Exception {
		// A plain file takes the folder's place, so the frame PNG cannot be written under it.
		new File(Environment.getExternalStorageDirectory(), "ImageTemp").createNewFile(); // no folder
		// AsyncTasks then run inline on the calling thread, so the create path completes within
		// the click and the following idle without a wait loop.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity screen = pick(Uri.fromFile(new File("/sdcard/clip.mp4")));
		((GridView) screen.findViewById(R.id.gridViewFrames)).performItemClick(null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonCreate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No ProgressDialog means no script run began after the failed write.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
	}

	@Test
	public void screenCreateUsesTheLastTappedFrame() throws Exception {
		Activity screen = pick(Uri.fromFile(clip()));
		((GridView) screen.findViewById(R.id.gridViewFrames)).performItemClick(null, 5, 0);
		// The dialog is dismissed with frame 5 still selected; the last child of the grid's parent
		// layout is clicked as the screen's own create control, and awaitPlayer checks the saved
		// PNG is frame 5.
		ShadowDialog.getLatestDialog().dismiss();
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.gridViewFrames).getParent();
		content.getChildAt(content.getChildCount() - 1).performClick();

		awaitPlayer(5);
	}
}
