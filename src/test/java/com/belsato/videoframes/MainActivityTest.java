/*
 * Tests of the launcher's start and exit paths. The first waits for the ffmpeg install done at
 * application start, checks that the installed binary is executable and byte-identical to the raw
 * resource, locating it through the first element of a ScriptUtils command, and then cancels a
 * pick. The second follows Back into MediaAds and checks how its WebView client treats two links
 * and how its close control ends it.
 */
package com.belsato.videoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsato.videoframes.controller.AppConstants;
import com.belsato.videoframes.controller.MediaAds;
import com.belsato.videoframes.controller.ScriptUtils;
import com.brarano.videoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startInstallsFfmpegAndCancelledPickOpensNothing() throws Exception {
		FrameSelectionScreenTest.idleUntil(() -> !AppConstants.FFMPEG_FILE_PATH.isEmpty());
		// Element 0 of every ScriptUtils command is the ffmpeg binary's path, so a throwaway
		// twinCamera command is enough to find it.
		File ffmpeg = new File(new ScriptUtils(app).twinCamera("in", "out")[0]);
		assertTrue(ffmpeg.canExecute());
		assertArrayEquals(app.getResources().openRawResource(R.raw.ffmpeg).readAllBytes(),
				Files.readAllBytes(ffmpeg.toPath()));

		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.findViewById(R.id.imageViewSelct).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals("video/*", pick.getType());
		// A cancelled result with null data must start nothing, so the next started activity is
		// null.
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backShowsTheAdScreen() {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.onBackPressed();
		assertTrue(launcher.isFinishing());
		Intent adIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaAds.class.getName(), adIntent.getComponent().getClassName());

		MediaAds ads = Robolectric.buildActivity(MediaAds.class, adIntent).setup().get();
		WebView web = (WebView) ads.findViewById(R.id.mediaWebVIew);
		assertEquals(MediaAds.URL_SERVER, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page link stays in the WebView (false) and the ad screen keeps running; the second
		// link goes out as an ACTION_VIEW intent with that Uri and the ad screen finishes.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://ads.example/next.html"));
		assertFalse(ads.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("market://details?id=x"), view.getData());
		assertTrue(ads.isFinishing());

		// A MediaAds started without the launcher's intent still finishes when endClose is
		// clicked.
		MediaAds closed = Robolectric.buildActivity(MediaAds.class).setup().get();
		closed.findViewById(R.id.endClose).performClick();
		assertTrue(closed.isFinishing());
	}
}
