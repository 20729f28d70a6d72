/*
 * Renders every requested note through the owner's renderNote as a progress-dialog task, then
 * shares what the owner gathered. run resolves each path, drops missing entries, sorts by time if
 * asked, and skips notes that fail to load or are encoded. onResult adds the owner's collected
 * files as attachments and builds a send intent: a fixed package for exportType 4, 6, 7 and 8, a
 * helper's intent for 5, and a chooser otherwise.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;

class ShareCallback implements Task {

	@Override
	public Object run() {
		// Resolved entries fill the first noteCount slots.
		NoteEntry[] notes = new NoteEntry[paths.length];
		int noteCount = 0;
		for (String path : paths) {
			NoteEntry entry;
			if (noteStore == null) {
				entry = NoteRegistry.findEntry(path, null, false);
			} else {
				entry = noteStore.getEntry(path);
			}
			if (entry == null) {
				// A missing entry still advances the bar, so the bar reaches the path count.
				if (paths.length > 1) {
					progressDialog.incrementProgressBy(1);
				}
			} else {
				notes[noteCount++] = entry;
			}
		}
		if (sorted) {
			// Sorts only the filled slots, keeping the trailing nulls out of the comparator.
			Arrays.sort(notes, 0, noteCount, NoteEntry.byTime);
		}
		for (int i = 0; i < noteCount; i++) {
			if (paths.length > 1) {
				progressDialog.incrementProgressBy(1);
			}
			NoteEntry ne = notes[i];
			NoteDocument nd = NoteDocument.loadNote(ne, -1, false);
			if (nd == null || nd.encoded) {
				continue;
			}
			if (nd.text != null) {
				SpanUtils.normalizeSpans((SpannableStringBuilder) nd.text);
				if (nd.text.length() == 0) {
					nd.text = null;
				}
			}
			// A false from renderNote stops the export, and onResult then reports out of memory.
			if (!owner.renderNote(activity, nd, ne, 
					paths.length == 1, withText, asMail, asImage, width, height, maxWidth)) {
				return false;
			}
		}
		return true;
	}
	final FileLocator owner;
	final String[] paths;
	final NotebookManager noteStore;
	final Activity activity;
	final boolean withText;
	final boolean asMail;
	final int maxWidth;
	final TaskProgressDialog progressDialog;
	final boolean sorted;
	final boolean asImage;
	final int width, height;
	final int exportType;

	ShareCallback(
			FileLocator owner,
			String[] paths, NotebookManager noteStore, TaskProgressDialog dlg,
			boolean sorted, Activity activity, boolean withText,
			boolean asMail, boolean asImage, int width, int height, int maxWidth, int exportType) {
		this.owner = owner;
		this.paths = paths;
		this.noteStore = noteStore;
		this.progressDialog = dlg;
		this.sorted = sorted;
		this.activity = activity;
		this.withText = withText;
		this.asMail = asMail;
		this.asImage = asImage;
		this.width = width;
		this.height = height;
		this.maxWidth = maxWidth;
		this.exportType = exportType;
	}

	@Override
	public void onResult(Object result) {
		Boolean b = (Boolean) result;
		// A null or false result is reported as out of memory.
		if (b == null || !b) {
			Toast.makeText(activity, R.string.prompt_out_of_memory,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Files collected by renderNote are added once all notes are done.
		for (String p : owner.noteIds) {
			owner.attachments.add(CommonUtils.getFileUri(activity, new File(p)));
			owner.filePaths.add(p);
		}
		// There is nothing to send when there is no body text and no attachment.
		if (owner.bodyText == null && owner.attachments.isEmpty()) {
			Toast.makeText(activity, R.string.prompt_exported_nothing,
					Toast.LENGTH_LONG).show();
		} else {
			// exportType 5 shares only a lone attachment through the helper's intent and otherwise
			// does nothing; it never reaches the generic send.
			if (exportType == 5) {
				if (owner.attachments.size() == 1) {
					Intent intent = CommonUtils.createWeChatShareIntent(activity,
							activity.getString(R.string.choose_app), owner.attachments.get(0));
					if (intent != null) {
						try {
							activity.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(activity,
									R.string.prompt_err_use,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				return;
			}
			// Several attachments use ACTION_SEND_MULTIPLE with a generic type, none means plain
			// text, and a single attachment is typed image/jpeg when any picture was written.
			Intent it = new Intent(owner.attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
			it.putExtra("FiiNote", true);
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			it.putExtra(Intent.EXTRA_SUBJECT, owner.subject.toString());
			if (owner.attachments.size() > 1) {
				it.putExtra(Intent.EXTRA_STREAM, owner.attachments);
				it.setType("application/octet-stream");
			} else if (owner.attachments.isEmpty()) {
				it.setType("text/plain");
			} else {
				if (owner.hasImage)
					it.setType("image/jpeg");
				else
					it.setType("application/octet-stream");
				it.putExtra(Intent.EXTRA_STREAM, owner.attachments.get(0));
			}
			if (owner.bodyText != null) {
				it.putExtra(Intent.EXTRA_TEXT, owner.bodyText.toString()); // String
			}
			// Type 4 targets one package with its protocol version and app id, and starts for
			// result code 61.
			if (exportType == 4) { // Facebook
				it.setPackage("com.facebook.orca");
				it.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION",
						20150314);
				it.putExtra("com.facebook.orca.extra.APPLICATION_ID", activity.getString(R.string.facebook_app_id));
				try {
					activity.startActivityForResult(it, 61);
				} catch (Exception e) {
					Toast.makeText(activity, R.string.prompt_err_use,
							Toast.LENGTH_LONG).show();
				}
			} else {
				
				// Types 6, 7 and 8 target fixed packages; any other type goes through a chooser.
				if (exportType == 6) {
					it.setPackage("com.sina.weibo");
				} else
					if (exportType == 7) {
						it.setPackage("com.tencent.mobileqq");
					
				} else
					if (exportType == 8) {
						it.setPackage("com.tencent.WBlog");
				} else {
					it = Intent.createChooser(it, activity.getString(R.string.choose_app));
				}
				try {
					activity.startActivity(it);
				} catch (Exception e) {
					Toast.makeText(activity, R.string.prompt_err_use,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
