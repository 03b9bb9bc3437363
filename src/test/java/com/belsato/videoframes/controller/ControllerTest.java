/*
 * Tests of the controller helpers: the ffmpeg argument arrays ScriptUtils builds,
 * ScriptProcessor's progress and error reporting, the raw-binary install and the file helpers.
 * Command tests only inspect argument positions, while the frames and ScriptProcessor tests start
 * real processes on the host, taking ffmpeg and ffprobe from the host path, and wait for the
 * listener through idleUntil.
 */
package com.belsato.videoframes.controller;

import static com.belsato.videoframes.FrameSelectionScreenTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.belsato.videoframes.FrameSelectionScreenTest;
import com.brarano.videoframes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	/**
	 * Expected first element of every built command.
	 */
	private static final String FFMPEG = "/data/data/com.brarano.videoframes/ffmpeg";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ScriptUtils scripts = new ScriptUtils(RuntimeEnvironment.getApplication());

	/**
	 * Registers a rotation for a fake video path, builds a framesCollageFinal command for fixed
	 * frame geometry, checks the filter's shared start and end, and returns the middle part that
	 * varies with rotation.
	 */
	private String filterFor(String rotation) throws Exception {
		String video = "/videos/" + rotation + ".mp4";
		ShadowMediaMetadataRetriever.addMetadata(video,
				MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
		FrameInfo frame = new FrameInfo();
		frame.setImageInputPath("/frames/1.png");
		frame.setSavedVideoPath(video);
		// The a/.. segment checks that the output path is made canonical before it becomes the
		// command's last argument.
		frame.setFinalOutputVideoPath(tmp.getRoot() + "/a/../out.mp4");
		frame.setFinalVideoWidth(600);
		frame.setFinalVideoHeight(360);
		frame.setPositionX(63);
		frame.setPositionY(37);
		frame.setPositionWidth(160);
		frame.setPositionHeight(217);
		frame.setRotationAngle(-3);
		List<String> command = Arrays.asList(scripts.framesCollageFinal(frame));
		assertEquals(FFMPEG, command.get(0));
		assertEquals(Arrays.asList("-y", tmp.getRoot().getCanonicalPath() + "/out.mp4"),
				command.subList(command.size() - 2, command.size()));
		String filter = command.get(command.indexOf("-filter_complex") + 1);
		// The background is scaled to the final 600x360, and the overlay is placed at positionX 63
		// and positionY 37.
		assertTrue(filter, filter.startsWith("[0:v]  scale=600x360[background];[1:v] setpts=PTS-STARTPTS,"));
		assertTrue(filter, filter.endsWith("[foreground1];[background][foreground1] overlay=shortest=1:x=63:y=37"));
		// 20 is the length of setpts=PTS-STARTPTS, including its comma, so the substring starts
		// right after it.
		return filter.substring(filter.indexOf("setpts=PTS-STARTPTS,") + 20, filter.indexOf("[foreground1]"));
	}

	@Test
	public void framesCollageFinalTurnsTheVideoByItsRotation() throws Exception {
		// At 0 the foreground is scaled to 160x217 and then rotated by -3 degrees; at 90, 180 and
		// 270 it is rotated and transposed first and scaled afterwards.
		assertEquals(" scale=160x217,rotate=-3*PI/180 ", filterFor("0"));
		assertEquals("rotate=-3*PI/180,transpose=1 , scale=160x217", filterFor("90"));
		assertEquals("rotate=-3*PI/180,transpose=1:landscape , scale=160x217", filterFor("180"));
		assertEquals("rotate=-3*PI/180,transpose=2:landscape , scale=160x217", filterFor("270"));
	}

	@Test
	public void buildersReadTheGivenInputAndWriteTheOutput() throws Exception {
		String out = tmp.getRoot().getCanonicalPath() + "/out.mp4";
		// Each builder must start with the binary, have the given input right after -i and end
		// with the output path.
		for (String[] command : new String[][] { scripts.billBoard("in", out),
				scripts.twinCamera("in", out), scripts.mirror("in", out) }) {
			assertEquals(FFMPEG, command[0]);
			assertEquals("in", command[Arrays.asList(command).indexOf("-i") + 1]);
			assertEquals(out, command[command.length - 1]);
		}
	}

	@Test
	public void framesOverlaysTheGivenClipForTheGivenLength() throws Exception {
		File clip = FrameSelectionScreenTest.clip();
		File ff = new File(Environment.getExternalStorageDirectory(), "FF");
		ff.mkdirs();
		// Makes a one-frame red FF/page_1.png with the host ffmpeg before the frames command runs.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=red",
				"-frames:v", "1", ff + "/page_1.png").inheritIO().start().waitFor());
		String out = tmp.getRoot() + "/framed.mp4";
		// The listener hears the path given to setFilePath, here /out.mp4, not the output file;
		// the 0.5 argument is checked against the result's duration to within 0.1 s.
		assertEquals("/out.mp4", run(new ArrayList<Integer>(), scripts.frames(clip.getPath(), out, "0.5")));
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"format=duration", "-of", "csv=p=0", out).start();
		assertEquals(0.5, Double.parseDouble(new String(probe.getInputStream().readAllBytes())), 0.1);
	}

	@Test
	public void ffmpegCopyThatFailsLeavesNoBinary() throws Exception {
		File binary = new File(tmp.getRoot(), "ffmpeg");
		// Writes through this link fail for lack of space, so the install must remove what it
		// created; NOFOLLOW_LINKS makes the check see the link itself, not its target.
		Files.createSymbolicLink(binary.toPath(), Paths.get("/dev/full")); // a full disk
		ApplicationController.installBinaryFromRaw(RuntimeEnvironment.getApplication(),
				R.raw.ffmpeg, binary);
		assertFalse(Files.exists(binary.toPath(), LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	public void fileHelpers() throws Exception {
		File top = tmp.newFolder("top");
		new File(top, "a/b").mkdirs();
		new File(top, "a/b/c.txt").createNewFile();
		new File(top, "d.txt").createNewFile();
		assertTrue(FileUtils.deleteFolder(top.getPath()));
		assertFalse(top.exists());
		// Deleting the now missing folder a second time returns false.
		assertFalse(FileUtils.deleteFolder(top.getPath()));

		FileUtils.createNoMediaFile(tmp.getRoot().getPath());
		assertTrue(new File(tmp.getRoot(), ".nomedia").isFile());
	}

	/** Runs command through a ScriptProcessor, as the app does; answers what its listener heard. */
	private String run(final List<Integer> shown, String... command) throws Exception {
		// A bare Activity is enough as the processor's host; the listener fills done so that
		// idleUntil can stop.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] done = new String[1];
		ScriptProcessor processor = new ScriptProcessor(activity,
				new ScriptProcessor.onScriptCompletedListener() {
					public void onScriptCompleted(String output) { done[0] = output; }
					public void onError() { done[0] = "error"; }
				}, 10000) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				shown.add(values[0]);
				super.onProgressUpdate(values);
			}
		};
		// The command and the reported path are set before execute starts the background run.
		processor.setCommandStrings(command);
		processor.setFilePath("/out.mp4");
		processor.execute("sh");
		idleUntil(() -> done[0] != null);
		return done[0];
	}

	@Test
	public void progressFollowsFfmpegTimeAgainstTheDuration() throws Exception {
		List<Integer> shown = new ArrayList<Integer>();
		// printf stands in for ffmpeg's output; its two time lines and the end of the run must
		// yield progress 10, 60 and 100 in that order.
		assertEquals("/out.mp4", run(shown, "printf",
				"Stream mapping:\nframe= 1 time=00:00:05.00 bitrate=1k\nframe= 2 time=00:00:20.00 bitrate=1k\n"));
		assertEquals(Arrays.asList(10, 60, 100), shown);
	}

	@Test
	public void runsThatFailOrCannotStartReportAnError() throws Exception {
		// A command that exits non-zero on a missing input and a binary that cannot be started
		// must both reach onError.
		assertEquals("error", run(new ArrayList<Integer>(), "ffmpeg", "-i", "/no/such.mp4", "/out.mp4"));
		assertEquals("error", run(new ArrayList<Integer>(), "/no/such/ffmpeg"));
	}
}
