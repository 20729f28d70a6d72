/*
 * Builds the rebate result dialog and opens rebate links in the matching shopping app or in a
 * browser. The constructor fills two inflated layouts with the amount and tips, picks the confirm
 * label by whether RebateInfo has a login token, and wires listeners that reach back through the
 * activity and dialog fields. The static open methods dispatch on type 1 to 3. The app-specific
 * ones use openBrowser when their package is missing, and every launch ignores startActivity
 * failures.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.net.URLDecoder;

public final class RebateDialog {
    public final Activity activity;

    /**
     * Builds the whole AlertDialog up front, and show() only displays it. The listeners hold this
     * object and read dialog later, so dialog is assigned before any of them can fire.
     */
    public RebateDialog(Activity activity, RebateInfo info) {
        this.activity = activity;
        View customTitle = ViewInflater.inflate(this.activity, R.layout.dlg_move_to_title);
        TextView titleView = customTitle.findViewById(R.id.title);
        titleView.setText(this.activity.getString(R.string.fanli));
        customTitle.findViewById(R.id.right_btn).setVisibility(View.GONE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(activity.getString(R.string.about_fanli));
        // Both spans cover the whole about text so that tip1 looks like a link.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at either
        // end.
        ssb.setSpan(new TextColorSpan(0xFF28A1CF), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new FiiUnderlineSpan(), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        View msgView = ViewInflater.inflate(this.activity, R.layout.dlg_tkl_res);
        TextView msg = msgView.findViewById(R.id.msg);
        TextView tip3 = msgView.findViewById(R.id.tip3);

        String confirm;
        // Every "%s" in the prompt becomes the amount as formatted by CommonUtils.formatVersion.
        msg.setText(activity.getString(R.string.prompt_fanli_res).replace("%s", CommonUtils.formatVersion(info.amount)));
        // A login token switches the dialog to sign-in mode: tip3 names the app, and the sign-in
        // label is used as is.
        if (info.loginToken != null) {
            tip3.setText(activity.getString(R.string.prompt_fanli_login_msg).replace("%s", activity.getString(R.string.app_name)));
            confirm = activity.getString(R.string.signin);
        } else {
            confirm = activity.getString(R.string.start_taobao);
            String msgs = activity.getString(R.string.prompt_fanli_res_msg);
            // type 3: Pinduoduo
            if (info.type == 3) {
                msgs = activity.getString(R.string.about_pdd) + '\n' + msgs;
            }
            tip3.setText(msgs);
            // Only this branch fills "%s" in the label, using Rebate.platformName for the type.
            confirm = confirm.replace("%s", Rebate.platformName(activity, info.type));
        }
        TextView tip1 = msgView.findViewById(R.id.tip1);
        tip1.setText(ssb);
        tip1.setOnClickListener(new ResultClickListener(this));
        // setCancelable(false) stops the back key from cancelling, so the cancel listener runs
        // only when CancelListener or ConfirmListener calls cancel().
        dialog = CommonUtils.createDialogBuilder(this.activity).setCustomTitle(customTitle).setView(msgView).setNegativeButton(android.R.string.cancel, new CancelListener(this)).setPositiveButton(confirm, new ConfirmListener(this, info)).setCancelable(false).setOnCancelListener(new ResultCancelListener(this)).create();
        // Outside taps are blocked too, so the dialog closes only through its buttons or the tip1
        // link.
        dialog.setCanceledOnTouchOutside(false);
    }

    // type 1: Taobao, 2: Jingdong, 3: Pinduoduo, otherwise the browser
    public static void openByType(Activity context, int type, String url) {
        // Same dispatch as openRebate, but it passes false, so no toast follows a launch.
        if (type == 1) {
            openTaobao(context, url, false);
        } else if (type == 2) {
            openJingdong(context, url, false);
        } else if (type == 3) {
            openPinduoduo(context, url, false);
        } else {
            openBrowser(context, url, false);
        }
    }

    /**
     * Opens info.url by info.type and shows the prompt_fanli_res_msg toast after a successful
     * launch.
     */
    public static void openRebate(Activity context, RebateInfo info) {
        if (info.type == 1) {
            openTaobao(context, info.url, true);
        } else if (info.type == 2) {
            openJingdong(context, info.url, true);
        } else if (info.type == 3) {
            openPinduoduo(context, info.url, true);
        } else {
            openBrowser(context, info.url, true);
        }
    }

    public static void openPinduoduo(Context context, String url, boolean notify) {
        if (!CommonUtils.isPackageInstalled(context, "com.xunmeng.pinduoduo")) {
            openBrowser(context, url, notify);
            return;
        }
        if (!url.startsWith("pinduoduo://")) {
            int indexOf = url.indexOf("launch_url=");
            // When it is present, everything after "launch_url=" (11 characters) is URL-decoded
            // and replaces the link, so "goods.html%3Fid%3D1" becomes "goods.html?id=1".
            if (indexOf != -1) {
                indexOf += 11;
                url = URLDecoder.decode(url.substring(indexOf));
            }
            indexOf = url.indexOf(".com/");
            if (indexOf != -1) {
                indexOf += 5;
                url = url.substring(indexOf);
            }
            if (url.indexOf("://") == -1) {
                url = "pinduoduo://com.xunmeng.pinduoduo/" + url;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xunmeng.pinduoduo");
        intent.setData(Uri.parse(url));
        intent.setFlags(268468224);
        // A failed start is ignored, and the toast follows only a successful one.
        try {
            context.startActivity(intent);
            if (notify) {
                Toast.makeText(context, R.string.prompt_fanli_res_msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    public static void openTaobao(Context context, String url, boolean notify) {
        // A link without "://" opens nothing at all, not even the browser.
        int indexOf = url.indexOf("://");
        if (indexOf == -1) {
            return;
        }
        if (!CommonUtils.isPackageInstalled(context, "com.taobao.taobao")) {
            openBrowser(context, url, notify);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.taobao.taobao");
        intent.setData(Uri.parse("taobao://" + url.substring(indexOf + 3)));
        intent.setFlags(268468224);
        try {
            context.startActivity(intent);
            if (notify) {
                Toast.makeText(context, R.string.prompt_fanli_res_msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    private static void openJingdong(Context context, String url, boolean notify) {
        int indexOf = url.indexOf("://");
        if (indexOf == -1) {
            return;
        }
        // The browser is also used when RebateCache.instance.notify is false, even if the app is
        // installed.
        if (!RebateCache.instance.notify || !CommonUtils.isPackageInstalled(context, "com.jingdong.app.mall")) {
            openBrowser(context, url, notify);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.jingdong.app.mall");
        // The full link goes into the dmurl field of a JSON object, which is URL-encoded into the
        // params query of the deep link.
        String params = CommonUtils.urlEncode("{\"category\":\"jump\",\"des\":\"DM\",\"dmurl\":\"" + url + "\",\"cu\":\"true\",\"utm_source\":\"kong\"," + "\"utm_medium\":\"jingfen\",\"utm_campaign\":\"t_UNION_ID_\"}");
        intent.setData(Uri.parse("openApp.jdMobile://virtual?params=" + params));
        intent.setFlags(268468224);
        try {
            context.startActivity(intent);
            if (notify) {
                Toast.makeText(context, R.string.prompt_fanli_res_msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * No package is set, so the system picks the handler for the URL.
     */
    private static void openBrowser(Context context, String url, boolean notify) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(268468224);
        try {
            context.startActivity(intent);
            if (notify) {
                Toast.makeText(context, R.string.prompt_fanli_res_msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    AlertDialog dialog;

    public final void show() {
        dialog.show();
    }

}
