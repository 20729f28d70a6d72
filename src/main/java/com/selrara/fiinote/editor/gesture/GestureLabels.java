/*
 * Encodes, parses, describes and expands editor gesture actions stored as strings of the form
 * "code" or "code,arg", where code 1 to 18 picks gestureNames at code − 1. encodeGesture builds
 * these strings, parseGestureCode and parseGestureArg split them, describe renders one as a
 * coloured label, and createSpan turns a code plus argument into text to insert.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.DotMarker;
import com.selrara.fiinote.text.StyleFlagSpan;
import com.gartabex.freenote.R;

public final class GestureLabels {
    /**
     * Display names in code order: entry 0 belongs to code 1, so the 18 entries cover codes 1 to
     * 18.
     */
    public String[] gestureNames;
    private String repeatLabel;

    public GestureLabels(Context ctx) {
        this.repeatLabel = ctx.getString(R.string.alarm_repeat);
        this.gestureNames = new String[]{
                "TAB",
                ctx.getString(R.string.space),
                "BACKSPACE",
                ctx.getString(R.string.del_line),
                ctx.getString(R.string.add_line),
                ctx.getString(R.string.undo),
                ctx.getString(R.string.redo),
                ctx.getString(R.string.add_tag),
                ctx.getString(R.string.insert_txt),
                ctx.getString(R.string.select_paragraph),
                ctx.getString(android.R.string.selectAll),
                ctx.getString(R.string.todo),
                ctx.getString(R.string.bookmark),
                ctx.getString(R.string.del_page),
                ctx.getString(R.string.new_page),
                ctx.getString(R.string.highlight_line),
                ctx.getString(R.string.bullet),
                ctx.getString(R.string.start_app)
        };
    }

    // Creates a FiiSpannableStringBuilder filled with `repeatCount` copies of `ch`.
    private static FiiSpannableStringBuilder repeatChar(char ch, int repeatCount) {
        FiiSpannableStringBuilder spanString = new FiiSpannableStringBuilder();
        for (int i = 0; i < repeatCount; ++i) {
            spanString.append(ch);
        }
        return spanString;
    }

    /**
     * Returns the text to insert, or null for codes that insert nothing here (3, 4, 6, 7, 10, 11,
     * 14, 15, 16, 18 and unlisted codes); code 0, a non-positive repeatCount for any code up to 7,
     * and null or empty data for codes 8 and 9 throw.
     */
    public static FiiSpannableStringBuilder createSpan(int gestType, String data, int repeatCount) throws Exception {
        if (gestType == 0)
            throw new Exception();
        if (gestType <= 7 && repeatCount <= 0)
            throw new Exception();

        FiiSpannableStringBuilder spanString = null;
        if (gestType == 1) {
            spanString = repeatChar('\t', repeatCount);
        } else if (gestType == 2) {
            spanString = repeatChar(' ', repeatCount);
        } else if (gestType == 5) {
            spanString = repeatChar('\n', repeatCount);
        } else if (gestType == 8 || gestType == 9) {
            if (data == null || data.length() == 0) throw new Exception();
            if (gestType == 9) {
                spanString = new FiiSpannableStringBuilder(data);
            } else {
                spanString = ShortcutStore.toStyledText(data, true);
            }
        } else if (gestType == 12) {
            spanString = SpanUtils.wrapSpan("\uFFFC", new CheckboxSpan(0, null));
        } else if (gestType == 13) {
            spanString = SpanUtils.wrapSpan("\uFFFC", new StyleFlagSpan(0, null));
        } else if (gestType == 17) {
            spanString = SpanUtils.wrapSpan("\uFFFC", new DotMarker(0, null));
        }
        return spanString;
    }


    public static String encodeGesture(int code, String arg) {
        // Repeat-count codes keep the arg only if it parses to a positive int: (2, "3") gives
        // "2,3", while (2, "0") or (2, "x") gives null.
        if (code <= 7) {
            int i = 0;
            try {
                i = Integer.parseInt(arg);
            } catch (Exception e) {
            }
            return (i > 0) ? (code + "," + i) : null;
        }
        if (code == 8 || code == 9 || code == 18) {
            // Text codes need a non-null arg; an empty one yields null, otherwise the text follows
            // the comma unchanged, commas included.
            return (arg.length() == 0) ? null : (code + "," + arg);
        }
        return String.valueOf(code);
    }

    /**
     * Returns the number before the first comma, or the whole string if there is none: "8,a,b"
     * gives 8; null or non-numeric input gives 0, which createSpan rejects.
     */
    public static int parseGestureCode(String str) {
        int code = 0;
        try {
            int i = str.indexOf(',');
            code = (i == -1) ? Integer.parseInt(str) : Integer.parseInt(str.substring(0, i));
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * Returns all text after the first comma ("8,a,b" gives "a,b"), an empty string for a bare
     * number, and null when str is null or its leading part is not an integer.
     */
    public static String parseGestureArg(String str) {
        String arg = null;
        try {
            int i = str.indexOf(',');
            if (i == -1) {
                Integer.parseInt(str);
                arg = "";
            } else {
                Integer.parseInt(str.substring(0, i));
                arg = str.substring(i + 1);
            }
        } catch (Exception e) {
        }
        return arg;
    }

    public final SpannableStringBuilder describe(String encoded) {
        try {
            int i = encoded.indexOf(',');
            if (i == -1) {
                int j = Integer.parseInt(encoded);
                // A code outside 1 to 18 throws an index error that falls into the [ERROR] branch.
                return SpanUtils.colored("[" + this.gestureNames[j - 1] + "]", 0xFF33B3E2);
            }
            int j = Integer.parseInt(encoded.substring(0, i));
            if (j <= 7) {
                // Repeat codes append the repeat label and count in grey, e.g. "2,3" ends with ":
                // 3".
                return SpanUtils.colored("[" + this.gestureNames[j - 1] + "] ", 0xFF33B3E2).append(SpanUtils.colored(this.repeatLabel + ": " + encoded.substring(i + 1), 0xFF808080));
            }
            if (j == 18) {
                // For code 18 only the text after the second semicolon is shown, so "18,a;b;c"
                // shows "c"; with fewer semicolons or nothing after the second, the whole arg is
                // shown.
                int k = encoded.indexOf(';', i + 1);
                int m = encoded.indexOf(';', k + 1);
                if (k != -1 && m != -1 && m < encoded.length() - 1) {
                    return SpanUtils.colored("[" + this.gestureNames[j - 1] + "] ", 0xFF33B3E2).append(SpanUtils.colored(encoded.substring(m + 1), 0xFF808080));
                }
            }
            return SpanUtils.colored("[" + this.gestureNames[j - 1] + "] ", 0xFF33B3E2).append(SpanUtils.colored(encoded.substring(i + 1), 0xFF808080));
        } catch (Exception e) {
            return SpanUtils.colored("[ERROR]", Color.RED);
        }
    }
}
