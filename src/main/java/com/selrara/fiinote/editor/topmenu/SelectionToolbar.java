/*
 * Manages the selection toolbar, which is inflated from a ViewStub on the first show() and
 * afterwards only switched between visible and invisible. Counts, typeface and theme set before
 * inflation are cached in fields and applied once the views exist; set later, they take effect at
 * once. All six controls share one ToolbarTouchListener, which tells them apart by identity.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class SelectionToolbar {
   AddBtn backButton;
   final FiiNote editor;
   public ImageView menuIcon;
   ImageView copyIcon;
   ImageView moveUpIcon;
   ImageView moveDownIcon;
   TextView selectAllText;
   private View toolbarView;
   private Typeface typeface;
   private boolean darkTheme;
   private final ToolbarTouchListener touchListener;
   /**
    * Cached so that show() can render counts that were set before the views existed.
    */
   private int selectedCount;
   private int totalCount;

   public SelectionToolbar(FiiNote editor) {
      this.editor = editor;
      this.touchListener = new ToolbarTouchListener(this);
   }

   /**
    * Draws the selected count in red followed by the total. For example, 3 and 10 give a red 3
    * followed by " / 10".
    */
   private void showCounter(int selected, int total) {
	   SpannableStringBuilder s = SpanUtils.colored(String.valueOf(selected), 0xffff0000);
	   s.append(" / "+total);
	   selectAllText.setText(s);
   }

   /**
    * Needs the views created in show(). The dark theme picks the _b drawables and the light theme
    * the _w ones, and each icon is density-refreshed after it changes.
    */
   private void applyTheme() {
      this.menuIcon.setImageResource(this.darkTheme ? R.drawable.menu_b : R.drawable.menu_w);
      CommonUtils.refreshDensity(this.menuIcon);
      this.copyIcon.setImageResource(this.darkTheme ? R.drawable.copy_b : R.drawable.copy_w);
      CommonUtils.refreshDensity(this.copyIcon);
      this.moveUpIcon.setImageResource(this.darkTheme ? R.drawable.listup_b : R.drawable.listup_w);
      CommonUtils.refreshDensity(this.moveUpIcon);
      this.moveDownIcon.setImageResource(this.darkTheme ? R.drawable.listdown_b : R.drawable.listdown_w);
      CommonUtils.refreshDensity(this.moveDownIcon);
      this.selectAllText.setTextColor(Paints.colorFg);
   }

   public final void show() {
      // toolbarView doubles as the inflated flag, so the views are looked up and wired only once.
      if (this.toolbarView == null) {
         ViewInflater.inflate((ViewStub)this.editor.findViewById(R.id.list_toolbar_stub), R.layout.list_toolbar);
         this.toolbarView = this.editor.findViewById(R.id.toolbar3);
         this.backButton = (AddBtn)this.editor.findViewById(R.id.tb3back);
         this.backButton.setState(6);
         this.selectAllText = (TextView)this.editor.findViewById(R.id.tb3selectAll);
         this.selectAllText.setCompoundDrawablesWithIntrinsicBounds(this.editor.getResources().getDrawable(R.drawable.gou), null, null, null);
         this.selectAllText.setCompoundDrawablePadding((int)(5.0F * AppSettings.density));
         this.menuIcon = (ImageView)this.editor.findViewById(R.id.tb3menu);
         this.copyIcon = (ImageView)this.editor.findViewById(R.id.tb3menuCopy);
         this.moveUpIcon = (ImageView)this.editor.findViewById(R.id.tb3menuUp);
         this.moveDownIcon = (ImageView)this.editor.findViewById(R.id.tb3menuDown);

         // One listener serves all six views and picks its action by comparing the touched view
         // with these fields, so the fields must be assigned first.
         this.backButton.setOnTouchListener(this.touchListener);
         this.copyIcon.setOnTouchListener(this.touchListener);
         this.moveUpIcon.setOnTouchListener(this.touchListener);
         this.moveDownIcon.setOnTouchListener(this.touchListener);
         this.menuIcon.setOnTouchListener(this.touchListener);
         this.selectAllText.setOnTouchListener(this.touchListener);
         this.applyTheme();

         // Applies the values cached by setTypeface and setCounts before the first show.
         this.selectAllText.setTypeface(this.typeface);
         this.showCounter(this.selectedCount, this.totalCount);
      }

      this.toolbarView.setVisibility(View.VISIBLE);
   }

   public final void setCounts(int selected, int total) {
      this.selectedCount = selected;
      this.totalCount = total;
	  // Before inflation the counts are only stored, and show() draws them later.
	  if (selectAllText != null)
		  this.showCounter(selected, total);
   }

   public final void setTypeface(Typeface typeface) {
      this.typeface = typeface;
	  if (selectAllText != null)
		  this.selectAllText.setTypeface(typeface);
      
   }

   public final void setDarkTheme(boolean dark) {
      this.darkTheme = dark;
	  // The theme is applied immediately only after inflation; otherwise show() applies the stored
	  // flag.
	  if (toolbarView != null) 
		  this.applyTheme();
   }

   /**
    * INVISIBLE keeps the toolbar's layout space. Calling this before show() does
    * nothing.
    */
   public final void hide() {
      if (this.toolbarView != null) {
         this.toolbarView.setVisibility(View.INVISIBLE);
      }

   }
}
