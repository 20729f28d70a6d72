/*
 * Controls the template layout of the side menu. On construction it binds the layout's buttons and
 * spinner, labels the default button with the current folder name, fills the spinner and wires
 * each control to a listener. The spinner position is the index into templates that every listener
 * reads. On API 19 and up the spinner also holds one extra 'more' entry. updateButtons enables or
 * dims each button for the selected template. Other handlers build a new instance to refresh the
 * panel.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.os.Build;
import android.widget.Button;
import android.widget.Spinner;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class TemplatePanel {
    final FiiNote note;
    private Button addJpgButton;
    private Button addPdfButton;
    private Button newPageButton;
    /**
     * Indices match the spinner entries; index templates.length, when present, is the extra entry
     * and not a template.
     */
    NoteMeta[] templates;
    private Button page2TemplateButton;
    private Button removeButton;
    private Button renameButton;
    private Button setAsDefaultButton;
    /**
     * Its selected position is the shared index every listener reads.
     */
    Spinner templateSpinner;
    private Button template2PageButton;

    public TemplatePanel(FiiNote fiiNote) {
        note = fiiNote;
        setAsDefaultButton = (Button) note.findViewById(R.id.set_as_default);
        // The %s in the label is replaced with the file-name part of the current folder's
        // description.
        setAsDefaultButton.setText(note.getString(R.string.set_as_default).replace("%s", CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(note, NoteRegistry.stripSection(AppSettings.currentNote.category)))));
        renameButton = (Button) note.findViewById(R.id.rename);
        addJpgButton = (Button) note.findViewById(R.id.tpl_addjpg);
        addPdfButton = (Button) note.findViewById(R.id.tpl_addpdf);
        removeButton = (Button) note.findViewById(R.id.remove);
        page2TemplateButton = (Button) note.findViewById(R.id.page2template);
        template2PageButton = (Button) note.findViewById(R.id.template2page);
        newPageButton = (Button) note.findViewById(R.id.new_page);
        templateSpinner = (Spinner) note.findViewById(R.id.template_l);
        note.findViewById(R.id.remove_all_templates).setOnClickListener(new RemoveAllTemplatesClickListener(this, note));
        // This sets templates, which updateButtons and the listeners wired below read, so it runs
        // before them.
        populateTemplates();
        templateSpinner.setOnItemSelectedListener(new TemplateSelectedListener(this, note));
        setAsDefaultButton.setOnClickListener(new ApplyTemplateClickListener(this, note));
        removeButton.setOnClickListener(new RemoveTemplateClickListener(this, note));
        page2TemplateButton.setOnClickListener(new SaveAsTemplateClickListener(this, note));
        template2PageButton.setOnClickListener(new MenuItemOpenClickListener(this, note));
        newPageButton.setOnClickListener(new MenuItemResetClickListener(this));
        renameButton.setOnClickListener(new MenuItemRenameClickListener(this, note));
        addJpgButton.setOnClickListener(new MenuItemUsageClickListener(this, note));
        addPdfButton.setOnClickListener(new AddFileTemplateClickListener(this, note));
    }

    /**
     * Rebuilds templates and the spinner entries, selects the entry for the current note's meta
     * and syncs the buttons.
     */
    final void populateTemplates() {
        // The note's meta is compared by identity below, so a match needs the very same NoteMeta
        // object.
        NoteMeta inEditor = AppSettings.currentNote.getMeta();
        templates = TemplateManager.getInstance().getAllWithBuiltins();
        // On API 19 and up one extra slot holds the 'more' entry. For example, 5 templates give 6
        // entries, with 'more' at index 5.
        CharSequence[] buffer = new CharSequence[(Build.VERSION.SDK_INT >= 19) ? (templates.length + 1) : templates.length];
        // With no match, the first entry stays selected.
        int matchIndex = 0;
        for (int i2 = 0; i2 < templates.length; i2++) {
            if (inEditor == templates[i2]) {
                matchIndex = i2;
            }
            buffer[i2] = templates[i2].describe(note);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            buffer[buffer.length - 1] = note.getString(R.string.more_);
        }
        ListItemArrayAdapter adapter = new ListItemArrayAdapter<>(this.templateSpinner.getContext(), R.layout.spinner_list_item, android.R.id.text1, buffer);
        templateSpinner.setAdapter(adapter);
        templateSpinner.setSelection(matchIndex);
        updateButtons();
    }

    /**
     * Does nothing when no note is open or the extra entry is selected.
     */
    final void updateButtons() {
        if (AppSettings.currentNote != null) {
            int selectedItemPosition = templateSpinner.getSelectedItemPosition();
            if (selectedItemPosition != templates.length) {
                // str is the default template key of the current category.
                String str = NoteRegistry.storeOf(AppSettings.currentNote.category).keyFor(NoteRegistry.stripSection(AppSettings.currentNote.category));
                // References are compared, not string contents. The button is dimmed only when
                // dirName is the same object as the key, or both are null.
                CommonUtils.setEnabledWithAlpha(setAsDefaultButton, templates[selectedItemPosition].dirName != str);
                // Only titled entries can be renamed or removed.
                CommonUtils.setEnabledWithAlpha(renameButton, templates[selectedItemPosition].title != null);
                CommonUtils.setEnabledWithAlpha(removeButton, templates[selectedItemPosition].title != null);
                // The template2page button is enabled in three cases. Either the template's folder
                // differs from the note's (the template has one and the note none, or the note
                // names another), or the note matches the template's meta, or the template is
                // autoWrap. An autoWrap template also needs a blank note. For example, note folder
                // "a", dirName "b" and not autoWrap give enabled.
                boolean canSave = (templates[selectedItemPosition].dirName != null && AppSettings.currentNote.folder == null || AppSettings.currentNote.folder != null && !AppSettings.currentNote.folder.equals(templates[selectedItemPosition].dirName) || AppSettings.currentNote.matchesMeta(templates[selectedItemPosition]) || templates[selectedItemPosition].autoWrap) && (!templates[selectedItemPosition].autoWrap || AppSettings.currentNote.isBlank());
                CommonUtils.setEnabledWithAlpha(this.template2PageButton, canSave);
                // New page is offered for templates with a folder, or for any template when the
                // category has no default key.
                CommonUtils.setEnabledWithAlpha(newPageButton, (templates[selectedItemPosition].dirName != null) || (str == null));
            }
        }
    }

    // Creates a page from the selected template in the current notes folder (or a fallback folder) and opens it.
    static void newPageFromTemplate(TemplatePanel panel) {
        panel.note.scrollView.showPanel(0, false, false, null, false);
        int selectedItemPosition = panel.templateSpinner.getSelectedItemPosition();
        if (selectedItemPosition != panel.templates.length) {
            // The page goes in the folder of the current path if that is a notes path with a
            // nonempty folder. Otherwise it goes in the last used folder, or in ##all if that is
            // empty too, and currentPath is rewritten to match, for example ##notes/##all.
            String folder = NoteRegistry.stripSection(AppSettings.currentPath);
            if (!NoteRegistry.isNotesPath(AppSettings.currentPath) || NoteRegistry.isEmptyName(folder)) {
                folder = AppSettings.getInstance((Context) null).lastFolder();
                if (NoteRegistry.isEmptyName(folder)) {
                    folder = "##all";
                }
                AppSettings.currentPath = "##notes/" + folder;
            }
            // The store is chosen from the possibly rewritten currentPath, so the rewrite above
            // must come first.
            NoteEntry page = NoteRegistry.storeOf(AppSettings.currentPath).createPage(panel.note, folder, panel.templates[selectedItemPosition].dirName, 0);
            AppSettings.pageChanged = true;
            panel.note.openPage(page, 0);
        }
    }
}
