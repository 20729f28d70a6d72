/*
 * Shows the window's items as a two-column grid, one list row per pair of items, skipping the
 * first selectedIndex / 2 * 2 items. Each row is built once from two createTile cells, 0 and 1,
 * and then recycled. getView finds the cell views by their string tags and fills them. An item
 * with children shows a count label wired to FoldClickListener; a plain item shows its image and
 * badge data wired to TileClickListener.
 */
package com.selrara.fanli;

import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class TileGridAdapter extends BaseAdapter {
    final SearchWindow owner;

    private TileGridAdapter(SearchWindow owner) {
        super();
        this.owner = owner;
    }

    /**
     * The byte argument is never read; it only selects this constructor.
     */
    TileGridAdapter(SearchWindow owner, byte marker) {
        this(owner);
    }

    /**
     * Builds one cell for index 0 or 1: a FrameLayout with a fold label and an image badge stacked
     * in the same area. Each view is tagged with the index so getView can find it in a recycled
     * row.
     */
    private View createTile(int index) {
        View tileView;
        BadgeTextView foldText;
        PriceBadgeView imageBadge;
        createComponent:
        {
            ContextThemeWrapper wrapper;
            if (BgView.currentState.hasLength())
                wrapper = new ContextThemeWrapper(this.owner.activity, R.style.White);
            else
                wrapper = this.owner.activity;
            // Two images plus 24dp of outer padding and a 7dp gap fill the smaller screen side: at
            // 1080 px and density 3, (1080 − 93) / 2 gives 493 px.
            int tileSize = (int) ((Math.min(AppSettings.screenWidth, AppSettings.screenHeight)
                    - (24.0F * AppSettings.density + 7.0F * AppSettings.density)) / 2.0F);
            // The label's paint measures the line heights at 19dp and 15dp before it is set to its
            // final 12dp size.
            foldText = new BadgeTextView(wrapper);
            float textSize = 19.0F * AppSettings.density;
            (foldText.getPaint()).setTextSize(textSize);
            int titleLineHeight = (foldText.getPaint()).getFontMetricsInt(null);
            textSize = 15.0F * AppSettings.density;
            (foldText.getPaint()).setTextSize(textSize);
            int detailLineHeight = (foldText.getPaint()).getFontMetricsInt(null);
            // Tile height: the square image plus room for one title line and two detail lines.
            int tileHeight = (int) (titleLineHeight + ((int) (12.0F * AppSettings.density) + tileSize)
                    + 5.0F * AppSettings.density + detailLineHeight + detailLineHeight);
            FrameLayout tileLayout = new FrameLayout(wrapper);
            // Each cell is 12dp wider than its image. The left cell pads 12dp on the left and adds
            // a 7dp right margin; the right cell pads 12dp on the right.
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams((int) (12.0F * AppSettings.density)
                    + tileSize, tileHeight);
            if (index % 2 == 0)
                tileParams.rightMargin = (int) (7.0F * AppSettings.density);
            if (index % 2 == 0)
                tileLayout.setPadding((int) (12.0F * AppSettings.density), 0, 0, 0);
            else
                tileLayout.setPadding(0, 0, (int) (12.0F * AppSettings.density), 0);
            // Half of the 7dp gap above and below each cell gives 7dp between rows.
            tileParams.bottomMargin = (tileParams.topMargin = (int) (7.0F * AppSettings.density / 2.0F));
            tileLayout.setLayoutParams(tileParams);
            tileLayout.setTag("tplr_" + index);
            (foldText.getPaint()).setTextSize(12.0F * AppSettings.density);
            foldText.setLayoutParams(new FrameLayout.LayoutParams(tileSize, tileHeight));
            foldText.setGravity(Gravity.CENTER);
            foldText.setTag("tpl_fold" + index);
            foldText.setPadding((int) (10.0F * AppSettings.density), (int) (10.0F * AppSettings.density)
                    , (int) (10.0F * AppSettings.density), (int) (10.0F * AppSettings.density));
            foldText.setClickable(true);
            tileLayout.addView(foldText);
            imageBadge = new PriceBadgeView(wrapper);
            imageBadge.setClickable(true);
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(tileSize, tileHeight);
            // Bottom padding equal to the extra height keeps the image area square, tileSize by
            // tileSize, at the top of the cell.
            imageBadge.setPadding(0, 0, 0, tileHeight - tileSize);
            imageBadge.setLayoutParams(imgParams);
            imageBadge.setScaleType(ImageView.ScaleType.FIT_XY);
            imageBadge.setTag("tpl_img" + index);
            tileLayout.addView(imageBadge);
            tileView = tileLayout;
        }
        return tileView;
    }


    @Override
    public final int getCount() {
        // Rows needed for the items from selectedIndex / 2 * 2 on, rounded up: 7 items with
        // selectedIndex 4 give (7 + 1) / 2 − 2 = 2 rows.
        return (this.owner.items.size() + 1) / 2 - this.owner.selectedIndex / 2;
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int cellIndex;
        int dataIndex;
        int grayColor;
        // Rows are built once and reused; cells are only ever found again through the tags set in
        // createTile.
        if (convertView == null) {
            View rowView = new LinearLayout(this.owner.activity);
            ((LinearLayout) rowView).setOrientation(LinearLayout.HORIZONTAL);
            rowView.setClickable(false);
            rowView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

            View tile = this.createTile(0);
            ((LinearLayout) rowView).addView(tile);
            tile = this.createTile(1);
            ((LinearLayout) rowView).addView(tile);
            convertView = rowView;
        }

        for (cellIndex = 0; cellIndex < 2; cellIndex++) {
            // In the same example, row 0 shows items 4 and 5, and row 1 shows item 6 with the cell
            // for index 7 hidden.
            dataIndex = position * 2 + cellIndex + this.owner.selectedIndex / 2 * 2;
            View container = convertView.findViewWithTag("tplr_" + cellIndex);
            if (dataIndex >= this.owner.items.size()) {
                // A cell past the end of items is hidden but keeps its space in the row.
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(View.VISIBLE);
                PriceBadgeView imageBadge = (PriceBadgeView) convertView.findViewWithTag("tpl_img" + cellIndex);
                BadgeTextView foldText = (BadgeTextView) convertView.findViewWithTag("tpl_fold" + cellIndex);
                RebateItem item = this.owner.items.get(dataIndex);
                if (item.children.size() > 0) {
                    // Grouped entry: show a label that expands its children when clicked.
                    imageBadge.setVisibility(View.INVISIBLE);
                    foldText.setVisibility(View.VISIBLE);
                    // New listeners are made on every bind, so a recycled row always carries the
                    // current dataIndex.
                    foldText.setOnClickListener(new FoldClickListener(this, dataIndex));
                    ((TextView) convertView.findViewWithTag("tpl_fold" + cellIndex)).
                            setText(this.owner.activity.getString(R.string.fr_fold).replace("%s", "" + item.children.size()));
                    // The badge is white when BgView.currentState.hasLength() is true, the same
                    // test that picks the White theme in createTile, and black otherwise.
                    foldText.setBadgeColor(BgView.currentState.hasLength() ? 0xFFFFFFFF : 0xFF000000);
                } else {
                    imageBadge.setVisibility(View.VISIBLE);
                    imageBadge.setFillColor(BgView.currentState.hasLength() ? 0xFFFFFFFF : 0xFF000000);
                    foldText.setVisibility(View.INVISIBLE);
                    imageBadge.setOnClickListener(new TileClickListener(this, dataIndex));
                    // The image is reloaded only when the title tagged on the view differs from
                    // this item's. It is cleared first so a recycled cell does not keep the
                    // previous item's picture.
                    if (!item.title.equals(imageBadge.getTag(R.id.tm_grid))) {
                        imageBadge.setImageDrawable(null);
                        // The image is requested at the layout width for both sides, which is
                        // tileSize.
                        int size = imageBadge.getLayoutParams().width;
                        this.owner.imageLoader.loadResized(item.title, size, size).into(imageBadge);
                        imageBadge.setTag(R.id.tm_grid, item.title);
                    }
                    // computeLevel picks the rating word: 0 gives R.string.normal, 1 gives
                    // R.string.good, and any other value gives R.string.verygood.
                    grayColor = item.computeLevel();
                    // The sixth argument is 1 when RebateCache2.matchesPlan holds, else 2 when
                    // rankBase is positive, else 0.
                    imageBadge.setData(item.name, item.textEnd - item.textStart,
                            item.textLength + item.quantity,
                            item.type, item.subType, RebateCache2.matchesPlan(item.type, item.cacheKeyA, item.cacheKeyB) ? 1 : (item.rankBase > 0 ? 2 : 0),
                            new StringBuilder(" ").append(this.owner.activity.getString(R.string.xinyong)).append(" | ").
                                    append(this.owner.activity.getString(grayColor == 0 ? R.string.normal :
                                            (grayColor == 1 ? R.string.good : R.string.verygood))).append(" ").toString());
                }
            }
        }
        return convertView;
    }
}
