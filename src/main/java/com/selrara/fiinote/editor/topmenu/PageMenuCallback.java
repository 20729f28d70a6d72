/*
 * Turns a row or row-icon index from the page popup built by TopMenuController.showPageMenu into
 * an editor action. The callback gets the same optional-row flags (play, pending change, crop)
 * that sized the row list, plus the anchor view. It walks a running index `cur` over the rows in
 * the order they were added, so a missing optional row shifts every later row down by one. Row
 * actions that need the page saved first are queued through CommonUtils.saveAndRun with a small
 * Runnable that calls back into the controller's editor.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.TemplateMarket;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class PageMenuCallback implements ListPopupCallback {
    final TopMenuController owner;
    /**
     * Must match the flags used to build the rows, or every index after the first optional row
     * lands on the wrong action.
     */
    final boolean hasPlay, hasPendingChange, hasCrop;
    final View anchorView;

    PageMenuCallback(TopMenuController controller, boolean b, boolean b2, boolean b3, View view) {
        super();
        owner = controller;
        hasPlay = b;
        hasPendingChange = b2;
        hasCrop = b3;
        anchorView = view;
    }

    @Override
    public final void onDismissed() {
        // Clears the selected look the anchor keeps while the popup is open.
        anchorView.setSelected(false);
    }

    @Override
    public final boolean onItemClicked(int index) {
        boolean v = true;
        // With no page open, or with editor mode -1, a click does nothing and reports true.
        if ((owner.editor.mode == -1) || (AppSettings.editorState == null)) return true;
        // Row 0 of the list is left empty, so index 1 is the first real row. Example with no play,
        // no crop and KITKAT or later: index 1 is synchronize, 3 is template, 5 is revision
        // history and 9 is preference.
        int ix = index - 1;
        int cur;
        // Play is the first row only when the page has audio. Otherwise synchronize takes ix 0.
        if (hasPlay) {
            if (ix == 0) {
                owner.editor.playRecording();
                return true;
            }
            cur = 1;
        } else {
            cur = 0;
        }
        // The synchronize row opens the account dialog after the save step.
        if (ix == cur) {
            CommonUtils.saveAndRun(owner.editor, new ShowPageDialogRunnable(this), true);
        } else if (ix == cur + 1) {
            owner.editor.newPage();
        } else {
            cur += 2;
            // The template row exists only from KITKAT on, which is the same check the row builder
            // uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (ix == cur) {
                    TemplateMarket.openMarket(owner.editor);
                    return true;
                }
                cur++;
            }
            if (ix == cur) {
                owner.editor.deletePage(false);
            } else {
                // Revision history row.
                cur++;
                AppSettings.getInstance((Context) null);
                if (ix == cur) {
                    // The pending-change mark on the page entry is cleared before the history
                    // opens, so the row's " !" marker goes away.
                    if (hasPendingChange) {
                        owner.clearPendingChange();
                    }
                    CommonUtils.saveAndRun(owner.editor, new RefreshRunnable(this), true);
                } else {
                    cur++;
                    if (hasCrop) {
                        // The crop row inserts the page's background image file from the
                        // attachments folder as a picture.
                        if (ix == cur) {
                            if ((AppSettings.editorState != null) && (AppSettings.editorState.document.background != null)) {
                                owner.editor.editState.insertPicture(CommonUtils.toFile(AppSettings.editorState.getAttachmentsDir() + AppSettings.editorState.document.background.fileSuffix), -1, 0, 64, null, false, false);
                            }
                            return true;
                        }
                        cur++;
                    }
                    // `cur` now points at share; insert and date follow it.
                    if (ix == cur) {
                        MenuDialogs.showSharePopup(owner.editor, anchorView);
                    } else if (ix == cur + 1) {
                        MenuDialogs.showInsertPopup(owner.editor, anchorView);
                    } else if (ix == cur + 2) {
                        // The date row opens the calendar on the page's saved day. A page with no
                        // saved time passes -1 for year, month and day.
                        if (owner.editor instanceof FiiNote) {
                            int date = -1, month = -1, year = -1;
                            if (AppSettings.editorState != null) {
                                long l = AppSettings.editorState.getTimestamp();
                                if (l > 0) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(l);
                                    year = calendar.get(Calendar.YEAR);
                                    month = calendar.get(Calendar.MONTH);
                                    date = calendar.get(Calendar.DAY_OF_MONTH);
                                }
                            }

                            owner.editor.openCalendar(year, month, date, false);
                        }
                        // This is the only path in this method that returns false, and it does so
                        // whatever the editor type.
                        v = false;
                    } else {
                        // indexes past the last row come from the row icons
                        cur += 3;
                        // With `cur` moved past the date row: cur is the preference row and cur+1
                        // starts a new page on the date. cur+7, cur+8 and cur+9 are the lock,
                        // shortcut and favorite icons that showPageMenu passes to setIcons.
                        if (ix == cur) {
                            if (owner.editor instanceof FiiNote) {
                                owner.editor.scrollView.open(R.layout.nest_menu_set_layout, true, true, null, false);
                                new SettingsPanel2(owner.editor, false);
                            }
                        } else if (ix == cur + 1) {
                            if (owner.editor instanceof FiiNote) {
                                owner.editor.newPageOnDate();
                            }
                        } else if (ix == cur + 7) {
                            if (owner.editor instanceof FiiNote) {
                                CommonUtils.saveAndRun(owner.editor, new ShowPageOptionsRunnable(this), true);
                            }
                        } else if (ix == cur + 9) {
                            if (owner.editor instanceof FiiNote) {
                                TopMenuController.showFavoriteMenu(owner, anchorView);
                            }
                        } else if (ix == cur + 8) {
                            if (owner.editor instanceof FiiNote) {
                                ShortcutHelper.addNoteShortcut(owner.editor, AppSettings.editorState.noteName, AppSettings.editorState.getTitle());
                            }
                        }
                    }
                }
            }
        }
        return v;
    }
}
