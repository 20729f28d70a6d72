/*
 * Holds per-note view settings such as title, color, alignment, zoom, spacing, font and an
 * optional password, and converts them to and from a compact byte record. The byte constructor
 * reads record versions 0 to 5, and fields absent from older versions keep the defaults that every
 * constructor sets first. toBytes always writes version 5 in the same field order. findNoteFile
 * and describe locate the note archive on disk and build a display label.
 */
package com.selrara.fiinote.alarm2;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.PageSnapshot;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class NoteMeta {
   public int sortOrder;
   public long updateTime;
   public boolean bookmarked;
   public int bgColor;
   public String title;
   public String author;
   public int textSize;
   public String password;
   public int encryption;
   public int zoomPercent;
   public boolean sticky;
   public String fontName;
   public int indent;
   public int spacing;
   public int alignment;
   public int listAlign;
   public boolean autoWrap;
   public int colorMode;
   public int scrollPos;
   public int lineMode;
   public int viewMode;
   public int layoutMode;
   public boolean protectedFlag;
   /**
    * Directory under the template path searched by findNoteFile; it is not part of the byte
    * record.
    */
   public transient String dirName;
   public int level = 0;

   public NoteMeta() {
      this.bgColor = -526345;
      this.author = null;
      this.textSize = 4;
      this.password = null;
      this.encryption = 2;
      this.zoomPercent = 100;
      this.fontName = null;
      this.indent = 0;
      this.spacing = 0;
      this.alignment = 0;
      this.listAlign = 0;
      this.colorMode = 2;
      this.scrollPos = 0;
      this.lineMode = 2;
      this.viewMode = 2;
      this.layoutMode = 2;
   }

   /**
    * Sets the defaults, then copies each snapshot field into the field paired with it here,
    * overwriting every default.
    */
   public NoteMeta(PageSnapshot page) {
      this.bgColor = -526345;
      this.author = null;
      this.textSize = 4;
      this.password = null;
      this.encryption = 2;
      this.zoomPercent = 100;
      this.fontName = null;
      this.indent = 0;
      this.spacing = 0;
      this.alignment = 0;
      this.listAlign = 0;
      this.colorMode = 2;
      this.scrollPos = 0;
      this.lineMode = 2;
      this.viewMode = 2;
      this.layoutMode = 2;
      this.dirName = page.title;
      this.updateTime = page.modified;
      this.title = page.path;
      this.autoWrap = page.isLocked;
      this.bookmarked = page.isShared;
      this.bgColor = page.level;
      this.author = page.summary;
      this.sortOrder = page.pageCount;
      this.textSize = page.wordCount;
      this.encryption = page.colorIndex;
      this.sticky = page.isFavorite;
      this.protectedFlag = page.isArchived;
      this.level = page.sortOrder;
      this.password = page.template;
      this.viewMode = page.fontSize;
      this.zoomPercent = page.lineSpacing;
      this.fontName = page.background;
      this.indent = page.marginLeft;
      this.spacing = page.marginTop;
      this.alignment = page.marginRight;
      this.listAlign = page.marginBottom;
      this.colorMode = page.indent;
      this.scrollPos = page.zoom;
      this.lineMode = page.scrollPos;
      this.layoutMode = page.cursorPos;
   }

   /**
    * alignedLines picks lineMode 1 instead of the default 2, and dynamicText picks colorMode 1
    * instead of 2.
    */
   public NoteMeta(String name, int bgColor, boolean alignedLines, boolean dynamicText) {
      this.bgColor = -526345;
      this.author = null;
      this.textSize = 4;
      this.password = null;
      this.encryption = 2;
      this.zoomPercent = 100;
      this.fontName = null;
      this.indent = 0;
      this.spacing = 0;
      this.alignment = 0;
      this.listAlign = 0;
      this.colorMode = 2;
      this.scrollPos = 0;
      this.lineMode = 2;
      this.viewMode = 2;
      this.layoutMode = 2;
      this.dirName = name;
      this.bgColor = bgColor;
      this.lineMode = alignedLines ? 1 : 2;
      this.colorMode = !dynamicText ? 2 : 1;
   }

   /**
    * Strings are a signed short length followed by UTF-8 bytes, and a negative length consumes no
    * bytes.
    */
   public NoteMeta(String name, byte[] data) throws IOException {
      this.bgColor = -526345;
      this.author = null;
      this.textSize = 4;
      this.password = null;
      this.encryption = 2;
      this.zoomPercent = 100;
      this.fontName = null;
      this.indent = 0;
      this.spacing = 0;
      this.alignment = 0;
      this.listAlign = 0;
      this.colorMode = 2;
      this.scrollPos = 0;
      this.lineMode = 2;
      this.viewMode = 2;
      this.layoutMode = 2;
      this.dirName = name;
      int pos = 0;
      int version = data[pos];
      if (version > 5) {
         throw new IOException();
      } else {
         ++pos;
         short len = CommonUtils.getShort(data, pos);
         pos += 2;
         this.title = CommonUtils.decodeUtf8(data, pos, len);
         pos += Math.max(len, 0);
         // Bit 0 is autoWrap, bit 1 bookmarked, bits 4 and 5 hold alignment plus one, and bits 6
         // and 7 hold layoutMode. Masking after the shift makes the byte's sign harmless: stored
         // 161 reads as -95, yet -95 >> 4 & 3 is 2, giving alignment 1.
         this.autoWrap = 1 == (data[pos] & 1);
         this.bookmarked = 2 == (data[pos] & 2);
         this.alignment = (data[pos] >> 4 & 3) - 1;
         if (this.alignment < 0) {
            this.alignment = 0;
         }

         this.layoutMode = data[pos] >> 6 & 3;
         // Layout values 0 and 3 are read as the default 2.
         if (this.layoutMode == 0 || this.layoutMode == 3) {
            this.layoutMode = 2;
         }

         ++pos;
         // This byte is present in every version, but only from version 4 on does it carry a list
         // alignment; older records reuse the paragraph alignment.
         if (version > 3) {
            this.listAlign = (data[pos] >> 4 & 3) - 1;
            if (this.listAlign < 0) {
               this.listAlign = 0;
            }
         } else {
            this.listAlign = this.alignment;
         }

         ++pos;
         this.zoomPercent = CommonUtils.getUnsignedShort(data, pos);
         if (this.zoomPercent == 0) {
            this.zoomPercent = 100;
         }

         pos += 2;
         this.indent = CommonUtils.getShort(data, pos);
         pos += 2;
         // Spacing is stored plus one and is absent in version 0. Versions 1 and 2 are also
         // divided by display density: stored 31 with density 2 gives 30, then 15.
         if (version > 0) {
            this.spacing = CommonUtils.getUnsignedShort(data, pos) - 1;
            if (version < 3 && this.spacing > 0) {
               this.spacing = (int)((float)this.spacing / AppSettings.density);
            }

            pos += 2;
         }

         this.scrollPos = CommonUtils.getInt(data, pos);
         pos += 4;
         this.colorMode = data[pos];
         ++pos;
         this.lineMode = data[pos];
         ++pos;
         len = CommonUtils.getShort(data, pos);
         pos += 2;
         this.fontName = CommonUtils.decodeUtf8(data, pos, len);
         pos += Math.max(len, 0);
         len = CommonUtils.getShort(data, pos);
         pos += 2;
         this.author = CommonUtils.decodeUtf8(data, pos, len);
         pos += Math.max(len, 0);
         this.textSize = data[pos];
         ++pos;
         this.bgColor = CommonUtils.getInt(data, pos);
         pos += 4;
         this.sortOrder = CommonUtils.getShort(data, pos);
         pos += 2;
         if (version > 1) {
            // Version 2 adds the update time. Version 5 adds level in bits 2 to 4 and encryption
            // in bits 0 and 1, a password with a one-byte length, a sticky and protectedFlag byte,
            // and viewMode.
            this.updateTime = CommonUtils.readLong(data, pos);
            pos += 8;
            if (version >= 5) {
               this.level = (data[pos] >> 2) & 7;
               this.encryption = data[pos] & 3;
               ++pos;
               // Masking with 255 keeps lengths from 128 to 255 from turning negative.
               len = (short)(data[pos] & 255);
               ++pos;
               this.password = CommonUtils.decodeUtf8(data, pos, len);
               pos += len;
               this.sticky = ((data[pos] & 1) == 1);
               this.protectedFlag = ((data[pos] & 2) == 2);
               this.viewMode = data[pos + 1];
            }
         }

      }
   }

   /**
    * Writes the version 5 layout that the byte constructor reads, field for field; b is scratch
    * space for the CommonUtils writers.
    */
   public byte[] toBytes() {
      byte[] b = new byte[8];
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
      outputStream.write(5);
      try {
         CommonUtils.writeShortString(outputStream, this.title, b);
         int flags = 0;
         if (this.autoWrap) {
            flags |= 1;
         }

         if (this.bookmarked) {
            flags |= 2;
         }

         // Addition binds tighter than shift, so this is (alignment + 1) << 4. With alignment 1,
         // layoutMode 2 and autoWrap set, the byte is 1 + 32 + 128 = 161.
         flags |= this.alignment + 1 << 4;
         flags |= this.layoutMode << 6;
         outputStream.write(flags);
         flags = 0;
         flags |= this.listAlign + 1 << 4;
         outputStream.write(flags);
         CommonUtils.writeUnsignedShort(outputStream, this.zoomPercent, b);
         CommonUtils.writeShort(outputStream, (short)this.indent, b);
         CommonUtils.writeUnsignedShort(outputStream, this.spacing + 1, b);
         CommonUtils.writeInt32(outputStream, this.scrollPos, b);
         outputStream.write(this.colorMode);
         outputStream.write(this.lineMode);
         CommonUtils.writeShortString(outputStream, this.fontName, b);
         CommonUtils.writeShortString(outputStream, this.author, b);
         outputStream.write(this.textSize);
         CommonUtils.writeInt32(outputStream, this.bgColor, b);
         CommonUtils.writeShort(outputStream, (short)this.sortOrder, b);
         CommonUtils.writeLong(outputStream, this.updateTime, b);
         // Matches the parser's masks as long as level stays within 0 to 7 and encryption within 0
         // to 3.
         outputStream.write((this.level << 2) + this.encryption);
         CommonUtils.writeByteString(outputStream, this.password);
         int sf = 0;
         if (this.sticky) {
            sf |= 1;
         }

         if (this.protectedFlag) {
            sf |= 2;
         }

         outputStream.write(sf);
         outputStream.write(this.viewMode);
      } catch (Exception e) {
         ;
      }

      return outputStream.toByteArray();
   }

   /**
    * Returns the first ".notz" entry in that directory that holds a readable note file with the
    * same base name, such as "Plan.notz/Plan.note". It returns null when the directory is absent,
    * cannot be listed or has no match.
    */
   public File findNoteFile() {
      File dir = new File(PathUtils.getTemplatePath() + this.dirName);
      if (dir.exists() && dir.isDirectory()) {
         String[] files = dir.list();
         if (files == null) {
            return null;
         } else {
            for (String f : files) {
               if (f.endsWith(".notz")) {
                  String name = f.substring(0, f.length() - 5);
                  File cf = new File(dir.getAbsolutePath() + "/" + f, name + ".note");
                  if (cf.exists() && cf.canRead()) {
                     return new File(dir, f);
                  }
               }
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Without a title, the label is an object replacement character plus the localized empty text,
    * with a ColorBarSpan in bgColor on the first character; 33 is
    * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
    */
   public CharSequence describe(Context context) {
      if (this.title != null) {
         return this.title;
      } else {
         SpannableStringBuilder s = new SpannableStringBuilder("\ufffc " + context.getString(R.string.empty));
         s.setSpan(new ColorBarSpan(this.bgColor), 0, 1, 33);
         return s;
      }
   }
}
