/*
 * Builds a non-focusable popup of four icon buttons and a title, shown beside the editor's
 * selected line, plus a five-item menu opened from it. show records the anchor view and position
 * that showMoreMenu reuses, so the menu can only be placed once show has run with a laid-out
 * editor. Icon set and title colour are refreshed at construction and on every show, from the
 * current note's paragraph-indent state.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.util.ArrayList;

public final class ListModePopup {
    final FiiNote note;
    private ImageView upButton;
    private ImageView downButton;
    private ImageView copyButton;
    private ImageView moreButton;
    private TextView titleView;
    private final PopupWindow popupWindow;

    public ListModePopup(FiiNote note) {
        this.note = note;

        // Each control gets its own listener object holding this popup; all but the more button's
        // listener also receive the note.
        View container = ViewInflater.inflate(note,R.layout.listmode_popup);
        upButton = container.findViewById(R.id.lmUp);
        downButton = container.findViewById(R.id.lmDown);
        copyButton = container.findViewById(R.id.lmCopy);
        moreButton = container.findViewById(R.id.lmMore);
        titleView = container.findViewById(R.id.lm_txt);
        upButton.setOnClickListener(new EditMenuCutListener(this, note));
        downButton.setOnClickListener(new EditMenuCopyListener(this, note));
        copyButton.setOnClickListener(new EditMenuPasteListener(this, note));
        moreButton.setOnClickListener(new EditMenuDismissListener(this));
        titleView.setOnClickListener(new EditMenuPropertiesListener(this, note));
        updateIcons();

        // The popup is not focusable, so the editor keeps input focus while it is open; the width
        // and height passed here are overridden by the setters that follow.
        popupWindow = new PopupWindow(container, (int) (152 * AppSettings.density) ,ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWindowLayoutMode((int) (152 * AppSettings.density), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    /**
     * Label order sets each item's position in the list. The 200dp menu opens at the anchor stored
     * by the last show, and anchorView stays null until show has run with a positive editor width.
     */
    static void showMoreMenu(ListModePopup popup) {
        ArrayList<CharSequence> items = new ArrayList<>();
        items.add(popup.note.getString(R.string.edit));
        items.add(popup.note.getString(R.string.change_color));
        items.add(popup.note.getString(R.string.prompt_bring_selected_to_top));
        items.add(popup.note.getString(R.string.prompt_bring_selected_to_bottom));
        items.add(popup.note.getString(R.string.delete));
        CharSequence[] labels = items.toArray(new CharSequence[0]);
        ListPopup menu = new ListPopup(popup.note, null, -1, (int) (200 * AppSettings.density));
        menu.callback = new EditMenuItemSelectListener(popup);
        menu.listView.setAdapter(new PopupMenuAdapter(popup.note, labels, -1, 0, menu, false));
        // The second element of the host's window offset is added to y, as show does for the popup
        // itself.
        menu.popupWindow.showAtLocation(popup.anchorView, Gravity.NO_GRAVITY, popup.anchorX,
                popup.anchorY + AppSettings.getWindowOffset((EditorHost) popup.note)[1]);
    }

    /**
     * A null current note is treated like one whose paragraphs are not indented, giving the _w
     * icons and black title text; refreshDensity is reapplied after each image change.
     */
    private void updateIcons() {
        boolean listmode = AppSettings.currentNote != null && AppSettings.currentNote.isParagraphIndented();
        upButton.setImageResource(listmode ? R.drawable.listup_b : R.drawable.listup_w);
        downButton.setImageResource(listmode ? R.drawable.listdown_b : R.drawable.listdown_w);
        copyButton.setImageResource(listmode ? R.drawable.copy_b : R.drawable.copy_w);
        moreButton.setImageResource(listmode ? R.drawable.menu_b : R.drawable.menu_w);
        titleView.setTextColor(listmode ? Color.WHITE : Color.BLACK);
        CommonUtils.refreshDensity(upButton);
        CommonUtils.refreshDensity(downButton);
        CommonUtils.refreshDensity(copyButton);
        CommonUtils.refreshDensity(moreButton);
    }
    /**
     * Anchor stored by show for showMoreMenu; anchorY keeps the line's y from before the 38dp
     * shift applied when the title is hidden.
     */
    View anchorView;
    int anchorX;
    int anchorY;
    public final void show(boolean showTitle) {
        // Nothing is shown while no line is selected (-1). A popup that is already visible is
        // dismissed first so it can reappear at the new line.
        if (note.editor.pageScroller.selectedLine == -1) return;
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        View parent = (View) note.editor.getParent();
        int w = note.editor.getWidth();
        int anchorY = (int) note.editor.pageScroller.lineY(note.editor.pageScroller.selectedLine);
        // A zero editor width means no layout yet, so nothing is stored or shown.
        if(w > 0) {
            this.anchorView = parent;
            this.anchorX = w;
            this.anchorY = anchorY;
            if (showTitle) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(LineSelectionController.extractLine(note.editor.pageScroller.selectedLine, true));
            }
            else {
                titleView.setVisibility(View.GONE);
                // Lifts the popup by the hidden title's height, 76px at density 2; the compound
                // assignment narrows the result back to int.
                anchorY -= 38 * AppSettings.density;
            }
            updateIcons();
            // x is toolbarHeight plus two fixed offsets, -28 and -304 px at density 2, so it does
            // not use the stored anchorX.
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, note.toolbarHeight + (int) (-14 * AppSettings.density) + (int) (-152 * AppSettings.density), anchorY + AppSettings.getWindowOffset((EditorHost) note)[1]);
        }
    }

    public final boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    public final void dismiss() {
        this.popupWindow.dismiss();
    }
}
