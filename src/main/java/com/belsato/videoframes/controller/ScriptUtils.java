/*
 * Builds ffmpeg argument arrays for several video edits: each public method puts the ffmpeg binary
 * path first, then inputs, a filter graph, encoder options and the output path, and returns them
 * as a String array for the caller to run. The binary path comes from the constructor, so an
 * instance must be built with a Context before any command is made. getVideoRotation reads the
 * rotation stored in a video's metadata. getClipVideo and framesCollageFinal use that rotation to
 * choose their filter chain, so the recorded orientation is corrected in the output.
 */
package com.belsato.videoframes.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScriptUtils {
	private Context context;
	/**
	 * Set once in the constructor and added as element zero of every command built here.
	 */
	private String ffmpegLibPath;
	private static final int MAX_MUSIC_LENGTH=15;

	public ScriptUtils(Context context) {
		super();
		this.context = context;
		// For package com.example.app this gives /data/data/com.example.app/ffmpeg, inside the
		// app's private data directory.
		ffmpegLibPath = "/data/data/" + context.getPackageName() + "/ffmpeg";

	}

	/**
	 * Puts -ss and -t before -i, so start and length apply to reading the input; both strings are
	 * passed to ffmpeg unchanged.
	 */
	private String[] getClipVideo(String start, String length, String inputPath,
			String outputPath) {
		List<String> mCommand = new ArrayList<String>();

		mCommand.add(ffmpegLibPath);
		mCommand.add("-ss");
		mCommand.add(start);
		mCommand.add("-t");
		mCommand.add(length);
		mCommand.add("-i");
		mCommand.add(inputPath);

		// Compensate the recorded orientation of the source video
		int rotation = getVideoRotation(inputPath);
		// A rotation other than 0, 90, 180 or 270 adds no filter, which is the same result as 0.
		switch (rotation) {
		case 0:

			break;
		case 90:

			mCommand.add("-filter_complex");
			mCommand.add("[0:v]transpose=1");
			break;

		case 180:

			mCommand.add("-filter_complex");
			mCommand.add("[0:v]transpose=1:landscape,rotate=PI");

			break;

		case 270:

			mCommand.add("-filter_complex");
			mCommand.add("[0:v]transpose=2");

			break;

		}

		// Re-encodes with libx264 at the ultrafast preset and AAC at 44.1 kHz, 2 channels, 192k;
		// -y overwrites an existing output file.
		mCommand.add("-preset");
		mCommand.add("ultrafast");
		mCommand.add("-vcodec");
		mCommand.add("libx264");
		mCommand.add("-acodec");
		mCommand.add("aac");
		mCommand.add("-strict");
		mCommand.add("experimental");
		mCommand.add("-ar");
		mCommand.add("44100");
		mCommand.add("-ac");
		mCommand.add("2");
		mCommand.add("-ab");
		mCommand.add("192k");
		mCommand.add("-y");
		mCommand.add(outputPath);

		return mCommand.toArray(new String[mCommand.size()]);
	}

	/**
	 * Returns 0 when the video has no rotation metadata; a value that is not numeric makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	@SuppressLint("NewApi")
	private int getVideoRotation(String inputVideoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(inputVideoPath);
		String rotationStr = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		try {
			// release is declared to throw IOException, so it is wrapped here; a failure is only
			// printed and the rotation that was already read is still used.
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int rotation;
		if (rotationStr == null) {
			rotation = 0;
		} else {
			rotation = Integer.valueOf(rotationStr);
		}

		return rotation;
	}

	/**
	 * Input 0 is a fixed page_1.png under the FF folder of external storage. Because -t comes
	 * before the second -i, it limits only the video input. The image is scaled to 480x800 as the
	 * base, and the video, with its timestamps reset to zero, is scaled to 480x300 and laid over
	 * the top-left corner.
	 */
	@SuppressWarnings("deprecation")
	public String[] frames(String inputVideoPath, String outputVideoPath,
			String length) {

		List<String> command = new ArrayList<String>();

		command.add(ffmpegLibPath);

		command.add("-i");
		command.add(Environment.getExternalStorageDirectory() + File.separator
				+ "FF" + File.separator + "page_1.png");
		command.add("-t");
		command.add(length);
		command.add("-i");
		command.add(inputVideoPath);
		command.add("-filter_complex");
		command.add("[0:v] scale=480x800 [base];" + "[1:v] setpts=PTS-STARTPTS, scale=480x300 [upperleft];"
						+ "[base][upperleft] overlay=x=0:y=0");

		command.add("-preset");
		command.add("ultrafast");
		command.add("-vcodec");
		command.add("libx264");
		command.add("-acodec");
		command.add("aac");
		command.add("-strict");
		command.add("experimental");

		command.add("-ar");
		command.add("44100");
		command.add("-ac");
		command.add("2");
		command.add("-ab");
		command.add("192k");
		command.add("-y");
		command.add(outputVideoPath);
		return command.toArray(new String[command.size()]);
	}

	/**
	 * Loops the image as input 0 and uses a fixed Test.mp4 as input 1; the video is turned by -30
	 * degrees before the overlay. shortest=1 ends the output with the shorter input, because the
	 * looped image never ends on its own. getCanonicalPath is why the method throws IOException.
	 */
	public String[] billBoard(String inputImagePath, String outputVideoPath) throws IOException {

		List<String> command = new ArrayList<String>();

		command.add(ffmpegLibPath);

		command.add("-loop");
		command.add("1");
		command.add("-i");
		command.add(inputImagePath);
		command.add("-i");
		command.add(Environment.getExternalStorageDirectory() + File.separator
				+ "FF" + File.separator + "Test.mp4");
		command.add("-filter_complex");
		command.add("[0:v]  scale=480x800 [background];"
				+"[1:v] setpts=PTS-STARTPTS, scale=480x300,rotate=-30*PI/180 [foreground1];"
				+ "[background][foreground1] overlay=shortest=1:x=0:y=0");

		command.add("-s");
		command.add("480x800");

		command.add("-preset");
		command.add("ultrafast");
		command.add("-vcodec");
		command.add("libx264");
		command.add("-acodec");
		command.add("aac");
		command.add("-strict");
		command.add("experimental");

		command.add("-ar");
		command.add("44100");
		command.add("-ac");
		command.add("2");
		command.add("-ab");
		command.add("192k");
		command.add("-y");
		File file = new File(outputVideoPath);
		command.add(file.getCanonicalPath());
		return command.toArray(new String[command.size()]);
	}

	/**
	 * All sizes, positions and the angle come from FrameInfo. With rotation 0, final size
	 * 720x1280, position 300x200 at (10,20) and angle 15, the default branch yields:
	 * scale=720x1280[background]; scale=300x200,rotate=15*PI/180 [foreground1];
	 * overlay=shortest=1:x=10:y=20.
	 */
	public String[] framesCollageFinal(FrameInfo frameInfo) throws IOException  {

		List<String> command = new ArrayList<String>();

		command.add(ffmpegLibPath);

		command.add("-loop");
		command.add("1");
		command.add("-i");
		command.add(frameInfo.getImageInputPath());
		command.add("-i");
		command.add(frameInfo.getSavedVideoPath());
		
		// Reads the rotation from the same saved video that is input 1, so the transpose matches
		// that clip's recorded orientation.
		int rotation = getVideoRotation(frameInfo.getSavedVideoPath());
		
		switch (rotation) {
		// In the rotated cases the user angle and the transpose run before scaling to the position
		// size; in the default case scaling runs first.
		case 90:

			command.add("-filter_complex");
			command.add("[0:v]  scale=" + frameInfo.getFinalVideoWidth()
					+ "x" + frameInfo.getFinalVideoHeight() + "[background];"
					+ "[1:v] setpts=PTS-STARTPTS,"+"rotate="+frameInfo.getRotationAngle()+"*PI/180,transpose=1"// rotation
					+" , scale=" + frameInfo.getPositionWidth() + "x"
					+ frameInfo.getPositionHeight() + "[foreground1];"
					+ "[background][foreground1] overlay=shortest=1:x="+frameInfo.getPositionX()+":y="+frameInfo.getPositionY());
			break;

		case 180:

			command.add("-filter_complex");
			command.add("[0:v]  scale=" + frameInfo.getFinalVideoWidth()
					+ "x" + frameInfo.getFinalVideoHeight() + "[background];"
					+ "[1:v] setpts=PTS-STARTPTS,"+"rotate="+frameInfo.getRotationAngle()+"*PI/180,transpose=1:landscape"
					+" , scale=" + frameInfo.getPositionWidth() + "x"
					+ frameInfo.getPositionHeight() + "[foreground1];"
					+ "[background][foreground1] overlay=shortest=1:x="+frameInfo.getPositionX()+":y="+frameInfo.getPositionY()
					);
			break;

		case 270:

			command.add("-filter_complex");
			command.add("[0:v]  scale=" + frameInfo.getFinalVideoWidth()
					+ "x" + frameInfo.getFinalVideoHeight() + "[background];"
					+ "[1:v] setpts=PTS-STARTPTS,"+"rotate="+frameInfo.getRotationAngle()+"*PI/180,transpose=2:landscape"// rotation
					+" , scale=" + frameInfo.getPositionWidth() + "x"
					+ frameInfo.getPositionHeight() + "[foreground1];"
					+ "[background][foreground1] overlay=shortest=1:x="+frameInfo.getPositionX()+":y="+frameInfo.getPositionY());
			break;

		default:
			command.add("-filter_complex");
			command.add("[0:v]  scale=" + frameInfo.getFinalVideoWidth()
					+ "x" + frameInfo.getFinalVideoHeight() + "[background];"
					+ "[1:v] setpts=PTS-STARTPTS, scale="
					+ frameInfo.getPositionWidth() + "x"
					+ frameInfo.getPositionHeight() + ""
					+ ",rotate="+ frameInfo.getRotationAngle()
					+ "*PI/180 [foreground1];"
					+ "[background][foreground1] overlay=shortest=1:x="+frameInfo.getPositionX()+":y="+frameInfo.getPositionY());
			break;

		}

		// Forces the encoded frame size to the same final width and height used for the
		// background.
		command.add("-s");
		command.add(frameInfo.getFinalVideoWidth() + "x"
				+ frameInfo.getFinalVideoHeight());

		command.add("-preset");
		command.add("ultrafast");
		command.add("-vcodec");
		command.add("libx264");
		command.add("-acodec");
		command.add("aac");
		command.add("-strict");
		command.add("experimental");

		command.add("-ar");
		command.add("44100");
		command.add("-ac");
		command.add("2");
		command.add("-ab");
		command.add("192k");
		command.add("-y");
		// The path is made canonical, so relative parts are resolved before ffmpeg sees it.
		File file = new File(frameInfo.getFinalOutputVideoPath());
		command.add(file.getCanonicalPath());

		return command.toArray(new String[command.size()]);
	}

	/**
	 * Crops the left half, then splits it: one copy is padded to double width and the other is
	 * flipped horizontally and overlaid at W/2. A 640x480 input gives a 320x480 crop, padded to
	 * 640x480, with the mirrored copy at x=320. Unlike the other builders there is no -y and no
	 * video codec option.
	 */
	public String[] twinCamera(String inputVideoPath, String outputVideoPath) {

		List<String> command = new ArrayList<String>();

		command.add(ffmpegLibPath);

		command.add("-i");
		command.add(inputVideoPath);
		command.add("-vf");
		command.add("crop=iw/2:ih:0:0,split[tmp],pad=2*iw[left]; [tmp]hflip[right]; [left][right] overlay=W/2");
		
		command.add("-acodec");
		command.add("aac");
		command.add("-strict");
		command.add("experimental");

		command.add(outputVideoPath);
		return command.toArray(new String[command.size()]);
	}

	/**
	 * stereo3d reads the input as a side-by-side stereo pair, left view first at half width, and
	 * outputs a red/blue grayscale anaglyph.
	 */
	public String[] mirror(String inputVideoPath, String outputVideoPath) {

		List<String> command = new ArrayList<String>();

		command.add(ffmpegLibPath);

		command.add("-i");
		command.add(inputVideoPath);

		command.add("-vf");
		command.add("stereo3d=sbs2l:arbg");
		command.add("-acodec");
		command.add("aac");
		command.add("-strict");
		command.add("experimental");

		command.add(outputVideoPath);
		return command.toArray(new String[command.size()]);
	}
}
