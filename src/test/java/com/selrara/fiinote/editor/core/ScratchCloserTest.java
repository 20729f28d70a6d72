package com.selrara.fiinote.editor.core;
import com.selrara.fiinote.editor.FiiNote;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchCloserTest {
	@Test
	public void run() throws Throwable {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiiNote.class).putExtra("RUN_SELF", true);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Editor editor = note.editor;
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.File dir = new java.io.File(AppSettings.current.getImageDir());
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, "pic.jpg"))) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageElement image = editor.drawHandler.placeImageItem(bitmap, "pic.jpg", 1, 0, null, null, false, false);
		System.out.println("SRC " + image.source + " w=" + image.width + " video=" + image.isVideo() + " od=" + editor.overlayDrawer + " dir=" + AppSettings.current.getImageDir());
		java.io.File f = new java.io.File(ImageElement.getFilePart(image.source));
		System.out.println("F " + f + " " + f.exists() + " " + new java.io.File(AppSettings.current.getImageDir(), ImageElement.getFilePart(image.source)).exists());
		editor.cellEditor.selectElementWithOptions(image, image.bounds.centerX(), image.bounds.centerY(), false, false, true);
		SystemClock.sleep(700);
		editor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 600, android.graphics.Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("VIS0 " + editor.picView.getVisibility() + " flip=" + editor.pageDecorator.isActive());
		editor.pageDecorator.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 600, android.graphics.Bitmap.Config.ARGB_8888)), 0);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("VIS " + editor.picView.getVisibility() + " flip=" + editor.pageDecorator.isActive());
	}
}
