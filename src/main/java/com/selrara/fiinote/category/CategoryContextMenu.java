/*
 * Builds and answers the long-press menu of a category panel row. buildMenu splits the panel's
 * selected key (host.extraKey) into notebook and category key and saves both in AppSettings as the
 * export prefix and key. It then adds items whose ids depend on the key kind: whole notebook
 * ("##all"), book ("$$$$"), group ("$$"), tag, unfiled, or plain category. handleAction runs the
 * picked id; most cases clear host.extraKey, and the export cases read the saved AppSettings
 * prefix and key rather than extraKey. Exports that wait on a picker finish in
 * handleActivityResult, which reads the same saved key, and applyColor stores a color for the
 * selected key and refreshes the open screen.
 */
package com.selrara.fiinote.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.ScrollFrameLayout;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.export.FileExporter;
import com.selrara.fiinote.export.FileLocator;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.PageExporter;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TextInputDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Keeps no state of its own beyond the color picker it last opened; everything else is read from
 * or written to the host panel and the shared AppSettings export fields.
 */
public final class CategoryContextMenu {

    /**
     * Panel whose activity, categoryMask, currentKey and extraKey every method reads. extraKey is
     * the full key that NoteRegistry splits into a notebook and a category key.
     */
    CategoryPanel host;

    public CategoryContextMenu(CategoryPanel host) {
        this.host = host;
    }

    /**
     * Returns the label for the favorite item (id 17): the plain notify_panel string, or the same
     * string struck through along its whole length when the prefix plus key is already a favorite,
     * which is the state in which id 17 cancels the favorite instead of registering it.
     */
    private CharSequence buildTitle(String notebookPath, String key) {
        boolean favored = FavNotifier.isFavorite(host.activity, notebookPath + key);
        CharSequence title;
        if (!favored) {
            title = host.activity.getString(R.string.notify_panel);
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder(host.activity.getString(R.string.notify_panel));
            sb.setSpan(new StrikethroughSpan(), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title = sb;
        }
        return title;
    }

    // Applies the color chosen in the color picker to the selected category.
    void applyColor(int color) {
        // Nothing happens without a selected key. Four virtual keys keep their colors in
        // NotePreferences; any other key is split so its notebook stores the color under the
        // category key.
        if (host.extraKey != null) {
            if ("##secret/".equals(host.extraKey)) {
                NotePreferences.setSecretColor(host.activity, color);
            } else if ("##todo/".equals(host.extraKey)) {
                NotePreferences.setTodoColor(host.activity, color);
            } else if ("##bookmark/".equals(host.extraKey)) {
                NotePreferences.setBookmarkColor(host.activity, color);
            } else if ("##calendar/".equals(host.extraKey)) {
                NotePreferences.setCalendarColor(host.activity, color);
            } else {
                NoteRegistry.getNotebook(host.extraKey).setColor(host.activity, NoteRegistry.getCategoryKey(host.extraKey), color);
            }
            // The current category is selected again with both flags false so the panel redraws
            // with the new color, then each of the three known activity types reloads its own
            // view; any other activity gets no refresh.
            host.selectCategory(host.currentKey, false, false);
            if (host.activity instanceof FiiNote) {
                ((FiiNote) host.activity).refreshPage((NoteEntry) null, false);
            } else if (host.activity instanceof CalendarActivity) {
                ((CalendarActivity) host.activity).dayController.reloadItems();
            } else if (host.activity instanceof BrowserActivity) {
                ((BrowserActivity) host.activity).refreshList(false, false);
            }
        }
    }

    /**
     * The menu is cleared first on every call, so items from an earlier row never remain. No items
     * are added when there is no mask, no selected key, or one of the six virtual keys, which
     * leaves an empty menu.
     */
    public final void buildMenu(ContextMenu contextMenu) {
        contextMenu.clear();
        if (host.categoryMask == null) return;
        if (host.extraKey == null) return;
        if ("##calendar/".equals(host.extraKey)
                || "##secret/".equals(host.extraKey)
                || "##todo/".equals(host.extraKey)
                || "##fav/".equals(host.extraKey)
                || "##calc/".equals(host.extraKey)
                || "##bookmark/".equals(host.extraKey)
                ) return;
        // The prefix and key are saved now because the export cases and handleActivityResult read
        // them back later, after extraKey has been cleared.
        String key = NoteRegistry.getCategoryKey(host.extraKey);
        NotebookManager notebook = NoteRegistry.getNotebook(host.extraKey);
        AppSettings.setExportPrefix(notebook.getPrefix());
        AppSettings.setExportKey(key);
        String baseName;
        // Whole-notebook row. The export base name is the prefix without its first two characters
        // and its last one, so a prefix such as "##abc/" gives "abc". It offers color, export,
        // lock and, on Honeycomb or later, the favorite item, but no rename, move or delete.
        if ("##all".equals(key)) {
            contextMenu.setHeaderTitle(NoteRegistry.getNotebookTitle(host.activity, notebook.getPrefix()));
            baseName = notebook.getPrefix().substring(2, notebook.getPrefix().length() - 1);
            contextMenu.add(Menu.NONE, 3, 0, R.string.change_color);
            SubMenu exportMenu = contextMenu.addSubMenu(R.string.export_as);
            exportMenu.add(Menu.NONE, 5, 0, baseName + ".txt");
            exportMenu.add(Menu.NONE, 6, 0, baseName + ".pdf");
            exportMenu.add(Menu.NONE, 7, 0, baseName + ".jpg");
            exportMenu.add(Menu.NONE, 8, 0, baseName + ".notz");
            exportMenu.add(Menu.NONE, 9, 0, R.string.mail);
            // Id 14 gets the remove-lock label when LinkStore already has a link for this notebook
            // and key, otherwise the choose-pattern label; both run the same lock flow in
            // handleAction.
            contextMenu.add(Menu.NONE, 14, 0, LinkStore.INSTANCE.getLink(notebook.getPrefix(), key) != null ? R.string.unlock_disable_lock_pattern_summary : R.string.lockpattern_settings_choose_lock_pattern);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextMenu.add(Menu.NONE, 17, 0, buildTitle(notebook.getPrefix(), key));
            }
        } else if (key.startsWith("$$$$")) {
            contextMenu.setHeaderTitle(key.substring(4));
            baseName = CommonUtils.sanitizeFileName(key.substring(4));
            contextMenu.add(Menu.NONE, 2, 0, R.string.rename);
            // Inside the trash store, move (id 4) is replaced by restore (id 13); the same choice
            // recurs in the unfiled and plain category branches.
            if (notebook == NoteRegistry.getTrashStore()) {
                contextMenu.add(Menu.NONE, 13, 0, R.string.restore);
            } else {
                contextMenu.add(Menu.NONE, 4, 0, R.string.move_to);
            }
            SubMenu exportMenu = contextMenu.addSubMenu(R.string.export_as);
            exportMenu.add(Menu.NONE, 5, 0, baseName + ".txt");
            exportMenu.add(Menu.NONE, 6, 0, baseName + ".pdf");
            exportMenu.add(Menu.NONE, 7, 0, baseName + ".jpg");
            exportMenu.add(Menu.NONE, 8, 0, baseName + ".notz");
            exportMenu.add(Menu.NONE, 9, 0, R.string.mail);
            contextMenu.add(Menu.NONE, 10, 0, R.string.duplicate);
            contextMenu.add(Menu.NONE, 11, 0, R.string.delete);
            contextMenu.add(Menu.NONE, 14, 0, LinkStore.INSTANCE.getLink(notebook.getPrefix(), key) != null ? R.string.unlock_disable_lock_pattern_summary : R.string.lockpattern_settings_choose_lock_pattern);
        } else if (key.startsWith("$$")) {
            contextMenu.setHeaderTitle(key.substring(2));
            baseName = CommonUtils.sanitizeFileName(key.substring(2));
            contextMenu.add(Menu.NONE, 3, 0, R.string.change_color);
            SubMenu exportMenu = contextMenu.addSubMenu(R.string.export_as);
            exportMenu.add(Menu.NONE, 5, 0, baseName + ".txt");
            exportMenu.add(Menu.NONE, 6, 0, baseName + ".pdf");
            exportMenu.add(Menu.NONE, 7, 0, baseName + ".jpg");
            exportMenu.add(Menu.NONE, 8, 0, baseName + ".notz");
            exportMenu.add(Menu.NONE, 9, 0, R.string.mail);
            contextMenu.add(Menu.NONE, 11, 0, R.string.remove);
        } else if (NoteRegistry.isTag(key)) {
            contextMenu.setHeaderTitle(key);
            baseName = CommonUtils.sanitizeFileName(key);
            if (host.activity instanceof FiiNote) {
                if (AppSettings.editorState != null) {
                    NotebookManager editingNotebook = NoteRegistry.getNotebook(AppSettings.editorState.category);
                    NoteEntry ni = editingNotebook.getEntry(AppSettings.editorState.noteName);
                    if (ni != null && !ni.tags.contains(key)) {
                        contextMenu.add(0, 15, 0, host.activity.getString(R.string.add_file2current).replace("%s", "#" + key));
                    }
                }
            }
            contextMenu.add(Menu.NONE, 3, 0, R.string.change_color);
            SubMenu exportMenu = contextMenu.addSubMenu(R.string.export_as);
            exportMenu.add(Menu.NONE, 5, 0, baseName + ".txt");
            exportMenu.add(Menu.NONE, 6, 0, baseName + ".pdf");
            exportMenu.add(Menu.NONE, 7, 0, baseName + ".jpg");
            exportMenu.add(Menu.NONE, 8, 0, baseName + ".notz");
            exportMenu.add(Menu.NONE, 9, 0, R.string.mail);
        } else {
            // Remaining keys carry two leading mark characters that are dropped for the export
            // name. "##unfiled" gets a fixed header and no rename or delete; other categories get
            // the full set.
            baseName = CommonUtils.sanitizeFileName(key.substring(2));
            if ("##unfiled".equals(key)) {
                contextMenu.setHeaderTitle(R.string.unfiled);
                contextMenu.add(Menu.NONE, 3, 0, R.string.change_color);
                if (notebook == NoteRegistry.getTrashStore()) {
                    contextMenu.add(Menu.NONE, 13, 0, R.string.restore);
                } else {
                    contextMenu.add(Menu.NONE, 4, 0, R.string.move_to);
                }
                SubMenu exportMenu = contextMenu.addSubMenu(R.string.export_as);
                exportMenu.add(Menu.NONE, 5, 0, baseName + ".txt");
                exportMenu.add(Menu.NONE, 6, 0, baseName + ".pdf");
                exportMenu.add(Menu.NONE, 7, 0, baseName + ".jpg");
                exportMenu.add(Menu.NONE, 8, 0, baseName + ".notz");
                exportMenu.add(Menu.NONE, 9, 0, R.string.mail);
                contextMenu.add(Menu.NONE, 10, 0, R.string.duplicate);
                contextMenu.add(Menu.NONE, 14, 0, LinkStore.INSTANCE.getLink(notebook.getPrefix(), key) != null ? R.string.unlock_disable_lock_pattern_summary : R.string.lockpattern_settings_choose_lock_pattern);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    contextMenu.add(Menu.NONE, 17, 0, buildTitle(notebook.getPrefix(), key));
                }
            } else {
                // The header is the category title looked up by the full prefix plus key.
                contextMenu.setHeaderTitle(NoteRegistry.getCategoryTitle(host.activity, notebook.getPrefix() + key));
                contextMenu.add(Menu.NONE, 2, 0, R.string.rename);
                contextMenu.add(Menu.NONE, 3, 0, R.string.change_color);
                if (notebook == NoteRegistry.getTrashStore()) {
                    contextMenu.add(Menu.NONE, 13, 0, R.string.restore);
                } else {
                    contextMenu.add(Menu.NONE, 4, 0, R.string.move_to);
                }
                SubMenu exportMenu = contextMenu.addSubMenu(R.string.export_as);
                exportMenu.add(Menu.NONE, 5, 0, baseName + ".txt");
                exportMenu.add(Menu.NONE, 6, 0, baseName + ".pdf");
                exportMenu.add(Menu.NONE, 7, 0, baseName + ".jpg");
                exportMenu.add(Menu.NONE, 8, 0, baseName + ".notz");
                exportMenu.add(Menu.NONE, 9, 0, R.string.mail);
                contextMenu.add(Menu.NONE, 10, 0, R.string.duplicate);
                contextMenu.add(Menu.NONE, 11, 0, R.string.delete);
                contextMenu.add(Menu.NONE, 14, 0, LinkStore.INSTANCE.getLink(notebook.getPrefix(), key) != null ? R.string.unlock_disable_lock_pattern_summary : R.string.lockpattern_settings_choose_lock_pattern);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    contextMenu.add(Menu.NONE, 17, 0, buildTitle(notebook.getPrefix(), key));
                }
            }
        }
    }

    /**
     * Set each time id 3 opens a picker; holds the last one built.
     */
    protected ColorPickerPanel colorPicker;

    /**
     * Runs the item with the given id and returns true when it is handled, false for unknown ids
     * or when no mask or selected key exists. Ids match those added by buildMenu; most cases clear
     * host.extraKey once they have read it.
     */
    public final boolean handleAction(int index) {
        if (host.categoryMask == null) return false;
        if (host.extraKey == null) return false;
        switch (index) {
            case 2: {
                // The key is cleared before the dialog opens and handed to CategoryValueCallback
                // instead, so the callback works on the row picked here while the panel holds no
                // selected key during the dialog.
                final String oldkey = host.extraKey;
                host.extraKey = null;
                new TextInputDialog(host.activity, host.activity.getString(R.string.name), 0, 1, null, host.activity.getString(android.R.string.ok), new CategoryValueCallback(this, oldkey)).show();
                break;
            }
            case 3: {
                if (host.categoryMask == null) {
                    host.extraKey = null;
                    break;
                }
                if (host.extraKey == null) break;
                // The picker is shown in the scrolling container of whichever of the four activity
                // types hosts the panel; under any other activity no picker appears and
                // colorPicker keeps its old value.
                ScrollFrameLayout parent2 = null;
                if (host.activity instanceof FiiNote) parent2 = ((FiiNote) host.activity).scrollView;
                else if (host.activity instanceof BrowserActivity) parent2 = ((BrowserActivity) host.activity).scrollFrame;
                else if (host.activity instanceof CalendarActivity) parent2 = ((CalendarActivity) host.activity).pageView;
                else if (host.activity instanceof HomeActivity) parent2 = ((HomeActivity) host.activity).pageRoot;
                if (parent2 != null) {
                    View v = parent2.showMenu(R.layout.color_picker_layout, true, true, new EditDismissListener(this), false);
                    colorPicker = new ColorPickerPanel(v, host.activity, NoteRegistry.isTag(NoteRegistry.getCategoryKey(host.extraKey)) ? 15 : 4, "##calendar/".equals(host.extraKey) ? NotePreferences.getInstance().primaryColor :
                            "##secret/".equals(host.extraKey) ? NotePreferences.getInstance().backgroundColor :
                                    "##todo/".equals(host.extraKey) ? NotePreferences.getInstance().secondaryColor :
                                            "##bookmark/".equals(host.extraKey) ? NotePreferences.getInstance().accentColor :
                                                    "##calc/".equals(host.extraKey) ? -14114353 :
                                                            "##fav/".equals(host.extraKey) ? -14114353 :
                                                                    NoteRegistry.getNotebook(host.extraKey).getColor(NoteRegistry.getCategoryKey(host.extraKey)), 0xFF);
                }
                break;
            }
            case 4: {
                // Any lock link for the category is dropped before moving. A book moves by its
                // name; any other key moves its category pages under the full prefix plus key.
                NotebookManager notebook2 = NoteRegistry.getNotebook(host.extraKey);
                String key1 = NoteRegistry.getCategoryKey(host.extraKey);
                LinkStore.INSTANCE.removeLink(notebook2.getPrefix(), key1);
                if (key1.startsWith("$$$$")) {
                    NoteRegistry.moveBook(host.activity, host, notebook2, key1.substring(4));
                } else {
                    String[] pages = notebook2.getCategoryPages(key1);
                    NoteRegistry.movePages(host.activity, host, notebook2.getPrefix() + key1, pages, false, null);
                }
                host.extraKey = null;
                break;
            }
            case 5: {
                // Export target pages come from the saved key: a "$$$$" key yields the book's
                // pages by name, any other key the category's pages. Cases 6 to 9 and
                // handleActivityResult pick pages the same way.
                NotebookManager notebook3 = NoteRegistry.getNotebook(AppSettings.getInstance(null).exportPrefix);
                host.extraKey = null;
                if (AppSettings.getInstance(null).exportKey.startsWith("$$$$")) {
                    NoteExporter exporter = new NoteExporter();
                    exporter.startPreview(host.activity, notebook3, notebook3.getBookPages(AppSettings.getInstance(null).exportKey.substring(4)));
                } else {
                    NoteExporter exporter = new NoteExporter();
                    exporter.startPreview(host.activity, notebook3, notebook3.getCategoryPages(AppSettings.getInstance(null).exportKey));
                }
                break;
            }
            case 6: {
                NotebookManager notebook4 = NoteRegistry.getNotebook(AppSettings.getInstance(null).exportPrefix);
                host.extraKey = null;
                if (AppSettings.getInstance(null).exportKey.startsWith("$$$$")) {
                    PdfExporter exporter2 = new PdfExporter();
                    // The flags come straight from the saved export settings. exportOptionF is
                    // passed inverted.
                    exporter2.exportPages(host.activity, notebook4, notebook4.getBookPages(AppSettings.getInstance(null).exportKey.substring(4)), AppSettings.getInstance(null).paperIndex, AppSettings.getInstance(null).paperResolution, AppSettings.getInstance(null).exportOptionA, AppSettings.getInstance(null).exportOptionB, false, false, !AppSettings.getInstance(null).exportOptionF, AppSettings.getInstance(null).exportOptionE);
                } else {
                    PdfExporter exporter2 = new PdfExporter();
                    exporter2.exportPages(host.activity, notebook4, notebook4.getCategoryPages(AppSettings.getInstance(null).exportKey), AppSettings.getInstance(null).paperIndex, AppSettings.getInstance(null).paperResolution, AppSettings.getInstance(null).exportOptionA, AppSettings.getInstance(null).exportOptionB, false, false, !AppSettings.getInstance(null).exportOptionF, AppSettings.getInstance(null).exportOptionE);
                }
                break;
            }
            case 7: {
                NotebookManager notebook5 = NoteRegistry.getNotebook(AppSettings.getInstance(null).exportPrefix);
                host.extraKey = null;
                if (AppSettings.getInstance(null).exportKey.startsWith("$$$$")) {
                    PageExporter exporter3 = new PageExporter();
                    // The page export passes option C inverted and a flag that is true only when
                    // paperResolution is 0.
                    exporter3.exportAll(host.activity, notebook5, notebook5.getBookPages(AppSettings.getInstance(null).exportKey.substring(4)), AppSettings.getInstance(null).exportOptionA, AppSettings.getInstance(null).exportOptionB, !AppSettings.getInstance(null).exportOptionC, AppSettings.getInstance(null).paperResolution == 0, false);
                } else {
                    PageExporter exporter3 = new PageExporter();
                    exporter3.exportAll(host.activity, notebook5, notebook5.getCategoryPages(AppSettings.getInstance(null).exportKey), AppSettings.getInstance(null).exportOptionA, AppSettings.getInstance(null).exportOptionB, !AppSettings.getInstance(null).exportOptionC, AppSettings.getInstance(null).paperResolution == 0, false);
                }
                break;
            }
            case 8: {
                NotebookManager notebook6 = NoteRegistry.getNotebook(AppSettings.getInstance(null).exportPrefix);
                host.extraKey = null;
                String[] pageList = null;
                if (AppSettings.getInstance(null).exportKey.startsWith("$$$$")) {
                    pageList = notebook6.getBookPages(AppSettings.getInstance(null).exportKey.substring(4));
                } else {
                    pageList = notebook6.getCategoryPages(AppSettings.getInstance(null).exportKey);
                }
                // Only a non-empty page list opens the save dialog. One page names the file after
                // its display name, and if that page has no entry the case ends with no dialog;
                // several pages use the export key with its leading marks trimmed.
                if (pageList.length > 0) {
                    String baseName;
                    if (pageList.length == 1) {
                        NoteEntry ni2 = notebook6.getEntry(pageList[0]);
                        if (ni2 == null) break;
                        baseName = CommonUtils.sanitizeFileName(ni2.displayName(true));
                    } else {
                        baseName = CommonUtils.sanitizeFileName(CommonUtils.trimLeadingMarks(AppSettings.getInstance(null).exportKey));
                    }
                    FileExporter.showExportDialog(host.activity, baseName, false);
                }
                break;
            }
            case 9: {
                NotebookManager notebook7 = NoteRegistry.getNotebook(AppSettings.getInstance(null).exportPrefix);
                // The mail export starts at once with the saved options, and extraKey is cleared
                // only after it starts, unlike cases 5 to 8.
                if (AppSettings.getInstance(null).exportKey.startsWith("$$$$")) {
                    FileLocator loc = new FileLocator();
                    loc.exportNotes(host.activity, notebook7, notebook7.getBookPages(AppSettings.getInstance(null).exportKey.substring(4)), AppSettings.getInstance(null).exportOptionA, AppSettings.getInstance(null).exportOptionB, AppSettings.getInstance(null).paperResolution == 0, false);
                } else {
                    FileLocator loc = new FileLocator();
                    loc.exportNotes(host.activity, notebook7, notebook7.getCategoryPages(AppSettings.getInstance(null).exportKey), AppSettings.getInstance(null).exportOptionA, AppSettings.getInstance(null).exportOptionB, AppSettings.getInstance(null).paperResolution == 0, false);
                }
                host.extraKey = null;
                break;
            }
            case 10: {
                NotebookManager notebook8 = NoteRegistry.getNotebook(host.extraKey);
                String key4 = NoteRegistry.getCategoryKey(host.extraKey);
                // The copy gets a fresh name from the notebook: a book lands under "$$$$" plus a
                // unique book name, a category under "##" plus a unique category name built from
                // the key without its first two characters.
                if (key4.startsWith("$$$$")) {
                    String oldbook = notebook8.uniqueBookName(key4.substring(4));
                    String[] copy = notebook8.getBookPages(key4.substring(4));
                    NoteRegistry.duplicatePages(host.activity, host, notebook8, copy, notebook8.getPrefix() + "$$$$" + oldbook);
                } else {
                    String oldbook = "##" + notebook8.uniqueCategoryName(host.activity, key4.substring(2));
                    String[] copy = notebook8.getCategoryPages(key4);
                    NoteRegistry.duplicatePages(host.activity, host, notebook8, copy, notebook8.getPrefix() + oldbook);
                }
                host.extraKey = null;
                break;
            }
            case 11: {
                NotebookManager notebook10 = NoteRegistry.getNotebook(host.extraKey);
                String key5 = NoteRegistry.getCategoryKey(host.extraKey);
                // Any lock link is removed as the deletion goes ahead: here when the pages go to the
                // trash at once, and only on confirmation when the trash deletes them for good.
                if (notebook10 != NoteRegistry.getTrashStore()) LinkStore.INSTANCE.removeLink(notebook10.getPrefix(), key5);
                // Books and plain categories go through confirmDelete with the categories to check
                // and the pages to delete: a book lists all of its categories, a category only
                // itself.
                if (key5.startsWith("$$$$")) {
                    String oldnb = key5.substring(4);
                    String[] check = notebook10.getBookCategories(oldnb);
                    String[] pages = notebook10.getBookPages(oldnb);
                    NoteRegistry.confirmDelete(host.activity, host, notebook10, check, pages, R.string.prompt_delete_current_book, key5);
                } else if (key5.startsWith("$$")) {
                    // Groups are removed directly and the panel switches to the notebook's "##all"
                    // row.
                    notebook10.removeGroup(host.activity, key5);
                    this.host.selectCategory(notebook10.getPrefix() + "##all", false, true);
                } else {
                    String[] pages = notebook10.getCategoryPages(key5);
                    NoteRegistry.confirmDelete(host.activity, host, notebook10, new String[]{key5}, pages, R.string.prompt_delete_current_book, key5);
                }
                host.extraKey = null;
                break;
            }
            case 13: {
                String key2 = NoteRegistry.getCategoryKey(host.extraKey);
                // Restore is offered only for rows of the trash store. A book is restored by name
                // alone, a category with its full key and its pages.
                if (key2.startsWith("$$$$")) {
                    NoteRegistry.restoreBook(host.activity, host, key2.substring(4));
                } else {
                    NotebookManager notebook11 = NoteRegistry.getNotebook(host.extraKey);
                    NoteRegistry.restorePages(host.activity, host, notebook11, host.extraKey, notebook11.getCategoryPages(key2));
                }
                host.extraKey = null;
                break;
            }
            case 14: {
                String id = null;
                final String oldbook;
                // The lock target is a notebook prefix plus a category key; the calendar key is
                // used as its own prefix instead of being split.
                if ("##calendar/".equals(host.extraKey)) {
                    oldbook = "##calendar/";
                    id = "";
                } else {
                    oldbook = NoteRegistry.getNotebook(host.extraKey).getPrefix();
                    id = NoteRegistry.getCategoryKey(host.extraKey);
                }
                // If the row view is a FolderRowView it is collapsed before the lock flow starts.
                View target = host.rowBuilder.findView(host.extraKey);
                if (target != null && target instanceof FolderRowView) {
                    ((FolderRowView) target).setExpanded(false);
                }
                host.extraKey = null;
                // The lock flow is started by the controller of whichever of the four activity
                // types hosts the panel.
                if (host.activity instanceof FiiNote) ((FiiNote) host.activity).lockController.beginLock(oldbook, id);
                else if (host.activity instanceof BrowserActivity) ((BrowserActivity) host.activity).sliderHelper.beginLock(oldbook, id);
                else if (host.activity instanceof CalendarActivity) ((CalendarActivity) host.activity).overlay.beginLock(oldbook, id);
                else if (host.activity instanceof HomeActivity) ((HomeActivity) host.activity).menuController.beginLock(oldbook, id);
                break;
            }
            case 15: {
                if (host.activity instanceof FiiNote) {
                    if (AppSettings.editorState != null) {
                        // The cache entry for the edited note is evicted before the editor refresh
                        // and again after the insert, so an entry built between the two is also
                        // dropped.
                        ImageCache.getInstance().evict(AppSettings.editorState.noteName);
                        String key3 = NoteRegistry.getCategoryKey(host.extraKey);
                        ((FiiNote) host.activity).refreshEditor();
                        ((FiiNote) host.activity).editor.menuHandler.insert(
                                NoteLinkSpan.appendImage(new FiiSpannableStringBuilder("#" + key3), "0_" + key3, 1, 6)
                                , true, true);
                        ImageCache.getInstance().evict(AppSettings.editorState.noteName);
                    }
                }
                host.extraKey = null;
                break;
            }
            case 17: {
                NotebookManager notebook9 = NoteRegistry.getNotebook(host.extraKey);
                String key6 = NoteRegistry.getCategoryKey(host.extraKey);
                // Toggles the favorite for the prefix plus key: an existing one is cancelled,
                // otherwise it is registered and its notification shown with the returned id.
                // extraKey stays set in this case.
                if (FavNotifier.isFavorite(host.activity, notebook9.getPrefix() + key6)) {
                    FavNotifier.cancelFavorite(host.activity, notebook9.getPrefix() + key6);
                } else {
                    int nid = FavNotifier.registerFavorite(host.activity, notebook9.getPrefix() + key6, true);
                    FavNotifier.showFavoriteNotification(host.activity, notebook9.getPrefix() + key6, nid, true);
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns true when the result belongs to this menu. Codes 65 to 67 go to the LinkStore view
     * with whether the result was OK, and they are matched before the export key is checked. Codes
     * 23 to 26 finish a pending export; any other code, or no saved export key, returns false.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 65
                || requestCode == 66
                || requestCode == 67) {
            LinkStore.getView(host.activity).onCredentialResult(requestCode, resultCode == Activity.RESULT_OK);
            return true;
        }
        if (AppSettings.getInstance(null).exportKey == null) return false;
        if (requestCode != 23
                && requestCode != 24
                && requestCode != 25
                && requestCode != 26) return false;
        // A cancelled result, missing data or missing RESULT_PATH still returns true, because the
        // code was already matched, but nothing is exported.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                NotebookManager notebook = NoteRegistry.getNotebook(AppSettings.getInstance(null).exportPrefix);
                String resultPath = data.getStringExtra("RESULT_PATH");
                if (resultPath != null) {
                    // The chosen path is saved in AppSettings before exporting. A single page
                    // without an entry returns true with no export.
                    AppSettings.setExportPath(resultPath);
                    String[] pageList = null;
                    if (AppSettings.getInstance(null).exportKey.startsWith("$$$$")) {
                        pageList = notebook.getBookPages(AppSettings.getInstance(null).exportKey.substring(4));
                    } else {
                        pageList = notebook.getCategoryPages(AppSettings.getInstance(null).exportKey);
                    }
                    if (pageList.length > 0) {
                        String baseName;
                        if (pageList.length == 1) {
                            NoteEntry ni2 = notebook.getEntry(pageList[0]);
                            if (ni2 == null) {
                                return true;
                            }
                            baseName = CommonUtils.sanitizeFileName(ni2.displayName(true));
                        } else {
                            baseName = CommonUtils.trimLeadingMarks(AppSettings.getInstance(null).exportKey);
                        }
                        // Each code maps to one writer: 23 to FileExporter, 26 to PageExporter
                        // with the saved preview size, 24 to NoteExporter with the useHtml
                        // setting, and the remaining code, 25, to PdfExporter.
                        if (requestCode == 23) {
                            FileExporter.exportFiles(host.activity, resultPath, notebook, pageList, baseName, null);
                        } else if (requestCode == 26) {
                            PageExporter pageExp = new PageExporter();
                            pageExp.exportPages(host.activity, resultPath, baseName, notebook, pageList,
                                    AppSettings.getInstance(host.activity).exportOptionA,
                                    AppSettings.getInstance(host.activity).exportOptionB,
                                    !AppSettings.getInstance(host.activity).exportOptionC,
                                    AppSettings.getInstance(host.activity).paperResolution == 0,
                                    false,
                                    AppSettings.getInstance(host.activity).previewWidth,
                                    AppSettings.getInstance(host.activity).previewHeight,
                                    false
                            );
                        } else if (requestCode == 24) {
                            NoteExporter noteExp = new NoteExporter();
                            noteExp.exportFiles(host.activity, resultPath, notebook, pageList,
                                    baseName, AppSettings.getInstance(host.activity).useHtml, false);
                        } else {
                            PdfExporter pdfExp = new PdfExporter();
                            pdfExp.exportPdf(host.activity, resultPath, baseName, notebook, pageList,
                                    AppSettings.getInstance(host.activity).paperIndex,
                                    AppSettings.getInstance(host.activity).paperResolution,
                                    AppSettings.getInstance(host.activity).exportOptionA,
                                    AppSettings.getInstance(host.activity).exportOptionB,
                                    false,
                                    !AppSettings.getInstance(host.activity).exportOptionF,
                                    AppSettings.getInstance(host.activity).exportOptionE);
                        }
                    }
                }
            }
        }
        return true;
    }
}
