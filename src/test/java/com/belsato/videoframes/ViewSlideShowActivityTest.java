/*
 * Tests of the creations screen reached through the launcher's creation button. They place empty
 * files in the FrameApps pictures folder and check the empty-folder message, the grid count and
 * that a tap sends that file's absolute path to the player. The last test drives
 * ViewSlideShowAdapter directly to check that a thumbnail loaded for a row's earlier video is not
 * shown once the row has been reused for another.
 */
package com.belsato.videoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.belsato.videoframes.controller.FileUtils;
import com.brarano.videoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewSlideShowActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicks the button on a real launcher and replays the intent it started, so the screen
	 * receives the same intent as in the app.
	 */
	private Activity openCreations() {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.findViewById(R.id.imageViewCreation).performClick();
		return Robolectric.buildActivity(ViewSlideShowActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void noVideosShowsTheMessage() {
		Activity creations = openCreations();
		// No file is created in this test, so the folder list is empty or null and the message
		// must show.
		assertEquals(View.VISIBLE, creations.findViewById(R.id.textViewNoVideoMSG).getVisibility());
		assertEquals(0, ((GridView) creations.findViewById(R.id.gridview_books)).getCount());
	}

	@Test
	public void tappedVideoPlays() throws Exception {
		File folder = FileUtils.getExtStoragePicturesFolder("FrameApps");
		new File(folder, "out_1000.mp4").createNewFile();
		File second = new File(folder, "out_2000.mp4");
		second.createNewFile();

		Activity creations = openCreations();
		assertEquals(View.GONE, creations.findViewById(R.id.textViewNoVideoMSG).getVisibility());
		GridView grid = (GridView) creations.findViewById(R.id.gridview_books);
		assertEquals(2, grid.getCount());
		// Position 1 is out_2000.mp4 because the names are sorted in String order.
		grid.performItemClick(null, 1, 0);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(second.getAbsolutePath(), play.getStringExtra("videoPath"));
	}

	@Test
	public void recycledRowShowsNoStaleThumbnail() throws Exception {
		File folder = FileUtils.getExtStoragePicturesFolder("FrameApps");
		File first = new File(folder, "out_1000.mp4");
		first.createNewFile();
		new File(folder, "out_2000.mp4").createNewFile();
		// Only the first file is given a frame bitmap, so only its thumbnail load can produce one.
		ShadowMediaMetadataRetriever.addFrame(first.getAbsolutePath(), 20000000L,
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Background work then runs inline during getView, while its result is posted to the main
		// looper and waits there until runOneTask delivers it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ViewSlideShowAdapter adapter = new ViewSlideShowAdapter(app,
				new ArrayList<String>(Arrays.asList("out_1000.mp4", "out_2000.mp4")));
		// Binding the row to video 0 starts its thumbnail load; rebinding the same row to video 1
		// before that result arrives sets up the stale case.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null); // the row is reused for the second video
		shadowOf(Looper.getMainLooper()).runOneTask(); // the first video's thumbnail arrives
		// The bitmap delivered for video 0 must not be set on a row now showing video 1, and video
		// 1 has no frame, so the image stays empty.
		assertNull(((ImageView) row.findViewById(R.id.imageView1)).getDrawable());
	}
}
