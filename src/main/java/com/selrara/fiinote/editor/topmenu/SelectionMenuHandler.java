/*
 * List popup callback for the selection menu. Position 0 selects all drawn items in mode 4 and
 * offers a delete prompt for 5000 ms. Position 1 reopens the source file of a selected image or
 * falls back to exporting the note, and positions 2 and 3 reorder the selection. Position 4
 * toggles grouping, and higher positions insert the selection into the text. All paths return
 * true.
 */
package com.selrara.fiinote.editor.topmenu;

import android.net.Uri;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.CaptureDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class SelectionMenuHandler implements ListPopupCallback {

    SelectionMenuHandler(MenuScrollView scrollview) {
        this.scrollView = scrollview;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final boolean onItemClicked(int i) {
        if (i == 0) {
            if (scrollView.editor.editMode == 4) {
                scrollView.editor.editor.drawHandler.selectAll();
                // After select all, the cursor layer is reset to mode 0 and the editor redraws;
                // the delete prompt appears only if something was actually selected.
                scrollView.editor.editor.cursorLayer.setMode(0);
                scrollView.editor.editor.invalidate();
                if (scrollView.editor.editor.drawHandler.hasSelection())
                    scrollView.editor.topMenu.showPrompt(scrollView.editor.getString(R.string.prompt_delete_all), new DeleteConfirmListener(this), 5000, false);
            } else {
                // Outside mode 4 a prompt is shown instead, and which text it uses depends on
                // whether the note's layer has a background.
                scrollView.editor.setSelection(AppSettings.currentNote.layer.background == null ? R.string.prompt_no_select : R.string.prompt_no_select_pdf, 1);
            }
        } else if (i == 1) {
            if (scrollView.editor.editMode == 4 && scrollView.editor.editor.drawHandler.hasSelection()) {
                Element element;
                // pageIndex counts image elements passed before the match, and other element types
                // do not count; e.g. image, text, then a matching image gives index 1.
                int pageIndex = 0;
                for (element = (Element) AppSettings.currentNote.layer.head; element != null; element = (Element) element.next) {
                    if (element instanceof ImageElement) {
                        // An image qualifies only if it is selected, has a title, has non-zero
                        // left padding and its file exists; images that fail still add to
                        // pageIndex.
                        if (element.selected && ((ImageElement) element).getTitle() != null
                                && ((ImageElement) element).getPaddingLeft() != 0.0F
                                && ((ImageElement) element).getFile(AppSettings.currentNote).exists()) {
                            break;
                        }
                        pageIndex++;
                    }
                }
                // If the walk reaches the end without a match, element is null and control falls
                // through to the export below.
                ImageElement imageElement = (ImageElement) element;
                if (imageElement != null) {
                    File file = imageElement.getFile(AppSettings.currentNote);
                    // HTML sources reopen in a CaptureDialog by file URI, while other files go
                    // through the edit state's default file task with the image's orientation.
                    if (CommonUtils.isHtmlFile(file.getName())) {
                        new CaptureDialog(scrollView.editor, Uri.fromFile(file).toString(), pageIndex,
                                imageElement.getSubtitle(), false).open();
                        return true;
                    }
                    scrollView.editor.editState.startFileTaskDefault(file, pageIndex, imageElement.orientation,
                            44, imageElement.getSubtitle(), false, false);
                    return true;
                }
            }
            // Reached when not in mode 4, when nothing is selected or when no image qualifies; the
            // note is saved and then exported.
            CommonUtils.saveAndRun(scrollView.editor, new ExportRunnable(this), false);
        } else if (i == 2) {
            scrollView.editor.editor.drawHandler.bringToFront();
        } else if (i == 3) {
            scrollView.editor.editor.drawHandler.sendToBack();
        } else if (i == 4) {
            // The group-all message appears only when toggleGroup returns false and the layer is
            // not empty.
            if (!scrollView.editor.editor.drawHandler.toggleGroup() && !AppSettings.currentNote.layer.isEmpty())
                scrollView.editor.showMessage(scrollView.editor.getString(R.string.group_all), 0);
        } else if (!scrollView.editor.editor.drawHandler.hasSelection())
            scrollView.editor.setSelection(R.string.prompt_select_first, 1);
        else
            scrollView.editor.editor.drawHandler.insertSelectionIntoText();
        return true;
    }

    final MenuScrollView scrollView;
}
