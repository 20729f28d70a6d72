/*
 * Shows a file or link in a WebView with a menu to share it, import it or crop it. onCreate sets
 * up the screen and WebView, then resolves an ACTION_VIEW intent's URI to a local file path,
 * copying it into the cache if needed, before loading it. Crop results come back through
 * onActivityResult and are added as images to the notes store. Back steps through web history
 * before leaving the screen.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;

import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.LayoutSpec;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.dlg.CropWebView;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class MhtViewer extends Activity {

	public android.view.ViewGroup rootView;

	String pendingUrl;
	private View menuButton;

	/**
	 * Five entries, the first with no text, and setIcons supplies three icons; the width is 200 dp
	 * in pixels. The popup anchors top-right at menuButton, and MhtMenuCallback handles the
	 * choice.
	 */
	final void showMenu() {
		int w = (int) (200 * AppSettings.density), w2;
		w2 = w;

		String cmds[] = { null, getString(R.string.share_to), getString(R.string.import_into_fiinote), getString(R.string.crop), getString(android.R.string.copyUrl) };
		MhtMenuCallback handler = new MhtMenuCallback(this);
		ListPopup titleMenu = new ListPopup(this, null, -1, w2);
		titleMenu.callback = handler;
		PopupMenuAdapter adapter = new PopupMenuAdapter(this, cmds, -1, 0, titleMenu, true, '\0');
		adapter.setIcons(R.drawable.left_w, R.drawable.right_w, R.drawable.reload_w);

		titleMenu.listView.setAdapter(adapter);
		titleMenu.popupWindow.showAtLocation(menuButton, Gravity.RIGHT | Gravity.TOP, 0, 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		final int keyCode = event.getKeyCode();
		final int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_DOWN) {
			showMenu();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// results of the image crop screens
		if (44 == requestCode || 62 == requestCode) {
			if (resultCode == RESULT_OK && data != null) {
				// On API 10 and later the path comes from the CropImage helper, and the rotation
				// extra is used only when that path equals CROP_PATH. Older versions read
				// CROP_RESULT_PATH and always use the rotation.
				if (Build.VERSION.SDK_INT >= 10) {
					String result = CropImage.a(data).b();
					final String url = data.getStringExtra("CROP_URL");
					final String urlTitle = data.getStringExtra("CROP_URL_TITLE");
					if (result != null) {
						int rotation = 0;
						if (result.equals(data.getStringExtra("CROP_PATH")))
							rotation = data.getIntExtra("CROP_ROTATION", 0);
						ImageInserter.insertImageDirectory(this, result, NoteRegistry.getNotesStore(), rotation, false, url, urlTitle);
						return;
					}
				} else {
					final String result = data.getStringExtra("CROP_RESULT_PATH");
					final String url = data.getStringExtra("CROP_URL");
					final String urlTitle = data.getStringExtra("CROP_URL_TITLE");
					if (result != null) {
						int rotation = data.getIntExtra("CROP_ROTATION", 0);
						ImageInserter.insertImageDirectory(this, result, NoteRegistry.getNotesStore(), rotation, false, url, urlTitle);
						return;
					}
				}
			}
			// Reached when the crop is cancelled, data is null or no path came back; a successful
			// insert returns earlier.
			finish();
			return;
		}
	}

	String currentUrl;
	CropWebView webView;

	@Override
	public void onBackPressed() {
		// Walks back through the WebView history first and leaves the screen only when there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// First get the screen width and height
		AppSettings.screenWidth = dm.widthPixels;
		AppSettings.screenHeight = dm.heightPixels;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		PathUtils.initDirs(this);
		// Sets up storage so that the notes store is ready for crop results inserted later.
		NoteRegistry.initStorage(this, false);
		{
			AppSettings.releaseGesture();
		}

		{

			{
				AppSettings.getInstance(MhtViewer.this);
				BgView.resetState();
			}
			this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// Must run before setContentView below, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			// First get the screen width and height
			AppSettings.screenWidth = AppSettings.initialWidth = dm.widthPixels;
			AppSettings.screenHeight = AppSettings.initialHeight = dm.heightPixels;
			View layoutRoot = ViewInflater.inflate(MhtViewer.this, R.layout.mhtviewer_layout);
			setContentView(layoutRoot);
			BgView.applyState(MhtViewer.this, new LayoutSpec(0xFFF7F7F7, 0xFFF7F7F7, 0xFFF7F7F7, false));

			rootView = (ViewGroup) findViewById(R.id.app_root);

			View menuClose = findViewById(R.id.menuClose);
			menuClose.setOnClickListener(new MhtCloseClickListener(this));

			menuButton = findViewById(R.id.menuBtn);
			menuButton.setOnClickListener(new MhtActionClickListener(this));

			AppSettings.applyWindowInsets(rootView);

			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new MhtLayoutListener(this));

			webView = (CropWebView) findViewById(R.id.webview);
			WebSettings webSettings = webView.getSettings();
			// Passwords and form data are not saved; JavaScript and built-in zoom are on, and
			// on-screen zoom controls are shown on API 11 and later.
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setUseWideViewPort(true);

			if (Build.VERSION.SDK_INT >= 11) {
				webSettings.setDisplayZoomControls(true);
			}
			webSettings.setBuiltInZoomControls(true);
			webSettings.setAppCacheEnabled(false);

			webView.setWebViewClient(new MhtWebViewClient(this));
			webView.setWebChromeClient(new MhtWebChromeClient(this));
			Intent i = getIntent();
			// Only ACTION_VIEW intents load anything: the data URI is used, falling back to the
			// EXTRA_STREAM extra.
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				Uri u = i.getData();
				if (u == null)
					u = (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM);
				if (u != null) {
					String filePath = CommonUtils.getFilePathFromUri(this, u);
					if (filePath == null) {
						String name = CommonUtils.getDisplayName(this, u);
						if (name != null) {
							// getName keeps only the last path part: "a/b.mht" becomes "b.mht".
							// Empty, "." and ".." are then rejected, so the cache copy gets a
							// plain file name.
							name = new File(name).getName();
							if (name.length() > 0 && !name.equals(".") && !name.equals("..")) {
								filePath = CommonUtils.copyUriToCache(this, u, name);
							}
						}
					}
					// Without a local path the raw URI string is loaded; with one, a file URL is
					// built from the path.
					if (filePath == null)
						currentUrl = u.toString();
					else {
						currentUrl = Uri.fromFile(new File(filePath)).toString();
					}
					webView.loadUrl(currentUrl);
				}
			}

		}

	}

}
