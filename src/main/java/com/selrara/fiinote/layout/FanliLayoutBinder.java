/*
 * Resizes the controls of the inflated R.layout.nest_menu_fanli_layout view at runtime, so that
 * widths, heights, margins, paddings and text sizes come from factors in AppSettings instead of
 * only from the XML. The single entry point, adjust, switches on the layout id. For the one id it
 * handles, it finds each child by id, edits that child's existing LayoutParams in place and writes
 * them back. Pixel sizes are a design number times AppSettings.density, truncated to int. Text
 * sizes are a design number times density divided by spDensity. It must be called after inflation,
 * because every lookup expects its child to be present.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

/**
 * //返利LAYOUT
 * 对布局页中的空间控件大小及间距排版做统一处理。
 */
public final class FanliLayoutBinder implements LayoutAdjuster {

    /**
     * Applies the sizing for the given layout resource id to the already inflated view; it returns
     * nothing and only mutates the children of view, so calling it twice just rewrites the same
     * values.
     */
    @Override
    public void adjust(View view, int layoutId) {
        // Only one case exists and there is no default, so any other layoutId returns without
        // touching the view.
        switch (layoutId) {
            case R.layout.nest_menu_fanli_layout://返利菜单

                //整个容器框
                LinearLayout ll8136 = (LinearLayout) view.findViewById(R.id.id8136);
                // The outer container's params are read as the base ViewGroup type, so unlike the
                // children below, this step works whatever kind of ViewGroup holds the container.
                ViewGroup.LayoutParams parr8136 = ll8136.getLayoutParams();
                // Width is a fixed design value of 240 scaled by density and truncated, e.g.
                // density 2.0 gives 480 px, and density 2.625 gives 630 px; the height fills the
                // parent.
                parr8136.width = (int) (240 * AppSettings.density);
                parr8136.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Changing fields on the params object alone does not relayout the view; handing
                // it back through setLayoutParams requests a new layout, which is why every block
                // below ends the same way.
                ll8136.setLayoutParams(parr8136);

                //title
                TextView lt8138 = (TextView) view.findViewById(R.id.id8138);
                // Equal padding of 10 design units on all four sides, e.g. 20 px each at density
                // 2.0; the title's margins and size are left as the XML set them.
                lt8138.setPadding((int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density));
                // setTextSize(float) takes sp, which the platform multiplies by the display's
                // scaled density; dividing by spDensity cancels that step if spDensity holds that
                // same value, e.g. density 2.0 and spDensity 2.6 give about 10.77 sp, which is 28
                // px, the same as 14 × 2.0.
                lt8138.setTextSize(14 * AppSettings.density / AppSettings.spDensity);

                //switch
                Switch sw = (Switch) view.findViewById(R.id.onofffl);
                // Casting to LinearLayout.LayoutParams requires the switch's parent to be a
                // LinearLayout; with another parent the cast throws ClassCastException, and the
                // same holds for every such cast below.
                LinearLayout.LayoutParams parr8140 = (LinearLayout.LayoutParams) sw.getLayoutParams();
                // WRAP_CONTENT is a negative sentinel, not a size, and the int cast leaves it
                // unchanged, so the width still follows the switch's content while only the height
                // is fixed.
                parr8140.width = (int) (LinearLayout.LayoutParams.WRAP_CONTENT);
                // 38 design units tall, e.g. 76 px at density 2.0; the setting and withdraw
                // buttons further down use the same height.
                parr8140.height = (int) (38 * AppSettings.density);
                // The right margin keeps the switch 10 units off the container's right edge;
                // margins set in XML but not written here stay as inflated.
                parr8140.rightMargin = (int) (10 * AppSettings.density);
                sw.setLayoutParams(parr8140);
                // Text is one step smaller (13) than the title's 14, using the same density /
                // spDensity formula.
                sw.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //container
                LinearLayout ll8139 = (LinearLayout) view.findViewById(R.id.id8139);
                // Padding is uneven on purpose in the numbers: 10 units on the left, 5 on the
                // right, and none on top or bottom, so vertical spacing comes only from the
                // children's margins.
                ll8139.setPadding((int) (10 * AppSettings.density), 0, (int) (5 * AppSettings.density),0);

                //info
                TextView sc8140 = (TextView) view.findViewById(R.id.fanli_info);
                // From here on, most text blocks follow one pattern: full width, height wrapping
                // the text, and a top margin that sets the gap above them.
                LinearLayout.LayoutParams parr8140x = (LinearLayout.LayoutParams) sc8140.getLayoutParams();
                parr8140x.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr8140x.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // An 18 unit top margin and a 5 unit bottom margin, e.g. 36 px and 10 px at
                // density 2.0.
                parr8140x.topMargin = (int) (18 * AppSettings.density);
                parr8140x.bottomMargin = (int) (5 * AppSettings.density);
                sc8140.setLayoutParams(parr8140x);
                sc8140.setTextSize(13 * AppSettings.density / AppSettings.spDensity);


                //勾选项
                CheckBox cb1 = (CheckBox) view.findViewById(R.id.pr_fanli);
                // Each checkbox has a fixed 30 unit height and a content width; a checkbox whose
                // label wraps onto more lines than fit in 30 units is clipped, since the height
                // does not grow.
                LinearLayout.LayoutParams parr0cb1 = (LinearLayout.LayoutParams) cb1.getLayoutParams();
                parr0cb1.width = (int) (LinearLayout.LayoutParams.WRAP_CONTENT);
                parr0cb1.height = (int) (30 * AppSettings.density);
                cb1.setLayoutParams(parr0cb1);
                cb1.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                CheckBox cb2 = (CheckBox) view.findViewById(R.id.pr_pintuan);
                LinearLayout.LayoutParams parr0cb2 = (LinearLayout.LayoutParams) cb2.getLayoutParams();
                parr0cb2.width = (int) (LinearLayout.LayoutParams.WRAP_CONTENT);
                parr0cb2.height = (int) (30 * AppSettings.density);
                cb2.setLayoutParams(parr0cb2);
                cb2.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                CheckBox cb3 = (CheckBox) view.findViewById(R.id.pr_coupon);
                LinearLayout.LayoutParams parr0cb3 = (LinearLayout.LayoutParams) cb3.getLayoutParams();
                parr0cb3.width = (int) (LinearLayout.LayoutParams.WRAP_CONTENT);
                parr0cb3.height = (int) (30 * AppSettings.density);
                // Of the three checkboxes, only cb3 gets a bottom margin (18 units); cb1 and cb2
                // keep whatever bottom margins the XML gave them.
                parr0cb3.bottomMargin = (int) (18 * AppSettings.density);
                cb3.setLayoutParams(parr0cb3);
                cb3.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //1.使用手册 name
                TextView manua_name = (TextView) view.findViewById(R.id.id8141);
                // The heading gets a 15 unit top margin, and its text is 14 like the title, larger
                // than the 13 used for most body text below.
                LinearLayout.LayoutParams parr01 = (LinearLayout.LayoutParams) manua_name.getLayoutParams();
                parr01.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr01.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr01.topMargin = (int) (15 * AppSettings.density);
                manua_name.setLayoutParams(parr01);
                manua_name.setTextSize(14 * AppSettings.density / AppSettings.spDensity);

                //2.使用手册 content
                TextView manua_cont_a1 = (TextView) view.findViewById(R.id.fl_manual_1_1);
                // The first content block sits 5 units under its heading, while the later manual
                // blocks use 25 and 20, so the spacing differs from block to block.
                LinearLayout.LayoutParams parr02 = (LinearLayout.LayoutParams) manua_cont_a1.getLayoutParams();
                parr02.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr02.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr02.topMargin = (int) (5 * AppSettings.density);
                manua_cont_a1.setLayoutParams(parr02);
                manua_cont_a1.setTextSize(14 * AppSettings.density / AppSettings.spDensity);

                //2.1 图1
                ImageView ivfanli0 = (ImageView) view.findViewById(R.id.id8167);
                // The image lookups cast to ImageView only to get the view; the sizing uses
                // nothing but its LinearLayout params.
                LinearLayout.LayoutParams parr031 = (LinearLayout.LayoutParams) ivfanli0.getLayoutParams();
                // The first image has a fixed size of 180 × 122 units, indented 20 units from the
                // left, e.g. 360 × 244 px with a 40 px indent at density 2.0; the content does not
                // change this box.
                parr031.width = (int) (180 * AppSettings.density);
                parr031.height = (int) (122 * AppSettings.density);
                parr031.leftMargin = (int) (20 * AppSettings.density);
                ivfanli0.setLayoutParams(parr031);

                //3.使用手册 content
                TextView manua_cont_a2 = (TextView) view.findViewById(R.id.fl_manual_2);
                // A 25 unit top margin separates this block from the image above it in the sizing
                // numbers.
                LinearLayout.LayoutParams parr03 = (LinearLayout.LayoutParams) manua_cont_a2.getLayoutParams();
                parr03.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr03.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr03.topMargin = (int) (25 * AppSettings.density);
                manua_cont_a2.setLayoutParams(parr03);
                manua_cont_a2.setTextSize(14 * AppSettings.density / AppSettings.spDensity);

                //3.1 图2
                ImageView ivfanli = (ImageView) view.findViewById(R.id.id8146);
                LinearLayout.LayoutParams parr032 = (LinearLayout.LayoutParams) ivfanli.getLayoutParams();
                // The second image keeps the same width and indent as the first but is 113 units
                // tall instead of 122, so the two boxes differ in aspect.
                parr032.width = (int) (180 * AppSettings.density);
                parr032.height = (int) (113 * AppSettings.density);
                parr032.leftMargin = (int) (20 * AppSettings.density);
                ivfanli.setLayoutParams(parr032);

                //4.使用手册 content
                TextView manua_cont_a3 = (TextView) view.findViewById(R.id.fl_manual_3);
                // The third manual block uses a 25 unit gap, and the fourth, below, uses 20.
                LinearLayout.LayoutParams parr04 = (LinearLayout.LayoutParams) manua_cont_a3.getLayoutParams();
                parr04.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr04.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr04.topMargin = (int) (25 * AppSettings.density);
                manua_cont_a3.setLayoutParams(parr04);
                manua_cont_a3.setTextSize(14 * AppSettings.density / AppSettings.spDensity);

                TextView manua_cont_a4 = (TextView) view.findViewById(R.id.fl_manual_4);
                LinearLayout.LayoutParams parr042 = (LinearLayout.LayoutParams) manua_cont_a4.getLayoutParams();
                parr042.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr042.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr042.topMargin = (int) (20 * AppSettings.density);
                manua_cont_a4.setLayoutParams(parr042);
                manua_cont_a4.setTextSize(14 * AppSettings.density / AppSettings.spDensity);

                //1.分割线1
                View v1 = (View) view.findViewById(R.id.id8168);
                LinearLayout.LayoutParams parr_m1 =  (LinearLayout.LayoutParams) v1.getLayoutParams();
                parr_m1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The divider thickness uses density2, not density, so it scales by a separate
                // AppSettings factor; because of the int cast, any product below 1 becomes 0 px
                // and the line would not show.
                parr_m1.height = (int) (1 * AppSettings.density2);
                // Side margins of 3 units inset the line from both edges, and the unequal 14 top
                // and 13 bottom margins set the gaps above and below it.
                parr_m1.leftMargin = (int) (3 * AppSettings.density);
                parr_m1.topMargin = (int) (14 * AppSettings.density);
                parr_m1.rightMargin = (int) (3 * AppSettings.density);
                parr_m1.bottomMargin = (int) (13 * AppSettings.density);
                v1.setLayoutParams(parr_m1);

                //2.常见问题
                TextView faq = (TextView) view.findViewById(R.id.id8149);
                // Only the text size changes here; this view's params remain exactly as inflated,
                // which is also true of every view below that has just a setTextSize call.
                faq.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //5.1 常见问题-1
                TextView manua_cont_a7 = (TextView) view.findViewById(R.id.fanli_qa_1);
                // Each FAQ entry repeats the same full-width, wrap-height, 5 unit top margin
                // pattern at text size 13, so the entries stack evenly.
                LinearLayout.LayoutParams parr06 = (LinearLayout.LayoutParams) manua_cont_a7.getLayoutParams();
                parr06.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr06.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr06.topMargin = (int) (5 * AppSettings.density);
                manua_cont_a7.setLayoutParams(parr06);
                manua_cont_a7.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                // The companion text after each FAQ entry only gets its size set; its width and
                // margins come from the XML.
                TextView ask = (TextView) view.findViewById(R.id.id8151);
                ask.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题按钮
                TextView abtn = (TextView) view.findViewById(R.id.fanliqabtn);
                // This TextView serves as the FAQ button in the layout but is sized like the
                // surrounding text blocks, at full width with a 5 unit gap.
                LinearLayout.LayoutParams parr05 = (LinearLayout.LayoutParams) abtn.getLayoutParams();
                parr05.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr05.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr05.topMargin = (int) (5 * AppSettings.density);
                abtn.setLayoutParams(parr05);
                abtn.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //5.2 常见问题-2
                TextView manua_cont_a8 = (TextView) view.findViewById(R.id.fanli_qa_2);
                // The second FAQ entry follows the same sizing as the first, so a change to the
                // FAQ spacing has to be copied into every one of these blocks.
                LinearLayout.LayoutParams parr061 = (LinearLayout.LayoutParams) manua_cont_a8.getLayoutParams();
                parr061.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr061.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr061.topMargin = (int) (5 * AppSettings.density);
                manua_cont_a8.setLayoutParams(parr061);
                manua_cont_a8.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                // Like the other replies, this one only gets its size set and keeps its params
                // from the XML.
                TextView ask2 = (TextView) view.findViewById(R.id.fanli_qa_2_r);
                ask2.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_a9 = (TextView) view.findViewById(R.id.id8154);
                // The remaining FAQ entry and reply pairs, down to fanli_qa_8_r, each repeat the
                // same two steps with different ids.
                LinearLayout.LayoutParams parr063 = (LinearLayout.LayoutParams) manua_cont_a9.getLayoutParams();
                parr063.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr063.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr063.topMargin = (int) (5 * AppSettings.density);
                manua_cont_a9.setLayoutParams(parr063);
                manua_cont_a9.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask3 = (TextView) view.findViewById(R.id.id8155);
                ask3.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_aa = (TextView) view.findViewById(R.id.id8156);
                LinearLayout.LayoutParams parr064 = (LinearLayout.LayoutParams) manua_cont_aa.getLayoutParams();
                parr064.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr064.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr064.topMargin = (int) (5 * AppSettings.density);
                manua_cont_aa.setLayoutParams(parr064);
                manua_cont_aa.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask4 = (TextView) view.findViewById(R.id.id8157);
                ask4.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_ab = (TextView) view.findViewById(R.id.id8160);
                LinearLayout.LayoutParams parr065 = (LinearLayout.LayoutParams) manua_cont_ab.getLayoutParams();
                parr065.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr065.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr065.topMargin = (int) (5 * AppSettings.density);
                manua_cont_ab.setLayoutParams(parr065);
                manua_cont_ab.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask5 = (TextView) view.findViewById(R.id.id8161);
                ask5.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_ac = (TextView) view.findViewById(R.id.id8162);
                LinearLayout.LayoutParams parr066 = (LinearLayout.LayoutParams) manua_cont_ac.getLayoutParams();
                parr066.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr066.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr066.topMargin = (int) (5 * AppSettings.density);
                manua_cont_ac.setLayoutParams(parr066);
                manua_cont_ac.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask6 = (TextView) view.findViewById(R.id.id8163);
                ask6.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_ad = (TextView) view.findViewById(R.id.id8164);
                LinearLayout.LayoutParams parr067 = (LinearLayout.LayoutParams) manua_cont_ad.getLayoutParams();
                parr067.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr067.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr067.topMargin = (int) (5 * AppSettings.density);
                manua_cont_ad.setLayoutParams(parr067);
                manua_cont_ad.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask7 = (TextView) view.findViewById(R.id.id8165);
                ask7.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_ae = (TextView) view.findViewById(R.id.id8171);
                LinearLayout.LayoutParams parr068 = (LinearLayout.LayoutParams) manua_cont_ae.getLayoutParams();
                parr068.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr068.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr068.topMargin = (int) (5 * AppSettings.density);
                manua_cont_ae.setLayoutParams(parr068);
                manua_cont_ae.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask8 = (TextView) view.findViewById(R.id.id8172);
                ask8.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_af = (TextView) view.findViewById(R.id.id8173);
                LinearLayout.LayoutParams parr069 = (LinearLayout.LayoutParams) manua_cont_af.getLayoutParams();
                parr069.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr069.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr069.topMargin = (int) (5 * AppSettings.density);
                manua_cont_af.setLayoutParams(parr069);
                manua_cont_af.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask9 = (TextView) view.findViewById(R.id.id8174);
                ask9.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //常见问题
                TextView manua_cont_a10 = (TextView) view.findViewById(R.id.id8166);
                // The last entry in the run; its reply below is looked up by a named id rather
                // than a numbered one.
                LinearLayout.LayoutParams parr0610 = (LinearLayout.LayoutParams) manua_cont_a10.getLayoutParams();
                parr0610.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr0610.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr0610.topMargin = (int) (5 * AppSettings.density);
                manua_cont_a10.setLayoutParams(parr0610);
                manua_cont_a10.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ask10 = (TextView) view.findViewById(R.id.fanli_qa_8_r);
                ask10.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //6.分割线
                View v2 = (View) view.findViewById(R.id.id8169);
                // The second divider uses exactly the same thickness and margins as the first.
                LinearLayout.LayoutParams parr_m2 =  (LinearLayout.LayoutParams) v2.getLayoutParams();
                parr_m2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr_m2.height = (int) (1 * AppSettings.density2);
                parr_m2.leftMargin = (int) (3 * AppSettings.density);
                parr_m2.topMargin = (int) (14 * AppSettings.density);
                parr_m2.rightMargin = (int) (3 * AppSettings.density);
                parr_m2.bottomMargin = (int) (13 * AppSettings.density);
                v2.setLayoutParams(parr_m2);

                //余额
                TextView balance = (TextView) view.findViewById(R.id.fanli_balance);
                // The balance text and the label after it only take the common size of 13.
                balance.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView ytx = (TextView) view.findViewById(R.id.fanli_ytx);
                ytx.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //设置 按钮
                Button btx = (Button) view.findViewById(R.id.setalibtn);
                // This is a real Button, and it uses the same content-width, 38 unit height sizing
                // as the switch.
                LinearLayout.LayoutParams parr11 =  (LinearLayout.LayoutParams) btx.getLayoutParams();
                parr11.width = (int) (LinearLayout.LayoutParams.WRAP_CONTENT);
                parr11.height = (int) (38 * AppSettings.density);
                btx.setLayoutParams(parr11);
                btx.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //提现 按钮
                Button btx1 = (Button) view.findViewById(R.id.tixian);
                // The withdraw button matches the setting button, so the two stay the same height
                // when shown side by side in a LinearLayout row.
                LinearLayout.LayoutParams parr111 =  (LinearLayout.LayoutParams) btx1.getLayoutParams();
                parr111.width = (int) (LinearLayout.LayoutParams.WRAP_CONTENT);
                parr111.height = (int) (38 * AppSettings.density);
                btx1.setLayoutParams(parr111);
                btx1.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                // A text-only size change; its position depends entirely on the XML.
                TextView txz = (TextView) view.findViewById(R.id.fanli_txz);
                txz.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                TextView fl_pid = (TextView) view.findViewById(R.id.id8158);
                LinearLayout.LayoutParams parr12 =  (LinearLayout.LayoutParams) fl_pid.getLayoutParams();
                parr12.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr12.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // A 20 unit top margin gives this block a wider gap than the 5 unit entries around
                // it.
                parr12.topMargin = (int) (20 * AppSettings.density);
                fl_pid.setLayoutParams(parr12);
                fl_pid.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //刷新
                TextView fl_refresh = (TextView) view.findViewById(R.id.fl_refresh);
                // The refresh text keeps the 5 unit gap used by the list-style entries.
                LinearLayout.LayoutParams parr13 =  (LinearLayout.LayoutParams) fl_refresh.getLayoutParams();
                parr13.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr13.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr13.topMargin = (int) (5 * AppSettings.density);
                fl_refresh.setLayoutParams(parr13);
                fl_refresh.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //返利记录
                TextView fanlirecord = (TextView) view.findViewById(R.id.fanlirecords);
                // The records entry follows the same full-width pattern as the FAQ entries.
                LinearLayout.LayoutParams parr1411 =  (LinearLayout.LayoutParams) fanlirecord.getLayoutParams();
                parr1411.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr1411.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parr1411.topMargin = (int) (5 * AppSettings.density);
                fanlirecord.setLayoutParams(parr1411);
                fanlirecord.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //返利记录按钮
                TextView fanlirecordbtn = (TextView) view.findViewById(R.id.fanlirecordsbtn);
                // The records button text only gets its size set; its params are left untouched.
                fanlirecordbtn.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                //分割线3
                View v3 = (View) view.findViewById(R.id.id8170);
                LinearLayout.LayoutParams parr_m3 =  (LinearLayout.LayoutParams) v3.getLayoutParams();
                parr_m3.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parr_m3.height = (int) (1 * AppSettings.density2);
                parr_m3.leftMargin = (int) (3 * AppSettings.density);
                // The third divider differs from the first two only in its top margin, 29 units
                // instead of 14, e.g. 58 px instead of 28 px at density 2.0.
                parr_m3.topMargin = (int) (29 * AppSettings.density);
                parr_m3.rightMargin = (int) (3 * AppSettings.density);
                parr_m3.bottomMargin = (int) (13 * AppSettings.density);
                v3.setLayoutParams(parr_m3);

                //返利免责
                TextView fl_miaze = (TextView) view.findViewById(R.id.fanli_mianze);
                // The last view adjusted; like the other text-only steps, it gets size 13 and
                // keeps its XML params.
                fl_miaze.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

                // Ends the only case; since every lookup above runs unconditionally, removing any
                // of these ids from the layout makes findViewById return null and the next call
                // throw NullPointerException.
                break;
        }
    }
}
