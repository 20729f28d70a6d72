/*
 * Builds one vertical block of the category side panel from an Item array, and wires each row to a
 * listener that acts on the owning CategoryPanel. bind appends, in order: the action rows and
 * pinned folders for its section, the All and unfiled rows when sort is 1, then one row per
 * remaining item. Each such item becomes a folder header with a nested child block, a section row
 * or a notebook row. Section 1 also ends with three navigation rows. Every row and nested block
 * comes from owner.rowBuilder, and recycle hands them back to that pool before the block itself.
 */
package com.selrara.fiinote.category;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.FixedFolderStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.pagecache.SearchIndex;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.LinkedHashSet;
import java.util.LinkedList;

public final class CategoryView extends LinearLayout implements VisitableItem {

  public FolderRowView header;
  /**
   * Both fields hold the same panel; the listeners reach the activity, rowBuilder and panel state
   * through owner.
   */
  CategoryPanel owner, host;

  public CategoryView(CategoryPanel owner) {
    super(owner.activity);
    this.owner = this.host = owner;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // A new block animates child changes unless the panel suppresses transitions;
    // ItemVisitor.setAnimated can change this later for blocks it has handed out.
    if (Build.VERSION.SDK_INT >= 11 && !owner.transitionsSuppressed) {
      setLayoutTransition(new LayoutTransition());
    }

    setLayoutParams(params);
    setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * The row appears only when the positive level values of unprotected items add up to more than
   * zero, and that sum is its count: for levels 3, 0 and 2, with the 2 protected, the count is 3.
   */
  private void addAllRow(NotebookManager notebook, int level, Item[] items) {
    int count = 0;
    for (Item item : items) {
      if (item.level > 0 && !item.isProtected()) {
        count += item.level;
      }
    }

    if (count == 0) {
      return;
    }
    LinearLayout view = owner.rowBuilder.obtainNotebookItem(notebook.getPrefix() + "##all", header, owner.activity.getString(R.string.all), notebook.getLastModified("##all"), level, count, 1);
    view.setLongClickable(true);
    view.setOnLongClickListener(new AllNotesLongClick(this, notebook));
    view.setOnClickListener(new AllNotesClick(this, notebook));
    addView(view);
  }

  /**
   * Adds a folder header and, right under it, a child block for the folder's children; callers
   * only pass CategoryNode items. Both call sites pass bind's sort into level and bind's level
   * into sort. The header is therefore indented by bind's sort, and the child block gets the
   * parent's level, the parent's sort plus one, and section 0.
   */
  private void addNoteRow(NotebookManager notebook, Item item, int level, int sort) {
    // The leading U+FFFC is a placeholder character that the FrameSpan covers; the path loses its
    // first four characters, so it must be at least four long.
    SpannableStringBuilder text = new SpannableStringBuilder("\ufffc" + item.path.substring(4));
    text.setSpan(new FrameSpan(-13290187), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    FolderRowView listener = owner.rowBuilder.obtainHeader(owner, header, text, level, notebook.getPrefix() + item.path);
    CategoryView subGroup = owner.rowBuilder.obtainGroup(owner, listener, notebook, sort, ((CategoryNode) item).children, level + 1, 0);
    addView(listener);
    addView(subGroup);
    // The header starts expanded when the folder is pinned in FixedFolderStore or its key is in
    // the pool's expandedKeys.
    listener.setExpanded(FixedFolderStore.INSTANCE.folders.contains(notebook.getPrefix() + item.path) || owner.rowBuilder.expandedKeys.contains(notebook.getPrefix() + item.path));
    listener.setOnClickListener(new ToggleItemClickListener(this, notebook, item, listener));
    listener.setLongClickable(true);
    listener.setOnLongClickListener(new ItemSelectLongClickListener(this, notebook, item));
  }

  private void addNotebookRow(NotebookManager notebook, Item item, int level, int sort) {
    // Items with level 0 get no row; otherwise the level is shown as the row's count.
    if (item.level == 0) {
      return;
    }
    Activity activity = owner.activity;
    String name;
    if (item.path == null) {
      name = null;
    } else {
      // Special folders have a fixed name; others are resolved through the registry.
      name = NoteRegistry.getSpecialFolderName(item.path);
      if (name == null) {
        name = CommonUtils.formatFolderName(NoteRegistry.getFolderName(activity, item.path));
      }
    }
    LinearLayout view = owner.rowBuilder.obtainNotebookItem(notebook.getPrefix() + item.path, header, name, item.lastModified, item.resolveColor(level), item.level, sort);
    view.setLongClickable(true);
    view.setOnLongClickListener(new NotebookLongClick(this, notebook, item));
    view.setOnClickListener(new ItemOpenClickListener(this, notebook, item));
    addView(view);
  }

  /**
   * Appends to whatever the block already holds (new and recycled blocks start empty) and returns
   * this so callers can chain it. A section of 1, 2 or 3 adds that section's action rows; any
   * other value adds none.
   */
  public CategoryView bind(FolderRowView header, NotebookManager notebook, int level, Item[] items, int sort, int section) {
    this.header = header;
    header.childContainer = this;
    if (section == 1) {
      CategoryHeaderView addRow = owner.rowBuilder.obtainActionItem(owner.activity.getResources().getDrawable(R.drawable.add_circle), owner.activity.getString(R.string.new_book));
      addRow.label.setTextColor(0xff707070);
      addRow.setOnClickListener(new NewBookClick(this));
      addView(addRow);
      LinkedHashSet<String> allFolders = FixedFolderStore.INSTANCE.folders;
      LinkedList<Item> pinned = new LinkedList<Item>();
      int from = level;
      // Pinned folders are matched in FixedFolderStore order and pushed to the front, so they come
      // out reversed: with A then B stored, B's row is added before A's.
      for (String key : allFolders) {
        for (Item item : items) {
          if (item instanceof CategoryNode && key.equals(notebook.getPrefix() + item.path)) {
            pinned.addFirst(item);
            break;
          }
        }
      }

      for (Item item : pinned) {
        addNoteRow(notebook, item, sort, from);
      }
    } else if (section == 2) {
      CategoryHeaderView recoverCache = owner.rowBuilder.obtainActionItem(owner.activity.getResources().getDrawable(R.drawable.crestore), owner.activity.getString(R.string.del_offline).replace("%s", "?"));
      recoverCache.label.setTextColor(0xff707070);
      owner.footerText = recoverCache.label;
      recoverCache.setOnClickListener(new NewDialogClickListener(this));
      addView(recoverCache);
      if (owner.footerText != null) {
        // The "?" placeholder in the label stays until it is replaced. With showCacheManagement it
        // becomes the cache-management text at once; otherwise CacheSizeRunnable runs 200 ms
        // later.
        if (AppSettings.getInstance((Context) null).showCacheManagement) {
          owner.footerText.setText(CategoryHeaderView.withIcon(owner.activity.getResources().getDrawable(R.drawable.crestore), owner.activity.getString(R.string.cache_management)));
        } else {
          owner.footerText.postDelayed(new CacheSizeRunnable(owner), 200L);
        }
      }
    } else if (section == 3) {
      CategoryHeaderView emptyTrash = owner.rowBuilder.obtainActionItem(owner.activity.getResources().getDrawable(R.drawable.cdelete), owner.activity.getString(R.string.empty_trash));
      emptyTrash.label.setTextColor(0xff707070);
      emptyTrash.setOnClickListener(new SyncClickListener(this));
      addView(emptyTrash);
      CategoryHeaderView clearTemp = owner.rowBuilder.obtainActionItem(owner.activity.getResources().getDrawable(R.drawable.cbroom), owner.activity.getString(R.string.del_temp).replace("%s", "?"));
      clearTemp.label.setTextColor(0xff707070);
      owner.headerText = clearTemp.label;
      clearTemp.setOnClickListener(new ClearTempClickListener2(this));
      addView(clearTemp);
      // The panel's dirty flag is cleared before AsyncLoadStarter is queued, 200 ms later, on the
      // temp-files label.
      owner.dirty = false;
      owner.headerText.postDelayed(new AsyncLoadStarter(owner), 200L);
    }

    // A child block made by addNoteRow gets its parent's sort plus one, so it shows the All and
    // unfiled rows only when the parent had sort 0.
    if (sort == 1) {
      addAllRow(notebook, level, items);
      for (Item item : items) {
        if ("##unfiled".equals(item.path)) {
          addNotebookRow(notebook, item, level, sort);
          break;
        }
      }
    }

    for (Item item : items) {
      // The unfiled item is never listed here, even when sort is not 1. Marked items are left out
      // because FlowLayout.addItems turns only marked items into tags.
      if ("##unfiled".equals(item.path) || item.isMarked()) {
        continue;
      }

      if (item instanceof CategoryNode) {
        // Pinned folders are skipped in every block; only a section-1 block adds them, ahead of
        // the other rows.
        if (!FixedFolderStore.INSTANCE.folders.contains(notebook.getPrefix() + item.path)) {
          addNoteRow(notebook, item, sort, level);
        }
      } else if (item.path != null && item.path.startsWith("$$") && !item.path.startsWith("$$$$")) {
        LinearLayout view = owner.rowBuilder.obtainSectionItem(notebook.getPrefix() + item.path, item.path.substring(2), header);
        view.setLongClickable(true);
        view.setOnLongClickListener(new ItemMenuLongClickListener(this, notebook, item));
        view.setOnClickListener(new ItemTapClickListener(this, notebook, item));
        addView(view);
      } else {
        addNotebookRow(notebook, item, level, sort);
      }
    }

    if (section == 1) {
      View recentRow = owner.rowBuilder.obtainTextItem(owner.activity.getString(R.string.todo), NoteRegistry.latestTime(), SearchIndex.getInstance().countMatches());
      recentRow.setOnClickListener(new TodoNavClickListener(this));
      addView(recentRow);

      SpannableStringBuilder text = new SpannableStringBuilder(owner.activity.getString(R.string.jump_page));
      // Only the first '?' is replaced, by a placeholder carrying the star drawable; without one
      // the text is used as is.
      int position = TextUtils.indexOf(text, '?');
      if (position != -1) {
        text.replace(position, position + 1, "\ufffc");
        // mutate on a fresh copy keeps this drawable's state apart from other users of the same
        // resource.
        Drawable favIcon = owner.activity.getResources().getDrawable(R.drawable.fav_w).getConstantState().newDrawable().mutate();
        text.setSpan(new DrawableSpan(favIcon), position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      View jumpRow = owner.rowBuilder.obtainTextItem(text, NoteRegistry.getNotesStore().getLastUsedTime(), NoteRegistry.getNotesStore().getItemCount());
      jumpRow.setOnClickListener(new FavNavClickListener(this));
      addView(jumpRow);

      CategoryHeaderView secretRow = owner.rowBuilder.obtainActionItem(owner.activity.getResources().getDrawable(R.drawable.lock_g), owner.activity.getString(R.string.secret));
      secretRow.label.setTextColor(0xff707070);
      secretRow.setOnClickListener(new SecretNavClickListener(this));
      addView(secretRow);
    }

    return this;
  }

  @Override
  public void recycle(ItemVisitor visitor) {
    // Children are recycled before removeAllViews while the loop can still read them by index;
    // children that are not VisitableItem are only removed. The block itself goes to the group
    // pool last.
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child instanceof VisitableItem) {
        ((VisitableItem) child).recycle(visitor);
      }
    }
    removeAllViews();
    visitor.recycleGroup(this);
  }
}
