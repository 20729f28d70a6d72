/*
 * Wraps a view tree of menu items in an anchored popup window whose width is an item width in dp
 * scaled by screen density. The constructor walks the tree so that each clickable leaf view calls
 * the caller's listener and then closes the popup, and the leaf whose id equals j is marked
 * selected. showAnchoredTo places the popup under an anchor view, centred on it, or right-aligned
 * with it when the centred popup would run past the screen width.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrara.fiinote.android.AnchoredPopupWindow;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class ActionPopupMenu {
    public ActionPopupMenu(Context context, ViewGroup viewgroup, int i, int j,
                           View.OnClickListener onclicklistener) {
        itemWidth = i;
        // The wrapper is built before popupWindow is assigned, but it only calls dismiss when a
        // click happens, and by then the field is set.
        bindClickListeners(viewgroup, j, new DismissingClickListener(this, onclicklistener));
        // Width in px is the dp width times density, e.g. 120 dp at density 2.0 gives 240 px; -2
        // is WRAP_CONTENT for the height.
        popupWindow = new AnchoredPopupWindow(viewgroup, (int) ((float) i * AppSettings.density),
                -2, true);
        // Mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, so the popup does not interact with the
        // soft keyboard.
        popupWindow.setInputMethodMode(2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_menu_bk));
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    private void bindClickListeners(ViewGroup viewgroup, int i,
                                    View.OnClickListener onclicklistener) {
        int j = viewgroup.getChildCount();
        for (int k = 0; k < j; k++) {
            View view = viewgroup.getChildAt(k);
            // Nested groups are searched recursively, and a ViewGroup never gets the listener
            // itself, even when it is clickable.
            if (view instanceof ViewGroup)
                bindClickListeners((ViewGroup) view, i, onclicklistener);
            else if (view.isClickable()) {
                if (view.getId() == i)
                    view.setSelected(true);
                view.setOnClickListener(onclicklistener);
            }
        }
    }

    public final void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public final void showAnchoredTo(View view) {
        if (popupWindow == null) {
            return;
        } else {
            // Horizontal offset that centres the popup under the anchor: an anchor of 300 px and a
            // 100 dp item at density 2 give (300 - 200) / 2 = 50.
            int i = (int) (((float) view.getWidth() - (float) itemWidth * AppSettings.density) / 2.0F);
            int[] ai = new int[2];
            view.getLocationInWindow(ai);
            // When the popup's right edge would pass the screen width, it is aligned with the
            // anchor's right edge instead; for an anchor of 100 px and a popup of 200 px, the
            // offset goes from -50 to -100.
            if ((float) (ai[0] + i) + (float) itemWidth * AppSettings.density > (float) AppSettings.screenWidth)
                i = (int) ((float) view.getWidth() - (float) itemWidth * AppSettings.density);
            popupWindow.showAsDropDown(view, i, 0);
            return;
        }
    }

    private PopupWindow popupWindow;
    private final int itemWidth;
}
