/*
 * Lets a view hand itself back to an ItemVisitor pool; CategoryView.recycle calls it on each such
 * child.
 */
package com.selrara.fiinote.category;

public interface VisitableItem {
  void recycle(ItemVisitor visitor);
}
