/*
 * Orders note entries with the notes section first, then oldest date first, then lower order
 * first, which is the reverse of NoteEntry.compareOrder's date and order direction.
 */
package com.selrara.fiinote.alarm2;

import com.selrara.fiinote.config.NoteRegistry;

import java.util.Comparator;

final class NoteTimeComparator implements Comparator {
   @Override
   public int compare(Object o1, Object o2) {
      NoteEntry n1 = (NoteEntry)o1;
      NoteEntry n2 = (NoteEntry)o2;
      String f1 = NoteRegistry.baseSectionOf(n1.folder);
      String f2 = NoteRegistry.baseSectionOf(n2.folder);
      // Entries of the notes section come first
      if (f2 != f1) {
         if (f1 == "##notes/") {
            return -1;
         }

         if (f2 == "##notes/") {
            return 1;
         }
      }

      return n1.date < n2.date ? -1 : (n1.date > n2.date ? 1 : (n1.order < n2.order ? -1 : (n1.order > n2.order ? 1 : 0)));
   }
}
