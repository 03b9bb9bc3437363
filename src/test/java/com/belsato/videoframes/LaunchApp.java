/*
 * A runnable entry point rather than a check: it asserts nothing and only prints the screens it
 * reaches. The launcher is found through the manifest's launch intent by class name, so the run
 * follows whatever activity the manifest names; with the video property set, the pick result
 * carries a file Uri and the next started intent is built as FrameSelectionScreen.
 */
package com.belsato.videoframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.VideoView;

import com.brarano.videoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as a device would (mvn -q test -Dtest=LaunchApp [-Dvideo=/path/to/clip.mp4]):
 * Robolectric creates the application from the manifest, the launcher activity opens and, given
 * a video, the picker answers with it as the gallery would.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// forName with asSubclass turns the component's class name into an Activity class and
		// throws ClassCastException if it is not one.
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		System.out.println("Screen: " + launcher.getClass().getSimpleName());

		String video = System.getProperty("video");
		// Without the video property the run stops after the launcher has been set up.
		if (video == null) {
			return;
		}
		launcher.findViewById(R.id.imageViewSelct).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(video))));
		// This intent is replayed into FrameSelectionScreen whatever component it names.
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(FrameSelectionScreen.class, next).setup().get();
		// Prints the path the VideoView was given and the frame grid's item count.
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", playing "
				+ shadowOf((VideoView) screen.findViewById(R.id.videoView1)).getVideoPath()
				+ ", frames: "
				+ ((GridView) screen.findViewById(R.id.gridViewFrames)).getAdapter().getCount());
	}
}
