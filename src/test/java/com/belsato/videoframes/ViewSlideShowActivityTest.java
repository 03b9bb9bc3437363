package com.belsato.videoframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.belsato.videoframes.controller.FileUtils;
import com.brarano.videoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewSlideShowActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Activity openCreations() {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.findViewById(R.id.imageViewCreation).performClick();
		return Robolectric.buildActivity(ViewSlideShowActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void noVideosShowsTheMessage() {
		Activity creations = openCreations();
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
		grid.performItemClick(null, 1, 0);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(second.getAbsolutePath(), play.getStringExtra("videoPath"));
	}
}
