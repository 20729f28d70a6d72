/*
 * Keeps the three page stores (notes, trash and archive), each a NotebookManager tied to a section
 * prefix ("##notes/", "##trashbox/", "##archive/"), and runs page and folder operations across
 * them. initStorage prepares the home folder, loads the other persistent stores, then calls
 * loadStores; reset drops everything again, so most methods here need a successful initStorage
 * first. A category string is a section prefix followed by a folder key, and helpers such as
 * baseSectionOf, stripSection, sectionNameOf and describeFolder split it and turn it into labels.
 * Most page operations take SyncState's lock and then the shared lock, change a store's page map
 * and index file, and stamp SyncState fields when a store other than the trash changed. Dialog
 * methods build lists of target keys and pass the user's choice to listener or task classes run
 * behind a progress dialog; the one-line methods near the end forward to these under other names.
 */
package com.selrara.fiinote.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrara.fanli.FavoriteStore;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.ItemListAdapter;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.storage.notes.RecordList;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.pagecache.SearchIndex;
import com.selrara.fiinote.text.IconCache;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/** Page entry operations for notes stored in note trees. */
public final class NoteRegistry {

    /**
     * loadStores creates these three and reset sets them to null. Many methods below dereference
     * them directly, so they may only run between a successful initStorage and the next reset.
     */
    private static NotebookManager notesStore;
    private static NotebookManager trashStore;
    private static NotebookManager archiveStore;

    /** Single process-wide lock guarding tree mutations across all stores. */
    public static final Object lock = new Object();

    /** Guards the page index of every store (NotebookManager's lists and maps). */
    public static final Object indexLock = new Object();

    /** Set when a store had to write its index anew because no usable copy was cached. */
    public static boolean indexRebuilt = false;

    /** Cleared before the stores are loaded; when set afterwards, stale sync records are pruned. */
    public static boolean reloadNeeded = false;

    /** Initializes storage directories and caches. */
    public static int initStorage(Context context, boolean allowMigration) {
        // The icon cache and the settings instance are set up with a real context first; the
        // migration branch below reads the settings again through getInstance with a null context.
        IconCache.get(context);

        AppSettings.getInstance(context);

        // A home folder that does not exist yet is taken as the case that needs migration; the
        // storage mode is set from that answer before any notes path below is built.
        File sdcard = PathUtils.getHomeDir(context);
        boolean migrateNeeded = false;
        if (!sdcard.exists()) {
            migrateNeeded = true;
        }

        PathUtils.setStorageMode(!migrateNeeded);

        // With an existing home folder, only a missing "fiinote" subfolder is created, and the
        // notes path gets a no-media marker so its files stay out of media scans.
        if (!migrateNeeded && !new File(sdcard, "fiinote").exists()) {
            new File(sdcard, "fiinote").mkdirs();
            CommonUtils.createNoMedia(new File(PathUtils.getNotesPath()));
        }
        // Migration returns 6 when the caller does not allow it or the folder cannot be created.
        // On success the storage mode is switched on, a stored storage path that equals the
        // platform's external storage directory is cleared, and the notes path gets its no-media
        // marker.
        if (migrateNeeded) {
            if (!allowMigration)
                return 6;
            if (!new File(sdcard, "fiinote").mkdirs()) {
                return 6;
            } else {
                PathUtils.setStorageMode(true);
                if (AppSettings.getInstance((Context) null).storagePath != null && new File(AppSettings.getInstance((Context) null).storagePath).equals(Environment.getExternalStorageDirectory()))  {
                    AppSettings.setStoragePath(null);
                }
                CommonUtils.createNoMedia(new File(PathUtils.getNotesPath()));
            }
        }
        SearchIndex.init(context);

        // Each loader that reports failure stops startup with its own code: 5 for templates, 1 for
        // preferences, 11 shortcuts, 12 symbols, 10 alarms, 15 the calendar index and 13 the sync
        // state. The sync state is loaded before the page stores because loadStores may prune its
        // records.
        if (!TemplateManager.init()) {
            return 5;
        }

        if (!NotePreferences.loadInstance(context)) {
            return 1;
        }

        if (!ShortcutStore.loadShortcuts(context)) {
            return 11;
        }

        if (!SymbolStore.load(context)) {
            return 12;
        }

        if (!AlarmStore.initialize(context)) {
            return 10;
        }

        if (!CalendarIndex.load(context)) {
            return 15;
        }
        if (!SyncState.load(context)) {
            return 13;
        }

        // loadStores gives 7, 9 or 8 when the notes, trash or archive store fails to initialize;
        // any such code is passed on unchanged and the caches below are not loaded.
        int result = loadStores(context);
        if (result != 0) {
            return result;
        }

        // These caches load only after every store is in place; when the context is the editor
        // activity, its view state and clipboard are restored as well.
        com.selrara.fanli.RebateCache.instance.loadFromFile(context);
        FavoriteStore.INSTANCE.restoreFavorites(context);
        com.common.cache.CacheStore.instance.load(context);
        if (context instanceof FiiNote) {
            ((FiiNote) context).viewState.restore(context);
            ((FiiNote) context).clipboardHelper.loadClip(context);
        }
        LinkStore.INSTANCE.restore(context);
        FixedFolderStore.INSTANCE.load(context);

        // -1 tells the caller that the home folder had to be created during this start, 0 a normal
        // start; failures never reach this line.
        return migrateNeeded ? -1 : 0;
    }

    /** The color associated with a reserved sidebar section. */
    public static final int colorOfSection(String key) {
        // The trash and archive roots each get their own colour; any other key takes the third
        // colour.
        if (key == ("##trashbox/"))
            return 0xFFD84B37;
        if (key == "##archive/")
            return 0xFFFF9E00;
        return 0xFF28A1CF;
    }

    /** Returns the most recent modification timestamp of the notes and archive stores. */
    public static long latestTime() {
        // The trash store is not consulted, so moving a page into the trash alone leaves this
        // value at the newest time of the other two stores.
        long ts = notesStore.getLastModified();
        long s2 = archiveStore.getLastModified();
        return Math.max(ts, s2);
    }

    /** Recursively sums the size of every file beneath {@code dir}. */
    private static long directorySize(File dir) {
        // A missing folder counts as zero, and a null from listFiles, for something that is not a
        // readable directory, adds nothing. Subfolders are walked recursively, so the total covers
        // the whole tree.
        long size = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile())
                        size += file.length();
                    else
                        size += directorySize(file);
                }
            }
        }
        return size;
    }

    /** Finds an entry in any loaded store, including the trash. */
    public static NoteEntry findNote(String pageName, NotebookManager hint) {
        return findNoteWithFallback(pageName, hint, true);
    }

    /** Finds an entry, optionally searching the trashbox tree. */
    public static NoteEntry findNoteWithFallback(String pageName, NotebookManager hint, boolean includeTrash) {
        // Search order is the hint store, then notes, then archive, then the trash when
        // includeTrash is set; a store already searched as the hint is skipped. The first entry
        // whose file exists wins. Otherwise the first entry found with a missing file is returned,
        // so a page listed only in a store whose file is gone still resolves. Example: "x" in the
        // hint with its file missing and in the archive with its file present yields the archive
        // entry.
        if (pageName == null)
            return null;
        // The lookup holds the shared lock so page maps cannot change between checks of the
        // different stores.
        synchronized (lock) {
            NoteEntry fallback = null;
            NoteEntry candidate;

            if (hint != null) {
                candidate = hint.pageMap.get(pageName);
                if (candidate != null) {
                    if (!candidate.isFileMissing()) {
                        return candidate;
                    }
                    fallback = candidate;
                }
            }
            if (notesStore != null && notesStore != hint) {
                candidate = notesStore.pageMap.get(pageName);
                if (candidate != null) {
                    if (!candidate.isFileMissing()) {
                        return candidate;
                    }
                    if (fallback == null)
                        fallback = candidate;
                }
            }
            if (archiveStore != null && archiveStore != hint) {
                candidate = archiveStore.pageMap.get(pageName);
                if (candidate != null) {
                    if (!candidate.isFileMissing()) {
                        return candidate;
                    }
                    if (fallback == null)
                        fallback = candidate;
                }
            }
            if (includeTrash && trashStore != null && trashStore != hint) {
                candidate = trashStore.pageMap.get(pageName);
                if (candidate != null) {
                    if (!candidate.isFileMissing()) {
                        return candidate;
                    }
                    if (fallback == null)
                        fallback = candidate;
                }
            }
            return fallback;
        }
    }

    /** Builds a category key from a file name. */
    public static final String buildCategoryKey(Context context, NotebookManager store, String displayName) {
        // For "Report.pdf" the extension is cut to give "Report", which is sanitized and made
        // unique within the store before "##" is prepended, giving a folder key of the form the
        // other methods expect.
        return "##" + store.uniqueCategoryName(context, CommonUtils.sanitizeName(stripExtension(displayName)));
    }

    /**
     * Decrypts the stored encrypted pages with {@code newPassword}.
     *
     * @return {@code null} if any page was decrypted, an empty string on I/O error
     * or when nothing was decrypted, or the hint of the first page whose
     * decryption failed
     */
    public static String decryptNotes(Context appContext, NotebookManager store, String[] pageKeys, String newPassword) {
        SyncState syncState = SyncState.getInstance();
        // Without a loaded sync state nothing is touched and the call reports the same empty
        // string as an I/O failure.
        if (syncState == null)
            return "";
        boolean dirty = false;
        String success = null;
        for (String key : pageKeys) {
            NoteEntry entry = store.getPage(key);
            if (entry == null)
                continue;
            // Each page is read fresh from its note file, not from an open editor copy, so the
            // saved result reflects the file contents.
            NoteDocument document = NoteDocument.loadFile(entry.folder, entry.fileName, new File(NoteDocument.getNoteFile(entry.folder, entry.fileName)), -1, false);
            // Pages that cannot be read or are not encrypted are skipped, and such an entry has
            // its isSystem flag cleared on the way.
            if (document == null || !document.encoded) {
                if (entry.isSystem)
                    entry.isSystem = false;
                continue;
            }
            // A wrong password does not stop the loop. The first failing page's cipherIv, where
            // encryptNotes stores the hint, is kept to return if no page decrypts.
            try {
                document.decryptContent(newPassword);
            } catch (Exception e) {
                if (success == null)
                    success = document.cipherIv;
                continue;
            }
            // After decrypting, the cipher marker and encoded flag are dropped and every change
            // flag is set so save writes the plain document back.
            dirty = true;
            document.cipherIv = null;
            document.encoded = false;
            document.document.changed = true;
            document.textChanged = true;
            document.dirty = true;
            // A failed save ends the whole call with an empty string, even when pages earlier in
            // the loop were already decrypted and saved.
            if (!document.save(appContext, false, false, true)) {
                return "";
            }
        }
        // Example: with keys A (wrong password, hint "h") and B (decrypts), the result is null;
        // with only A it is "h"; with no encrypted page it is "".
        return dirty ? null : (success != null ? success : "");
    }

    /** Returns the string resource displayed for the given reserved section key. */
    public static final String sectionDisplayName(Context context, String sectionKey) {
        // The reserved section keys map to their own string resources; any key not among them,
        // including an ordinary folder, gets the highlight string.
        return sectionKey == "##notes/" ?
                context.getString(R.string.pub_db) :
                sectionKey == "##archive/" ?
                        context.getString(R.string.archive_db) :
                        sectionKey == "##trashbox/" ?
                                context.getString(R.string.trashbox_db) :
                                sectionKey == "##calendar/" ?
                                        context.getString(R.string.calendar) :
                                        sectionKey == "##secret/" ?
                                                context.getString(R.string.secret)
                                                : sectionKey == "##bookmark/" ?
                                                context.getString(R.string.bookmark)
                                                :
                                                sectionKey == "##todo/" ?
                                                        context.getString(R.string.todo)
                                                        :
                                                        sectionKey == "##calc/" ?
                                                                context.getString(R.string.financial_reports)
                                                                :context.getString(R.string.highlight);

    }

    /** Determines which category key a note should be reported under. */
    public static final String sectionOfNote(NoteEntry entry) {
        // With no current section, or the note already in it, the note's own folder is used.
        if (AppSettings.currentSection == null || AppSettings.currentSection.equals(entry.folder))
            return entry.folder;
        String base = baseSectionOf(entry.folder);
        // baseSectionOf only returns one of three constant strings, so the two bases can be
        // compared directly. When the current view is the "##all" view of the note's base section,
        // the note is reported under that view instead of its folder.
        if (base == baseSectionOf(AppSettings.currentSection)) {
            String cat = stripSection(AppSettings.currentSection);
            if ("##all".equals(cat))
                return AppSettings.currentSection;
        }
        return entry.folder;
    }

    /**
     * Registers the label of the target folder in {@code manager}, copying the
     * settings of the source folder's label, and returns the resolved target folder.
     */
    private static String resolveTargetPath(SyncState syncState, NotebookManager manager, String folder, String targetCategory) {
        // The source label is looked up in the store that owns the source folder, which can differ
        // from the manager receiving the new label.
        NotebookManager sourceManager = storeOf(folder);
        String sourceKey = stripSection(folder);
        Item parentLabel = sourceManager.getLabel(sourceKey);
        String stripped = stripSection(targetCategory);
        String targetFolder;
        Item targetInfo;
        // A "$$$$" key asks for a new book. Example: with target "##notes/$$$$Trip" and source key
        // "##Work", the new folder is the manager's prefix followed by "##Trip/Work", keeping the
        // last part of the source key inside the new book.
        if (stripped.startsWith("$$$$")) {
            targetFolder = manager.getPrefix() + "##" + stripped.substring(4) + "/" + CommonUtils.getFileNameFromPath(sourceKey.substring(2));
            targetInfo = new Item(stripSection(targetFolder), 0);
        } else {
            targetFolder = targetCategory;
            targetInfo = new Item(stripped, 0);
        }
        // The new label copies colour, label, parent and visibility from the source label, with
        // defaults of 0, null, -1 and visible when there is none.
        targetInfo.colorOverride = parentLabel == null ? 0 : parentLabel.colorOverride;
        targetInfo.label = parentLabel == null ? null : parentLabel.label;
        targetInfo.parentId = parentLabel == null ? -1 : parentLabel.parentId;
        targetInfo.hidden = parentLabel == null ? false : parentLabel.hidden;
        // Only a label that addLabel accepts, outside the trash, updates folderCount with the
        // current time and marks the sync state dirty.
        if (manager.addLabel(targetInfo) && manager != trashStore) {
            syncState.folderCount = System.currentTimeMillis();
            syncState.dirty = true;
        }
        return targetFolder;
    }

    /** Builds the list of available move targets. */
    private static ArrayList<String> buildMoveTargets(NotebookManager notesManager, NotebookManager targetManager, String sourceFolder, boolean targetForNote) {
        // sourceCategory is the book part of the source key, for example "Book" for "##Book/Work",
        // and null for a folder that sits in no book.
        String sourceCategory = sourceFolder == null ? null : sectionNameOf(sourceFolder);
        ArrayList<String> folderList = new ArrayList<String>();
        // Tag keys are dropped, and when listing the source's own store the source folder itself
        // is left out so a page is never offered its current folder.
        for (String folder : notesManager.tagMap.keySet()) {
            if (isFolderOnlyKey(folder))
                continue;
            if (notesManager == targetManager && folder.equals(sourceFolder))
                continue;
            folderList.add(folder);
        }
        // The grouping loop below adds a book header each time the book name changes from the
        // previous key, so it relies on this sorted order.
        String[] folders = folderList.toArray(new String[0]);
        Arrays.sort(folders, CommonUtils.getCollator());
        folderList.clear();
        // The list starts with the store's root, then folders outside any book, then each book's
        // header followed by its folders.
        folderList.add(notesManager.getPrefix());
        for (int i = 0; i < folders.length; i++) {
            String cat = sectionNameOf(folders[i]);
            if (cat == null) {
                folderList.add(notesManager.getPrefix() + folders[i]);
            }
        }
        String lastCategory = null;
        for (int i = 0; i < folders.length; i++) {
            String cat = sectionNameOf(folders[i]);
            if (cat == null)
                continue;
            if (lastCategory == null || !lastCategory.equals(cat)) {
                lastCategory = cat;
                // A book header carries "$$$$" before the book name, the same marker
                // resolveTargetPath reads as a new-book target.
                folderList.add(notesManager.getPrefix() + "$$$$" + cat);
            }
            // When choosing a target for pages, a book's folders are listed only if there is no
            // source folder, or the source sits in the same store and the same book; a source
            // folder outside any book hides every book folder. Headers are still listed in every
            // case.
            if (targetForNote) {
                if ((sourceCategory != null && (notesManager != targetManager || !cat.equals(sourceCategory)))
                        || (sourceCategory == null && sourceFolder != null)) {
                    continue;
                }
            }
            folderList.add(notesManager.getPrefix() + folders[i]);
        }
        return folderList;
    }

    /** Builds the list of book targets of a store, leaving out the given book of the given store. */
    private static ArrayList<String> buildCopyTargets(NotebookManager manager, String targetCategory, String sourceFolder) {
        // Only the root and one "$$$$" header per book are produced; plain folders are never
        // offered here.
        ArrayList<String> folderList = new ArrayList<String>();
        for (String f : manager.tagMap.keySet()) {
            if (isFolderOnlyKey(f))
                continue;
            folderList.add(f);
        }
        String[] folders = folderList.toArray(new String[0]);
        Arrays.sort(folders, CommonUtils.getCollator());
        folderList.clear();
        folderList.add(manager.getPrefix());
        String lastCategory = null;
        for (int i = 0; i < folders.length; i++) {
            String cat = sectionNameOf(folders[i]);
            if (cat == null)
                continue;
            if (lastCategory == null || !lastCategory.equals(cat)) {
                lastCategory = cat;
                // The header is left out when this store's prefix is the given one and the book
                // name equals the given folder, so a book is not offered itself as a destination.
                if (manager.getPrefix() != targetCategory || !cat.equals(sourceFolder)) {
                    folderList.add(manager.getPrefix() + "$$$$" + cat);
                }
            }
        }
        return folderList;
    }

    /** Runs the CopyTask2 task on the given pages behind a progress dialog. */
    public static void moveWithProgress(Activity activity, CategoryPanel categoryUI, NotebookManager store, String[] keys, String selectedFolder) {
        // Every task starter below wraps its task in a TaskProgressDialog with the same processing
        // prompt, and the dialog is responsible for running it.
        new TaskProgressDialog<>(activity, R.string.prompt_processing, -1, new CopyTask2(activity, keys, store, selectedFolder, categoryUI)).show();
    }

    /** Runs the RecoverTask behind a progress dialog. */
    public static void startNewFolderTask(Context activity) {
        new TaskProgressDialog<>(activity, R.string.prompt_processing, -1, new RecoverTask(activity)).show();
    }

    /** Runs the ClearUnusedTask with the given size behind a progress dialog. */
    public static void runSizedTask(Context activity, long freeSize) {
        new TaskProgressDialog<>(activity, R.string.prompt_processing, -1, new ClearUnusedTask(freeSize, activity)).show();
    }

    /** Shows a confirmation dialog before emptying the trash folder. */
    public static void confirmEmptyTrash(Context activity, CategoryPanel categoryUI) {
        // Nothing is deleted unless the user confirms; DeleteConfirmListener does the work on the
        // positive button.
        DialogUtils.showConfirmDialog(activity, R.string.empty_trash, activity.getString(R.string.prompt_empty_trash), R.string.yes, new DeleteConfirmListener(activity, categoryUI));
    }

    /** Presents a folder picker for moving the selected folder. */
    public static void showMoveDialog(Context context, CategoryPanel panel, NotebookManager store, String selected) {
        // Keys and labels share one index, so the listener receives the same key array and maps
        // the tapped row back to its target.
        String[] keys = collectNoteKeys(store.getPrefix(), selected);
        String[] labels = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            labels[i] = sectionName(context, keys[i]);
        }
        View v = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
        ((TextView) v.findViewById(R.id.title)).setText(R.string.move_to);
        v.findViewById(R.id.right_btn).setVisibility(View.GONE);
        AlertDialog dlg = new AlertDialog.Builder(context).setCustomTitle(v)
                .setAdapter(new ItemListAdapter(context, labels, keys, false), new MoveChoiceListener(store, keys, context, selected, panel))
                .setCancelable(true).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /** Determines a target category for the move operation. */
    public static void moveNotesTask(Context context, CategoryPanel panel, NotebookManager store, String selectedFolder, String targetCategory, String[] keys) {
        // Example: moving selected folder "##notes/##Book/Work" to the root "##notes/" turns the
        // target into "##notes/##Work", lifting the folder out of its book. Otherwise, when
        // CategoryNode.matchesCategory reports that selection and target match, no task starts.
        String finalTarget = targetCategory;
        if (selectedFolder != null) {
            if (isSystemSection(finalTarget) && storeOf(selectedFolder) == storeOf(finalTarget) && sectionNameOf(stripSection(selectedFolder)) != null) {
                finalTarget = targetCategory + "##" + CommonUtils.getFileNameFromPath(stripSection(selectedFolder));
            } else if (com.selrara.fiinote.category.CategoryNode.matchesCategory(selectedFolder, finalTarget))
                return;
        }
        new TaskProgressDialog<>(context, R.string.prompt_processing, -1, new MoveNoteTask(context, keys, store, finalTarget, panel, selectedFolder)).show();
    }

    /** Runs the MoveNotesTask on the given pages behind a progress dialog. */
    public static void startTrashTask(Context context, CategoryPanel panel, NotebookManager store, String targetFolder, String[] keys) {
        new TaskProgressDialog<>(context, R.string.prompt_processing, -1, new MoveNotesTask(context, keys, store, panel, targetFolder)).show();
    }

    /**
     * Asks for confirmation when deleting from the trash, where a given lockKey loses its lock link
     * on confirmation; otherwise runs the trash task directly.
     */
    public static void confirmDelete(Context context, CategoryPanel panel, NotebookManager store, String[] keys, String[] displayNames, int warningResId, String lockKey) {
        // Only deletion from the trash asks first. DeleteSelectedListener receives the lock key,
        // and a null key passed by deletePages means no lock link is dropped. Pages elsewhere go
        // to TrashTask at once.
        if (trashStore == store) {
            CommonUtils.createDialogBuilder(context).setPositiveButton(R.string.delete, new DeleteSelectedListener(context, displayNames, store, panel, keys, lockKey))
                    .setNegativeButton(android.R.string.cancel, new DismissListener()).setCancelable(true)
                    .setTitle(R.string.prompt).setMessage(warningResId).show();
        } else {
            new TaskProgressDialog<>(context, R.string.prompt_processing, -1, new TrashTask(context, displayNames, store, panel, keys)).show();
        }
    }

    /** Runs the MoveTask for the given category behind a progress dialog. */
    public static void startExportTask(Context context, CategoryPanel panel, String folder) {
        new TaskProgressDialog<>(context, R.string.prompt_processing, -1, new MoveTask(context, folder, panel)).show();
    }

    /** Displays the destination chooser for moving pages. */
    public static void showFolderPicker(Context context, CategoryPanel panel, String category, String[] selectedKeys, boolean allowNewCategory, String currentFolderKey) {
        // A panel being present makes the list page targets, which limits which book folders are
        // offered.
        String[] categoryKeys = listTargetSections(category, panel != null, currentFolderKey);
        String[] labels = new String[categoryKeys.length];
        for (int i = 0; i < categoryKeys.length; i++) {
            String cat = stripSection(categoryKeys[i]);
            // The bare "$$$$" entries are the new-book rows that listTargetSections appends for
            // each store; their label depends on whether creating a book is allowed.
            if (cat.equals("$$$$")) {
                labels[i] = allowNewCategory ? context.getString(R.string.new_book) + "..." : context.getString(R.string.new_folder);
            } else {
                labels[i] = sectionName(context, categoryKeys[i]);
            }
        }
        View v = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
        ((TextView) v.findViewById(R.id.title)).setText(R.string.move_to);
        // With no category the listener gets a null source store.
        NotebookManager sourceStore = category == null ? null : storeOf(category);
        AlertDialog dlg = new AlertDialog.Builder(context).setCustomTitle(v)
                .setAdapter(new ItemListAdapter(context, labels, categoryKeys, allowNewCategory),
                        new MoveClickListener(categoryKeys, allowNewCategory, context, panel, sourceStore, category, selectedKeys))
                .setCancelable(true).create();
        v.findViewById(R.id.right_btn).setVisibility(View.GONE);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * Nothing starts when CategoryNode.matchesCategory reports that category and sourceFolder
     * match; otherwise CopyTask runs with the store of the category, or null when there is none.
     */
    public static void startRenameTask(Context context, String category, String sourceFolder, String[] keys) {
        NotebookManager sourceStore = category == null ? null : storeOf(category);
        if (category != null && com.selrara.fiinote.category.CategoryNode.matchesCategory(category, sourceFolder))
            return;
        new TaskProgressDialog<>(context, R.string.prompt_processing, -1, new CopyTask(context, keys, sourceStore, sourceFolder)).show();
    }

    /** Runs the DuplicateTask on the given pages behind a progress dialog. */
    public static void startDuplicateTask(Context context, String selectedFolder, String[] keys) {
        // A null folder gives the DuplicateTask a null store.
        NotebookManager sourceStore = selectedFolder == null ? null : storeOf(selectedFolder);
        new TaskProgressDialog<>(context, R.string.prompt_processing, -1, new DuplicateTask(context, keys, sourceStore, selectedFolder)).show();
    }

    /** Shows a dialog listing all possible copy targets. */
    public static void showCopyDialog(Context context, String category, String[] keys, String currentFolderKey) {
        // Copy targets are built like page-move targets with targetForNote false, so book folders
        // are listed regardless of the source.
        String[] categoryKeys = listTargetSections(category, false, currentFolderKey);
        String[] labels = new String[categoryKeys.length];
        for (int i = 0; i < categoryKeys.length; i++) {
            String cat = stripSection(categoryKeys[i]);
            // Here the new-book row always reads as a new book, since copying may create one.
            if (cat.equals("$$$$")) {
                labels[i] = context.getString(R.string.new_book) + "...";
            } else {
                labels[i] = sectionName(context, categoryKeys[i]);
            }
        }
        View v = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
        ((TextView) v.findViewById(R.id.title)).setText(R.string.copy_to);
        AlertDialog dlg = new AlertDialog.Builder(context).setCustomTitle(v)
                .setAdapter(new ItemListAdapter(context, labels, categoryKeys, true),
                        new CopyChoiceListener(categoryKeys, context, category, keys))
                .setCancelable(true).create();
        v.findViewById(R.id.right_btn).setVisibility(View.GONE);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /** Removes a batch of notes from a specific tree of stores. */
    public static void deleteNotes(Context context, String[] pageKeys, NotebookManager store) {
        // Each page's folder, its history folder under the temp path and its entry are removed for
        // good; keys with no entry are skipped. Only the shared lock is held, and the sync state
        // is not stamped.
        synchronized (lock) {
            for (int i = 0; i < pageKeys.length; i++) {
                NoteEntry entry = store.getPage(pageKeys[i]);
                if (entry == null)
                    continue;
                CommonUtils.deleteFileTree(new File(NoteDocument.getNotesDir(entry.folder, entry.fileName)));
                String notePart = entry.fileName;
                CommonUtils.deleteRecursive(new File(PathUtils.getTempPath() + "histories/" + notePart));
                store.removePage(context, entry.fileName, false);
            }
        }
    }

    /** Copies the stored date of the document's page entry into the document. */
    public static void syncNoteId(NoteDocument document) {
        // The store is chosen from the document's category before locking; the entry's date is
        // copied into noteId only when the page is still listed.
        NotebookManager store = storeOf(document.category);
        synchronized (lock) {
            NoteEntry entry = store.getPage(document.noteName);
            if (entry != null) {
                document.noteId = entry.date;
            }
        }
    }

    /** Closes all stores and releases runtime resources. */
    public static void reset(boolean includeIndex) {
        // Navigation, templates and the image cache are released before the stores are nulled
        // under the lock, and the sync state is reset last, with includeIndex passed on. After
        // this, store-based methods need initStorage again.
        NavigationHelper.reset();

        TemplateManager.reset();

        ImageCache.getInstance().clearAll();

        synchronized (lock) {
            trashStore = null;
            archiveStore = null;
            notesStore = null;
        }
        AppSettings.releaseGesture();

        AlarmStore.reset();
        NotePreferences.clearInstance();

        ShortcutStore.release();
        SymbolStore.release();
        CalendarIndex.reset();

        SyncState.reset(includeIndex);
    }

    /** Moves the first given page next to the anchor page. */
    public static boolean reorderPages(Context context, NotebookManager store, String[] pageKeys, String anchorKey, boolean placeAfter) {
        // The sync lock is taken before the shared lock, the same order used by the other page
        // operations, so two of them cannot wait on each other.
        SyncState syncState = SyncState.getInstance();
        if (syncState == null)
            return false;
        synchronized (syncState.lock) {
            synchronized (lock) {
                boolean moved = false;
                // only the first selected page is moved
                String pageKey = pageKeys[0];
                NoteEntry anchor = store.getPage(anchorKey);
                if (anchor != null) {
                    NoteEntry entry = store.getPage(pageKey);
                    if (entry != null && entry != anchor) {
                        // The entry is taken out of the page list before movePage gets it;
                        // movePage is also given freshly duplicated entries that were never in the
                        // list.
                        store.pageList.remove(entry);
                        store.movePage(entry, anchor, placeAfter);
                        moved = true;
                    }
                }
                // Only a real move saves the store. A change outside the trash stamps totalBytes
                // for the notes store or nextSyncTime for the archive with the current time before
                // the sync state is saved.
                if (moved) {
                    store.saveAll(context);
                    if (store != trashStore) {
                        if (store == notesStore) {
                            syncState.totalBytes = System.currentTimeMillis();
                        } else {
                            syncState.nextSyncTime = System.currentTimeMillis();
                        }
                        syncState.save(true);
                    }
                }
            }
        }
        // true means the sync state existed; it is returned even when anchor or page was missing
        // and nothing moved.
        return true;
    }

    /** Reschedules the currently loaded note on the calendar. */
    public static final boolean updateCurrentPage(Context context, int monthOffset, int dayOfMonth, int totalPages) {
        // The store comes from the editor's current category, read before any lock is taken.
        NotebookManager store = storeOf(AppSettings.editorState.category);
        SyncState syncState = SyncState.getInstance();
        if (syncState == null)
            return false;
        synchronized (syncState.lock) {
            synchronized (lock) {
                // placePageOnDay returns null when the page cannot be placed; nothing is saved
                // then and false is returned.
                NoteEntry entry = store.placePageOnDay(AppSettings.editorState.noteName, monthOffset, dayOfMonth, totalPages);
                if (entry == null)
                    return false;

                // The editor's copy takes the entry's new date and version and is marked dirty, so
                // the open document matches the index.
                AppSettings.editorState.noteId = entry.date;
                AppSettings.editorState.titleIndex = entry.version;
                AppSettings.editorState.dirty = true;

                store.saveAll(context);

                // The store is saved for any move, but the sync stamp is only updated when
                // sharesDayWithNeighbour is true for the entry and the store is not the trash.
                if (NotebookManager.sharesDayWithNeighbour(entry) && store != trashStore) {
                    if (store == notesStore) {
                        syncState.totalBytes = System.currentTimeMillis();
                    } else {
                        syncState.nextSyncTime = System.currentTimeMillis();
                    }
                    syncState.save(true);
                }

            }
        }
        return true;
    }

    /** Reschedules a batch of notes into the calendar. */
    public static final boolean updateNotesPage(Context context, NotebookManager store, String[] pageKeys, int monthOffset, int dayOfMonth, int totalPages) {
        SyncState syncState = SyncState.getInstance();
        if (syncState == null)
            return false;
        synchronized (syncState.lock) {
            synchronized (lock) {
                // dirty records that any page was placed, so the store is saved once after the
                // loop; dirty2 records that at least one placed page gives true from
                // sharesDayWithNeighbour, which alone stamps the sync state.
                boolean dirty = false;
                boolean dirty2 = false;
                for (String pageKey : pageKeys) {
                    NoteEntry entry = store.placePageOnDay(pageKey, monthOffset, dayOfMonth, totalPages);
                    if (entry == null)
                        continue;
                    entry.modifiedTime = System.currentTimeMillis();
                    dirty = true;
                    if (NotebookManager.sharesDayWithNeighbour(entry)) {
                        dirty2 = true;
                    }
                }
                if (dirty) {
                    store.saveAll(context);
                    if (dirty2 && store != trashStore) {
                        if (store == notesStore) {
                            syncState.totalBytes = System.currentTimeMillis();
                        } else {
                            syncState.nextSyncTime = System.currentTimeMillis();
                        }
                        syncState.save(true);
                    }
                }

            }
        }
        return true;
    }

    /**
     * Encrypts the given pages with {@code newPassword}; pages that are already
     * encrypted are first decrypted with {@code oldPassword}.
     *
     * @return {@code false} if a page could not be processed or saved
     */
    public static boolean encryptNotes(Context context, NotebookManager store, String[] pageKeys, String oldPassword, String newPassword, String hint) {
        // Unlike the other page operations, no locks are taken here; the sync state only has to
        // exist.
        if (SyncState.getInstance() == null)
            return false;
        boolean failed = false;
        for (String key : pageKeys) {
            NoteEntry entry = store.getPage(key);
            if (entry == null)
                continue;
            NoteDocument document = NoteDocument.loadFile(entry.folder, entry.fileName, new File(NoteDocument.getNoteFile(entry.folder, entry.fileName)), -1, false);
            if (document == null)
                continue;
            if (document.encoded) {
                // With an empty old password an encrypted page is skipped without being counted as
                // a failure.
                if (oldPassword.length() == 0)
                    continue;
                try {
                    document.decryptContent(oldPassword);
                } catch (Exception e) {
                    failed = true;
                    continue;
                }
                // When the new password equals the old one, the page just decrypted in memory is
                // dropped without being saved, so the file keeps its existing encryption.
                if (newPassword.equals(oldPassword))
                    continue;
            }
            try {
                document.encryptContent(newPassword);
            } catch (Exception e) {
                failed = true;
                continue;
            }
            // Unless the document shows a preview, its preview text is removed so no plain text is
            // kept beside the encrypted content.
            if (!document.showPreview)
                document.previewText = null;
            // The hint goes into cipherIv, the field decryptNotes returns from the first page it
            // cannot open.
            document.cipherIv = hint;
            document.encoded = true;
            document.document.changed = true;
            document.textChanged = true;
            document.dirty = true;
            // A failed save ends the call with false at once; pages saved earlier stay encrypted.
            if (!document.save(context, false, false, true)) {
                return false;
            }
            // The page's thumbnail is deleted and the global flag set, so the thumbnails are drawn
            // again without the plain content.
            new File(document.getDir() + "thumbnail.jpg").delete();
            AppSettings.thumbnailsChanged = true;
        }
        return !failed;
    }

    /** Moves a single note file across tree boundaries and updates its entry. */
    private static boolean moveNoteFile(Context context, SyncState syncState, NotebookManager source, NotebookManager target, String targetCategory, File sourceDir, String noteKey) {
        // Files move only between stores; within one store the folder on disk stays where it is
        // and only the entry changes.
        if (source != target) {
            // A null key stands for the note open in the editor.
            String targetKey = noteKey == null ? AppSettings.editorState.noteName : noteKey;
            File destinDir = new File(PathUtils.getNotesPath() + target.folder + targetKey + ".notz/");
            File destinFile = new File(PathUtils.getNotesPath() + target.folder + targetKey + ".notz/" + targetKey + ".note");
            // If another page already sits under this key in the target store, its folder and note
            // file are renamed to a random id and its map entry rekeyed, so the incoming page can
            // take the key.
            if (destinFile.exists()) {
                NoteEntry existing = target.getPage(targetKey);
                if (existing != null) { // moves the page already stored under this key to a new id
                    String otherKey = NoteEntry.randomId();
                    File destinDir2 = new File(destinDir.getParent(), otherKey + ".notz/");
                    CommonUtils.deleteFileTree(destinDir2);
                    if (destinDir.renameTo(destinDir2)) {
                        new File(destinDir2, existing.fileName + ".note").renameTo(new File(destinDir2, otherKey + ".note"));
                        existing.fileName = otherKey;
                        target.pageMap.remove(targetKey);
                        target.pageMap.put(otherKey, existing);
                    }
                }
            }
            // The parent is created and any leftover destination removed before the rename; if
            // renameTo fails, false is returned before any entry is touched.
            destinDir.getParentFile().mkdirs();
            CommonUtils.deleteFileTree(destinDir);
            if (!sourceDir.renameTo(destinDir))
                return false;
        }
        // forceTouch is set only when the page changed store.
        return moveNoteEntry(context, syncState, source, target, targetCategory, noteKey, source != target);
    }

    /** Moves the note entry from one store to another and saves the index. */
    private static boolean moveNoteEntry(Context context, SyncState syncState, NotebookManager source, NotebookManager target, String targetCategory, String noteKey, boolean forceTouch) {
        String noteName = noteKey == null ? AppSettings.editorState.noteName : noteKey;
        boolean ok;
        // Within one store a missing entry, a null target or a target that
        // CategoryNode.matchesCategory matches with the current folder needs no change and counts
        // as success.
        if (source == target) {
            NoteEntry entry = source.getPage(noteName);
            if (entry == null || targetCategory == null)
                return true;
            if (com.selrara.fiinote.category.CategoryNode.matchesCategory(entry.folder, targetCategory))
                return true;
            entry.folder = resolveTargetPath(syncState, target, entry.folder, targetCategory);
            entry.modifiedTime = System.currentTimeMillis();
            // With a context the index is saved for this entry, without one the whole index file
            // is written.
            ok = context != null ? target.saveIndexFor(context, entry) : target.saveIndexFile();
        } else {
            // Across stores the entry is taken out of the source. If the source had none, a new
            // entry is built: from the editor's state when the key is null, else under the
            // target's "##unfiled" folder.
            NoteEntry entry = source.removePage(context, noteName, false);
            if (entry == null) {
                if (noteKey == null) {
                    entry = new NoteEntry(AppSettings.editorState, true);
                    // With no target category the page keeps its folder name under the target
                    // prefix; for example "##archive/##Work" moved to the notes store becomes the
                    // notes prefix followed by "##Work".
                    entry.folder = resolveTargetPath(syncState, target, AppSettings.editorState.category, targetCategory == null ? target.getPrefix() + stripSection(AppSettings.editorState.category) : targetCategory);
                    entry.modifiedTime = System.currentTimeMillis();
                } else {
                    entry = new NoteEntry(resolveTargetPath(syncState, target, target.getPrefix() + "##unfiled", targetCategory == null ? target.getPrefix() + "##unfiled" : targetCategory), noteName, null);
                    entry.touch();
                    entry.modifiedTime = System.currentTimeMillis();
                }
            } else {
                entry.folder = resolveTargetPath(syncState, target, entry.folder, targetCategory == null ? target.getPrefix() + stripSection(entry.folder) : targetCategory);
                entry.modifiedTime = System.currentTimeMillis();
                if (forceTouch) {
                    entry.touch();
                }
            }
            // The sync stamp changes only when insertPage accepts the entry and the target is not
            // the trash; the index is saved either way.
            if (target.insertPage(null, entry)) {
                if (target != trashStore) {
                    if (target == notesStore) {
                        syncState.totalBytes = System.currentTimeMillis();
                    } else {
                        syncState.nextSyncTime = System.currentTimeMillis();
                    }
                    syncState.dirty = true;
                }
            }
            ok = context != null ? target.saveIndexFor(context, entry) : target.saveIndexFile();
        }
        return ok;
    }

    /** Copies a page under a new id, next to the original or into the target category. */
    private static boolean moveNoteEntryDelayed(Context context, SyncState syncState, NotebookManager source, NotebookManager target, String targetCategory, String noteKey, boolean duplicate, boolean skipSave) {
        // A null source searches notes and archive but not the trash; a page that cannot be found
        // counts as success.
        NoteEntry entry = source == null ? findNoteWithFallback(noteKey, null, false) : source.getPage(noteKey);
        if (entry == null)
            return true;
        // With no target the copy stays in the store and folder of its original.
        if (target == null) {
            targetCategory = entry.folder;
            target = storeOf(targetCategory);
        }
        File notesDir = new File(NoteDocument.getNotesDir(entry.folder, entry.fileName));
        File noteFile = new File(NoteDocument.getNoteFile(entry.folder, entry.fileName));
        // The copy always gets a new random id, so copying into the same folder cannot overwrite
        // the original.
        String noteName = NoteEntry.randomId();
        // Files are copied only when the note file exists; a failed copy or rename removes the
        // partial folder and returns false.
        if (noteFile.exists()) {
            File destinDir = new File(PathUtils.getNotesPath() + target.folder + noteName + ".notz/");
            CommonUtils.deleteFileTree(destinDir);
            try {
                CommonUtils.copyFile(notesDir, destinDir, true);
                // skipSave is true for every key but the last when called from moveNotesInto, so
                // there is a 10 ms pause after each copy except the final one.
                if (skipSave) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (Exception e) {
                CommonUtils.deleteFileTree(destinDir);
                return false;
            }

            // The copied note file still has the original's name inside the new folder and is
            // renamed to the new id.
            if (!new File(PathUtils.getNotesPath() + target.folder + noteName + ".notz/" + entry.fileName + ".note").renameTo(new File(PathUtils.getNotesPath() + target.folder + noteName + ".notz/" + noteName + ".note"))) {
                CommonUtils.deleteFileTree(destinDir);
                return false;
            }
        }
        NoteEntry newEntry;
        // A duplicate keeps the original's folder and is placed right after the original in page
        // order.
        if (duplicate) {
            newEntry = entry.duplicate(entry.folder, noteName);
            target.pageMap.put(newEntry.fileName, newEntry);
            target.movePage(newEntry, entry, true);
            if (target != trashStore) {
                if (target == notesStore) {
                    syncState.totalBytes = System.currentTimeMillis();
                } else {
                    syncState.nextSyncTime = System.currentTimeMillis();
                }
                syncState.dirty = true;
            }
        } else {
            // A plain copy takes a folder resolved like a move, is inserted into the target, and
            // the target's pages are renumbered around it.
            newEntry = entry.duplicate(resolveTargetPath(syncState, target, entry.folder, targetCategory == null ? target.getPrefix() + stripSection(entry.folder) : targetCategory), noteName);
            if (target.insertPage(null, newEntry)) {
                if (target != trashStore) {
                    if (target == notesStore) {
                        syncState.totalBytes = System.currentTimeMillis();
                    } else {
                        syncState.nextSyncTime = System.currentTimeMillis();
                    }
                    syncState.dirty = true;
                }
            }
            target.renumberPages(newEntry);
        }
        return target.saveIndexFor(context, newEntry);
    }

    /**
     * Moves the specified note to the trash, or deletes it when it has no note
     * file, is already in the trash or {@code detachOnly} is set.
     */
    public static boolean deleteNote(Context context, String category, String noteKey, boolean detachOnly) {
        // The store is picked from the category; trash is where pages go unless they are removed
        // outright.
        NotebookManager store = storeOf(category);
        NotebookManager trash = trashStore;

        SyncState syncState = SyncState.getInstance();
        if (syncState == null)
            return false;
        synchronized (syncState.lock) {
            synchronized (lock) {
                File notesDir = new File(NoteDocument.getNotesDir(category, noteKey));
                File noteFile = new File(NoteDocument.getNoteFile(category, noteKey));
                // A page with no note file, a detach request, or a page already in the trash is
                // removed outright: its folder, if any, and its entry.
                if (!noteFile.exists() || detachOnly || store == trash) {
                    if (notesDir.exists())
                        CommonUtils.deleteFileTree(notesDir);
                    store.removePage(context, noteKey, true);
                    if (context != null)
                        CommonUtils.showToast(context, R.string.deleted);
                    return true;
                }
                // Otherwise the folder and entry move into the trash with no target category, so
                // the page keeps its folder name under the trash prefix.
                if (moveNoteFile(context, syncState, store, trash, null, notesDir, noteKey)) {
                    if (context != null) {
                        // The editor activity records the trashed key instead of showing the
                        // toast.
                        if (context instanceof FiiNote)
                            ((FiiNote) context).trashedNoteKey = noteKey;
                        else
                            CommonUtils.showToast(context, R.string.prompt_lastpage2trash);
                    }
                } else {
                    if (context != null)
                        CommonUtils.showToast(context, R.string.prompt_save_err);
                }
                // A failed move still returns true after its error toast; false comes only from a
                // missing sync state.
                return true;
            }
        }
    }

    /** Moves pages to the specified category. */
    public static boolean moveNotesToSection(Context context, String[] pageKeys, NotebookManager source, String targetCategory) {
        // A reserved root as target is turned into a null category, meaning each page keeps its
        // folder name in the target store.
        NotebookManager target = storeOf(targetCategory);
        if (isSystemSection(targetCategory)) {
            targetCategory = null;
        }
        // Moving within one store with no folder change has nothing to do.
        if (source == target && targetCategory == null)
            return true;
        SyncState syncState = SyncState.getInstance();
        if (syncState == null)
            return false;
        boolean destinFileUpdated = false;
        synchronized (syncState.lock) {
            synchronized (lock) {
                try {
                    for (int i = 0; i < pageKeys.length; i++) {
                        NotebookManager sourceManager = source;
                        NoteEntry entry = source == null ? findNoteWithFallback(pageKeys[i], null, false) : source.getPage(pageKeys[i]);
                        // Missing keys and pages already in the target folder are skipped.
                        if (entry == null || targetCategory != null && targetCategory.equals(entry.folder))
                            continue;
                        if (source == null) {
                            // With no source given, each page's own store is used, found from its
                            // folder.
                            sourceManager = storeOf(entry.folder);
                        }
                        File notesDir = new File(NoteDocument.getNotesDir(entry.folder, entry.fileName));
                        File noteFile = new File(NoteDocument.getNoteFile(entry.folder, entry.fileName));

                        // A page without a note file loses any leftover folder. Moved to the trash
                        // from another store, only its entry is dropped; otherwise its entry alone
                        // moves.
                        if (!noteFile.exists()) {
                            if (notesDir.exists()) {
                                CommonUtils.deleteFileTree(notesDir);
                            }
                            if (trashStore == target && sourceManager != target) {
                                sourceManager.removePage(context, entry.fileName, true);
                            } else {
                                if (!moveNoteEntry(context, syncState, sourceManager, target, targetCategory, entry.fileName, false))
                                    return false;
                            }
                        } else {
                            if (!moveNoteFile(context, syncState, sourceManager, target, targetCategory, notesDir, entry.fileName))
                                return false;
                        }
                    }
                } finally {
                    // The sync state is saved in the finally block, so changes made before a
                    // failing page are still written.
                    syncState.save(false);
                }
                destinFileUpdated = true;
            }
        }

        // true is returned only when every page went through; a failing page returns false before
        // this point.
        return destinFileUpdated;
    }

    /** Copies pages into a target category, or next to the originals when duplicating. */
    public static boolean moveNotesInto(Context context, String[] pageKeys, NotebookManager source, String targetCategory, boolean duplicate) {
        // A null target category leaves the target store null, and moveNoteEntryDelayed then
        // copies each page within its own store and folder.
        NotebookManager target = targetCategory == null ? null : storeOf(targetCategory);
        if (isSystemSection(targetCategory)) {
            targetCategory = null;
        }
        SyncState syncState = SyncState.getInstance();
        if (syncState == null)
            return false;
        boolean destinFileUpdated = false;
        synchronized (syncState.lock) {
            synchronized (lock) {
                try {
                    for (int i = 0; i < pageKeys.length; i++) {
                        // The last argument is true for all keys but the final one, giving the
                        // pause between copies.
                        if (!moveNoteEntryDelayed(context, syncState, source, target, targetCategory, pageKeys[i], duplicate, i < pageKeys.length - 1))
                            return false;
                    }
                } finally {
                    syncState.save(false);
                }
                destinFileUpdated = true;
            }
        }

        return destinFileUpdated;
    }

    /** Deletes, or moves to the trash, the document open in the editor. */
    public static boolean deleteCurrentNote(FiiNote activity, boolean detachOnly) {
        return deleteNote(activity, AppSettings.editorState.category, AppSettings.editorState.noteName, detachOnly);
    }

    /** Returns {@code true} if the note belongs to the supplied section. */
    public static boolean matchesSection(NoteEntry entry, String section) {
        // "##all" matches every page, a "##" key must equal the part of the page's folder after
        // the first slash, and any other value is looked up in the page's tags. Example: folder
        // "##notes/##Work" matches "##Work".
        if ("##all".equals(section))
            return true;
        if (section.startsWith("##"))
            return endsWithSection(entry.folder, section);
        return entry.tags.contains(section);
    }

    /** Returns {@code true} if every supplied tag is present on the note. */
    public static boolean matchesAllTags(NoteEntry entry, String[] tags) {
        for (int i = 0; i < tags.length; i++) {
            if (!entry.tags.contains(tags[i]))
                return false;
        }
        return true;
    }

    /** Returns {@code true} if the two categories are rooted under the same base section. */
    public static boolean sameSectionAs(String categorySection, String parentSection) {
        // Both must share a base section. A parent showing "##all" or a tag view matches any
        // category there; a folder parent must equal the category's folder part.
        if (baseSectionOf(categorySection) != baseSectionOf(parentSection))
            return false;
        String folder = stripSection(parentSection);
        if ("##all".equals(folder) || !folder.startsWith("##"))
            return true;
        return endsWithSection(categorySection, folder);
    }

    /** Lists all valid dropdown targets for the move dialog. */
    public static String[] listTargetSections(String category, boolean targetForNote, String foldersFor) {
        // Without foldersFor the list covers notes, then archive, each followed by its new-book
        // entry, and ends with the trash root; "##archive/" gives archive targets only, and any
        // other value notes targets only.
        NotebookManager sourceStore = category == null ? null : storeOf(category);
        String sourceFolder = category == null ? null : stripSection(category);
        synchronized (lock) {
            // Tags are refreshed under the lock before the store maps are read.
            ensureLoaded();
            if (foldersFor == null) {
                ArrayList<String> folders = buildMoveTargets(notesStore, sourceStore, sourceFolder, targetForNote);
                folders.add("##notes/$$$$");
                folders.addAll(buildMoveTargets(archiveStore, sourceStore, sourceFolder, targetForNote));
                folders.add("##archive/$$$$");
                folders.add("##trashbox/");
                return folders.toArray(new String[0]);
            }
            if (foldersFor.equals("##archive/")) {
                ArrayList<String> folders = buildMoveTargets(archiveStore, sourceStore, sourceFolder, targetForNote);
                folders.add("##archive/$$$$");
                return folders.toArray(new String[0]);
            }
            ArrayList<String> folders = buildMoveTargets(notesStore, sourceStore, sourceFolder, targetForNote);
            folders.add("##notes/$$$$");
            return folders.toArray(new String[0]);
        }
    }

    public static NotebookManager getTrashStore() {
        return trashStore;
    }

    /** Returns the display path of a section. */
    public static final String sectionPath(Context context, String section) {
        // Example: "##notes/##Work" becomes the notes store's name, a slash and "Work"; a reserved
        // root gives only its name.
        if (isSystemSection(section))
            return sectionDisplayName(context, section);
        String base = baseSectionOf(section);
        String folder = stripSection(section);
        folder = describeFolder(context, folder);
        return sectionDisplayName(context, base) + "/" + folder;
    }

    public static void saveAll(Context ctx) {
        synchronized (lock) {
            notesStore.writeIndex(ctx);
            archiveStore.writeIndex(ctx);
            trashStore.writeIndex(ctx);
        }
    }

    /**
     * Example: folder "##notes/##Book/Work" is in section "Book", because its folder part starts
     * with "##Book/".
     */
    public static boolean inSection(NoteEntry entry, String section) {
        return stripSection(entry.folder).startsWith("##" + section + "/");
    }

    /**
     * Only the three store roots count; a folder such as "##notes/##Work" does not.
     */
    public static final boolean isSystemSection(String section) {
        if (section == "##trashbox/" ||
                section == "##archive/" ||
                section == "##notes/") {
            return true;
        }
        return false;
    }

    private static boolean endsWithSection(String categorySection, String parentSection) {
        int idx = categorySection.indexOf('/');
        if (idx == -1 || idx == categorySection.length() - 1)
            return false;
        int len = categorySection.length() - idx - 1;
        if (len != parentSection.length())
            return false;
        return categorySection.endsWith(parentSection);
    }

    public static NotebookManager getArchiveStore() {
        return archiveStore;
    }

    /** Returns the tree backing the specified reserved section. */
    public static final NotebookManager storeForSection(String section) {
        // Unlike storeOf, only the exact archive and trash roots pick those stores; any other key,
        // including a folder under them, gets the notes store.
        if (section == "##archive/") {
            return archiveStore;
        } else if (section == "##trashbox/") {
            return trashStore;
        }
        return notesStore;
    }

    /** Returns a CharSequence for use in the menu, with a star icon for fav/. */
    public static final CharSequence sectionLabel(Context context, String section) {
        if (isSystemSection(section))
            return sectionDisplayName(context, section) + "/";
        // The favourites label takes the jump-page string, and its first '?' is replaced with an
        // object replacement character carrying the favourite icon.
        if (section == "##fav/") {
            SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(R.string.jump_page) + "/");
            CharSequence sb = ssb;
            int pos = TextUtils.indexOf(sb, '?');
            if (pos != -1) {
                ssb.replace(pos, pos + 1, "\uFFFC");
                // newDrawable().mutate() gives the span its own drawable, so changes to it do not
                // reach other users of the same resource.
                Drawable d = context.getResources().getDrawable(R.drawable.fav_b).getConstantState().newDrawable().mutate();
                ssb.setSpan(new DrawableSpan(d), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return sb;
        }
        String prefix = baseSectionOf(section);
        String folder = stripSection(section);
        folder = describeFolder(context, folder);
        return sectionDisplayName(context, prefix) + "/" + folder + "/";
    }

    /** Joins up to four folder names, followed by an ellipsis when there are more. */
    public static String describeNotes(Context context) {
        String[] categoryList;
        synchronized (lock) {
            ArrayList<String> folderList = new ArrayList<String>();
            // A store's stored tag paths are preferred; when they are empty the move-target list
            // is used, whose root and book headers are filtered or named below.
            if (notesStore.tagPaths.size() > 0)
                folderList.addAll(notesStore.tagPaths);
            else
                folderList.addAll(buildMoveTargets(notesStore, null, null, false));
            if (archiveStore.tagPaths.size() > 0)
                folderList.addAll(archiveStore.tagPaths);
            else
                folderList.addAll(buildMoveTargets(archiveStore, null, null, false));
            categoryList = folderList.toArray(new String[0]);
        }
        LinkedList<String> topNames = new LinkedList<String>();
        for (int i = 0; i < categoryList.length; i++) {
            // Store roots, "##all" and "##unfiled" are not named.
            if (isSystemSection(categoryList[i]))
                continue;
            String folderKey = stripSection(categoryList[i]);
            if ("##all".equals(folderKey) || "##unfiled".equals(folderKey))
                continue;
            folderKey = describeFolder(context, folderKey);
            folderKey = CommonUtils.getFileNameFromPath(folderKey);
            topNames.add(folderKey);
            // Up to five names are collected, and a fifth only signals that there are more.
            // Example: seven or five candidates give the first four joined by ", " plus "...";
            // four give those four alone.
            if (topNames.size() >= 5)
                break;
        }
        boolean hasMore = topNames.size() == 5;
        if (hasMore)
            topNames.removeLast();
        String text = CommonUtils.joinWithString(topNames.toArray(new String[0]), ", ");
        return hasMore ? text + "..." : text;
    }

    public static boolean matchesFilter(NoteEntry entry, String category) {
        // Entry and filter must share a base section. A "$$" key lists tags split by ';', all of
        // which the page must carry, such as "$$a;b"; other keys go to matchesSection.
        if (baseSectionOf(entry.folder) != baseSectionOf(category))
            return false;
        String tag = stripSection(category);
        if (tag.startsWith("$$"))
            return matchesAllTags(entry, CommonUtils.splitChar(tag.substring(2), ';'));

        return matchesSection(entry, tag);
    }

    /**
     * The first parameter is the store prefix and the second the selected book, which
     * buildCopyTargets leaves out; the list ends with the trash root.
     */
    private static String[] collectNoteKeys(String pageCategory, String notePrefix) {
        synchronized (lock) {
            ArrayList<String> targets = buildCopyTargets(notesStore, pageCategory, notePrefix);
            targets.addAll(buildCopyTargets(archiveStore, pageCategory, notePrefix));
            targets.add("##trashbox/");
            return targets.toArray(new String[0]);
        }
    }

    private static int loadStores(Context context) {
        synchronized (lock) {
            // reloadNeeded is cleared before the stores initialize, so only a store initialized
            // here can set it for the pruning below.
            reloadNeeded = false;
            // A store whose index is still current is kept, dropping only entries whose files are
            // gone; otherwise a new store is built and initialized, and a failure nulls it and
            // returns its code.
            if (notesStore != null && notesStore.isIndexUpToDate()) {
                notesStore.fileStore.removeMissing();
            } else {
                notesStore = new NotebookManager("##notes/", "notes/");
                if (!notesStore.initialize(context)) {
                    notesStore = null;
                    return 7;
                }
            }
            if (trashStore != null && trashStore.isIndexUpToDate()) {
                trashStore.fileStore.removeMissing();
            } else {
                trashStore = new NotebookManager("##trashbox/", "trash/");
                if (!trashStore.initialize(context)) {
                    trashStore = null;
                    return 9;
                }
            }
            if (archiveStore != null && archiveStore.isIndexUpToDate()) {
                archiveStore.fileStore.removeMissing();
            } else {
                archiveStore = new NotebookManager("##archive/", "archive/");
                if (!archiveStore.initialize(context)) {
                    archiveStore = null;
                    return 8;
                }
            }
        }
        // The pruning runs after the first lock is released, so the sync lock is taken before the
        // shared lock as elsewhere.
        if (reloadNeeded) {
            SyncState syncState = SyncState.getInstance();
            if (syncState != null) {
                synchronized (syncState.lock) {
                    boolean dirty = false;
                    synchronized (lock) {
                        // Sync records whose key names no page in the notes or archive store are
                        // removed, so records of trashed pages go too; the sync state is saved
                        // only if one was removed.
                        Iterator<Map.Entry<String, RecordList>> iter = syncState.entries.entrySet().iterator();
                        while (iter.hasNext()) {
                            String recordKey = iter.next().getKey();
                            if (notesStore.getPage(recordKey) != null || archiveStore.getPage(recordKey) != null)
                                continue;
                            iter.remove();
                            dirty = true;
                        }
                    }
                    if (dirty)
                        syncState.save(true);
                }

            }
        }
        return 0;
    }

    public static NotebookManager getNotesStore() {
        return notesStore;
    }

    /**
     * Example: "##notes/##Book/Work" is described as "Book/Work" and the last part, "Work", is
     * returned; a store root gives its own name.
     */
    public static final String sectionName(Context context, String section) {
        return isSystemSection(section) ? sectionDisplayName(context, section) : CommonUtils.getFileNameFromPath(describeFolder(context, stripSection(section)));
    }

    /**
     * Store roots and "$$$$" new-book keys count; ordinary folders and tags do not.
     */
    public static final boolean isFolderKey(String section) {
        if (isSystemSection(section))
            return true;
        String folder = stripSection(section);
        return folder.startsWith("$$$$");
    }

    /**
     * Only keys starting with neither "##" nor "$$$$" are turned into tags. Example: "$$a; b"
     * becomes "#a;#b", with later empty parts dropped; "x" becomes "#x". Others give null.
     */
    public static final String toTagString(String section) {
        if (isFolderOnlyKey(section)) {
            if (section.startsWith("$$")) {
                String[] tags = CommonUtils.splitChar(section.substring(2), ';');
                StringBuilder sb = new StringBuilder(section.length() + tags.length);
                sb.append('#').append(tags[0].trim());
                for (int j = 1; j < tags.length; j++) {
                    String tagName = tags[j].trim();
                    if (tagName.length() > 0) {
                        sb.append(';').append('#').append(tagName);
                    }
                }
                return sb.toString();
            }
            return "#" + section;
        }
        return null;
    }

    /**
     * The flags stay set until clearPendingFlags clears them.
     */
    public static final boolean hasPendingWrites() {
        return notesStore.hasOrphans || archiveStore.hasOrphans
                || trashStore.hasOrphans;
    }

    /**
     * Matches the localized names of the stores and special views, and the plain words "all" and
     * "unfiled", ignoring case.
     */
    public static boolean isSystemName(Context context, String name) {
        return name.equalsIgnoreCase(context.getString(R.string.pub_db)) ||
                name.equalsIgnoreCase(context.getString(R.string.archive_db)) ||
                name.equalsIgnoreCase(context.getString(R.string.trashbox_db)) ||
                name.equalsIgnoreCase(context.getString(R.string.calendar)) ||
                name.equalsIgnoreCase(context.getString(R.string.secret)) ||
                name.equalsIgnoreCase(context.getString(R.string.all)) ||
                name.equalsIgnoreCase(context.getString(R.string.unfiled)) ||
                name.equalsIgnoreCase("##all".substring(2)) ||
                name.equalsIgnoreCase("##unfiled".substring(2));
    }

    /** Returns the target label rendered in the move dialog. */
    public static final String describeFolder(Context context, String section) {
        String folder;
        // "$$$$" alone is the new-folder row; "$$$$Trip" shows as "Trip".
        if (section.startsWith("$$$$")) {
            if (section.length() == 4)
                return context.getString(R.string.new_folder);
            folder = section.substring(4);
            return folder;
        } else {
            // Tag keys and "$$" keys come back in tag form, so the code below only sees "##" keys.
            folder = toTagString(section);
            if (folder != null)
                return folder;
            // A folder outside any book is "##all", "##unfiled" or its name after "##". Inside a
            // book the result is book and last part: "##Book/Work" gives "Book/Work", and
            // "##Book/all" gives "Book" with the localized "all".
            String category = sectionNameOf(section);
            if (category == null) {
                if (section.equals("##all")) {
                    folder = context.getString(R.string.all);
                } else if (section.equals("##unfiled")) {
                    folder = context.getString(R.string.unfiled);
                } else {
                    folder = section.substring(2);
                }
                return folder;
            }
            folder = "##" + CommonUtils.getFileNameFromPath(section);
            if (folder.equals("##all")) {
                return category + "/" + context.getString(R.string.all);
            }
            if (folder.equals("##unfiled"))
                return category + "/" + context.getString(R.string.unfiled);
            return category + "/" + folder.substring(2);
        }
    }

    /** Clears the orphaned page flags after they have been reported to the user. */
    public static void clearPendingFlags() {
        notesStore.hasOrphans = false;
        archiveStore.hasOrphans = false;
        trashStore.hasOrphans = false;
    }

    /**
     * Differs from isTagKey for keys starting "$$" but not "$$$$": those count here and not there.
     */
    public static boolean isFolderOnlyKey(String section) {
        return !section.startsWith("##") && !section.startsWith("$$$$");
    }

    /** Returns the number of notes in the notes and archive stores. */
    public static int countNotes() {
        // The trash is not counted.
        synchronized (lock) {
            return 0 + notesStore.pageList.size
                    + archiveStore.pageList.size;
        }
    }

    public static boolean isTagKey(String section) {
        return !section.startsWith("##") && !section.startsWith("$$");
    }

    /** Sums getUnusedCount() over every note tree. */
    public static long getTotalSize() {
        synchronized (lock) {
            return notesStore.getUnusedCount()
                    + archiveStore.getUnusedCount()
                    + trashStore.getUnusedCount();
        }
    }

    /**
     * Example: "##notes/##Work" gives "##Work". A key without a slash, or whose only slash is its
     * last character such as "##notes/", comes back unchanged.
     */
    public static String stripSection(String section) {
        int idx = section.indexOf('/');
        if (idx == -1 || idx == section.length() - 1)
            return section;
        return section.substring(idx + 1);
    }

    public static void cleanTempFiles() {
        // The substrings drop the trailing slashes, giving "restore", "clip", "search" and
        // "histories", which both temp locations keep while the rest is deleted; in the recorder
        // folder only names with the "record." prefix are passed on.
        String[] toExcept = {"restore/".substring(0, 7),
                "clip/".substring(0, 4),
                "search/".substring(0, 6),
                "histories/".substring(0, 9)};
        File srcFolder = PathUtils.getTempFile();
        CommonUtils.deleteExcept(srcFolder, null, toExcept);
        CommonUtils.deleteExcept(new File(PathUtils.getTempPath()), null, toExcept);
        CommonUtils.deleteExcept(new File(PathUtils.getHomePath() + "fiirecorder"), "record.", null);
    }

    public static boolean isNotesSection(String section) {
        return section != null && section.startsWith("##notes/");
    }

    /** Sums cleanUnusedFiles() over every note tree. */
    public static long getTotalPageCount() {
        synchronized (lock) {
            return notesStore.cleanUnusedFiles() + archiveStore.cleanUnusedFiles()
                    + trashStore.cleanUnusedFiles();
        }
    }

    public static boolean isArchiveSection(String section) {
        return section.startsWith("##archive/");
    }

    /**
     * The temp, notes and third-party folders as absolute paths, joined with ';'.
     */
    public static String getStoragePaths() {
        File tempPath = new File(PathUtils.getTempPath());
        File notesPath = new File(PathUtils.getNotesPath());
        File rebatePath = new File(PathUtils.getThirdPartyPath());
        return tempPath.getAbsolutePath() + ";"
                + notesPath.getAbsolutePath() + ";"
                + rebatePath.getAbsolutePath();
    }

    public static boolean isTrashSection(String section) {
        return section.startsWith("##trashbox/");
    }

    public static long getStorageSize() {
        long size;
        File srcFolder = PathUtils.getTempFile();
        File srcFolder2 = new File(PathUtils.getTempPath());
        File srcFolder3 = new File(PathUtils.getHomePath() + "fiirecorder");
        // When both temp locations are the same folder it is counted once. record.mp3 is
        // subtracted from the recorder folder; File.length gives 0 when it does not exist.
        if (srcFolder.equals(srcFolder2)) {
            size = directorySize(srcFolder) + directorySize(srcFolder3) - new File(srcFolder3, "record.mp3").length();
        } else {
            size = directorySize(srcFolder) + directorySize(srcFolder2);
            size += directorySize(srcFolder3) - new File(srcFolder3, "record.mp3").length();
        }
        return size;
    }

    /**
     * Anything not under the archive or trash, including plain folder keys, is counted as the
     * notes section.
     */
    public static String baseSectionOf(String category) {
        if (category.startsWith("##archive/"))
            return "##archive/";
        if (category.startsWith("##trashbox/")) {
            return "##trashbox/";
        }
        return "##notes/";
    }

    /**
     * The folder names match those the stores are created with in loadStores.
     */
    public static String baseDirOf(String category) {
        if (category.startsWith("##archive/"))
            return "archive/";
        if (category.startsWith("##trashbox/")) {
            return "trash/";
        }
        return "notes/";
    }

    /**
     * Unlike cleanTempFiles, both temp locations are removed whole, with nothing kept.
     */
    public static void clearTrashFiles() {
        CommonUtils.deleteFileTree(PathUtils.getTempFile());
        CommonUtils.deleteFileTree(new File(PathUtils.getTempPath()));
        CommonUtils.deleteExcept(new File(PathUtils.getHomePath() + "fiirecorder"), "record.", null);
    }

    /**
     * A null category, or one under neither archive nor trash, gives the notes store.
     */
    public static NotebookManager storeOf(String category) {
        if (category != null) {
            if (category.startsWith("##archive/"))
                return archiveStore;
            if (category.startsWith("##trashbox/"))
                return trashStore;
        }
        return notesStore;
    }

    public static void reloadAll() {
        reset(true);
    }

    public static String stripExtension(String displayName) {
        String name = CommonUtils.getFileNameFromPath(displayName);
        int idx = name.lastIndexOf('.');
        // The dot must come after the first character, so ".hidden" keeps its name and "a.b.pdf"
        // becomes "a.b".
        if (idx > 0)
            name = name.substring(0, idx);
        return name;
    }

    public static void ensureLoaded() {
        synchronized (lock) {
            // Tags are refreshed only when there is no sync thread or it is waiting.
            if (SyncThread.instance == null || SyncThread.instance.waiting) {
                notesStore.refreshTags();
                archiveStore.refreshTags();
            }
        }
    }

    /**
     * Returns the book part of a folder key: "##Book/Work" gives "Book", while "##Work", "##/x"
     * and "## /x" give null. Given a full category such as "##notes/##Work" it returns "notes", so
     * callers strip the section first.
     */
    public static String sectionNameOf(String category) {
        String subfolder = null;
        if (category.startsWith("##")) {
            int idx = category.indexOf('/');
            if (idx > 2) {
                subfolder = category.substring(2, idx).trim();
                if (subfolder.length() == 0) {
                    subfolder = null;
                }
            }
        }
        return subfolder;
    }

    /** Remembers the given folder unless it is one of the reserved sections. */
    static void rememberFolder(String folder) {
        // Store roots are never stored as the last folder.
        if (!isSystemSection(folder)) {
            AppSettings.setLastFolder(folder);
        }
    }

    // The callers name several of the operations above differently; these forward to them.

    public static NotebookManager getNotebook(String category) { return storeOf(category); }
    public static NotebookManager getStore(String category) { return storeOf(category); }
    public static NotebookManager getManager(String category) { return storeOf(category); }
    public static NotebookManager getDatabase(String category) { return storeOf(category); }
    public static NotebookManager getBook(String category) { return storeOf(category); }
    public static NotebookManager parseFolder(String category) { return storeOf(category); }
    public static NotebookManager getNotes() { return notesStore; }
    public static NotebookManager defaultStore() { return notesStore; }
    public static NotebookManager getDefaultStore() { return notesStore; }
    public static NotebookManager getDefaultBook() { return notesStore; }
    public static NotebookManager getAll() { return notesStore; }
    /**
     * Returns the trash store, the same as getTrash.
     */
    public static NotebookManager getLocalStore() { return trashStore; }
    public static NotebookManager getTrash() { return trashStore; }
    public static NotebookManager getArchive() { return archiveStore; }
    public static NotebookManager getRootFolder() { return notesStore; }
    /**
     * Uses AppSettings.currentFolder, not the editor's category.
     */
    public static NotebookManager getCurrentNotebook() { return storeOf(AppSettings.currentFolder); }
    public static String getCategoryKey(String category) { return stripSection(category); }
    public static String sectionPrefixOf(String category) { return baseSectionOf(category); }
    public static String getCategoryDir(String category) { return baseDirOf(category); }
    public static String toFolderDir(String category) { return baseDirOf(category); }
    public static String getSectionName(String category) { return stripSection(category); }
    /** A notebook's row takes its own name from describeFolder, as do "##all" and "##unfiled"; no folder has a fixed name besides. */
    public static String getSpecialFolderName(String category) { return null; }
    public static String getFolder(String category) { return stripSection(category); }
    public static String displayNameOf(Context context, String section) { return describeFolder(context, section); }
    public static String getFolderName(Context context, String section) { return describeFolder(context, section); }
    public static String getNotebookTitle(Context context, String section) { return isSystemSection(section) ? sectionName(context, section) : describeFolder(context, section); }
    public static String getCategoryTitle(Context context, String section) { return sectionName(context, section); }
    public static CharSequence bookLabel(Context context, String section) { return sectionLabel(context, section); }
    public static String getPdfFolder(Context context, NotebookManager store, String path) { return buildCategoryKey(context, store, path); }
    public static NoteEntry findEntry(String pageName, NotebookManager hint) { return findNote(pageName, hint); }
    public static NoteEntry findEntry(String pageName, NotebookManager hint, boolean includeTrash) { return findNoteWithFallback(pageName, hint, includeTrash); }
    public static boolean belongsTo(NoteEntry entry, String section) { return inSection(entry, section); }
    public static boolean isTag(String section) { return isTagKey(section); }
    public static boolean isVirtualBook(String section) { return isTagKey(section); }
    public static boolean isPlainBook(String section) { return isSystemSection(section); }
    public static boolean isArchived(String section) { return isArchiveSection(section); }
    public static boolean isNotesPath(String section) { return section != null && isNotesSection(section); }
    public static boolean isReadOnly(String section) { return isTrashSection(section); }
    /**
     * Null is checked before the trash test, which itself does not accept null.
     */
    public static boolean isLocked(String section) { return section != null && isTrashSection(section); }
    public static int checkStartup(Context context, boolean allowMigration) { return initStorage(context, allowMigration); }
    public static boolean copyNotesToSection(Context context, String[] pageKeys, NotebookManager source, String targetCategory, boolean duplicate) {
        return moveNotesInto(context, pageKeys, source, targetCategory, duplicate);
    }
    public static void copyPages(Context context, String category, String[] keys, String currentFolderKey) { showCopyDialog(context, category, keys, currentFolderKey); }
    public static void movePages(Context context, CategoryPanel panel, String category, String[] keys, boolean allowNewCategory, String currentFolderKey) {
        showFolderPicker(context, panel, category, keys, allowNewCategory, currentFolderKey);
    }
    public static void duplicatePages(Activity activity, CategoryPanel panel, NotebookManager store, String[] keys, String folder) { moveWithProgress(activity, panel, store, keys, folder); }
    public static void moveBook(Context context, CategoryPanel panel, NotebookManager store, String selected) { showMoveDialog(context, panel, store, selected); }
    public static void restoreBook(Context context, CategoryPanel panel, String folder) { startExportTask(context, panel, folder); }
    public static void restorePages(Context context, CategoryPanel panel, NotebookManager store, String targetFolder, String[] keys) { startTrashTask(context, panel, store, targetFolder, keys); }
    public static void deletePages(Context context, CategoryPanel panel, NotebookManager store, String[] keys, String[] displayNames, int warningResId) {
        // A null lock key means no lock link is removed on confirmation.
        confirmDelete(context, panel, store, keys, displayNames, warningResId, null);
    }
    public static boolean linkNotes(Context context, NotebookManager store, String[] pageKeys, String anchorKey, boolean placeAfter) { return reorderPages(context, store, pageKeys, anchorKey, placeAfter); }
    /**
     * Forwards to decryptNotes, including its null, empty or hint result.
     */
    public static String renameNotes(Context context, NotebookManager store, String[] pageKeys, String password) { return decryptNotes(context, store, pageKeys, password); }
    public static boolean applyNoteChanges(Context context, NotebookManager store, String[] pageKeys, String oldPassword, String newPassword, String hint) {
        return encryptNotes(context, store, pageKeys, oldPassword, newPassword, hint);
    }
    public static boolean setPageDate(Context context, int monthOffset, int dayOfMonth, int totalPages) { return updateCurrentPage(context, monthOffset, dayOfMonth, totalPages); }
    public static void handleBatch(Context context, String category, String sourceFolder, String[] keys) { startRenameTask(context, category, sourceFolder, keys); }
    public static void handleSortedBatch(Context context, CategoryPanel panel, NotebookManager store, String selectedFolder, String targetCategory, String[] keys) {
        moveNotesTask(context, panel, store, selectedFolder, targetCategory, keys);
    }
    /**
     * An overload of the four-argument startExportTask, which runs MoveTask; this one runs
     * DuplicateTask.
     */
    public static void startExportTask(Context context, String selectedFolder, String[] keys) { startDuplicateTask(context, selectedFolder, keys); }
    public static void onNoteSaving(NoteDocument document) { syncNoteId(document); }
    public static void prepareSection(String folder) { rememberFolder(folder); }
    public static void removeEntry(String folder) { rememberFolder(folder); }
    public static void runPendingTask(Context context) { startNewFolderTask(context); }

    /** Whether the folder is one of the views every section has: all pages, unfiled, or a section root. */
    public static boolean isSpecialFolder(String folder) {
        // A null folder counts as special as well.
        return folder == null || "##all".equals(folder) || "##unfiled".equals(folder) || isSystemSection(folder);
    }

    public static boolean isHiddenFolder(String folder) {
        return isSpecialFolder(folder);
    }

    public static boolean isEmptyName(String name) {
        return name == null || name.trim().length() == 0;
    }

    /** The path above the last segment: "##notes/##a/b" gives "##notes/##a"; a one-part path gives null. */
    public static String getParentPath(String path) {
        // With a trailing slash the search starts before it. Example: "##notes/##a/" gives
        // "##notes/##a"; "##notes/" has no earlier slash and gives null, as does a slash at index
        // 0.
        int idx = path.lastIndexOf('/', path.endsWith("/") ? path.length() - 2 : path.length() - 1);
        return idx <= 0 ? null : path.substring(0, idx);
    }

    /** A note can be edited unless it is in the trash or still encrypted. */
    public static boolean isEditable(NoteDocument document) {
        // A document with no category counts as outside the trash.
        return document != null && !document.encoded && (document.category == null || !isTrashSection(document.category));
    }
    public static String getStartFolder() { return PathUtils.getHomePath(); }
    public static boolean isSpecialSection(String section) { return isSystemSection(section); }
    /** The notebook's name: the last part of its folder. */
    public static String getNotebookName(String section) { return CommonUtils.getFileNameFromPath(stripSection(section)); }
    /** Pages can be added to a folder section, not to the trash nor to a tag view. */
    public static boolean canAppendPage(String section) {
        // Example: "##notes/##Work" and the root "##notes/" accept pages; the tag view
        // "##notes/work" and anything in the trash do not.
        return section != null && !isTrashSection(section) && !isTagKey(stripSection(section));
    }
    /** Deletes a page for good, or else moves it to the trash. */
    public static boolean deletePage(Context context, String category, String noteKey, boolean permanent) {
        // A permanent delete removes the page outright; otherwise the trash root is passed, so
        // moveNotesToSection keeps the page's folder name in the trash.
        if (permanent) return deleteNote(context, category, noteKey, true);
        return moveNotesToSection(context, new String[]{noteKey}, storeOf(category), "##trashbox/");
    }
}
