/*
 * Resizes the views of the brush style popup so that their sizes, margins, paddings and text size
 * follow the density multiplier held in AppSettings. The single adjust method first checks the
 * layout id. Then, for each view it finds by id, it reads the existing layout params, overwrites
 * chosen fields with a fixed unit value times AppSettings.density truncated to int, and writes the
 * params back. No state is kept between calls. AppSettings.density and AppSettings.spDensity must
 * be set before adjust runs, and root must already hold every view id used here.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.colorpicker.ColorPreview;
import com.selrara.fiinote.colorpicker.ColorViewContainer;
import com.selrara.fiinote.colorpicker.PenView;
import com.selrara.fiinote.colorpicker.PenViewContainer;
import com.selrara.fiinote.colorpicker.SizeSeekbar;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

// Scales the views of the brush style popup by the screen density.
public final class BrushStylePopupLayout implements LayoutAdjuster {

    /**
     * Acts only when layoutId equals the brush style popup layout; for any other id it returns
     * without touching root. Each block below is self-contained: it looks up a view, changes its
     * params and reassigns them. A view id absent from root makes findViewById return null, so the
     * next call throws and every later block is skipped.
     */
    @Override
    public final void adjust(View root, int layoutId)
    {
        if(layoutId == R.layout.brush_style_popup)
        {

            // The casts to LinearLayout.LayoutParams assume this view's parent is a LinearLayout,
            // since only then do its params have that type with margin fields. Under any other
            // parent the cast throws ClassCastException.
            ColorPreview colorPreview = (ColorPreview)root.findViewById(R.id.colorPreview);
            LinearLayout.LayoutParams clp_colorPreview=(LinearLayout.LayoutParams)colorPreview.getLayoutParams();
            // With density 1.5 the preview becomes 160*1.5 = 240 by 34*1.5 = 51 pixels.
            clp_colorPreview.width=(int)(160*AppSettings.density);
            clp_colorPreview.height=(int)(34*AppSettings.density);
            // The int cast truncates rather than rounds: a 3 unit margin at density 1.5 gives 4.5,
            // stored as 4, so small values can lose up to almost one pixel.
            clp_colorPreview.leftMargin=(int)(11*AppSettings.density);
            clp_colorPreview.topMargin=(int)(3*AppSettings.density);
            clp_colorPreview.bottomMargin=(int)(3*AppSettings.density);
            // Writing the params back through setLayoutParams makes the view request a new layout.
            // Editing the object alone would leave the old measurements in place until something
            // else triggered a layout.
            colorPreview.setLayoutParams(clp_colorPreview);

            SizeSeekbar sizeSeekbar = (SizeSeekbar)root.findViewById(R.id.sizeSeekbar);
            // setPadding replaces all four sides, so any vertical padding from XML is cleared to 0
            // while left and right become 14 units each, for example 21 pixels at density 1.5.
            sizeSeekbar.setPadding((int)(14*AppSettings.density),0,(int)(14*AppSettings.density),0);
            // Here 166 units of width plus 8 on each side take 182 units of row width, the same
            // footprint given to pen containers 1, 2, 3 and 5.
            LinearLayout.LayoutParams clp_sizeSeekbar=(LinearLayout.LayoutParams)sizeSeekbar.getLayoutParams();
            clp_sizeSeekbar.width=(int)(166*AppSettings.density);
            clp_sizeSeekbar.height=(int)(40*AppSettings.density);
            clp_sizeSeekbar.leftMargin=(int)(8*AppSettings.density);
            clp_sizeSeekbar.rightMargin=(int)(8*AppSettings.density);
            sizeSeekbar.setLayoutParams(clp_sizeSeekbar);

            // Each pen container gets the seekbar's 166 by 40 size and 8 unit side margins, so
            // these rows all come out with equal pixel widths at any density.
            PenViewContainer penViewContainer2 = (PenViewContainer)root.findViewById(R.id.pen_view_container2);
            LinearLayout.LayoutParams clp_penViewContainer2=(LinearLayout.LayoutParams)penViewContainer2.getLayoutParams();
            clp_penViewContainer2.width=(int)(166*AppSettings.density);
            clp_penViewContainer2.height=(int)(40*AppSettings.density);
            clp_penViewContainer2.leftMargin=(int)(8*AppSettings.density);
            clp_penViewContainer2.rightMargin=(int)(8*AppSettings.density);
            penViewContainer2.setLayoutParams(clp_penViewContainer2);

            // Each PenView keeps plain ViewGroup.LayoutParams with no cast, so this block works
            // under any parent type; only width and height are set.
            PenView id8027_penView = (PenView)root.findViewById(R.id.id8027);
            ViewGroup.LayoutParams clp_id8027_penView=id8027_penView.getLayoutParams();
            // 0 times any density is 0, so the width stays 0 on every screen and only the 40 unit
            // height scales. How wide the pen ends up is left to how its container lays out its
            // children.
            clp_id8027_penView.width=(int)(0*AppSettings.density);
            clp_id8027_penView.height=(int)(40*AppSettings.density);
            id8027_penView.setLayoutParams(clp_id8027_penView);

            PenView id8028_penView = (PenView)root.findViewById(R.id.id8028);
            ViewGroup.LayoutParams clp_id8028_penView=id8028_penView.getLayoutParams();
            clp_id8028_penView.width=(int)(0*AppSettings.density);
            clp_id8028_penView.height=(int)(40*AppSettings.density);
            id8028_penView.setLayoutParams(clp_id8028_penView);

            PenView id8029_penView = (PenView)root.findViewById(R.id.id8029);
            ViewGroup.LayoutParams clp_id8029_penView=id8029_penView.getLayoutParams();
            clp_id8029_penView.width=(int)(0*AppSettings.density);
            clp_id8029_penView.height=(int)(40*AppSettings.density);
            id8029_penView.setLayoutParams(clp_id8029_penView);

            PenView id8030_penView = (PenView)root.findViewById(R.id.id8030);
            ViewGroup.LayoutParams clp_id8030_penView=id8030_penView.getLayoutParams();
            clp_id8030_penView.width=(int)(0*AppSettings.density);
            clp_id8030_penView.height=(int)(40*AppSettings.density);
            id8030_penView.setLayoutParams(clp_id8030_penView);

            PenView id8031_penView = (PenView)root.findViewById(R.id.id8031);
            ViewGroup.LayoutParams clp_id8031_penView=id8031_penView.getLayoutParams();
            clp_id8031_penView.width=(int)(0*AppSettings.density);
            clp_id8031_penView.height=(int)(40*AppSettings.density);
            id8031_penView.setLayoutParams(clp_id8031_penView);

            PenView id8032_penView = (PenView)root.findViewById(R.id.id8032);
            ViewGroup.LayoutParams clp_id8032_penView=id8032_penView.getLayoutParams();
            clp_id8032_penView.width=(int)(0*AppSettings.density);
            clp_id8032_penView.height=(int)(40*AppSettings.density);
            id8032_penView.setLayoutParams(clp_id8032_penView);

            // Containers are handled in the order 2, 1, 4, 5, 3. Since each block touches only its
            // own views, that order has no effect on the result.
            PenViewContainer penViewContainer1 = (PenViewContainer)root.findViewById(R.id.pen_view_container1);
            LinearLayout.LayoutParams clp_penViewContainer1=(LinearLayout.LayoutParams)penViewContainer1.getLayoutParams();
            clp_penViewContainer1.width=(int)(166*AppSettings.density);
            clp_penViewContainer1.height=(int)(40*AppSettings.density);
            clp_penViewContainer1.leftMargin=(int)(8*AppSettings.density);
            clp_penViewContainer1.rightMargin=(int)(8*AppSettings.density);
            penViewContainer1.setLayoutParams(clp_penViewContainer1);

            PenView id8033_penView = (PenView)root.findViewById(R.id.id8033);
            ViewGroup.LayoutParams clp_id8033_penView=id8033_penView.getLayoutParams();
            clp_id8033_penView.width=(int)(0*AppSettings.density);
            // The 40 unit height matches the container's own 40 units, so pens and their row share
            // one pixel height, for example 80 at density 2.
            clp_id8033_penView.height=(int)(40*AppSettings.density);
            id8033_penView.setLayoutParams(clp_id8033_penView);

            PenView id8038_penView = (PenView)root.findViewById(R.id.id8038);
            ViewGroup.LayoutParams clp_id8038_penView=id8038_penView.getLayoutParams();
            clp_id8038_penView.width=(int)(0*AppSettings.density);
            clp_id8038_penView.height=(int)(40*AppSettings.density);
            id8038_penView.setLayoutParams(clp_id8038_penView);

            PenView id8034_penView = (PenView)root.findViewById(R.id.id8034);
            ViewGroup.LayoutParams clp_id8034_penView=id8034_penView.getLayoutParams();
            clp_id8034_penView.width=(int)(0*AppSettings.density);
            clp_id8034_penView.height=(int)(40*AppSettings.density);
            id8034_penView.setLayoutParams(clp_id8034_penView);

            PenView id8035_penView = (PenView)root.findViewById(R.id.id8035);
            ViewGroup.LayoutParams clp_id8035_penView=id8035_penView.getLayoutParams();
            clp_id8035_penView.width=(int)(0*AppSettings.density);
            clp_id8035_penView.height=(int)(40*AppSettings.density);
            id8035_penView.setLayoutParams(clp_id8035_penView);

            PenView id8036_penView = (PenView)root.findViewById(R.id.id8036);
            ViewGroup.LayoutParams clp_id8036_penView=id8036_penView.getLayoutParams();
            clp_id8036_penView.width=(int)(0*AppSettings.density);
            clp_id8036_penView.height=(int)(40*AppSettings.density);
            id8036_penView.setLayoutParams(clp_id8036_penView);

            PenView id8037_penView = (PenView)root.findViewById(R.id.id8037);
            ViewGroup.LayoutParams clp_id8037_penView=id8037_penView.getLayoutParams();
            clp_id8037_penView.width=(int)(0*AppSettings.density);
            clp_id8037_penView.height=(int)(40*AppSettings.density);
            id8037_penView.setLayoutParams(clp_id8037_penView);

            PenViewContainer penViewContainer4 = (PenViewContainer)root.findViewById(R.id.pen_view_container4);
            LinearLayout.LayoutParams clp_penViewContainer4=(LinearLayout.LayoutParams)penViewContainer4.getLayoutParams();
            // This container is 4 units narrower than the others but has 12 unit margins on each
            // side. It therefore takes 186 units of row width against 182 for the other pen
            // containers.
            clp_penViewContainer4.width=(int)(162*AppSettings.density);
            clp_penViewContainer4.height=(int)(40*AppSettings.density);
            // At density 1.5 each 12 unit margin becomes 18 pixels.
            clp_penViewContainer4.leftMargin=(int)(12*AppSettings.density);
            clp_penViewContainer4.rightMargin=(int)(12*AppSettings.density);
            penViewContainer4.setLayoutParams(clp_penViewContainer4);

            PenView id8023_penView = (PenView)root.findViewById(R.id.id8023);
            ViewGroup.LayoutParams clp_id8023_penView=id8023_penView.getLayoutParams();
            clp_id8023_penView.width=(int)(0*AppSettings.density);
            clp_id8023_penView.height=(int)(40*AppSettings.density);
            id8023_penView.setLayoutParams(clp_id8023_penView);

            PenView id8022_penView = (PenView)root.findViewById(R.id.id8022);
            ViewGroup.LayoutParams clp_id8022_penView=id8022_penView.getLayoutParams();
            clp_id8022_penView.width=(int)(0*AppSettings.density);
            clp_id8022_penView.height=(int)(40*AppSettings.density);
            id8022_penView.setLayoutParams(clp_id8022_penView);

            PenView id8021_penView = (PenView)root.findViewById(R.id.id8021);
            ViewGroup.LayoutParams clp_id8021_penView=id8021_penView.getLayoutParams();
            clp_id8021_penView.width=(int)(0*AppSettings.density);
            clp_id8021_penView.height=(int)(40*AppSettings.density);
            id8021_penView.setLayoutParams(clp_id8021_penView);

            PenView id8020_penView = (PenView)root.findViewById(R.id.id8020);
            ViewGroup.LayoutParams clp_id8020_penView=id8020_penView.getLayoutParams();
            clp_id8020_penView.width=(int)(0*AppSettings.density);
            clp_id8020_penView.height=(int)(40*AppSettings.density);
            id8020_penView.setLayoutParams(clp_id8020_penView);

            PenView id8019_penView = (PenView)root.findViewById(R.id.id8019);
            ViewGroup.LayoutParams clp_id8019_penView=id8019_penView.getLayoutParams();
            clp_id8019_penView.width=(int)(0*AppSettings.density);
            clp_id8019_penView.height=(int)(40*AppSettings.density);
            id8019_penView.setLayoutParams(clp_id8019_penView);

            PenView id8018_penView = (PenView)root.findViewById(R.id.id8018);
            ViewGroup.LayoutParams clp_id8018_penView=id8018_penView.getLayoutParams();
            clp_id8018_penView.width=(int)(0*AppSettings.density);
            clp_id8018_penView.height=(int)(40*AppSettings.density);
            id8018_penView.setLayoutParams(clp_id8018_penView);

            PenViewContainer penViewContainer5 = (PenViewContainer)root.findViewById(R.id.pen_view_container5);
            LinearLayout.LayoutParams clp_penViewContainer5=(LinearLayout.LayoutParams)penViewContainer5.getLayoutParams();
            clp_penViewContainer5.width=(int)(166*AppSettings.density);
            clp_penViewContainer5.height=(int)(40*AppSettings.density);
            clp_penViewContainer5.leftMargin=(int)(8*AppSettings.density);
            clp_penViewContainer5.rightMargin=(int)(8*AppSettings.density);
            penViewContainer5.setLayoutParams(clp_penViewContainer5);

            // The 40 unit height is repeated in every container block and every PenView block
            // rather than shared. Changing the row height means editing each of them.
            PenView id7021_penView = (PenView)root.findViewById(R.id.id7021);
            ViewGroup.LayoutParams clp_id7021_penView=id7021_penView.getLayoutParams();
            clp_id7021_penView.width=(int)(0*AppSettings.density);
            clp_id7021_penView.height=(int)(40*AppSettings.density);
            id7021_penView.setLayoutParams(clp_id7021_penView);

            PenView id7022_penView = (PenView)root.findViewById(R.id.id7022);
            ViewGroup.LayoutParams clp_id7022_penView=id7022_penView.getLayoutParams();
            clp_id7022_penView.width=(int)(0*AppSettings.density);
            clp_id7022_penView.height=(int)(40*AppSettings.density);
            id7022_penView.setLayoutParams(clp_id7022_penView);

            PenView id7023_penView = (PenView)root.findViewById(R.id.id7023);
            ViewGroup.LayoutParams clp_id7023_penView=id7023_penView.getLayoutParams();
            clp_id7023_penView.width=(int)(0*AppSettings.density);
            clp_id7023_penView.height=(int)(40*AppSettings.density);
            id7023_penView.setLayoutParams(clp_id7023_penView);

            PenView id7024_penView = (PenView)root.findViewById(R.id.id7024);
            ViewGroup.LayoutParams clp_id7024_penView=id7024_penView.getLayoutParams();
            clp_id7024_penView.width=(int)(0*AppSettings.density);
            clp_id7024_penView.height=(int)(40*AppSettings.density);
            id7024_penView.setLayoutParams(clp_id7024_penView);

            PenView id7025_penView = (PenView)root.findViewById(R.id.id7025);
            ViewGroup.LayoutParams clp_id7025_penView=id7025_penView.getLayoutParams();
            clp_id7025_penView.width=(int)(0*AppSettings.density);
            clp_id7025_penView.height=(int)(40*AppSettings.density);
            id7025_penView.setLayoutParams(clp_id7025_penView);

            PenView id7026_penView = (PenView)root.findViewById(R.id.id7026);
            ViewGroup.LayoutParams clp_id7026_penView=id7026_penView.getLayoutParams();
            clp_id7026_penView.width=(int)(0*AppSettings.density);
            clp_id7026_penView.height=(int)(40*AppSettings.density);
            id7026_penView.setLayoutParams(clp_id7026_penView);

            PenViewContainer penViewContainer3 = (PenViewContainer)root.findViewById(R.id.pen_view_container3);
            LinearLayout.LayoutParams clp_penViewContainer3=(LinearLayout.LayoutParams)penViewContainer3.getLayoutParams();
            clp_penViewContainer3.width=(int)(166*AppSettings.density);
            clp_penViewContainer3.height=(int)(40*AppSettings.density);
            clp_penViewContainer3.leftMargin=(int)(8*AppSettings.density);
            clp_penViewContainer3.rightMargin=(int)(8*AppSettings.density);
            penViewContainer3.setLayoutParams(clp_penViewContainer3);

            PenView id8050_penView = (PenView)root.findViewById(R.id.id8050);
            ViewGroup.LayoutParams clp_id8050_penView=id8050_penView.getLayoutParams();
            clp_id8050_penView.width=(int)(0*AppSettings.density);
            clp_id8050_penView.height=(int)(40*AppSettings.density);
            id8050_penView.setLayoutParams(clp_id8050_penView);

            PenView id8051_penView = (PenView)root.findViewById(R.id.id8051);
            ViewGroup.LayoutParams clp_id8051_penView=id8051_penView.getLayoutParams();
            clp_id8051_penView.width=(int)(0*AppSettings.density);
            clp_id8051_penView.height=(int)(40*AppSettings.density);
            id8051_penView.setLayoutParams(clp_id8051_penView);

            PenView id8052_penView = (PenView)root.findViewById(R.id.id8052);
            ViewGroup.LayoutParams clp_id8052_penView=id8052_penView.getLayoutParams();
            clp_id8052_penView.width=(int)(0*AppSettings.density);
            clp_id8052_penView.height=(int)(40*AppSettings.density);
            id8052_penView.setLayoutParams(clp_id8052_penView);

            PenView id8053_penView = (PenView)root.findViewById(R.id.id8053);
            ViewGroup.LayoutParams clp_id8053_penView=id8053_penView.getLayoutParams();
            clp_id8053_penView.width=(int)(0*AppSettings.density);
            clp_id8053_penView.height=(int)(40*AppSettings.density);
            id8053_penView.setLayoutParams(clp_id8053_penView);

            PenView id8054_penView = (PenView)root.findViewById(R.id.id8054);
            ViewGroup.LayoutParams clp_id8054_penView=id8054_penView.getLayoutParams();
            clp_id8054_penView.width=(int)(0*AppSettings.density);
            clp_id8054_penView.height=(int)(40*AppSettings.density);
            id8054_penView.setLayoutParams(clp_id8054_penView);

            PenView id8055_penView = (PenView)root.findViewById(R.id.id8055);
            ViewGroup.LayoutParams clp_id8055_penView=id8055_penView.getLayoutParams();
            clp_id8055_penView.width=(int)(0*AppSettings.density);
            clp_id8055_penView.height=(int)(40*AppSettings.density);
            id8055_penView.setLayoutParams(clp_id8055_penView);

            // Each color container is 176 units wide with only a 3 unit left margin and no right
            // margin. At density 1.5 that is 264 pixels wide plus 4 on the left, since 4.5
            // truncates to 4.
            ColorViewContainer color_view_container1 = (ColorViewContainer)root.findViewById(R.id.color_view_container1);
            // Only the left padding is set, to 4 units; the other three sides are forced to 0.
            color_view_container1.setPadding((int)(4*AppSettings.density),0,0,0);
            LinearLayout.LayoutParams clp_color_view_container1=(LinearLayout.LayoutParams)color_view_container1.getLayoutParams();
            clp_color_view_container1.width=(int)(176*AppSettings.density);
            clp_color_view_container1.height=(int)(40*AppSettings.density);
            clp_color_view_container1.leftMargin=(int)(3*AppSettings.density);
            color_view_container1.setLayoutParams(clp_color_view_container1);

            // The second color container receives exactly the same values as the first.
            ColorViewContainer color_view_container2 = (ColorViewContainer)root.findViewById(R.id.color_view_container2);
            color_view_container2.setPadding((int)(4*AppSettings.density),0,0,0);
            LinearLayout.LayoutParams clp_color_view_container2=(LinearLayout.LayoutParams)color_view_container2.getLayoutParams();
            clp_color_view_container2.width=(int)(176*AppSettings.density);
            clp_color_view_container2.height=(int)(40*AppSettings.density);
            clp_color_view_container2.leftMargin=(int)(3*AppSettings.density);
            color_view_container2.setLayoutParams(clp_color_view_container2);

            // The cast requires the view under this id to be a TextView or a subclass of it.
            TextView cp_moreView = (TextView)root.findViewById(R.id.cp_more);
            // Equal 9 unit padding on every side, for example 18 pixels each at density 2, makes
            // the view larger than its text in all directions.
            cp_moreView.setPadding((int)(9*AppSettings.density),(int)(9*AppSettings.density),(int)(9*AppSettings.density),(int)(9*AppSettings.density));
            // setTextSize(float) takes sp, which the platform turns into pixels with its own
            // scaled density. Dividing by AppSettings.spDensity means that, when spDensity equals
            // that factor, the text comes out as 12*density pixels: density 2 with spDensity 2
            // gives 12 sp, drawn 24 pixels high.
            cp_moreView.setTextSize(12*AppSettings.density/AppSettings.spDensity);

        }
    }

}
