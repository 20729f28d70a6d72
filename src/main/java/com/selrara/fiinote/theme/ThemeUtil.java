/*
 * Chooses colours and drawables based on whether the light theme is on. isLightTheme and
 * getTextColor both depend on whether BgView.currentState has length. toLightDrawable swaps _b
 * drawable ids for their _w counterparts when that check fails. applyTheme passes a layout to
 * every registered applier so that the one matching its id can recolour it.
 */
package com.selrara.fiinote.theme;

import android.view.View;

import com.selrara.fiinote.commonviews.BgView;
import com.gartabex.freenote.R;

public final class ThemeUtil {
   /**
    * Every entry is called on each applyTheme, in this order, so a new layout applier must be
    * listed here or it never runs.
    */
   private static final ThemeApplier[] themeAppliers = new ThemeApplier[]{
         new RecentTheme(),
         new SetTheme(),
         new ColorPickerTheme(),
         new SearchTheme(),
         new AlarmSetTheme(),
         new SmileMenuTheme(),
         new SkinTheme(),
         new WwwMenuTheme(),
         new NestMenuBgTheme(),
         new WriteMenuTheme(),
         new PaintTheme(),
         new FanliTheme(),
         new FilterTheme(),
         new LaunchSetTheme(),
         new TemplateMenuTheme(),
         new KeyboardTheme(),
         new WidgetMenuTheme(),
         new ImeTheme(),
         new TemplateMarketTheme(),
         new Set2Theme(),
         new UsageMenuTheme()};

   public static int getTextColor() {
      // Uses the same condition as isLightTheme: black text when currentState has length, and the
      // other colour value otherwise.
      return BgView.currentState.hasLength() ? -16777216 : -4276546;
   }

   public static int toLightDrawable(int res) {
      if (!isLightTheme()) {
         if (res == R.drawable.line_b) {
            res = R.drawable.line_w;
         } else if (res == R.drawable.left_b) {
            res = R.drawable.left_w;
         } else if (res == R.drawable.right_b) {
            res = R.drawable.right_w;
         } else if (res == R.drawable.bothsides_b) {
            res = R.drawable.bothsides_w;
         } else if (res == R.drawable.dian_b) {
            res = R.drawable.dian_w;
         } else if (res == R.drawable.dottedline_b) {
            res = R.drawable.dottedline_w;
         } else if (res == R.drawable.dottedline1_b) {
            res = R.drawable.dottedline1_w;
         } else if (res == R.drawable.dbline_b) {
            res = R.drawable.dbline_w;
         } else if (res == R.drawable.triline_b) {
            res = R.drawable.triline_w;
         } else if (res == R.drawable.todo_b) {
            res = R.drawable.todo_w;
         } else if (res == R.drawable.bookmark_b) {
            res = R.drawable.bookmark_w;
         } else if (res == R.drawable.bulletleft) {
            res = R.drawable.bulletleft_w;
         } else if (res == R.drawable.bulletright) {
            res = R.drawable.bulletright_w;
         } else if (res == R.drawable.simple_b) {
            res = R.drawable.simple_w;
         } else if (res == R.drawable.huabi3_b) {
            res = R.drawable.huabi3_w;
         } else if (res == R.drawable.huabi4_b) {
            res = R.drawable.huabi4_w;
         } else if (res == R.drawable.huabi11_b) {
            res = R.drawable.huabi11_w;
         } else if (res == R.drawable.huanhang_b) {
            res = R.drawable.huanhang_w;
         }
      }

      return res;
   }

   public static void applyTheme(View root, int layoutId) {
      ThemeApplier[] appliers = themeAppliers;
      int count = appliers.length;

      // Every applier sees every call; the shown ones that check a different layout id return
      // without touching root.
      for(int i = 0; i < count; ++i) {
         appliers[i].apply(root, layoutId);
      }
   }

   public static boolean isLightTheme() {
      return BgView.currentState.hasLength();
   }
}
