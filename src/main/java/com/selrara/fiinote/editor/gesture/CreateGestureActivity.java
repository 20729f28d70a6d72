/*
 * Screen for drawing a new gesture and binding it to an action. GestureTracker keeps a long enough
 * stroke in gesture and enables the done button, ActionSelectionListener swaps between the info
 * field and the app list, and addGesture encodes the choice with GestureLabels.encodeGesture and
 * saves it into the shared gesture library. The drawn gesture survives recreation through the
 * instance state bundle and a GestureRestorer posted to the overlay.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Arrays;
import java.util.List;

public class CreateGestureActivity extends Activity {

	EditText infoEdit;
	/**
	 * Null until a stroke passes GestureTracker's length check; cleared when a new stroke starts
	 * or is cancelled.
	 */
	Gesture gesture;
	private Spinner actionSpinner;
	View doneButton;
	private GestureLabels mapper;

	Spinner appSpinner;
	/**
	 * Encoded "package;activity;label" strings in appSpinner's item order, so a spinner position
	 * indexes this array directly.
	 */
	String[] appNames;
	boolean appListLoaded;

	/**
	 * Without a gesture the screen closes as cancelled; a null label, including an invalid app
	 * position, shows an error and keeps the screen open.
	 */
	public void addGesture(View v) {
		if (gesture != null) {
			int action = actionSpinner.getSelectedItemPosition() + 1;
			String label = null;
			// action 18 launches an app chosen from the app list
			if (action == 18) {
				int id = appSpinner.getSelectedItemPosition();
				if (appNames != null && id >= 0 && id < appNames.length) {
					label = GestureLabels.encodeGesture(action, appNames[id]);
				}
			} else {
				label = infoEdit.getText().toString().trim();
				label = GestureLabels.encodeGesture(action, label);
			}
			if (label == null) {
				infoEdit.setError(getString(R.string.invalid_format));
			} else {
				GestureLibrary lib = AppSettings.getGestureLibrary();
				lib.addGesture(label, gesture);
				// With sync state present, saving the library and stamping conflictCount with the
				// current time happen together under its lock.
				SyncState s = SyncState.getInstance();
				if (s != null) {
					synchronized (s.lock) {
						lib.save();
						s.conflictCount = System.currentTimeMillis();
						s.save(true);
					}
				} else {
					lib.save();
				}
				setResult(Activity.RESULT_OK);
				Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	public void cancelGesture(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PathUtils.initDirs(this);
		setContentView(R.layout.gesture_add);
		doneButton = findViewById(R.id.done);
		actionSpinner = (Spinner) findViewById(R.id.actions);
		appSpinner = (Spinner) findViewById(R.id.apps);
		infoEdit = (EditText) findViewById(R.id.info);

		// gestureNames labels the action spinner; selection 8 preselects action 9.
		mapper = new GestureLabels(this);
		ListItemArrayAdapter adapter = new ListItemArrayAdapter(this, R.layout.spinner_list_item, android.R.id.text1, mapper.gestureNames);
		actionSpinner.setAdapter(adapter);
		actionSpinner.setSelection(8);
		actionSpinner.setOnItemSelectedListener(new ActionSelectionListener(this));

		GestureOverlayView gestureView = (GestureOverlayView) findViewById(R.id.gestures_overlay);

		gestureView.addOnGestureListener(new GestureTracker(this));
		gestureView.addOnGesturePerformedListener(new GesturePerformedHandler(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		gesture = savedInstanceState.getParcelable("gesture");
		if (gesture != null) {
			final GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
			// Setting the gesture on the overlay is deferred through post instead of done during
			// restore.
			overlay.post(new GestureRestorer(this, overlay));
			doneButton.setEnabled(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gesture != null) {
			outState.putParcelable("gesture", gesture);
		}
	}

	/**
	 * Lists launcher activities sorted by localized label and binds them to a Spinner or, for any
	 * other target, to an AlertDialog.Builder, which the target must then be. Returns the encoded
	 * names in display order, or null with target untouched when no launcher activity is found.
	 */
	public static String[] populateAppList(Context ctx, Object target, String selectedValue) {
		int N = 0;
		String[] appNames = null;
		int selection = 0;

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
		if (list != null && list.size() != 0) {
			N = list.size();
			appNames = new String[N];
			String[] outputNames = new String[N];
			int index = 0;
			for (ResolveInfo i : list) {
				CharSequence lbl = i.loadLabel(pm);
				String name = null;
				// The activity class name is used when the label is null; entries with no name at
				// all are skipped.
				if (lbl != null) {
					name = lbl.toString();
				} else {
					name = i.activityInfo.name;
				}
				if (name != null) {
					outputNames[index] = name;
					appNames[index] = i.activityInfo.applicationInfo.packageName + ";" + i.activityInfo.name + ";" + name;
					++index;
				}
			}
			// Both arrays shrink to the named entries; 3 activities with one unnamed give N = 2.
			if (index != N) {
				N = index;
				outputNames = Arrays.copyOf(outputNames, N);
				appNames = Arrays.copyOf(appNames, N);
			}
			// Compares every pair and swaps both arrays together, keeping appNames parallel to the
			// displayed names.
			for (int i = 0; i < N - 1; i++) {
				for (int j = i + 1; j < N; j++) {
					if (CommonUtils.compareLocalized(outputNames[i], outputNames[j]) > 0) {
						String t = outputNames[i];
						outputNames[i] = outputNames[j];
						outputNames[j] = t;
						t = appNames[i];
						appNames[i] = appNames[j];
						appNames[j] = t;
					}
				}
			}
			// selectedValue is matched against the full encoded string; null or no match leaves
			// item 0 selected.
			if (selectedValue != null) {
				for (index = 0; index < N; index++) {
					if (selectedValue.equals(appNames[index])) {
						selection = index;
						break;
					}
				}
			}
			ListItemArrayAdapter adapter = new ListItemArrayAdapter(ctx, R.layout.spinner_list_item, android.R.id.text1, outputNames);

			if (target instanceof Spinner) {
				Spinner spinner = (Spinner) target;
				spinner.setAdapter(adapter);
				spinner.setSelection(selection);
			} else {
				AlertDialog.Builder builder = (AlertDialog.Builder) target;
				// Dialog items get a click listener with an empty body.
				builder.setAdapter(adapter, new NoOpDialogListener());
				builder.setTitle(R.string.quick_launch);
			}
		}
		return appNames;
	}

}
