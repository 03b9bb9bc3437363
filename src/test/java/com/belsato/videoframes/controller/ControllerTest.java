package com.belsato.videoframes.controller;

import static com.belsato.videoframes.FrameSelectionScreenTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	private static final String FFMPEG = "/data/data//com.brarano.videoframes/ffmpeg";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ScriptUtils scripts = new ScriptUtils(RuntimeEnvironment.getApplication());

	private String filterFor(String rotation) throws Exception {
		String video = "/videos/" + rotation + ".mp4";
		ShadowMediaMetadataRetriever.addMetadata(video,
				MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
		FrameInfo frame = new FrameInfo();
		frame.setImageInputPath("/frames/1.png");
		frame.setSavedVideoPath(video);
		frame.setFinalOutputVideoPath(tmp.getRoot() + "/a/../out.mp4");
		frame.setFinalVideoWidth(600);
		frame.setFinalVideoHeight(360);
		frame.setPositionX(63);
		frame.setPosttionY(37);
		frame.setPositionWidth(160);
		frame.setPositionHeight(217);
		frame.setRoationAngle(-3);
		List<String> command = Arrays.asList(scripts.framesCollageFinal(frame));
		assertEquals(FFMPEG, command.get(0));
		assertEquals(Arrays.asList("-y", tmp.getRoot().getCanonicalPath() + "/out.mp4"),
				command.subList(command.size() - 2, command.size()));
		String filter = command.get(command.indexOf("-filter_complex") + 1);
		assertTrue(filter, filter.startsWith("[0:v]  scale=600x360[background];[1:v] setpts=PTS-STARTPTS,"));
		assertTrue(filter, filter.endsWith("[foreground1];[background][foreground1] overlay=shortest=1:x=63:y=37"));
		return filter.substring(filter.indexOf("setpts=PTS-STARTPTS,") + 20, filter.indexOf("[foreground1]"));
	}

	@Test
	public void framesCollageFinalTurnsTheVideoByItsRotation() throws Exception {
		assertEquals(" scale=160x217,rotate=-3*PI/180 ", filterFor("0"));
		assertEquals("rotate=-3*PI/180,transpose=1 , scale=160x217", filterFor("90"));
		assertEquals("rotate=-3*PI/180,transpose=1:landscape , scale=160x217", filterFor("180"));
		assertEquals("rotate=-3*PI/180,transpose=2:landscape , scale=160x217", filterFor("270"));
	}

	@Test
	public void fixedInputBuildersReadTheirFFFilesAndWriteTheOutput() throws Exception {
		String ff = Environment.getExternalStorageDirectory() + "/FF/";
		String out = tmp.getRoot().getCanonicalPath() + "/out.mp4";
		for (String[] command : new String[][] { scripts.frames("in", out, "5"),
				scripts.billBoard("in", out), scripts.twinCamera("in", out),
				scripts.Mirrror("in", out) }) {
			assertEquals(FFMPEG, command[0]);
			assertTrue(command[Arrays.asList(command).indexOf("-i") + 1].startsWith(ff));
			assertEquals(out, command[command.length - 1]);
		}
	}

	@Test
	public void fileHelpers() throws Exception {
		File top = tmp.newFolder("top");
		new File(top, "a/b").mkdirs();
		new File(top, "a/b/c.txt").createNewFile();
		new File(top, "d.txt").createNewFile();
		assertTrue(FileUtils.deleteFolder(top.getPath()));
		assertFalse(top.exists());
		assertFalse(FileUtils.deleteFolder(top.getPath()));

		FileUtils.createNoMediaFile(tmp.getRoot().getPath());
		assertTrue(new File(tmp.getRoot(), ".nomedia").isFile());
	}

	@Test
	public void progressFollowsFfmpegTimeAgainstTheDuration() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> shown = new ArrayList<Integer>();
		final String[] done = new String[1];
		ScriptProcessor processor = new ScriptProcessor(activity,
				new ScriptProcessor.onScriptCompletedListener() {
					public void onScriptComplted(String output) { done[0] = output; }
					public void onError() { }
				}, 10000) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				shown.add(values[0]);
				super.onProgressUpdate(values);
			}
		};
		processor.setCommandStrings(new String[] { "printf",
				"Stream mapping:\nframe= 1 time=00:00:05.00 bitrate=1k\nframe= 2 time=00:00:20.00 bitrate=1k\n" });
		processor.setFilePath("/out.mp4");
		processor.execute("sh");
		idleUntil(() -> done[0] != null);
		assertEquals("/out.mp4", done[0]);
		assertEquals(Arrays.asList(10, 60, 100), shown);
	}
}
