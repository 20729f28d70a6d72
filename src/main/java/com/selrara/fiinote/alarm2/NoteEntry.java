/*
 * Holds the index record for one note: where its file lives, its timestamps, display flags and tag
 * list. An entry is filled either from an open NoteDocument through loadFrom, which scans styled
 * text for checkbox, media and tag spans, or from a binary index stream through readFrom, which
 * unpacks the same fields from flag bytes. Both paths end in checkAppTags, so hasAppLink matches
 * the tags. compareOrder sorts newest first and byTime sorts oldest first, and both break date
 * ties with the transient order field.
 */
package com.selrara.fiinote.alarm2;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.util.ListNode;
import com.selrara.fiinote.util.StringList;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.SerializableStyle;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.StyleFlagSpan;

import java.io.File;
import java.io.InputStream;
import java.util.Comparator;
import java.util.UUID;

public final class NoteEntry extends ListNode implements Comparable {
   public transient int order;
   public static Comparator<NoteEntry> byTime = new NoteTimeComparator();
   public String fileName;
   public String folder;
   public long date;
   public boolean visible = true;
   public String style;
   public boolean locked;
   public int priority;
   public boolean readOnly;
   public long modifiedTime;
   public long accessedTime;
   public long syncTime;
   /**
    * Stamped with the current time by touch, but only while the note file exists; zero means never
    * stamped. isDeleted treats a nonzero value together with an absent file as deleted.
    */
   public long missingSince;
   public boolean isSystem;
   public boolean rich;
   public int category;
   public int version;
   public boolean hasTags;
   public boolean isHidden;
   public boolean hasMedia;
   public boolean starred;
   public boolean flagged;
   /**
    * Only the first count items are valid, so setting count to zero empties the list without
    * touching the array.
    */
   public StringList tags = new StringList();
   public transient String title;
   /**
    * Set by checkAppTags when any tag starts with "app:"; it is never cleared there, so callers
    * reset it first.
    */
   public transient boolean hasAppLink;

   public NoteEntry(String folder, String file, long fileTime) {
      this.fileName = file;
      this.folder = folder;
      this.date = this.syncTime = fileTime;
      this.missingSince = 0L;
   }

   private NoteEntry(String fileName) {
      this.fileName = fileName;
   }

   public NoteEntry(String folder, String fileName, String title) {
      this.fileName = fileName;
      this.folder = folder;
      this.title = title;
      this.date = this.syncTime = System.currentTimeMillis();
      this.missingSince = 0L;
   }

   public NoteEntry(NoteDocument doc, boolean visible) {
      this.fileName = doc.noteName;
      this.folder = doc.category;
      this.date = doc.noteId;
      this.loadFrom(doc, visible);
   }

   public void loadFrom(NoteDocument doc, boolean visible) {
      this.visible = visible;
      this.style = doc.titleOverride;
      this.locked = doc.titleSet;
      this.priority = doc.lockLevel;
      this.readOnly = doc.encrypted;
      this.version = 0;
      this.title = doc.folder;
      this.missingSince = doc.lastSaveTime;
      this.modifiedTime = doc.modifiedTime;
      this.accessedTime = doc.contentModifiedTime;
      this.syncTime = doc.lastSaveTime;
      this.isSystem = doc.encoded;
      // Clears the tags and hasAppLink before rescanning, so values from an earlier load do not
      // linger.
      this.tags.count = 0;
      this.hasAppLink = false;
      // Rich when the document has no graphics at all, or when its text carries at least one
      // attachment span.
      this.rich = !doc.document.containsGraphics()
              || doc.text != null && doc.text.getSpans(0, doc.text.length(), AttachmentSpan.class).length > 0;
      this.hasTags = doc.document.size != 0;
      this.hasMedia = false;
      this.starred = false;
      this.flagged = false;
      // Encoded documents supply their tags as a ready array, which is assigned as-is instead of
      // scanned, so the entry and the document hold the same array.
      if (doc.encoded) {
         StringList tl = this.tags;
         String[] att = doc.noteAttachments;
         if (att != null && att.length != 0) {
            tl.count = att.length;
            tl.items = att;
         } else {
            tl.count = 0;
         }
      } else {
         // Otherwise flags and tags come from the main text and then from each element's text;
         // group elements are searched only one level deep, so children of nested groups are not
         // scanned.
         this.scanSpans(doc.text);
         Element p = (Element)doc.document.head;

         while(p != null) {
            FiiSpannableStringBuilder spannableStringBuilder = DrawTool.getSpannable(p);
            if (spannableStringBuilder != null) {
               this.scanSpans(spannableStringBuilder);
            }

            if (p instanceof GroupElement) {
               for(Element p2 : ((GroupElement) p).children) {
                  spannableStringBuilder = DrawTool.getSpannable(p2);
                  if (spannableStringBuilder != null) {
                     this.scanSpans(spannableStringBuilder);
                  }
               }
            }

            p = (Element)p.next;
         }
      }

      this.checkAppTags();
   }

   /**
    * A checked checkbox sets starred, an unchecked one sets flagged, a style-flag span sets
    * hasMedia, and a type 1 link adds its text as a tag. Flags are only ever set here, so loadFrom
    * resets them first.
    */
   private void scanSpans(FiiSpannableStringBuilder spannableStringBuilder) {
      if (spannableStringBuilder != null) {
         SerializableStyle[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), SerializableStyle.class);
         if (spans.length > 0) {
            for (SerializableStyle span : spans) {
               if (span instanceof CheckboxSpan) {
                  if (((CheckboxSpan) span).isChecked()) {
                     this.starred = true;
                  } else {
                     this.flagged = true;
                  }
               } else if (span instanceof StyleFlagSpan) {
                  this.hasMedia = true;
               } else if (span instanceof NoteLinkSpan && ((NoteLinkSpan) span).type == 1) {
                  String tag = (String) ((NoteLinkSpan) span).text;
                  if (tag != null) {
                     // For example "0_work" becomes "work" and is added, "0_#draft" becomes
                     // "#draft" and is skipped, and a bare "0_" leaves an empty string, which is
                     // also skipped.
                     if (tag.startsWith("0_")) {
                        tag = tag.substring(2);
                     }

                     if (tag.length() > 0) {
                        char c = tag.charAt(0);
                        if (c != '#' && c != '$') {
                           this.tags.add(tag);
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * The first byte is a format number, 0 or 1; anything higher throws. Then come file name, tags,
    * a flag byte, date, missingSince, version, style and folder, and for format 1 a second flag
    * byte plus three timestamps. b is scratch space for multi-byte reads.
    */
   public static NoteEntry readFrom(InputStream in, byte[] b) throws Exception {
      int b0 = in.read();
      if (b0 > 1) {
         throw new Exception();
      } else {
         NoteEntry e = new NoteEntry(CommonUtils.readShortString(in));
         e.tags.readFrom(in, b);
         e.checkAppTags();
         // Bits: 0 hasMedia, 1 flagged, 2 rich, 3 starred, 4 hasTags, 5 to 7 category. For example
         // 229 (binary 11100101) sets hasMedia and rich and gives category 7, which becomes
         // isHidden below.
         int flags = CommonUtils.readUnsignedByte(in);
         e.hasMedia = 1 == (flags & 1);
         e.flagged = 2 == (flags & 2);
         e.rich = 4 == (flags & 4);
         e.starred = 8 == (flags & 8);
         e.hasTags = 16 == (flags & 16);
         e.category = flags >> 5 & 7;
         e.date = CommonUtils.readLong(in, b);
         e.missingSince = CommonUtils.readLong(in, b);
         e.version = CommonUtils.readUnsignedShort(in, b);
         e.style = CommonUtils.readStringWithShortLength(in, b);
         e.folder = CommonUtils.readStringWithShortLength(in, b);
         if (b0 > 0) {
            // Bits: 0 visible, 1 isSystem, 2 locked, 3 isHidden, 4 to 6 priority, 7 readOnly.
            flags = CommonUtils.readUnsignedByte(in);
            e.visible = 1 == (flags & 1);
            e.isSystem = 2 == (flags & 2);
            e.locked = 4 == (flags & 4);
            e.isHidden = 8 == (flags & 8);
            e.priority = flags >> 4 & 7;
            e.readOnly = 128 == (flags & 128);
            e.modifiedTime = CommonUtils.readLong(in, b);
            e.accessedTime = CommonUtils.readLong(in, b);
            e.syncTime = CommonUtils.readLong(in, b);
         } else {
            // Format 0 has none of these fields. The timestamps copy missingSince, or become 1
            // when it is zero, which keeps them positive so effectiveTime returns 1 instead of
            // falling back to the clock.
            e.locked = false;
            e.isSystem = false;
            e.visible = true;
            e.isHidden = false;
            e.readOnly = false;
            e.priority = 0;
            if (e.missingSince == 0L) {
               e.modifiedTime = 1L;
               e.accessedTime = 1L;
               e.syncTime = 1L;
            } else {
               e.accessedTime = e.modifiedTime = e.syncTime = e.missingSince;
            }
         }

         // Category 7 stands for a hidden entry
         if (e.category == 7) {
            e.isHidden = true;
            e.category = 0;
         }

         return e;
      }
   }

   private void checkAppTags() {
      for(int i = 0; i < this.tags.count; ++i) {
         if (this.tags.items[i].startsWith("app:")) {
            this.hasAppLink = true;
            break;
         }
      }

   }

   public static String randomId() {
      UUID u = UUID.randomUUID();
      return CommonUtils.createUuid(u.getLeastSignificantBits(), u.getMostSignificantBits());
   }

   public int compareOrder(NoteEntry o) {
      String f1 = NoteRegistry.baseSectionOf(this.folder);
      String f2 = NoteRegistry.baseSectionOf(o.folder);
      // Entries of the notes section come first
      if (f2 != f1) {
         if (f1 == "##notes/") {
            return -1;
         }

         if (f2 == "##notes/") {
            return 1;
         }
      }

      // Newer dates sort first: dates 200 and 100 give -1, placing 200 ahead. Equal dates put the
      // higher order first.
      return this.date < o.date ? 1 : (this.date > o.date ? -1 : (this.order < o.order ? 1 : (this.order > o.order ? -1 : 0)));
   }

   /**
    * The title constructor stamps the current time, but date and syncTime are then copied, so the
    * copy sorts beside the original. touch runs after the new location is set, so missingSince is
    * stamped only if a note file already exists there. The tag array is copied fresh; version,
    * isHidden and order are not carried over.
    */
   public NoteEntry duplicate(String folder, String filename) {
      NoteEntry copy = new NoteEntry(folder, filename, this.title);
      copy.style = this.style;
      copy.locked = this.locked;
      copy.priority = this.priority;
      copy.readOnly = this.readOnly;
      copy.hasMedia = this.hasMedia;
      copy.flagged = this.flagged;
      copy.starred = this.starred;
      copy.isSystem = this.isSystem;
      copy.rich = this.rich;
      copy.category = this.category;
      copy.hasTags = this.hasTags;
      copy.date = this.date;
      copy.visible = this.visible;
      copy.modifiedTime = this.modifiedTime;
      copy.accessedTime = this.accessedTime;
      copy.syncTime = this.syncTime;
      copy.touch();
      copy.hasAppLink = this.hasAppLink;
      copy.tags.count = this.tags.count;
      if (copy.tags.count == 0) {
         copy.tags.items = null;
      } else {
         copy.tags.items = new String[copy.tags.count];
         System.arraycopy(this.tags.items, 0, copy.tags.items, 0, copy.tags.count);
      }

      return copy;
   }

   /**
    * With nameByDate and no style, the name is built from date and version; otherwise style is
    * returned, and it may be null.
    */
   public String displayName(boolean nameByDate) {
      return nameByDate && this.style == null ? NotePreferences.formatTimestamp(this.date, this.version) : this.style;
   }

   @Override
   public int compareTo(Object o) {
      return this.compareOrder((NoteEntry)o);
   }

   public void touch() {
      if (!this.isFileMissing()) {
         this.missingSince = System.currentTimeMillis();
      }

   }

   public String thumbnailPath() {
      return NoteDocument.getNotesDir(this.folder, this.fileName) + "thumbnail.jpg";
   }

   public boolean isDeleted() {
      return this.missingSince != 0L && this.isFileMissing();
   }

   public boolean isFileMissing() {
      return !(new File(NoteDocument.getNoteFile(this.folder, this.fileName))).exists();
   }

   /**
    * Latest of modified and accessed time. When both are zero or negative, it uses missingSince if
    * positive, else the current time; for example 0, 0 and missingSince 500 give 500.
    */
   public long effectiveTime() {
      long time = Math.max(this.modifiedTime, this.accessedTime);
      if (time <= 0L) {
         time = this.missingSince > 0L ? this.missingSince : System.currentTimeMillis();
      }

      return time;
   }

   /**
    * Same as effectiveTime except that the fallback is missingSince even when it is zero, so the
    * result never depends on the clock.
    */
   public long lastActivity() {
      long time = Math.max(this.modifiedTime, this.accessedTime);
      return time <= 0L ? this.missingSince : time;
   }
}
