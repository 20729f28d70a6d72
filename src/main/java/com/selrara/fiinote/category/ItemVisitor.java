/*
 * Keeps pools of reusable row views for the category panel, plus a map from category keys to the
 * views currently showing them. Each obtain method reuses a pooled view when one is free, or
 * builds a new one, and binds it to the given data. Most of them first reset the view's pressed,
 * selected, long-click, enabled and visibility state. The matching recycle method puts the view
 * back in its pool and drops it from the key map. Groups from obtainGroup are also tracked in
 * attachedGroups, so setAnimated can switch their layout transitions.
 */
package com.selrara.fiinote.category;

import android.animation.LayoutTransition;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.leftmenu.RectangleTextView;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class ItemVisitor {

  /**
   * Holds keys of folders whose headers CategoryView.addNoteRow opens expanded, in addition to the
   * folders pinned in FixedFolderStore.
   */
  public HashSet<String> expandedKeys;
  private LinkedList<RectangleTextView> rectangleViewPool;
  /**
   * obtainNotebookItem, obtainTextItem and obtainSectionItem all share this pool, so a row
   * recycled as one kind can come back bound as another.
   */
  private LinkedList<NoteItemView> itemPool;
  private LinkedList<CategoryView> groupPool;
  private LinkedList<CategoryHeaderView> actionItemPool;
  private LinkedList<FolderRowView> headerPool;
  /**
   * Holds one view per key: a later obtain with the same key replaces the entry, and null keys are
   * never stored.
   */
  private HashMap<String, View> viewsByKey;
  /**
   * Holds the groups that have been handed out and not yet recycled; setAnimated reaches only
   * these.
   */
  private LinkedList<CategoryView> attachedGroups;
  private CategoryPanel host;

  public ItemVisitor(CategoryPanel host) {
    this.rectangleViewPool = new LinkedList<RectangleTextView>();
    this.itemPool = new LinkedList<NoteItemView>();
    this.actionItemPool = new LinkedList<CategoryHeaderView>();
    this.headerPool = new LinkedList<FolderRowView>();
    this.groupPool = new LinkedList<CategoryView>();
    this.viewsByKey = new HashMap<String, View>();
    this.attachedGroups = new LinkedList<CategoryView>();
    this.expandedKeys = new HashSet<String>();
    this.host = host;
  }

  /**
   * Compares by identity and removes every key that points at the view, scanning the whole map
   * each time.
   */
  private void removeFromKeys(View target) {
    Iterator<Map.Entry<String, View>> it = viewsByKey.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, View> entry = it.next();
      if (entry.getValue() == target) {
        it.remove();
      }
    }
  }

  public LinearLayout obtainNotebookItem(String key, FolderRowView listener, String path, long lastUsed, int depth, int itemCount, int usageMode) {
    NoteItemView result;
    if (itemPool.isEmpty()) {
      result = new NoteItemView(host.activity).bindFolder(path, lastUsed, depth, itemCount, usageMode, host.minDimension, listener);
    } else {
      // A pooled row keeps the pressed, selected, long-click, enabled and visibility state of its
      // last use, so these are reset before rebinding. The CategoryView callers set the listeners
      // again afterwards.
      result = itemPool.removeFirst();
      result.setPressed(false);
      result.setSelected(false);
      result.setLongClickable(false);
      CommonUtils.setEnabledWithAlpha(result, true);
      result.subtitleView.setSelected(false);
      result.setVisibility(View.VISIBLE);
      result.bindFolder(path, lastUsed, depth, itemCount, usageMode, host.minDimension, listener);
    }

    if (key != null) {
      viewsByKey.put(key, result);
    }
    return result;
  }

  /**
   * Unlike the other row methods, this one does not enter text rows in the key map, so findView
   * never returns them.
   */
  public NoteItemView obtainTextItem(CharSequence text, long lastUsed, int countSuffix) {
    NoteItemView result;
    if (itemPool.isEmpty()) {
      result = new NoteItemView(host.activity).bindNote(text, lastUsed, countSuffix, host.minDimension);
    } else {
      result = itemPool.removeFirst();
      result.setPressed(false);
      result.setSelected(false);
      result.setLongClickable(false);
      CommonUtils.setEnabledWithAlpha(result, true);
      result.subtitleView.setSelected(false);
      result.setVisibility(View.VISIBLE);
      result.bindNote(text, lastUsed, countSuffix, host.minDimension);
    }
    return result;
  }

  public NoteItemView obtainSectionItem(String key, String title, FolderRowView listener) {
    NoteItemView result;
    if (itemPool.isEmpty()) {
      result = new NoteItemView(host.activity).bindHeader(title, listener);
    } else {
      result = itemPool.removeFirst();
      result.setPressed(false);
      result.setSelected(false);
      result.setLongClickable(false);
      CommonUtils.setEnabledWithAlpha(result, true);
      result.subtitleView.setSelected(false);
      result.setVisibility(View.VISIBLE);
      result.bindHeader(title, listener);
    }

    if (key != null) {
      viewsByKey.put(key, result);
    }
    return result;
  }

  public FolderRowView obtainHeader(CategoryPanel owner, FolderRowView listener, CharSequence text, int depth, String key) {
    FolderRowView result;
    if (headerPool.isEmpty()) {
      result = new FolderRowView(owner).bind(listener, text, depth, key);
    } else {
      result = headerPool.removeFirst();
      result.setPressed(false);
      result.setSelected(false);
      result.setLongClickable(false);
      CommonUtils.setEnabledWithAlpha(result, true);
      result.setVisibility(View.VISIBLE);
      result.bind(listener, text, depth, key);
    }

    if (key != null) {
      viewsByKey.put(key, result);
    }
    return result;
  }

  /**
   * bind can call back into this method for nested folders, so child groups join attachedGroups
   * before their parent. Pooled groups are rebound without the state reset that the row methods
   * apply.
   */
  public CategoryView obtainGroup(CategoryPanel owner, FolderRowView listener, NotebookManager manager, int usageMode, Item[] source, int depth, int subMode) {
    CategoryView result;
    if (groupPool.isEmpty()) {
      result = new CategoryView(owner).bind(listener, manager, usageMode, source, depth, subMode);
    } else {
      result = groupPool.removeFirst();
      result.bind(listener, manager, usageMode, source, depth, subMode);
    }
    attachedGroups.add(result);
    return result;
  }

  public CategoryHeaderView obtainActionItem(Drawable icon, CharSequence text) {
    CategoryHeaderView result;
    if (actionItemPool.isEmpty()) {
      result = new CategoryHeaderView(host.activity).setLabel(icon, text);
    } else {
      result = actionItemPool.removeFirst();
      result.setPressed(false);
      result.setSelected(false);
      result.setLongClickable(false);
      CommonUtils.setEnabledWithAlpha(result, true);
      result.setVisibility(View.VISIBLE);
      result.setLabel(icon, text);
    }
    return result;
  }

  public RectangleTextView obtainTag(String key) {
    RectangleTextView result;
    if (rectangleViewPool.isEmpty()) {
      result = new RectangleTextView(host.activity);
      result.getTextPaint().setTextSize(15 * AppSettings.density);
      result.setBackgroundResource(R.drawable.tag_background);
      result.setClickable(true);
      result.setBackgroundPaintColor(0);
    } else {
      result = rectangleViewPool.removeFirst();
      // Only pressed and selected are reset here; FlowLayout.addItems sets the text, width, colour
      // and listeners again.
      result.setPressed(false);
      result.setSelected(false);
    }

    if (key != null) {
      viewsByKey.put(key, result);
    }
    return result;
  }

  public void recycleItem(NoteItemView target) {
    itemPool.add(target);
    removeFromKeys(target);
  }

  public void recycleGroup(CategoryView target) {
    // Groups are never keyed, so only attachedGroups needs cleaning, and every reference to the
    // group is removed from it.
    groupPool.add(target);

    Iterator<CategoryView> it = attachedGroups.iterator();
    while (it.hasNext()) {
      CategoryView current = it.next();
      if (current == target) {
        it.remove();
      }
    }
  }

  public void recycleAction(CategoryHeaderView target) {
    actionItemPool.add(target);
    removeFromKeys(target);
  }

  public void recycleTag(RectangleTextView target) {
    rectangleViewPool.add(target);
    removeFromKeys(target);
  }

  public void recycleHeader(FolderRowView target) {
    headerPool.add(target);
    removeFromKeys(target);
  }

  public void setAnimated(boolean enabled) {
    // LayoutTransition only exists from API 11, so below that nothing changes. Otherwise each
    // attached group gets a new transition or none.
    if (Build.VERSION.SDK_INT < 11) {
      return;
    }

    for (CategoryView group : attachedGroups) {
      group.setLayoutTransition(enabled ? new LayoutTransition() : null);
    }
  }

  /**
   * Returns null for a key that was never stored, or whose view has since been recycled.
   */
  public View findView(String key) {
    return viewsByKey.get(key);
  }
}
