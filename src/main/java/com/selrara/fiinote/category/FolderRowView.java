/*
 * Builds a reusable, indented folder header row for the category panel: an arrow icon, a weighted
 * label and an optional button on the right. bind attaches the row to a path, a depth and a parent
 * row. The caller then assigns childContainer, the view that this row shows or hides. Tapping the
 * row flips that container through setExpanded. setExpanded also opens every ancestor row and
 * records open paths in the panel's rowBuilder.expandedKeys and in the last-expanded-folder
 * setting.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.FixedFolderStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.gartabex.freenote.R;

import java.util.Iterator;

public final class FolderRowView extends LinearLayout implements VisitableItem {
    public TextView labelView;
    public ImageView arrowIcon;
    public ImageView sortButton;
    public View childContainer;
    public FolderRowView parentRow;
    private String path;
    private int level;

    private int baseIndent;
    CategoryPanel owner;

    public FolderRowView(CategoryPanel panel) {
        super(panel.activity);
        // Rows in HomeActivity get an extra 32 dp of left indent, added to the per-level indent
        // applied in bind.
        this.baseIndent = (panel.activity instanceof HomeActivity) ? (int) (32 * AppSettings.density) : 0;
        this.owner = panel;
        LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        setBackgroundResource(R.drawable.home_background);
        setClickable(true);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(selfParams);
        // A tap anywhere on the row toggles its expansion. The right-hand button gets its own
        // listener in bind.
        setOnClickListener(new ToggleClickListener(this));

        arrowIcon = new ImageView(panel.activity);
        LinearLayout.LayoutParams refParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The arrow and the label both use 12 dp vertical margins, and these margins give the row
        // its height.
        refParams.topMargin = refParams.bottomMargin = (int) (12 * AppSettings.density);
        refParams.gravity = Gravity.CENTER;
        arrowIcon.setLayoutParams(refParams);
        arrowIcon.setScaleType(ScaleType.CENTER);

        // 创建标签视图（标签）
        labelView = new TextView(panel.activity);
        refParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        refParams.topMargin = refParams.bottomMargin = (int) (12 * AppSettings.density);
        // Zero width with weight 1 lets the label take all the space left between the arrow and
        // the button.
        refParams.weight = 1.0f;
        refParams.gravity = Gravity.CENTER_VERTICAL;
        labelView.setLayoutParams(refParams);
        labelView.getPaint().setTextSize(14 * AppSettings.density);
        labelView.setPadding((int) (11 * AppSettings.density), 0, 0, 0);

        // 创建排序按钮
        sortButton = new ImageView(panel.activity);
        sortButton.setBackgroundResource(R.drawable.home_background);
        refParams = new LinearLayout.LayoutParams(
                (int) (45 * AppSettings.density),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        sortButton.setPadding((int) (6 * AppSettings.density), 0, 0, 0);
        sortButton.setLayoutParams(refParams);
        sortButton.setScaleType(ScaleType.CENTER);

        addView(arrowIcon);
        addView(labelView);
        addView(sortButton);
    }

    /**
     * Rebinds the row for a new path and returns this for chaining. childContainer is reset to
     * null, so the caller must assign it before calling setExpanded or isExpanded, because both
     * dereference it.
     */
    public final FolderRowView bind(FolderRowView parentRow, CharSequence title, int level, String path) {
        this.parentRow = parentRow;
        this.path = path;
        this.childContainer = null;
        this.level = level;
        // Indent grows by 16 dp per level. At density 2 in HomeActivity, level 2 gives 64 + 32 * 2
        // = 128 px.
        setPadding(baseIndent + ((int) (16 * AppSettings.density)) * level, 0, 0, 0);
        labelView.setText(title);
        labelView.setTextColor(0xFF000000);
        arrowIcon.setImageResource(R.drawable.navright16);
        // Outside HomeActivity there are three cases. The row bound with the "##notes/" string
        // gets the sort menu. Nested rows under "##notes/" get the fixed-folder toggle. Every
        // other row hides the button, and so does every row in HomeActivity.
        if (!(owner.activity instanceof HomeActivity || path != "##notes/")) {
            sortButton.setVisibility(VISIBLE);
            sortButton.setImageResource(R.drawable.sort_22);
            sortButton.setOnClickListener(new SortClickListener(this));
        } else if (!(owner.activity instanceof HomeActivity || level <= 0 || !path.startsWith("##notes/"))) {
            sortButton.setVisibility(VISIBLE);
            sortButton.setImageResource(R.drawable.pagedown_gray);
            sortButton.setOnClickListener(new RefreshClickListener(this, path));
        } else {
            sortButton.setVisibility(GONE);
            return this;
        }
        return this;
    }

    @Override
    public final void recycle(ItemVisitor visitor) {
        visitor.recycleHeader(this);
    }

    /**
     * Shows or hides childContainer and keeps the arrow, the button and the stored open state in
     * step. Expanding first expands each ancestor by recursing through parentRow, so a nested row
     * never opens inside a hidden parent.
     */
    public final void setExpanded(boolean expand) {
        if (expand && parentRow != null) {
            parentRow.setExpanded(true);
        }

        childContainer.setVisibility(expand ? VISIBLE : GONE);
        arrowIcon.setImageResource(expand ? R.drawable.navdown16 : R.drawable.navright16);

        // For nested notes rows, the toggle button stays visible while the row is expanded. While
        // collapsed, it stays visible only if the path is already in the fixed-folder set.
        if (!(owner.activity instanceof HomeActivity || level <= 0 || !path.startsWith("##notes/"))) {
            if (!expand && !FixedFolderStore.INSTANCE.folders.contains(path)) sortButton.setVisibility(GONE);
            else sortButton.setVisibility(VISIBLE);
        }

        if (expand) {
            // Paths in the fixed-folder set are never recorded as expanded or as the last expanded
            // folder.
            if (!FixedFolderStore.INSTANCE.folders.contains(path)) {
                // Only folders of the notes store that lie outside its system sections become the
                // remembered last expanded folder.
                if (NoteRegistry.getNotesStore() == NoteRegistry.storeOf(path) && !NoteRegistry.isSystemSection(path)) {
                    AppSettings.setLastExpandFolder(path);
                }

                owner.rowBuilder.expandedKeys.add(path);
            }
        } else {
            ItemVisitor renderer = owner.rowBuilder;
            String targetPath = path;
            renderer.expandedKeys.remove(targetPath);
            // Collapsing a system section also drops every expanded key that starts with its path.
            // This clears the open state of everything nested under it.
            if (NoteRegistry.isSystemSection(targetPath)) {
                Iterator<String> iterator = renderer.expandedKeys.iterator();

                while (iterator.hasNext()) {
                    if (iterator.next().startsWith(targetPath)) {
                        iterator.remove();
                    }
                }
            }

            // The remembered last expanded folder is cleared only when it is this row's path.
            if (path.equals(AppSettings.getInstance((Context) null).lastExpandFolder)) {
                AppSettings.setLastExpandFolder(null);
            }
        }
    }

    /**
     * Expansion state lives only in childContainer's visibility; no separate flag is kept.
     */
    public final boolean isExpanded() {
        return childContainer.getVisibility() == VISIBLE;
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // 设置鼠标图标为手（点击）
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND);
    }
}
