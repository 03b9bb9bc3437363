/*
 * Wires the two image buttons of activity_main to this activity's own onClick and forwards the
 * picker's answer to the frame screen; the request code is what ties the result back to the pick.
 */
package com.belsato.videoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belsato.videoframes.controller.MediaAds;
import com.brarano.videoframes.R;

/**
 * The launcher: picks a video for FrameSelectionScreen or opens the creations screen. Leaving it
 * with Back shows the ad screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Only results carrying this code are acted on in onActivityResult.
	 */
	private static final int PICK_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.imageViewSelct).setOnClickListener(this);
		findViewById(R.id.imageViewCreation).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewSelct:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("video/*");
			startActivityForResult(pick, PICK_VIDEO);
			break;
		case R.id.imageViewCreation:
			startActivity(new Intent(this, ViewSlideShowActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request's result or a null data intent starts nothing;
		// otherwise the Uri goes on unchanged as the new intent's data.
		if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null) {
			Intent preview = new Intent(this, FrameSelectionScreen.class);
			preview.setData(data.getData());
			startActivity(preview);
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MediaAds.class));
		// Finishing drops the launcher from the back stack.
		finish();
	}
}
