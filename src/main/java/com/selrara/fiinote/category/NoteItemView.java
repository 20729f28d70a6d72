/*
 * Builds a reusable list row for the category panel: a title with a leading inline icon, a grey
 * one-line subtitle and a menu button that starts hidden. Three binders fill the row. bindNote
 * shows a single note, bindFolder shows a folder with a color tag, and bindHeader shows a
 * shortened header with the full title scrolling below it. Folder and header rows keep their
 * related FolderRowView in childRow, while note rows clear it. recycle hands the row back to an
 * ItemVisitor.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.selrara.fiinote.config.NotePreferences;
import com.gartabex.freenote.R;

import java.util.Date;

public final class NoteItemView extends LinearLayout implements VisitableItem {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView menuButton;
    /**
     * Set by bindFolder and bindHeader, and null after bindNote.
     */
    public FolderRowView childRow;

    /**
     * Keeps the listener last passed to setOnLongClickListener, because View offers no getter for
     * it.
     */
    View.OnLongClickListener longClickListener;

    private int indent;

    public NoteItemView(Context context) {
        super(context);
        // HomeActivity rows get an extra 32 dp of left indent, added before the 16 dp per level.
        indent = (context instanceof HomeActivity) ? (int) (32 * AppSettings.density) : 0;
        LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundResource(R.drawable.home_background);
        setClickable(true);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(selfParams);

        LinearLayout self = new LinearLayout(context);
        LinearLayout.LayoutParams selfinnerParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 gives the text column all the space not taken by the 45 dp menu
        // button.
        selfinnerParams.weight = 1.0f;
        selfinnerParams.gravity = Gravity.CENTER_VERTICAL;
        self.setLayoutParams(selfinnerParams);
        self.setOrientation(LinearLayout.VERTICAL);

        // The title and subtitle share this one LayoutParams instance, so a change to it affects
        // both views.
        LinearLayout.LayoutParams header1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setLayoutParams(header1Params);
        titleView.getPaint().setTextSize(14 * AppSettings.density);

        subtitleView = new TextView(context);
        subtitleView.getPaint().setTextSize(12 * AppSettings.density);
        subtitleView.setLayoutParams(header1Params);
        subtitleView.setTextColor(0xFF808080);
        // Single line with marquee ellipsizing lets a long subtitle scroll, repeating up to three
        // times, once the view is selected, as bindHeader does.
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitleView.setMarqueeRepeatLimit(3);

        self.addView(titleView);
        self.addView(subtitleView);

        menuButton = new ImageView(context);
        menuButton.setBackgroundResource(R.drawable.home_background);
        LinearLayout.LayoutParams refParams = new LinearLayout.LayoutParams((int) (45 * AppSettings.density),
                LinearLayout.LayoutParams.MATCH_PARENT);
        menuButton.setPadding((int) (6 * AppSettings.density), 0, 0, 0);
        menuButton.setLayoutParams(refParams);
        menuButton.setScaleType(ScaleType.CENTER);
        menuButton.setImageResource(R.drawable.menu_22);
        // Menu taps are routed through a ClickForwarder that holds this row.
        menuButton.setOnClickListener(new ClickForwarder(this));

        addView(self);
        addView(menuButton);
    }

    /**
     * Binds a note row at the fixed level 1. A CloseMarkSpan is drawn over the U+FFFC
     * object-replacement character inserted at index 0 of the title. The subtitle gives the page
     * count, and when that count is non-zero it also gives the modified date. The date is dropped
     * if the text would not fit.
     */
    public final NoteItemView bindNote(CharSequence title, long date, int numPages, int width) {
        childRow = null;

        setPadding(indent + ((int) (16 * AppSettings.density)) * 1, (int) (6 * AppSettings.density), 0, (int) (6 * AppSettings.density));
        SpannableStringBuilder title1 = new SpannableStringBuilder(title);
        title1.insert(0, "\uFFFC");
        CloseMarkSpan close1 = new CloseMarkSpan();
        title1.setSpan(close1, 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(title1);
        setMenuVisible(false);
        String info;

        String info1 = getContext().getString(R.string._pages).replace("%s", "" + numPages);
        if (numPages == 0) info = info1;
        else info = info1 + ", " + getContext().getString(R.string.prompt_pager_modified).replace("%2", NotePreferences.formatDate(new Date(date)));

        if (numPages != 0) {
            // The fit limit is (width - 20 dp) * 0.62 - 84 dp. At density 1 and width 500 that is
            // 480 * 0.62 - 84 = 213.6 px, so a wider measured subtitle falls back to the page
            // count alone.
            if (subtitleView.getPaint().measureText(info) > (width - 20 * AppSettings.density) * 0.62f - 84 * AppSettings.density)
                info = info1;
        }
        subtitleView.setText(info);
        subtitleView.setPadding((int) (8 * AppSettings.density + 11 * AppSettings.density), 0, 0, 0);
        return this;
    }

    /**
     * Binds a folder row at the given level. It puts a ColorTagSpan built from colorTag in front
     * of the title and uses the same page-count, date and fit rule as bindNote.
     */
    public final NoteItemView bindFolder(String title, long date, int colorTag, int numPages, int level, int width, FolderRowView childRow) {
        this.childRow = childRow;
        setPadding(indent + ((int) (16 * AppSettings.density)) * level, (int) (6 * AppSettings.density), 0, (int) (6 * AppSettings.density));
        SpannableStringBuilder title1 = new SpannableStringBuilder("\uFFFC" + title);

        ColorTagSpan icon1 = new ColorTagSpan(colorTag);
        title1.setSpan(icon1, 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(title1);
        setMenuVisible(false);
        String info1 = null;
        String info;
        if (numPages != 0) {
            info1 = getContext().getString(R.string._pages).replace("%s", "" + numPages) + ", " + getContext().getString(R.string.prompt_pager_modified).replace("%2", NotePreferences.formatDate(new Date(date)));
        }
        String info2 = getContext().getString(R.string._pages).replace("%s", "" + numPages);
        if (numPages == 0) info = info2;
        else info = info1;
        // The empty branch keeps the full text when the page count is zero or the text fits.
        // Otherwise only the page count is shown.
        if (numPages == 0 || subtitleView.getPaint().measureText(info) <= (width - 20 * AppSettings.density) * 0.62f - 84 * AppSettings.density) {
        } else info = info2;
        subtitleView.setText(info);
        // The subtitle indent follows the title font. Font ascent is negative, so negating it
        // gives a positive height in pixels, and 7 dp is added to that.
        subtitleView.setPadding((int) (-titleView.getPaint().getFontMetricsInt().ascent + 7 * AppSettings.density), 0, 0, 0);
        return this;
    }

    public final NoteItemView bindHeader(String title, FolderRowView childRow) {
        this.childRow = childRow;
        setPadding(indent + ((int) (16 * AppSettings.density)) * 1, (int) (6 * AppSettings.density), 0, (int) (6 * AppSettings.density));
        // Titles longer than 12 characters are cut to their first 10 plus "...". A 15-character
        // title therefore shows as 13 characters.
        String title2 = title.length() > 12 ? title.substring(0, 10) + "..." : title;
        SpannableStringBuilder title1 = new SpannableStringBuilder(title2);
        title1.insert(0, "\uFFFC");
        ExpandIconSpan expand1 = new ExpandIconSpan();
        title1.setSpan(expand1, 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(title1);
        setMenuVisible(false);
        // The full title goes in the subtitle, and the setSelected call below starts its marquee
        // so that it scrolls.
        subtitleView.setText(title);
        subtitleView.setPadding((int) (8 * AppSettings.density + 11 * AppSettings.density), 0, 0, 0);
        subtitleView.setSelected(true);
        return this;
    }

    public final void recycle(ItemVisitor v) {
        v.recycleItem(this);
    }

    /**
     * A visible menu also turns the title teal, and a hidden one restores black. Each binder calls
     * this with false.
     */
    public final void setMenuVisible(boolean menuVisible) {
        if (menuVisible) {
            menuButton.setVisibility(VISIBLE);
            titleView.setTextColor(0xFF00968C);
        } else {
            menuButton.setVisibility(GONE);
            titleView.setTextColor(0xFF000000);
        }
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // 设置鼠标图标为手（点击）
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
        super.setOnLongClickListener(l);
    }
}
