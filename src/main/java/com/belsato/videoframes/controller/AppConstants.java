/*
 * Holds shared mutable statics: the ffmpeg binary path, which ApplicationController fills in from
 * a background thread, the output video size, and two parallel tables of frame drawables and their
 * per-frame integer settings.
 */
package com.belsato.videoframes.controller;

import com.brarano.videoframes.R;

public class AppConstants {

	public static String FFMPEG_FILE_PATH = "";
	
	
	public static int FINALVIDEOWIDTH = 600;
	public static int FINALVIDEOHEIGHT = 360;
	
	/**
	 * Each drawable pairs with the row at the same index in frameInfoArray; both hold eleven
	 * entries, so adding a frame means adding to both.
	 */
	public static int[] frameArray = {R.drawable.image3,R.drawable.image4,
									R.drawable.image5,R.drawable.image6,
									R.drawable.image8,R.drawable.image10,
									R.drawable.image12,R.drawable.image14,
									R.drawable.image18,R.drawable.image23,
									R.drawable.image24
										};
	
	public static int[][] frameInfoArray = { {63, 37, 160, 217, 0}, {182, 45, 335, 179, 0},
											{322, 75, 124, 168, 0},{270, 8, 295, 141, 0},
											{354, 98, 141, 188, 0},{219, 21, 285, 144, 0},
											{58, 16, 276, 136, 0},{150, 141, 285, 118, -3},
											{300, 54, 210, 104, 0},{160, 151, 188, 108, 0},
											{165, 15, 173, 149, 0}
											};
	
}
