/*
 * Adds images to a notebook. insertImage copies one file into a new note's attachment directory
 * and builds one of two notes. With no caption, it makes a drawing note holding an ImageElement
 * scaled to the screen. With a caption, it makes a text note with the image as an inline
 * attachment span. It then saves the note. The two public entry points wrap the import in a
 * TaskProgressDialog. The directory variant first counts matching files to size the progress, and
 * stops with a toast when there are none.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.IOException;

/**
 * Imports image files, single ones or all images of a directory, into a notebook
 * with a progress dialog.
 */
public final class ImageInserter {
    /**
     * Counts only the directory's direct entries whose names end with one of the extensions. A
     * null listing, as for a non-directory or an unreadable one, counts as 0.
     */
    private static int countMatchingFiles(File path, String[] exts) {
        String[] names = path.list();
        if (names == null) {
            return 0;
        }
        int count = 0;
        // Iterate file names to count how many match the filter.
        for (String name : names) {
            if (CommonUtils.endsWithAny(name, exts)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Copies an image into a new note and saves it.
     *
     * @return the saved note's path, or {@code null} if the image could not be read or copied
     */
    public static String insertImage(Context context, File file, NotebookManager book, String folder, long time,
            int rotation, boolean keepOriginal, String caption, String title) throws IOException {
        // Without keepOriginal, only the bounds are decoded to prove the file is a readable image
        // and to get its size. With keepOriginal, the size is filled later from the loaded bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!keepOriginal) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // An unreadable image returns null before anything is copied.
            if (options.outHeight <= 0 || options.outWidth <= 0) {
                return null;
            }
        }
        String notePath = book.getPrefix() + folder;
        String id = NoteEntry.randomId();
        File copy = CommonUtils.copyFile(file, NoteDocument.getAttachmentDir(notePath, id),
                keepOriginal ? CommonUtils.getExtension(file.getName()) : ".jpg", false);
        String result;
        if (copy == null) {
            result = null;
        } else {
            if (keepOriginal) {
                String absolutePath = copy.getAbsolutePath();
                String ext = CommonUtils.getExtension(copy.getName());
                Bitmap bitmap = CommonUtils.loadBitmap(absolutePath);
                // If the copied file can't be decoded, a 400 by 225 placeholder size is used and
                // no JPEG companion is written.
                if (bitmap == null) {
                    options.outWidth = 400;
                    options.outHeight = 225;
                } else {
                    options.outWidth = bitmap.getWidth();
                    options.outHeight = bitmap.getHeight();
                    // Also store a JPEG copy next to the original file
                    BitmapCache.saveBitmap(bitmap,
                            new File(absolutePath.substring(0, absolutePath.length() - ext.length()) + ".jpg"), null);
                    // The bitmap is recycled only after its size and JPEG copy have been taken.
                    bitmap.recycle();
                }
            }
            ElementLayer items = new ElementLayer();
            ImageElement image = new ImageElement();
            image.color = -8355712;
            // Holds the element's box as two corners, with left and top at indices 0 and 1 and
            // right and bottom at indices 2 and 3.
            image.points = new float[4];
            image.pointCount = 4;
            image.setSource(copy.getName(), caption);
            image.width = options.outWidth;
            // A rotation of -1 means the rotation is read from the copied file.
            image.orientation = rotation == -1 ? CommonUtils.getImageRotation(copy.getAbsolutePath()) : rotation;
            image.height = options.outHeight;
            // No caption means a drawing note, so the element is sized and added to the layer
            // here.
            if (caption == null) {
                // Fit the image into 61.8% of the screen, never enlarging it
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // At 90 or 270 degrees the displayed width and height swap.
                float width = image.orientation != 0 && image.orientation != 180 ? options.outHeight : options.outWidth;
                float height = image.orientation != 0 && image.orientation != 180 ? options.outWidth : options.outHeight;
                float scaleX = displayMetrics.widthPixels * 0.618F / width;
                float scale = displayMetrics.heightPixels * 0.618F / height;
                // Each factor is kept in (0, 1], so the image only shrinks. For example, a
                // 1080x1920 screen and a 4000x3000 image give 667.4/4000 = 0.167 across and
                // 1186.6/3000 = 0.396 down. A zero image side gives infinity, which becomes 1.
                if (scaleX > 1.0F || scaleX <= 0.0F) {
                    scaleX = 1.0F;
                }
                if (scale > 1.0F || scale <= 0.0F) {
                    scale = 1.0F;
                }
                // Keeps the smaller factor, 0.167 in the example, so both sides fit.
                if (!(scaleX > scale)) {
                    scale = scaleX;
                }
                image.points[0] = 0.0F;
                // The box starts below a fixed top offset. For example, at density 2 it starts at
                // 91.4, and the 4000-wide image then ends at 4000 * 0.167 + 4 = 671.6.
                image.points[1] = 35.16F * AppSettings.density * 1.3F;
                image.points[2] = width * scale + 1.0F * AppSettings.density * 2.0F;
                float[] bounds = image.points;
                float top = image.points[1];
                bounds[3] = scale * height + 1.0F * AppSettings.density * 2.0F + top;
                items.add(image);
            }
            // For a text note the layer stays empty, because the image was added only in the
            // drawing branch.
            NoteDocument page = new NoteDocument(notePath, id, null, items);
            if (caption != null) {
                // Text note: the image is placed inline after the title and enough blank lines
                image.points[0] = 0.0F;
                image.points[1] = 0.0F;
                image.points[2] = options.outWidth;
                image.points[3] = options.outHeight;
                AttachmentSpan span = new AttachmentSpan(page.getAttachmentsDir(), copy.getName(), image,
                        Math.max((int) (options.outWidth / AppSettings.density), 10));
                // Line height is rounded to pixels twice. At density 2 with a line scale of 1 it
                // is 58, so a 225-pixel-high image needs ceil(225 / 58) + 1 = 5 newlines.
                float lineHeight = (int) ((int) (29.2F * AppSettings.density + 0.5F) * AppSettings.lineScales[0] + 0.5F);
                int lines = (int) ((options.outHeight + lineHeight - 1.0F) / lineHeight) + 1;
                // The object replacement character carries the attachment span in the text.
                FiiSpannableStringBuilder imageText = SpanUtils.wrapSpan("\ufffc", span);
                StringBuilder breaks = new StringBuilder(lines);
                for (int n = 0; n < lines; n++) {
                    breaks.append('\n');
                }
                page.pageLines = Math.max((int) (options.outWidth / AppSettings.density), 10);
                page.text = NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(title), caption, 3, 7);
                // The text is the title with the caption, then the computed newlines, then the
                // image character and a final newline.
                page.text.append(breaks).append(imageText).append('\n');
                page.textMode = true;
            } else {
                // A drawing note's layer is marked dirty against the page so its element is
                // written on save.
                items.markDirty(page);
            }
            page.noteId = time;
            page.setTitleOverride(title);
            page.modified = true;
            // A failed save is raised as IOException instead of returning null, unlike the
            // unreadable-image case.
            if (!page.save(context, true, false, true)) {
                throw new IOException();
            }
            result = page.noteName;
        }
        return result;
    }

    /**
     * Imports a single image file with a progress dialog.
     * Delegates to {@link ImageFileImportTask}.
     */
    public static void insertImageFile(Context context, String imagePath,
                                       NotebookManager book, int chunkIndex, String notePath, boolean flipCheck) {
        File image = new File(imagePath);
        // Passes -1 as the total, unlike the directory path, which passes a file count.
        TaskProgressDialog dlg = new TaskProgressDialog(context, R.string.prompt_processing, -1, null);
        dlg.setTask(new ImageFileImportTask(book, notePath, context, image, chunkIndex, flipCheck));
        dlg.show();
    }

    /**
     * Imports an image file or all supported images of a directory.
     * Counts matching files first (if path is a directory), then delegates
     * to {@link FolderImportTask2} with a progress dialog.
     */
    public static void insertImageDirectory(Context context, String dirPath,
                                            NotebookManager book, int startDate, boolean endDate, String sortMode, String query) {
        // Four extension patterns are split on ';' and matched against file names by endsWithAny.
        String[] exts = CommonUtils.splitChar("*.jpg;*.png;*.gif;*.bmp", ';');
        // Stays -1 when the path is a single file rather than a directory.
        int totalFiles = -1;
        File root = new File(dirPath);
        if (root.isDirectory()) {
            totalFiles = countMatchingFiles(root, exts);
            // An empty directory shows a toast and, when called from ShareIn, finishes that
            // activity; no task is started.
            if (totalFiles == 0) {
                Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                if ((context instanceof ShareIn)) {
                    ((ShareIn) context).finish();
                }
                return;
            }
        }
        TaskProgressDialog dlg = new TaskProgressDialog(context, R.string.prompt_processing, totalFiles, null);
        dlg.setTask(new FolderImportTask2(root, context, book,
                dirPath, exts, startDate, endDate, query, dlg, sortMode));
        dlg.show();
    }
}
