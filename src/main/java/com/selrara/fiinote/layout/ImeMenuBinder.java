/*
 * Resizes the views of the input-method menu layout with pixel values computed from the static
 * AppSettings density and spDensity, and does nothing for any other layout resource. It edits each
 * view's padding or layout params in place and writes them back. It keeps no state; the density
 * factors are read on every call.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.config.AppSettings.density;
import static com.selrara.fiinote.config.AppSettings.spDensity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class ImeMenuBinder implements LayoutAdjuster {

    @Override
    public void adjust(View root, int layoutRes) {
        if (layoutRes != R.layout.nest_menu_ime) return;

        ScrollView svImeMenu = (ScrollView) root.findViewById(R.id.id8064);
        ViewGroup.LayoutParams svImeMenuLp = svImeMenu.getLayoutParams();
        // Fixed width; at density 2 this is 372 px.
        svImeMenuLp.width = (int) (186 * density);
        svImeMenuLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        svImeMenu.setLayoutParams(svImeMenuLp);

        LinearLayout lyRec = (LinearLayout) root.findViewById(R.id.id8065);
        // The right padding is half of the other sides.
        lyRec.setPadding(
                (int) (10 * density),
                (int) (10 * density),
                (int) (5 * density),
                (int) (10 * density)
        );

        TextView ime_words_txt = (TextView) root.findViewById(R.id.id8066);
        ime_words_txt.setTextSize(13 * density / spDensity);

        LinearLayout lyImeWechat = (LinearLayout) root.findViewById(R.id.id8217);
        LinearLayout.LayoutParams lyImeWechatLp = (LinearLayout.LayoutParams) lyImeWechat.getLayoutParams();
        lyImeWechatLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lyImeWechatLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Top margin of 10 * density here, and 13 * density for the second row below.
        lyImeWechatLp.topMargin = (int) (10 * density);
        lyImeWechat.setLayoutParams(lyImeWechatLp);

        ImageView ivImeMenuWechat = (ImageView) root.findViewById(R.id.ime_wechat);
        // refreshDensity is called before the padding and params are set, so those values are
        // applied last.
        CommonUtils.refreshDensity(ivImeMenuWechat);
        ivImeMenuWechat.setPadding(0, 0, (int) (5 * density), 0);
        LinearLayout.LayoutParams lyImeWechatBtnLp = (LinearLayout.LayoutParams) ivImeMenuWechat.getLayoutParams();
        lyImeWechatBtnLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The fixed 38 * density height bounds the icon; the width wraps its content.
        lyImeWechatBtnLp.height = (int) (38 * density);
        ivImeMenuWechat.setLayoutParams(lyImeWechatBtnLp);

        TextView ime_wechat_txt = (TextView) root.findViewById(R.id.ime_wechat_txt);
        ime_wechat_txt.setTextSize(13 * density / spDensity);

        TextView tvSetWechatTip = (TextView) root.findViewById(R.id.set_wechat_txt);
        LinearLayout.LayoutParams tvSetWechatTipLp = (LinearLayout.LayoutParams) tvSetWechatTip.getLayoutParams();
        tvSetWechatTipLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tvSetWechatTipLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The 25 * density left margin and the smaller 11 * density / spDensity text indent this
        // line under the row above.
        tvSetWechatTipLp.leftMargin = (int) (25 * density);
        tvSetWechatTip.setLayoutParams(tvSetWechatTipLp);
        tvSetWechatTip.setTextSize(11 * density / spDensity);

        LinearLayout lyCamera = (LinearLayout) root.findViewById(R.id.id8218);
        LinearLayout.LayoutParams lyCameraLp = (LinearLayout.LayoutParams) lyCamera.getLayoutParams();
        lyCameraLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lyCameraLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lyCameraLp.topMargin = (int) (13 * density);
        lyCamera.setLayoutParams(lyCameraLp);

        ImageView ivImeMenuCamera = (ImageView) root.findViewById(R.id.ime_camera);
        // The same refresh, padding and size steps as the first icon, in the same order.
        CommonUtils.refreshDensity(ivImeMenuCamera);
        ivImeMenuCamera.setPadding(0, 0, (int) (5 * density), 0);
        LinearLayout.LayoutParams lyCameraBtnLp = (LinearLayout.LayoutParams) ivImeMenuCamera.getLayoutParams();
        lyCameraBtnLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lyCameraBtnLp.height = (int) (38 * density);
        ivImeMenuCamera.setLayoutParams(lyCameraBtnLp);

        TextView ime_camera_txt = (TextView) root.findViewById(R.id.ime_camera_txt);
        ime_camera_txt.setTextSize(13 * density / spDensity);

    }
}
