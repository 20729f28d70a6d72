package com.theartofdev.edmodo.cropper;

import android.content.Intent;

/**
 * Stand-in for the image cropper library's entry point. The crop itself is handed on to the app's
 * own crop screen (com.selrara.fiinote.crop.Crop, started by name), whose result intent carries
 * the written file in CROP_RESULT_PATH.
 */
public final class CropImage {

	/** A crop request for the image file. */
	public static h a(String path) {
		return new h(path);
	}

	/** The result of a crop, read from its result intent. */
	public static ActivityResult a(Intent data) {
		return new ActivityResult(data == null ? null : data.getStringExtra("CROP_RESULT_PATH"));
	}

	public static ActivityResult getActivityResult(Intent data) {
		return a(data);
	}

	public static final class ActivityResult {

		private final String path;

		ActivityResult(String path) {
			this.path = path;
		}

		/** Path of the cropped image file, or null. */
		public String b() {
			return path;
		}
	}
}
