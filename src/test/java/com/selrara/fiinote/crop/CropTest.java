/*
 * A native-graphics Robolectric test that drives the crop screen end to end. It writes a 400 by
 * 300 PNG into the cache, blue on the left half and red on the right, and starts Crop from the
 * cropper library's intent. It checks the rotate buttons' descriptions and the inset of the
 * quality popup's slider. It then drags the crop box's right edge to its middle and taps again.
 * The saved result must be the blue half, about 200 by 300. touch sends synthetic events straight
 * to Crop.onTouch, so the box's saved edges are the coordinates the gestures aim at.
 */
package com.selrara.fiinote.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

	/**
	 * Down time and event time are both now, with no meta state, and the event goes to onTouch
	 * directly rather than through view dispatch.
	 */
	private static void touch(Crop crop, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		crop.onTouch(crop.cropView, MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void cropsAnImageAndSavesTheResult() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// left half blue, right half red
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// The whole bitmap is red first; then the rectangle from 0 to 200 is painted blue, so
		// columns 200 to 399 stay red.
		picture.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(picture).drawRect(0, 0, 200, 300, blue);
		File source = new File(app.getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(source);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// AsyncTasks run inline on the calling thread, so loading and saving finish inside the
		// looper idles below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// the image cropper's hand-over starts the crop screen
		Activity host = Robolectric.setupActivity(Activity.class);
		Intent start = CropImage.a(source.getPath()).a(host);
		Crop crop = Robolectric.buildActivity(Crop.class, start).setup().get();
		for (int id : new int[] {R.id.rotate_button_l, R.id.rotate_button_r})
			assertEquals(crop.getString(R.string.pic_rotate), crop.findViewById(id).getContentDescription());
		// Menu, Quality: the quality slider stands 10 dp in from the popup's sides
		crop.findViewById(R.id.menuBtn).performClick();
		// Item 1 of the menu dialog is Quality; the idle after it lets the popup come up.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow quality = shadowOf(app).getLatestPopupWindow();
		View slider = quality.getContentView().findViewById(R.id.hw_write_speed);
		int[] at = new int[2];
		slider.getLocationInWindow(at);
		// 10 dp turned into pixels and truncated, for example density 1.5 gives 15 px, which must
		// be the gap on both the left and the right of the slider.
		int inset = (int) (10 * AppSettings.density);
		assertEquals(inset, at[0]);
		assertEquals(quality.getContentView().getWidth() - inset, at[0] + slider.getWidth());
		quality.dismiss();

		// drag the right edge to the middle; a second tap soon after crops
		float middle = (crop.savedLeft + crop.savedRight) / 2f;
		// The vertical centre of the box, so the down on savedRight lands mid-height on the right
		// edge.
		float y = (crop.savedTop + crop.savedBottom) / 2f;
		touch(crop, MotionEvent.ACTION_DOWN, crop.savedRight, y);
		touch(crop, MotionEvent.ACTION_MOVE, middle, y);
		touch(crop, MotionEvent.ACTION_UP, middle, y);
		// 50 px left of the new right edge lies inside the shrunk box.
		touch(crop, MotionEvent.ACTION_DOWN, middle - 50, y);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String saved = CropImage.a(shadowOf(crop).getResultIntent()).b();
		Bitmap result = BitmapFactory.decodeFile(saved);
		// Half of the 400 px source is 200; a few pixels of slack absorb rounding when screen
		// coordinates are mapped back to the image.
		assertTrue(Math.abs(result.getWidth() - 200) <= 3);
		assertEquals(300, result.getHeight(), 3);
		// The centre pixel at row 150 must be blue, which shows that the left half was kept.
		assertEquals(Color.BLUE, result.getPixel(result.getWidth() / 2, 150));
		assertTrue(crop.isFinishing());
	}
}
