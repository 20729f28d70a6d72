/*
 * Runs handwriting recognition for a list of TextCorrection items. run() calls recognize(), which
 * posts each item's text to a recognition endpoint and stores the first candidate from each reply
 * in item.replacement. onResult() then reads the failed flag that recognize() set and either
 * reports a network problem or opens a preview dialog over the startIndex to endIndex range.
 */
package com.selrara.fiinote.editor.core.write;

import android.widget.Toast;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.CorrectionPreviewDialog;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.gartabex.freenote.R;

import java.util.Iterator;
import java.util.LinkedList;

final class HandwritingTask implements Task {
  final HandwritingPad editor;
  final LinkedList strokes;
  final FiiEditText editText;
  final int startIndex;
  final int endIndex;
  /**
   * Set when a request returns no data or any exception is thrown, and reset at the start of each
   * recognize() call.
   */
  boolean failed;

  HandwritingTask(HandwritingPad editor, LinkedList strokes, FiiEditText editText, int startIndex,
      int endIndex) {
    super();
    this.editor = editor;
    this.strokes = strokes;
    this.editText = editText;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  /**
   * Returns TRUE if at least one item got a replacement, FALSE if no reply held a parsable
   * candidate, and null on failure; one null reply stops the remaining items.
   */
  private Boolean recognize() {
    failed = false;
    Boolean result = null;
    try {
      boolean hasResult = false;
      // The "handwriting.url" property, where set, points the requests at another server.
      final String url = System.getProperty("handwriting.url", "https://www.google.com/inputtools/request?ime=handwriting");
      for (Iterator i = strokes.iterator(); i.hasNext();) {
        TextCorrection item = (TextCorrection) i.next();
        byte[] data = HttpClient.post(url, "application/json", item.text.getBytes(), null, new byte[256]);
        if (data == null) {
          failed = true;
          return null;
        }
        String jsonResult = new String(data, "UTF-8");
        int index = jsonResult.indexOf("SUCCESS\"");
        boolean isSuccess = index != -1;
        if (isSuccess) {
          // the first candidate is the fourth quoted token after "SUCCESS"
          index += 8;
          index = jsonResult.indexOf("\"", index);
          if (index != -1)
            index = jsonResult.indexOf("\"", index + 1);
          if (index != -1)
            index = jsonResult.indexOf("\"", index + 1);
          if (index != -1) {
            int end = jsonResult.indexOf("\"", index + 1);
            if (end != -1) {
              item.replacement = jsonResult.substring(index + 1, end);
              hasResult = true;
            }
          }
        }
      }
      result = hasResult;
    } catch (Exception e) {
      failed = true;
    }
    return result;
  }

  @Override
  public void onResult(Object result) {
    Boolean r = (Boolean) result;
    // The braceless if governs the whole if/else chain below, so nothing is shown when no note is
    // open.
    if (AppSettings.currentNote != null)
      if (failed || r == null) {
        // Chinese locales get a modal alert with fixed text, CN separate from other zh countries;
        // other languages get a long toast.
        if ("zh".equals(AppSettings.language)) {
          if ("CN".equals(AppSettings.country)) {
            DialogUtils.showAlert(editor.fiiNote, R.string.prompt, "网络错误，无法连接Google.com");
          } else {
            DialogUtils.showAlert(editor.fiiNote, R.string.prompt, "網路錯誤，無法連線Google.com");
          }
        } else {
          Toast.makeText(editor.fiiNote, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
        }
      } else if (r) {
        // When r is FALSE no dialog or message appears.
        new CorrectionPreviewDialog(editor.fiiNote, editText, strokes, startIndex, endIndex).show();
      }
  }

  @Override
  public Object run() {
    return recognize();
  }
}
