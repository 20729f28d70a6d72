/*
 * Scales the calendar screen's views by AppSettings.density after calendar_container_layout is
 * inflated. It first sizes the category bar through CategoryBarSizer. Then, inside one try block,
 * it runs CalendarLandLayout.applyCalendarLayout and sets header, button and gap sizes. The branch
 * follows CalendarActivity.landscape, and the two branches differ only in the cast type of the
 * header params and the 13dp gap view, which only landscape sets. After the try it scrolls the
 * CalendarPageView and sizes two small icons.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.calendar.CalendarPageView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class CalendarContainerSizer implements LayoutAdjuster {

    @Override
    public void adjust(View root, int layoutResId) {
        // Any other layout id leaves the view tree untouched.
        if (layoutResId != R.layout.calendar_container_layout) return;
        new CategoryBarSizer();
        // The category bar is sized before the try block, so a failure there is not swallowed and
        // ends adjust before anything else runs.
        CategoryBarSizer.adjustCategoryBar(root);
        // Any exception in either branch is caught and ignored, such as a ClassCastException when
        // a view's params are not the cast type or a NullPointerException when an id is missing.
        // The rest of that branch is skipped, but the scroll and icon sizing below still run.
        try {
            if(CalendarActivity.landscape){
                new CalendarTabletSizer();
                new CalendarLandLayout();
                CalendarLandLayout.applyCalendarLayout(root);
                RelativeLayout rlHead=(RelativeLayout)root.findViewById(R.id.calendar_head_view);
                LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)rlHead.getLayoutParams();
                lp.width=-1;
                // At density 1.5, 62dp gives a 93px header height, and 20dp gives 30px for the
                // title text.
                lp.height=(int)(62*AppSettings.density);
                rlHead.setLayoutParams(lp);

                SimpleTextView txtHead=(SimpleTextView)root.findViewById(R.id.head_txt_view);
                ViewGroup.LayoutParams para=txtHead.getLayoutParams();
                para.width=-1;
                para.height=(int)(20*AppSettings.density);
                txtHead.setLayoutParams(para);
                LinearLayout ll=(LinearLayout)root.findViewById(R.id.calendar_head);
                RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)ll.getLayoutParams();
                // -1 is MATCH_PARENT for both dimensions, and a 15dp bottom margin is set below
                // the button row inside the header.
                rlp.width=-1;rlp.height=-1;
                rlp.bottomMargin=(int)(15*AppSettings.density);

                ll.setLayoutParams(rlp);
                LinearLayout.LayoutParams lp2;
                ImageView ibnPaint=(ImageView)root.findViewById(R.id.calendar_paint);
                lp2=(LinearLayout.LayoutParams)ibnPaint.getLayoutParams();
                // The paint and add icons get 53dp and the menu icon 45dp, each at full height.
                // The (int) cast truncates, so at density 1.5 these are 79px (from 79.5) and 67px
                // (from 67.5).
                lp2.width=(int)(53*AppSettings.density);
                lp2.height=-1;
                ibnPaint.setLayoutParams(lp2);

                ImageView iv_add=(ImageView)root.findViewById(R.id.calendar_iv_add);
                lp2=(LinearLayout.LayoutParams)iv_add.getLayoutParams();
                lp2.width=(int)(53*AppSettings.density);
                lp2.height=-1;
                iv_add.setLayoutParams(lp2);

                ImageView ibnOther=(ImageView)root.findViewById(R.id.menuOther);
                lp2=(LinearLayout.LayoutParams)ibnOther.getLayoutParams();
                lp2.width=(int)(45*AppSettings.density);
                lp2.height=-1;
                ibnOther.setLayoutParams(lp2);
                // Only the landscape branch sets this 13dp gap view; in portrait it keeps its XML
                // size.
                View gapView=root.findViewById(R.id.id8055);
                para=gapView.getLayoutParams();
                para.width=(int)(13*AppSettings.density);
                para.height=-1;
                gapView.setLayoutParams(para);

            }else{
                new CalendarPhoneSizer();
                new CalendarLandLayout();
                CalendarLandLayout.applyCalendarLayout(root);
                ViewGroup.LayoutParams lp;
                RelativeLayout rlHead=(RelativeLayout)root.findViewById(R.id.calendar_head_view);
                lp=rlHead.getLayoutParams();
                lp.width=-1;
                lp.height=(int)(62*AppSettings.density);
                rlHead.setLayoutParams(lp);

                SimpleTextView txtHead=(SimpleTextView)root.findViewById(R.id.head_txt_view);
                ViewGroup.LayoutParams para=txtHead.getLayoutParams();
                para.width=-1;
                para.height=(int)(20*AppSettings.density);
                txtHead.setLayoutParams(para);
                LinearLayout ll=(LinearLayout)root.findViewById(R.id.calendar_head);
                RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)ll.getLayoutParams();
                rlp.width=-1;rlp.height=-1;
                rlp.bottomMargin=(int)(15*AppSettings.density);

                ll.setLayoutParams(rlp);
                LinearLayout.LayoutParams lp2;
                ImageView ibnPaint=(ImageView)root.findViewById(R.id.calendar_paint);
                lp2=(LinearLayout.LayoutParams)ibnPaint.getLayoutParams();
                lp2.width=(int)(53*AppSettings.density);
                lp2.height=-1;
                ibnPaint.setLayoutParams(lp2);

                ImageView iv_add=(ImageView)root.findViewById(R.id.calendar_iv_add);
                lp2=(LinearLayout.LayoutParams)iv_add.getLayoutParams();
                lp2.width=(int)(53*AppSettings.density);
                lp2.height=-1;
                iv_add.setLayoutParams(lp2);

                ImageView ibnOther=(ImageView)root.findViewById(R.id.menuOther);
                lp2=(LinearLayout.LayoutParams)ibnOther.getLayoutParams();
                lp2.width=(int)(45*AppSettings.density);
                lp2.height=-1;
                ibnOther.setLayoutParams(lp2);
            }

        } catch (Exception e) {}

        ((CalendarPageView)root.findViewById(R.id.calendar_container)).scrollTo((int)(5*AppSettings.density), 0);

        ImageView iv=(ImageView)root.findViewById(R.id.id8199);
        ViewGroup.LayoutParams para_lp=iv.getLayoutParams();
        // Both icons are 15dp wide; at density 2 the first gets width 30 and height -20, the
        // second width 30 and height 0.
        para_lp.width=(int)(15*AppSettings.density);
        para_lp.height=(int)(-10*AppSettings.density);
        iv.setLayoutParams(para_lp);

        iv=(ImageView)root.findViewById(R.id.id8200);
        para_lp=iv.getLayoutParams();
        para_lp.width=(int)(15*AppSettings.density);
        para_lp.height=(int)(0*AppSettings.density);
        iv.setLayoutParams(para_lp);
    }
}
