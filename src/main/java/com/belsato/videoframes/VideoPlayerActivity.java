/*
 * Reads the path once in onCreate, gives it to a VideoView with the standard controls and starts
 * playback straight away; sharing reuses that same path.
 */
package com.belsato.videoframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brarano.videoframes.R;

import java.io.File;

/**
 * Plays the video named by the extra "videoPath" and shares it with other apps.
 */
public class VideoPlayerActivity extends Activity {

	/**
	 * Kept in a field because the share listener runs later, after onCreate has returned.
	 */
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		videoPath = getIntent().getStringExtra("videoPath");

		VideoView videoView = (VideoView) findViewById(R.id.video_player_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(videoPath);
		videoView.start();

		findViewById(R.id.imageViewShare).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sent without a chooser; the path becomes a file Uri and the type is
						// always video/mp4.
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/mp4");
						share.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(videoPath)));
						startActivity(share);
					}
				});
	}
}
