/*
 * Detects a shopping link or delimited share code in pasted text and starts the server lookup for
 * it. parseLink returns null while lookups are off or canCheckLinks fails; otherwise .jd.com/
 * links become https URLs, two listed domains yield null, and other recognised links are weighed
 * against a code found by findShareCode. lookupTkl then runs a TklLookupTask behind a cancellable
 * progress dialog, while isLookupDisabled and canCheckLinks gate the feature.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TklLinkParser {
    /**
     * A candidate is one symbol (not an ASCII letter or digit, CJK ideograph U+4E00 to U+9FA5 or
     * whitespace), 10 to 13 ASCII letters or digits, then one more such symbol.
     */
    private final static Pattern TKL_PATTERN = Pattern.compile("[^A-Za-z0-9\u4e00-\u9fa5\\s]{1}[A-Za-z0-9]{10,13}[^A-Za-z0-9\u4e00-\u9fa5\\s]{1}");
    /**
     * Group 2 is the domain marker; the tail runs through printable ASCII 0x21 to 0x7E, so the
     * match stops at the first space or non-ASCII character.
     */
    private final static Pattern TAOBAO_PATTERN = Pattern.compile("(http)?[A-Za-z\\.\\:/]*(\\.tmall\\.com/item|\\.taobao\\.com/item|\\.taobao\\.com/coupon|s\\.click\\.taobao\\.com/|zmnxbc\\.com/s|\\.tb\\.cn/){1}[\\x21-\\x7E]+");
    private final static Pattern JD_PATTERN = Pattern.compile("(http)?[A-Za-z\\.\\:/]*(\\.jd\\.com/){1}[\\x21-\\x7E]+");

    // Returns the single share code found in the text, or null when none or more than one is present.
    private static String findShareCode(String tkl) {
        String tkl2 = null;
        Matcher matcher = TKL_PATTERN.matcher(tkl);
        while (matcher.find()) {
            String group = matcher.group();
            char charAt = group.charAt(0);
            // Only codes wrapped in the same symbol count. They are kept when that symbol is
            // non-ASCII or the inner text mixes character classes, so #1234567890# is skipped. The
            // kept value includes both symbols, and a second kept code returns null.
            if (charAt == group.charAt(group.length() - 1)) {
                if ((charAt > 126) || !group.substring(1, group.length() - 1).matches("[0-9]+|[a-z]+|[A-Z]+")) {
                    if (tkl2 != null) {
                        return null;
                    }
                } else {
                    continue;
                }
            } else {
                // Different end symbols leave the earlier result unchanged.
                group = tkl2;
            }
            tkl2 = group;
        }
        return tkl2;
    }

    public static String parseLink(Context context, String query) {
        String group = null;
        if (!AppSettings.getInstance((Context) null).tklEnabled || !canCheckLinks(context)) {
            return null;
        }

        String lower = query.toLowerCase();
        // Any text containing .jd.com/, in any case, takes only this branch and never reaches the
        // checks below.
        if (lower.indexOf(".jd.com/") != -1)//京东
        {
            if (query.length() < 1024) {
                Matcher matcher = JD_PATTERN.matcher(query);
                if (matcher.find()) {
                    group = matcher.group();
                    if (!group.toLowerCase().startsWith("http")) {
                        int lastIndexOf = Math.max(group.lastIndexOf(47, matcher.start(2)), group.lastIndexOf(58, matcher.start(2)));
                        if (lastIndexOf == -1) {
                            group = "https://" + group;
                        } else {
                            group = "https://" + group.substring(lastIndexOf + 1);
                        }
                    }
                }
            }
            return group;
        }

        if ((lower.indexOf(".yangkeduo.com/") != -1) || (lower.indexOf(".pinduoduo.com/") != -1)) {
            return null;
        }

        Matcher matcher = TAOBAO_PATTERN.matcher(query);
        if (matcher.find()) {
            group = matcher.group();
            String lowerCase = group.toLowerCase();
            boolean startsWith = lowerCase.startsWith("http");
            String shareCode;
            if (startsWith) {
                if (lowerCase.indexOf(58, 7) == -1) {
                    startsWith = true;
                } else {
                    startsWith = false;
                }
                shareCode = group;
            } else {
                int lastIndexOf = Math.max(group.lastIndexOf(47, matcher.start(2)), group.lastIndexOf(58, matcher.start(2)));
                if (lastIndexOf == -1) {
                    shareCode = "https://" + group;
                } else {
                    shareCode = "https://" + group.substring(lastIndexOf + 1);
                }
            }

            // With no usable scheme, or a link that ends the text, a share code found anywhere
            // wins; the URL is the fallback only for text under 1024 characters.
            if ((!startsWith) || (query.length() == matcher.end())) {
                group = findShareCode(query);
                if (group == null) {
                    if (query.length() < 1024) {
                        group = shareCode;
                    }
                }
                return group;
            } else {
                // A scheme link followed by more text: short text returns the URL; text of 1024 or
                // more returns it only if one share code is also present, else null.
                if (query.length() < 1024) {
                    group = shareCode;
                } else {
                    group = findShareCode(query);
                    if (group != null) {
                        group = shareCode;
                    }
                }
                return group;
            }
        }

        // No recognised link: the result is the share code, or null.
        group = findShareCode(query);
        return group;
    }

    public final static void lookupTkl(Activity activity, String tkl, Runnable runnable, RebateInfo rebateInfo, int type, String extra, boolean immediate) {
        // A type 2 prior result without a url is dropped, so the request goes out as if there were
        // none.
        if ((rebateInfo != null) && (rebateInfo.type == 2) && (rebateInfo.url == null)) {
            rebateInfo = null;
        }

        TaskProgressDialog taskProgressDialog = new TaskProgressDialog<>(activity, R.string.prompt_processing_tkl, -1, null);
        OfflineCheckTask cancelState = new OfflineCheckTask(null, false);
        // True when the checked package is not installed; TklLookupTask sets request flag 16 from
        // it.
        boolean noPinduoduo = !CommonUtils.isPackageInstalled(activity, "com.xunmeng.pinduoduo");
        DialogUtils.setCancelButton(activity, taskProgressDialog, new CancelClickListener2(cancelState, taskProgressDialog));
        taskProgressDialog.setTask(new TklLookupTask(tkl, rebateInfo, noPinduoduo, extra, type, cancelState, activity, runnable));
        taskProgressDialog.showDelayed(immediate ? 0 : 150);
    }

    public final static boolean isLookupDisabled(Context context) {
        // Disabled when lookups are off, when fanliActiveTime is set (not -1) and now in epoch
        // seconds is more than 86400 * 60 = 5,184,000 past it, or when canCheckLinks fails.
        return !AppSettings.getInstance((Context) null).tklEnabled || ((AppSettings.getInstance((Context) null).fanliActiveTime != -1) && (System.currentTimeMillis() / 1000 - AppSettings.getInstance((Context) null).fanliActiveTime > 86400 * 60)) || !canCheckLinks(context);
    }

    public final static boolean canCheckLinks(Context context) {
        // All must hold: API level 14 or newer, defaultHost null or containing the checked text,
        // fanliAllowed set, and at least one of three listed packages installed.
        return (Build.VERSION.SDK_INT >= 14) && ((AppSettings.defaultHost == null) || (AppSettings.defaultHost.indexOf("notesapp.example") != -1)) && AppSettings.getInstance((Context) null).fanliAllowed && (CommonUtils.isPackageInstalled(context, "com.taobao.taobao") || CommonUtils.isPackageInstalled(context, "com.xunmeng.pinduoduo") || CommonUtils.isPackageInstalled(context, "com.jingdong.app.mall"));
    }
}
