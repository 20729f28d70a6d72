/*
 * Resizes and repads the views of the filter menu layout using pixel values computed from the
 * static AppSettings factors, replacing the sizes inflated from XML. adjust returns at once for
 * any other layout resource. Otherwise it finds each view by id, edits its existing layout params
 * or padding, and writes them back. No state is kept between calls: density, density2 and
 * spDensity are read on every call, so they must hold their final values before a layout is
 * adjusted.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.config.AppSettings.density;
import static com.selrara.fiinote.config.AppSettings.density2;
import static com.selrara.fiinote.config.AppSettings.spDensity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Stateless adjuster for a single layout resource.
 */
public final class FilterMenuBinder implements LayoutAdjuster {

    @Override
    public void adjust(View root, int layoutRes) {
        // Any other layout leaves root untouched.
        if (layoutRes != R.layout.nest_menu_filter) return;

        LinearLayout lyFilterLayout = (LinearLayout) root.findViewById(R.id.id8136);
        ViewGroup.LayoutParams lp = lyFilterLayout.getLayoutParams();
        // The int cast truncates. With density 1.5 the width is 210 * 1.5 = 315 px, and with 2.75
        // it is 577.5, which becomes 577.
        lp.width = (int) (210 * density);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The edited params take effect only after setLayoutParams, which also requests a new
        // layout pass.
        lyFilterLayout.setLayoutParams(lp);

        ScrollView svFilterScroll = (ScrollView) root.findViewById(R.id.id8234);
        // Only the bottom padding is set, so the last row inside the scroll view is not flush with
        // its edge.
        svFilterScroll.setPadding(0, 0, 0, (int) (5 * density));

        LinearLayout lyFilterTb = (LinearLayout) root.findViewById(R.id.id8139);
        // Horizontal inset only; the top and bottom padding become 0.
        lyFilterTb.setPadding((int) (5 * density), 0, (int) (5 * density), 0);

        TextView tvCategoryFilter = (TextView) root.findViewById(R.id.id8138);
        tvCategoryFilter.setPadding(
                (int) (10 * density),
                (int) (10 * density),
                (int) (10 * density),
                (int) (10 * density)
        );
        // TextView.setTextSize(float) takes sp. The value is 14 * density / spDensity, so with
        // density 3 and spDensity 3 it is 14, and with density 2 and spDensity 2.5 it is 11.2.
        tvCategoryFilter.setTextSize(14 * density / spDensity);

        // Each checkbox below gets the same treatment: wrap width, a fixed height of 30 * density
        // (60 px at density 2) and text of 13 * density / spDensity.
        CheckBox cbTaobao = (CheckBox) root.findViewById(R.id.sr_taobao);
        LinearLayout.LayoutParams cbTaobaoLp = (LinearLayout.LayoutParams) cbTaobao.getLayoutParams();
        cbTaobaoLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbTaobaoLp.height = (int) (30 * density);
        cbTaobao.setLayoutParams(cbTaobaoLp);
        cbTaobao.setTextSize(13 * density / spDensity);

        CheckBox cbOnlyTianmao = (CheckBox) root.findViewById(R.id.sr_onlytianmao);
        LinearLayout.LayoutParams cbOnlyTianmaoLp = (LinearLayout.LayoutParams) cbOnlyTianmao.getLayoutParams();
        cbOnlyTianmaoLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbOnlyTianmaoLp.height = (int) (30 * density);
        // Only some checkboxes get the 20 * density left margin. The others keep the left margin
        // from the XML.
        cbOnlyTianmaoLp.leftMargin = (int) (20 * density);
        cbOnlyTianmao.setLayoutParams(cbOnlyTianmaoLp);
        cbOnlyTianmao.setTextSize(13 * density / spDensity);

        CheckBox cbOnlyJdzy = (CheckBox) root.findViewById(R.id.sr_onlyjdzy);
        LinearLayout.LayoutParams cbOnlyJdzyLp = (LinearLayout.LayoutParams) cbOnlyJdzy.getLayoutParams();
        cbOnlyJdzyLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbOnlyJdzyLp.height = (int) (30 * density);
        cbOnlyJdzyLp.leftMargin = (int) (20 * density);
        cbOnlyJdzy.setLayoutParams(cbOnlyJdzyLp);
        cbOnlyJdzy.setTextSize(13 * density / spDensity);

        CheckBox cbPdd = (CheckBox) root.findViewById(R.id.sr_pdd);
        LinearLayout.LayoutParams cbPddLp = (LinearLayout.LayoutParams) cbPdd.getLayoutParams();
        cbPddLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbPddLp.height = (int) (30 * density);
        // This box alone gets a top margin of 10 * density, which sets it apart from the boxes
        // above.
        cbPddLp.topMargin = (int) (10 * density);
        cbPdd.setLayoutParams(cbPddLp);
        cbPdd.setTextSize(13 * density / spDensity);

        CheckBox cbOnlyBrand = (CheckBox) root.findViewById(R.id.sr_onlybrand);
        LinearLayout.LayoutParams cbOnlyBrandLp = (LinearLayout.LayoutParams) cbOnlyBrand.getLayoutParams();
        cbOnlyBrandLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbOnlyBrandLp.height = (int) (30 * density);
        cbOnlyBrandLp.leftMargin = (int) (20 * density);
        cbOnlyBrand.setLayoutParams(cbOnlyBrandLp);
        cbOnlyBrand.setTextSize(13 * density / spDensity);

        CheckBox cbQijian = (CheckBox) root.findViewById(R.id.sr_qijian);
        LinearLayout.LayoutParams cbQijianLp = (LinearLayout.LayoutParams) cbQijian.getLayoutParams();
        cbQijianLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbQijianLp.height = (int) (30 * density);
        cbQijianLp.leftMargin = (int) (20 * density);
        cbQijian.setLayoutParams(cbQijianLp);
        cbQijian.setTextSize(13 * density / spDensity);

        CheckBox cbZhuanmai = (CheckBox) root.findViewById(R.id.sr_zhuanmai);
        LinearLayout.LayoutParams cbZhuanmaiLp = (LinearLayout.LayoutParams) cbZhuanmai.getLayoutParams();
        cbZhuanmaiLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbZhuanmaiLp.height = (int) (30 * density);
        cbZhuanmai.setLayoutParams(cbZhuanmaiLp);
        cbZhuanmai.setTextSize(13 * density / spDensity);

        CheckBox cbZhuanying = (CheckBox) root.findViewById(R.id.sr_zhuanying);
        LinearLayout.LayoutParams cbZhuanyingLp = (LinearLayout.LayoutParams) cbZhuanying.getLayoutParams();
        cbZhuanyingLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbZhuanyingLp.height = (int) (30 * density);
        cbZhuanyingLp.leftMargin = (int) (20 * density);
        cbZhuanying.setLayoutParams(cbZhuanyingLp);
        cbZhuanying.setTextSize(13 * density / spDensity);

        CheckBox cbOther = (CheckBox) root.findViewById(R.id.sr_other);
        LinearLayout.LayoutParams cbOtherLp = (LinearLayout.LayoutParams) cbOther.getLayoutParams();
        cbOtherLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbOtherLp.height = (int) (30 * density);
        cbOther.setLayoutParams(cbOtherLp);
        cbOther.setTextSize(13 * density / spDensity);

        // This section label is padded like the first one. It also gets an 18 * density top margin
        // to separate it from the checkboxes above.
        TextView tvCategoryFilterXinYong = (TextView) root.findViewById(R.id.id8140);
        tvCategoryFilterXinYong.setPadding(
                (int) (10 * density),
                (int) (10 * density),
                (int) (10 * density),
                (int) (10 * density)
        );
        LinearLayout.LayoutParams tvCategoryFilterXinYongLp = (LinearLayout.LayoutParams) tvCategoryFilterXinYong.getLayoutParams();
        tvCategoryFilterXinYongLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvCategoryFilterXinYongLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvCategoryFilterXinYongLp.topMargin = (int) (18 * density);
        tvCategoryFilterXinYong.setLayoutParams(tvCategoryFilterXinYongLp);
        tvCategoryFilterXinYong.setTextSize(14 * density / spDensity);

        CheckBox cbXinyongHigh = (CheckBox) root.findViewById(R.id.shop_xinyong_high);
        LinearLayout.LayoutParams cbXinyongHighLp = (LinearLayout.LayoutParams) cbXinyongHigh.getLayoutParams();
        cbXinyongHighLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cbXinyongHighLp.height = (int) (30 * density);
        cbXinyongHighLp.leftMargin = (int) (20 * density);
        cbXinyongHigh.setLayoutParams(cbXinyongHighLp);
        cbXinyongHigh.setTextSize(13 * density / spDensity);

        // The same label treatment as the previous label, with a top margin of 18 * density.
        TextView idPriceFilterRegion = (TextView) root.findViewById(R.id.id8141);
        idPriceFilterRegion.setPadding(
                (int) (10 * density),
                (int) (10 * density),
                (int) (10 * density),
                (int) (10 * density)
        );
        LinearLayout.LayoutParams tvCategoryFilterPriceRegionLp = (LinearLayout.LayoutParams) idPriceFilterRegion.getLayoutParams();
        tvCategoryFilterPriceRegionLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvCategoryFilterPriceRegionLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvCategoryFilterPriceRegionLp.topMargin = (int) (18 * density);
        idPriceFilterRegion.setLayoutParams(tvCategoryFilterPriceRegionLp);
        idPriceFilterRegion.setTextSize(14 * density / spDensity);

        EditText etMinPrice = (EditText) root.findViewById(R.id.min_price);
        etMinPrice.setPadding(
                (int) (5 * density),
                (int) (5 * density),
                (int) (5 * density),
                (int) (5 * density)
        );
        LinearLayout.LayoutParams etMinPriceLp = (LinearLayout.LayoutParams) etMinPrice.getLayoutParams();
        // The fixed width of 60 * density (120 px at density 2) keeps both price fields the same
        // size no matter what they contain.
        etMinPriceLp.width = (int) (60 * density);
        etMinPriceLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        etMinPriceLp.leftMargin = (int) (20 * density);
        etMinPrice.setLayoutParams(etMinPriceLp);
        etMinPrice.setTextSize(13 * density / spDensity);

        TextView tvFilterDivPrice = (TextView) root.findViewById(R.id.id8235);
        tvFilterDivPrice.setTextSize(13 * density / spDensity);
        // Minimum width rather than a fixed width, so the text between the two fields can still
        // grow.
        tvFilterDivPrice.setMinWidth((int) (40 * density));

        EditText etMaxPrice = (EditText) root.findViewById(R.id.max_price);
        etMaxPrice.setPadding(
                (int) (5 * density),
                (int) (5 * density),
                (int) (5 * density),
                (int) (5 * density)
        );
        LinearLayout.LayoutParams etMaxPriceLp = (LinearLayout.LayoutParams) etMaxPrice.getLayoutParams();
        etMaxPriceLp.width = (int) (60 * density);
        etMaxPriceLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Unlike the first field, this one gets no left margin; the divider text before it
        // supplies the gap.
        etMaxPrice.setLayoutParams(etMaxPriceLp);
        etMaxPrice.setTextSize(13 * density / spDensity);

        View idFilterLine = root.findViewById(R.id.id8144);
        LinearLayout.LayoutParams vLineSpaceLp = (LinearLayout.LayoutParams) idFilterLine.getLayoutParams();
        vLineSpaceLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // This height uses density2, not density. A density2 below 1 truncates to 0 px.
        vLineSpaceLp.height = (int) (1 * density2);
        idFilterLine.setLayoutParams(vLineSpaceLp);

        TextView tvFilterReset = (TextView) root.findViewById(R.id.filter_reset);
        // Padding of 4 * density at the sides and 13 * density at the top and bottom makes a tall,
        // narrow touch target.
        tvFilterReset.setPadding(
                (int) (4 * density),
                (int) (13 * density),
                (int) (4 * density),
                (int) (13 * density)
        );
        tvFilterReset.setTextSize(13 * density / spDensity);
        // The 60 * density minimum keeps the button from shrinking to fit short text.
        tvFilterReset.setMinWidth((int) (60 * density));

        TextView tvFilterOk = (TextView) root.findViewById(R.id.filter_ok);
        // These values match the reset button above, so the two buttons come out the same size.
        tvFilterOk.setPadding(
                (int) (4 * density),
                (int) (13 * density),
                (int) (4 * density),
                (int) (13 * density)
        );
        tvFilterOk.setTextSize(13 * density / spDensity);
        tvFilterOk.setMinWidth((int) (60 * density));


    }
}
