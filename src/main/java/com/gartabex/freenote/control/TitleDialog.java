/*
 * Edits the current note's title, date, on-desk flag, grid visibility and background colour, and
 * shows the current date, the note's modification or creation time and its category.
 * onAttachedToWindow copies values from NoteStore.state.note into the controls and into the year,
 * month, day and bgColor fields, which the date, colour and category click listeners update while
 * the dialog is open. doOK compares each control with the note, writes only what changed, saves
 * content before a colour or date change, and after any change refreshes the title and stores the
 * note.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;
import com.gartabex.freenote.util.BitmapLoader;

import java.util.Date;

public class TitleDialog extends ScrollView implements DatePickerDialog.OnDateSetListener {
	FreeNote freeNote;
	private EditText nameEdit;
	private TextView dateView;
	private CheckBox deskCheck, gridCheck;
	/**
	 * year holds the offset from 2000 and month runs 1 to 12; bgColor 0 means the paper default.
	 */
	int year, month, day, bgColor;

	public TitleDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.freeNote = (FreeNote) context;
	}

	public static void showDialog(FreeNote freeNote) {
		TitleDialog dialog = (TitleDialog) ((LayoutInflater) freeNote.getSystemService("layout_inflater")).inflate(R.layout.title, null);
		new AlertDialog.Builder(freeNote).setView(dialog).setCancelable(true).setTitle(R.string.info).setNeutralButton(android.R.string.cancel, new TitleCancelListener())
				.setPositiveButton(android.R.string.ok, new TitleOkListener(dialog)).setNegativeButton(R.string.info_sysset, new TitleSysSetListener(freeNote)).show();
	}

	public void doOK() {
		boolean noteModified = false;

		String title = this.nameEdit.getText().toString().trim();
		// An empty title is stored as null, so untitled notes compare equal across edits.
		if (title.length() == 0)
			title = null;
		// The reference check covers both-null; the equals test then treats null against any text
		// as a change.
		if (NoteStore.state.note.title != title && (title == null || !title.equals(NoteStore.state.note.title))) {
			NoteStore.state.note.title = title;
			noteModified = true;
		}

		if (NoteStore.state.note.onDesk != this.deskCheck.isChecked()) {
			NoteStore.state.note.onDesk = this.deskCheck.isChecked();
			noteModified = true;
		}

		// Compares with the effective grid state: the global setting when the note uses the
		// default, otherwise its own flag.
		if ((NoteStore.state.note.useDefaultGrid ? Settings2.prefs.showGrid : NoteStore.state.note.showGrid) != this.gridCheck.isChecked()) {
			// Matching the global setting puts the note back on the default instead of pinning a
			// copy, so later global changes still apply.
			if (this.gridCheck.isChecked() == Settings2.prefs.showGrid)
				NoteStore.state.note.useDefaultGrid = true;
			else {
				NoteStore.state.note.useDefaultGrid = false;
				NoteStore.state.note.showGrid = this.gridCheck.isChecked();
			}
			this.freeNote.picView.invalidate();
			noteModified = true;
		}

		// The paper colour is folded to 0, so a note picking it follows the default and its button
		// reads as default next time.
		if (this.bgColor == Settings2.prefs.paperColor)
			this.bgColor = 0;
		if (NoteStore.state.note.bgColor != this.bgColor) {
			NoteStore.state.note.bgColor = this.bgColor;
			this.freeNote.applyColors();
			// A failed save shows the storage error and ends doOK, leaving the date and the final
			// store untouched.
			try {
				this.freeNote.saveNote(true);
				noteModified = true;
			} catch (Exception e) {
				this.freeNote.showSdFailure();
				return;
			}
		}

		// Packed like dateValue / 10000: 5 March 2024 gives 24 * 10000 + 3 * 100 + 5 = 240305.
		long newDate = this.year * 10000l + this.month * 100 + this.day;
		if (NoteStore.state.note.dateValue / 10000 != newDate) {
			// The note content is saved before setDate, which runs only after that save succeeds.
			try {
				this.freeNote.saveNote(false);
			} catch (Exception e) {
				this.freeNote.showSdFailure();
				return;
			}
			NoteStore.setDate(NoteStore.state.note, newDate);
			noteModified = true;
		}

		if (noteModified) {
			this.freeNote.updateTitle();
			NoteStore.save(NoteStore.state.note);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		this.nameEdit = (EditText) findViewById(R.id.nameEditText);
		if (NoteStore.state.note.title != null)
			this.nameEdit.setText(NoteStore.state.note.title);

		this.dateView = (TextView) findViewById(R.id.dateTag);
		// dateValue / 10000 holds (year - 2000) * 10000 + month * 100 + day
		this.day = (int) (NoteStore.state.note.dateValue / 10000);
		this.year = this.day / 10000;
		this.day -= this.year * 10000;
		this.month = this.day / 100;
		this.day -= this.month * 100;
		this.dateView.setText(BitmapLoader.formatDate(this.year + 2000, this.month - 1, this.day));
		this.dateView.setOnClickListener(new DateClickListener(this));

		((TextView) findViewById(R.id.currentDate)).setText(BitmapLoader.dateFormat.format(new Date()));
		TextView modifyView = (TextView) findViewById(R.id.modifyDate);
		// Falls back to createTime when modifyTime is not positive.
		if (NoteStore.state.note.modifyTime > 0l)
			modifyView.setText(BitmapLoader.dateFormat.format(new Date(NoteStore.state.note.modifyTime)));
		else
			modifyView.setText(BitmapLoader.dateFormat.format(new Date(NoteStore.state.note.createTime)));

		TextView ctgrView = (TextView) findViewById(R.id.file_ctgry);
		ctgrView.setText(Settings2.categoryName(NoteStore.state.note.categoryId));
		ctgrView.setOnClickListener(new CategoryClickListener(this, ctgrView));

		this.deskCheck = (CheckBox) findViewById(R.id.deskcheck);
		this.deskCheck.setChecked(NoteStore.state.note.onDesk);

		this.gridCheck = (CheckBox) findViewById(R.id.set_showGrid);
		this.gridCheck.setChecked(NoteStore.state.note.useDefaultGrid ? Settings2.prefs.showGrid : NoteStore.state.note.showGrid);

		this.bgColor = NoteStore.state.note.bgColor;
		Button bgButton = (Button) findViewById(R.id.bgColor);
		// The button shows the theme background, labelled either as the default or with the colour
		// in hex.
		bgButton.setBackgroundColor(Theme.backgroundColor());
		if (this.bgColor == 0)
			bgButton.setText(R.string.info_defcolor);
		else
			bgButton.setText(Integer.toHexString(this.bgColor));
		bgButton.setOnClickListener(new ColorClickListener(this, bgButton));

		((Button) findViewById(R.id.bgurl)).setOnClickListener(new BgUrlClickListener(this));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months are 0-based and stored here 1-based to match the packed date; only the
		// fields and label change until doOK.
		this.year = year - 2000;
		this.month = monthOfYear + 1;
		this.day = dayOfMonth;
		this.dateView.setText(BitmapLoader.formatDate(this.year + 2000, this.month - 1, this.day));
	}
}
