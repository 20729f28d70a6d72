/*
 * Imports a zip archive of notes into a notebook folder as a background Task. run extracts the
 * archive to a temporary import directory, moves each extracted note directory into the notebook
 * and registers it there. onResult then reports the outcome and the first note imported. Settings
 * directories in the archive are copied to the template path first, and a metadata file found in
 * one of them fills unset display fields of each imported note. All registry changes happen while
 * holding the sync state lock and then the registry lock, and the sync state is saved before
 * either lock is released.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;

import com.selrara.fiinote.alarm2.DataFile;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.config.ZipArchive;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

final class ArchiveImportTask implements Task {
	final String archivePath;
	final TaskProgressDialog progress;
	final Context context;
	final NotebookManager book;
	final String targetPath;
	final boolean replaceExisting;
	/**
	 * Uid of the first note that ended up in the notebook; run sets it and onResult reads it, and
	 * it stays null when no note was imported.
	 */
	String firstImported;
	ArchiveImportTask(final String archivePath, final TaskProgressDialog progress,
			final Context context, final NotebookManager book,
			final String targetPath) {
		this.archivePath = archivePath;
		this.progress = progress;
		this.context = context;
		this.book = book;
		this.targetPath = targetPath;
		replaceExisting = false;
		firstImported = null;
	}

	private Boolean importArchive() {
		try {
			// Any leftover import directory is removed first, so files from an earlier import
			// cannot be mistaken for this archive's contents.
			final File tempDir = new File(PathUtils.getTempPath() + "import/");
			CommonUtils.deleteFileTree(tempDir);
			tempDir.mkdirs();
			CommonUtils.createNoMedia(PathUtils.getTempFile());
			final LinkedList<String> zipEntries = ZipArchive.extractZip(
					new FileInputStream(archivePath), tempDir.getAbsolutePath(), null, null, progress);
			// A null entry list means extraction failed, and the whole import then reports false.
			if (zipEntries == null) {
				return false;
			}
			// Parsed metadata from a settings directory; when several settings entries carry a
			// metadata file, the last one parsed successfully is kept, and a parse failure leaves
			// the previous value.
			DataFile mgr = null;
			for (final String entry : zipEntries) {
				if (entry.endsWith(".settings")) {
					final File settingsDir = new File(tempDir, entry);
					// Only directories that resolve inside the import directory are used, so an
					// entry name with parent references cannot make the copy read from elsewhere.
					if (isInside(tempDir, settingsDir) && settingsDir.isDirectory()) {
						final File metaFile = new File(settingsDir, "notz.mf");
						if (metaFile.exists()) {
							try {
								mgr = new DataFile(metaFile);
							} catch (Exception e) {

							}
							// The metadata file is deleted before the directory is copied, so it
							// is not carried into the template path.
							metaFile.delete();
						}
						CommonUtils.copyFile(settingsDir, new File(PathUtils.getTemplatePath()), false);
					}
				}
			}
			// Without a sync state instance nothing is imported and the task reports false.
			final SyncState syncHolder = SyncState.getInstance();
			if (syncHolder == null) {
				return false;
			}
			// Locks are taken in the order sync state, then registry, which is the same order the
			// folder import uses.
			synchronized (syncHolder.lock) {
				synchronized (NoteRegistry.lock) {
					for (final String entry : zipEntries) {
						// An entry counts as a note only when it ends in ".notz" and the part
						// before that is a single plain name; for example "abc.notz" gives uid
						// "abc", while "../abc.notz" is skipped.
						if (entry.endsWith(".notz")
								&& isPlainName(entry.substring(0, entry.length() - 5))) {
							String noteUid = entry.substring(0, entry.length() - 5);
							String resultUid = null;
							final File notesDir = new File(tempDir, entry);
							// Metadata is consulted only when a metadata file was parsed and it is
							// not marked encrypted.
							NoteMeta m = mgr == null || mgr.encrypted ? null : mgr.find(noteUid);
							File notesDir2 = new File(notesDir, noteUid + ".note");
							// The note file inside the extracted directory is named after the uid;
							// without a readable one the entry is skipped.
							if (notesDir2.exists() && notesDir2.canRead()) {
								NoteDocument doc = NoteDocument.readNoteFile(book.getPrefix() + targetPath,
										noteUid, notesDir2, -1, false);
								if (doc != null) {
									final String entryUid = noteUid;
									NoteEntry existing = NoteRegistry.findNote(entryUid, (NotebookManager)null);
									// The comparison groups as (existing note in trash) != (target
									// book is trash). A uid match is therefore ignored when
									// exactly one of the two is the trash store, and the import
									// keeps the original uid.
									if (existing != null
											&& NoteRegistry
													.storeOf(existing.folder) == NoteRegistry.getTrashStore() != (book == NoteRegistry
													.getTrashStore())) {
										existing = null;
									} else if (existing != null && replaceExisting) {
										NoteRegistry.deleteNote(null,
												existing.folder, existing.fileName, false);
										ImageCache.getInstance().evict(existing.fileName);
										existing = null;
									}
									boolean ok = true;
									if (existing != null) {
										// the uid is already taken, so the note file gets a fresh one
										noteUid = NoteEntry.randomId();
										ok = notesDir2.renameTo(new File(notesDir2.getParentFile(), noteUid + ".note"));
									}
									if (ok) {
										// The destination directory for the uid is cleared and its
										// parent is created so that the whole extracted directory
										// can be renamed into place. If the rename fails,
										// resultUid stays null and the note is not registered.
										File notesDir3 = new File(NoteDocument.getNotesDir(book.getPrefix() + targetPath, noteUid));
										CommonUtils.deleteFileTree(notesDir3);
										notesDir3.getParentFile().mkdirs();
										ok = notesDir.renameTo(notesDir3);
										if (ok) {
											resultUid = noteUid;
											// Each display field is copied from the metadata only
											// while the document still holds its unset value (0,
											// -1 or null) and the metadata value differs from the
											// value it is compared with. Some checks copy several
											// related fields together.
											if (m != null) {
												boolean modified = false;
												if (doc.fontColor == 0 && (m.author != null || m.bgColor != 0xFFF7F7F7)) {
													modified = true;
													doc.fontFamily = m.author;
													doc.fontSize = m.bgColor;
													doc.fontStyle = m.sortOrder;
													doc.fontColor = m.textSize;
												}
												if (doc.separatorType == 0 && m.password != null) {
													modified = true;
													doc.separatorText = m.password;
													doc.separatorType = m.encryption;
													doc.bold = m.sticky;
													doc.italic = m.protectedFlag;
												}
												if (doc.typefaceName == null && m.fontName != null) {
													modified = true;
													doc.typefaceName = m.fontName;
												}
												if (doc.zoomPercent == 0 && m.zoomPercent != 100) {
													modified = true;
													doc.zoomPercent = m.zoomPercent;
												}
												if (doc.paragraphIndent == 0 && m.lineMode != 2) {
													modified = true;
													doc.paragraphIndent = m.lineMode;
												}
												if (doc.displayMode == 0 && m.viewMode != 2) {
													modified = true;
													doc.displayMode = m.viewMode;
												}
												if (doc.textDirection == 0 && m.layoutMode != 2) {
													modified = true;
													doc.textDirection = m.layoutMode;
												}
												if (doc.spacingMode == 0 && (m.colorMode != 2 || m.scrollPos != 0)) {
													modified = true;
													doc.spacingMode = m.colorMode;
													doc.spacingValue = m.scrollPos;
												}
												if (doc.bulletStyle == -1 && m.indent != 0) {
													modified = true;
													doc.bulletStyle = m.indent;
												}
												if (doc.pageLines == -1 && m.spacing != 0) {
													modified = true;
													doc.pageLines = m.spacing;
												}
												if (doc.numberingStyle == -1 && m.alignment != 0) {
													modified = true;
													doc.numberingStyle = m.alignment;
												}
												if (doc.indentLevel == -1 && m.listAlign != 0) {
													modified = true;
													doc.indentLevel = m.listAlign;
												}
												// The document is rewritten only when at least one
												// field was filled in.
												if (modified) {
													doc.dirty = true;
													doc.save(context, false, false, false);
												}
											}
											final NoteEntry nextNote = new NoteEntry(
													doc, true);
											nextNote.fileName = noteUid;
											// Both date fields of the entry take the document's
											// noteId value, and syncTime marks the moment of
											// import.
											nextNote.missingSince = nextNote.date = doc.noteId;
											nextNote.syncTime = System.currentTimeMillis();
											book.pageMap.put(noteUid, nextNote);
											// When the page list accepts the new entry and the
											// book is not the trash, a timestamp is recorded on
											// the sync state and the state is flagged dirty. The
											// notes store uses a different field for this
											// timestamp than other stores.
											if (book.pageList.addSorted((HashMap) null, nextNote) && syncHolder != null && book != NoteRegistry.getTrashStore()) {
												if (book == NoteRegistry.getNotesStore()) {
													syncHolder.totalBytes = System.currentTimeMillis();
												} else {
													syncHolder.nextSyncTime = System.currentTimeMillis();
												}
												syncHolder.dirty = true;
											}
										}
									}
								}
							}
							if (firstImported == null && resultUid != null) {
								firstImported = resultUid;
							}
						}
					}
					// Notebook-wide bookkeeping runs once after the loop, and only if at least one
					// note was imported.
					if (firstImported != null) {
						book.renumberPages((NoteEntry) null);
						book.invalidateCount();
						String imgpackRoot = null;
						int uuid = 0;
						// An encrypted metadata file supplies the version number passed to addTag,
						// plus a template directory name when its primary entry matches a known
						// template; otherwise 0 and null are passed.
						if (mgr != null && mgr.encrypted) {
							uuid = mgr.version;
							NoteMeta mm = mgr.primaryInfo();
							if (mm != null && TemplateManager.getInstance().isKnownTemplate(mm)) {
								imgpackRoot = mm.dirName;
							}
						}
						if (book.addTag(targetPath, uuid, imgpackRoot)
								&& book != NoteRegistry.getTrashStore()) {
							syncHolder.folderCount = System.currentTimeMillis();
							syncHolder.dirty = true;
						}
						book.saveAll(context);
					}
					// The sync state is saved even when no note was imported.
					syncHolder.save(false);
				}
				return true;
			}
		}catch (final Exception e) {
			// Any exception, including one from opening the archive file, makes the task report
			// false.
			return false;
		}
	}

	/**
	 * Rejects names that are empty, that contain either kind of slash, or that are "." or "..".
	 */
	private static boolean isPlainName(final String name) {
		return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	/**
	 * Compares canonical paths with a separator appended to the base. For base /tmp/import, a file
	 * /tmp/import2/x does not match, and the base itself does not count as inside. Throws
	 * IOException when a path cannot be resolved.
	 */
	private static boolean isInside(final File base, final File file) throws IOException {
		final String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	@Override
	public Object run() {
		return importArchive();
	}

	@Override
	public void onResult(Object result) {
		final Boolean success = (Boolean) result;
		// Passes the success flag, the first imported uid and the full prefixed folder path to the
		// result display.
		ImportResultDisplayer.showSaveResult(context, success, firstImported, book.getPrefix() + targetPath, replaceExisting, false, false);
	}
}
