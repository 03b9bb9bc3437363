/*
 * Lists the file names in the FrameApps pictures folder, sorts them and hands the list to the grid
 * adapter; the click listener captures the same list and folder, so a grid position maps straight
 * back to a file whose absolute path goes to the player as videoPath.
 */
package com.belsato.videoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belsato.videoframes.controller.FileUtils;
import com.brarano.videoframes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The creations screen: the videos in Pictures/FrameApps, oldest first; a tap plays one.
 */
public class ViewSlideShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_slide_show);

		final File folder = FileUtils.getExtStoragePicturesFolder("FrameApps");
		final ArrayList<String> videos = new ArrayList<String>();
		// list() gives null when the path is not a readable directory, and that case is then shown
		// like an empty folder.
		String[] names = folder.list();
		if (names != null) {
			videos.addAll(Arrays.asList(names));
		}
		// Plain String order: out_1000.mp4 comes before out_2000.mp4, but names whose digits
		// differ in length compare character by character.
		Collections.sort(videos);

		findViewById(R.id.textViewNoVideoMSG).setVisibility(
				videos.isEmpty() ? View.VISIBLE : View.GONE);

		GridView gridVideos = (GridView) findViewById(R.id.gridview_books);
		gridVideos.setAdapter(new ViewSlideShowAdapter(this, videos));
		gridVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent videoPlayIntent = new Intent(ViewSlideShowActivity.this,
						VideoPlayerActivity.class);
				videoPlayIntent.putExtra("videoPath",
						new File(folder, videos.get(position)).getAbsolutePath());
				startActivity(videoPlayIntent);
			}
		});
	}
}
