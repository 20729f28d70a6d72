/*
 * Builds the side panel used to search, edit a link and set a tag, from views already present in
 * the activity's layout. The constructor fills the text field and the toggles from the tapped link
 * span, the passed text or the editor selection. It then wires the small listener classes, which
 * call back into the mode setters and buildResultKey. buildResultKey turns the toggles and the
 * text into one key string. The OK listener, the other buttons and the SearchCallback stored on
 * the menu act on that key. The int mode decides the title, which buttons show and what OK does.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.android.InstantAutoComplete;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.dlg.PasswordDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SearchPanel
{
    private final TextView titleView;
    InstantAutoComplete inputField;
    /**
     * The modes handled are 0 (search), 1 (link edit with a remove button), 2 (OK replaces a text
     * range) and 3 (tag). Any other value is treated like 1 for the title.
     */
    private int mode;

    final View orButton;
    final View bookmarkButton;
    final View todoButton;
    final View doneButton;
    private final View doneLabel;
    private final View orLabel;
    private final View bookmarkLabel;
    private final View todoLabel;

    /**
     * Set only from the tapped link when its flags are 0 or 8. Mode 3 uses it to offer the
     * go-to-page button.
     */
    String pageName;
    private ArticleTypeViewGroup articleTypeView;

    /**
     * Link span the panel was opened on. It may be null; when present, its text must be a String.
     */
    final NoteLinkSpan textItem;
    /**
     * Becomes true on the first action. SearchCallback acts only while it is false.
     */
    boolean userEdited;
    final Activity activity;

    /**
     * The constructor only finds and configures views in the activity's current layout, so every
     * id it looks up must be present there. start, end and sequence are passed on to the OK
     * listener for mode 2.
     */
    public SearchPanel(final Activity activity, final View menu, int mode, final NoteLinkSpan textItem, final int start, final int end, final CharSequence sequence)
    {
        this.activity = activity;
        this.textItem = textItem;
        this.mode = mode;

        this.pageName = null;
        this.titleView = (TextView) activity.findViewById(R.id.title);

        // Mode 0 hides the title, mode 3 shows the tag title, and every other mode shows the link
        // title.
        if(mode == 0) titleView.setVisibility(View.GONE);
        else if(mode == 3) titleView.setText(R.string.tag);
        else titleView.setText(R.string.link2search);
        this.inputField = (InstantAutoComplete) activity.findViewById(R.id.text);
        this.inputField.suppressFocusDropDown = true;
        this.inputField.setHint(null);
        // Recent searches, when present, feed the field's drop-down. A threshold of 1 shows
        // suggestions after one typed character.
        final String[] recentSearches = AppSettings.getInstance(activity).recentSearches;
        if (recentSearches != null && recentSearches.length > 0) {
            ListItemArrayAdapter adapter = new ListItemArrayAdapter<>(inputField.getContext(),
                    R.layout.auto_list_item, recentSearches);
            inputField.setAdapter(adapter);
            inputField.setThreshold(1);
        }

        this.todoButton = activity.findViewById(R.id.todo);
        this.todoLabel = activity.findViewById(R.id.todo_txt);
        this.doneButton = activity.findViewById(R.id.done);
        this.doneLabel = activity.findViewById(R.id.done_txt);
        this.orButton = activity.findViewById(R.id.or);
        this.orLabel = activity.findViewById(R.id.or_txt);
        this.bookmarkButton = activity.findViewById(R.id.bookmark);
        this.bookmarkLabel = activity.findViewById(R.id.bookmark_txt);
        if(textItem != null && textItem.text != null) {
            String raw = ((String) textItem.text).trim();
            int flags = SearchHelper.parseFlagCode(raw);
            if (flags == 0 || flags == 8) {
                String filteredNew = SearchHelper.stripTypePrefix(flags, raw);
                // A null result from stripTypePrefix leaves the field and pageName unset.
                if (filteredNew != null) {
                    pageName = filteredNew;
                    inputField.setText(filteredNew);
                    if (flags == 8) setOrMode(true);
                }
            } else if(flags == 4) setBookmarkMode(true);
            else {
                if((flags & 2) == 2) setTodoMode(true);
                if((flags & 1) == 1) setDoneMode(true);
            }
        }

        this.articleTypeView = (ArticleTypeViewGroup)activity.findViewById(R.id.article_type_view);
        // Tag suggestions are loaded once, when the panel is built.
        articleTypeView.setSourceItems(this, getTagSuggestions());

        // Each toggle's button and its label share one listener, so a tap on either one flips the
        // same state.
        TodoClickListener whatListener = new TodoClickListener(this);
        todoButton.setOnClickListener(whatListener);
        todoLabel.setOnClickListener(whatListener);
        DoneClickListener kindListener = new DoneClickListener(this);
        doneButton.setOnClickListener(kindListener);
        doneLabel.setOnClickListener(kindListener);
        BookmarkClickListener boundListener = new BookmarkClickListener(this);
        bookmarkButton.setOnClickListener(boundListener);
        bookmarkLabel.setOnClickListener(boundListener);
        OrClickListener definitionListener = new OrClickListener(this);
        orButton.setOnClickListener(definitionListener);
        orLabel.setOnClickListener(definitionListener);

        // Passed text wins over the link text set above. Each U+FFFC, '|' or whitespace character
        // becomes a space before trimming.
        if(sequence != null) {
            inputField.setText(sequence.toString().replaceAll("[\ufffc|\\s]", " ").trim());
        }else if(mode == 0 && activity instanceof FiiNote){
            EditText editor = ((FiiNote) activity).getEditText();
            if (editor != null) {
                final int selectStart = editor.getSelectionStart();
                final int selectEnd = editor.getSelectionEnd();
                // A start of -1 means there is no selection, and an empty selection is ignored. A
                // reversed selection is swapped so that the substring bounds are ordered.
                if (selectStart != -1 && selectStart != selectEnd) {

                    final int selStart, selEnd;
                    if (selectStart > selectEnd) {
                        selStart = selectEnd;
                        selEnd = selectStart;
                    } else {
                        selStart = selectStart;
                        selEnd = selectEnd;
                    }
                    // Only selections shorter than 20 characters are copied. For example 5..24 (19
                    // characters) is used and 5..25 (20 characters) is not.
                    if (selEnd < selStart + 20) {
                        inputField.setText(TextUtils.substring(editor.getText(), selStart, selEnd)
                                .replaceAll("[\ufffc|\\s]", " ").trim());
                    }
                }
            }
        }

        final Button removeButton = (Button) activity.findViewById(R.id.remove);
        final Button okButton = (Button) activity.findViewById(R.id.ok);

        // The remove button is reused. In mode 0 it becomes find-in-page, only in FiiNote. In mode
        // 1 it removes the link. In mode 3 it may become go-to-page. Mode 2 leaves it as it is.
        if(mode == 0) {
            okButton.setText(android.R.string.search_go);

            if(activity instanceof FiiNote){
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setText(R.string.find_in_page);
                removeButton.setOnClickListener(new FindInPageListener(this, activity));
            }

        } else if(mode == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new RemoveClickListener(this, activity, textItem));

        } else if(mode == 3) {
            // Tag mode hides the first control group, and hides the second too unless it can offer
            // a jump to a page other than the notes root.
            activity.findViewById(R.id.search_g1).setVisibility(View.GONE);

            if(!(activity instanceof FiiNote) || pageName == null) {
                activity.findViewById(R.id.search_g2).setVisibility(View.GONE);
            } else if(("##notes/"+pageName).equals(AppSettings.notesRootPage)){
                activity.findViewById(R.id.search_g2).setVisibility(View.GONE);
            } else {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setText(activity.getString(R.string.prompt_link_goto).replace("%s", "#" + pageName));
                removeButton.setOnClickListener(new GotoLinkClickListener(this, activity));
            }
        }

        // An empty field gets focus; otherwise all of its text is selected, so typing replaces it.
        if(inputField.getText().length() == 0) inputField.requestFocus();
        else inputField.selectAll();

        okButton.setOnClickListener(new SearchOkClickListener(this, mode, activity, sequence, start, end));

        activity.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));

        // The menu view carries the callback as its tag. A null menu leaves OK as the only way to
        // act on the key.
        if(menu != null){
            menu.setTag(new SearchCallback(this, mode, activity));
        }
    }

    /**
     * Searches the open note for a key from buildResultKey. A null key or missing editor state
     * does nothing. An encoded note with no source path shows the password dialog instead of
     * searching.
     */
    public static void openLink(FiiNote fiiNote, String code)
    {
        if(code == null) return;
        if(AppSettings.editorState == null) return;

        if(AppSettings.editorState.encoded && AppSettings.editorState.sourcePath == null)
        {
            new PasswordDialog2(fiiNote, null, null, false).show();
        }
        else
        {
            // The flag code is parsed from the key and then stripped, so findText receives the
            // bare text together with its flags.
            int flags = SearchHelper.parseFlagCode(code);
            code = SearchHelper.stripTypePrefix(flags, code);

            SearchHelper.findText(fiiNote, 0, flags, code, 0, false);
        }
    }

    final void setBookmarkMode(boolean set)
    {
        bookmarkButton.setSelected(set);

        inputField.setEnabled(!set);

        CommonUtils.setEnabledWithAlpha(orButton, !set);
        CommonUtils.setEnabledWithAlpha(orLabel, !set);
        CommonUtils.setEnabledWithAlpha(todoButton, !set);
        CommonUtils.setEnabledWithAlpha(todoLabel, !set);
        CommonUtils.setEnabledWithAlpha(doneButton, !set);
        CommonUtils.setEnabledWithAlpha(doneLabel, !set);
    }

    final void setTodoMode(boolean set)
    {
        todoButton.setSelected(set);

        inputField.setEnabled(!set && !doneButton.isSelected());

        CommonUtils.setEnabledWithAlpha(orButton, !set && !doneButton.isSelected());
        CommonUtils.setEnabledWithAlpha(orLabel, !set && !doneButton.isSelected());
        CommonUtils.setEnabledWithAlpha(bookmarkButton, !set && !doneButton.isSelected());
        CommonUtils.setEnabledWithAlpha(bookmarkLabel, !set && !doneButton.isSelected());
    }

    final void setDoneMode(boolean set)
    {
        doneButton.setSelected(set);

        inputField.setEnabled(!set && !todoButton.isSelected());

        CommonUtils.setEnabledWithAlpha(orButton, !set && !todoButton.isSelected());
        CommonUtils.setEnabledWithAlpha(orLabel, !set && !todoButton.isSelected());
        CommonUtils.setEnabledWithAlpha(bookmarkButton, !set && !todoButton.isSelected());
        CommonUtils.setEnabledWithAlpha(bookmarkLabel, !set && !todoButton.isSelected());
    }

    final String buildResultKey()
    {
        String key;
        if(bookmarkButton.isSelected()){
            key = "4";
        } else if(todoButton.isSelected() || doneButton.isSelected()) {
            if(todoButton.isSelected() && doneButton.isSelected()){
                key = "3";
            } else if(todoButton.isSelected()) {
                key = "2";
            } else {
                key = "1";
            }
        } else {
            // The text is read even while the field is disabled, but the branches above take
            // priority, so in those cases it is ignored.
            String code = inputField.getText().toString().trim();
            String prefix;
            if (orButton.isSelected()) {
                prefix = "8_";
                code = code.toLowerCase();
            } else {
                prefix = "0_";
                // Outside mode 0 the text keeps its case and only has leading marks trimmed;
                // lowercasing applies to mode 0 and to or mode.
                if(mode != 0) code = CommonUtils.trimLeadingMarks(code);
                else code = code.toLowerCase();
            }
            if (code.length() > 0) {
                // Each call with non-empty text records it as a recent search, so every click that
                // builds a key records it again.
                AppSettings.addRecentSearch(code);
                key = prefix + code;
            } else {
                key = null;
            }
        }
        return key;
    }

    final void setOrMode(boolean set)
    {
        orButton.setSelected(set);

        CommonUtils.setEnabledWithAlpha(bookmarkButton, !set);
        CommonUtils.setEnabledWithAlpha(bookmarkLabel, !set);
        CommonUtils.setEnabledWithAlpha(todoButton, !set);
        CommonUtils.setEnabledWithAlpha(todoLabel, !set);
        CommonUtils.setEnabledWithAlpha(doneButton, !set);
        CommonUtils.setEnabledWithAlpha(doneLabel, !set);
    }

    /**
     * Collects tag entries, first the shortcuts that start with "$TAG:", then one entry for each
     * marked store item.
     */
    private static String[] getTagSuggestions()
    {
        final String[] shortcuts = ShortcutStore.getInstance().getItems();
        // A LinkedHashSet drops duplicate entries and keeps their insertion order, so shortcuts
        // come first.
        final Set<String> set = new LinkedHashSet<>();
        for(String shortcut: shortcuts){
            if(!shortcut.startsWith("$TAG:")) continue;
            set.add(shortcut);
        }
        for(Item storageItem: NoteRegistry.getNotesStore().getStorageSize()){
            if(!storageItem.isMarked()) continue;
            // A marked item with path "a" gives "$TAG:a$##a".
            set.add("$TAG:"+storageItem.path+"$##"+storageItem.path);
        }
        return set.toArray(new String[0]);
    }

    /** Runs the panel's OK action, as a click on its OK button does. */
    final void search() {
        activity.findViewById(R.id.ok).performClick();
    }

    /**
     * True for modes 0, 1 and 3, and false for mode 2 or any other value.
     */
    public final boolean isActionMode(){
        return (mode == 1 || mode == 3 || mode == 0);
    }

    public final boolean isOrMode() {
        return orButton.isSelected();
    }

    /**
     * Closes the side menu of whichever of the three known hosts this is; for any other activity
     * the panel stays open.
     */
    public final void dismissPanel(){
        if(activity instanceof FiiNote){
            ((FiiNote)activity).scrollView.closeMenu(true);
        } else if(activity instanceof BrowserActivity){
            ((BrowserActivity)activity).scrollFrame.closeMenu(true);
        } else if(activity instanceof CalendarActivity){
            ((CalendarActivity)activity).pageView.closeMenu(true);
        }
    }

}
