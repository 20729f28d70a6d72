/*
 * Holds one rebate account event read from a binary stream and turns it into a display line.
 * readFrom fills the fields in a fixed order. describe picks a string resource by type, fills its
 * placeholders, and puts the formatted timestamp in front.
 */
package com.selrara.fanli;

import android.content.Context;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Rebate {
    private long timestamp;
    private int type;
    private int amount;
    private int platform;
    private String orderNo;
    private String extra;

    /**
     * Maps platform codes 1, 2 and 3 to their name resources; any other code gives an empty
     * string.
     */
    public static String platformName(Context ctx, int p) {
        int id = p == 1 ? R.string.taobao : (p == 2 ? R.string.jingdong : (p == 3 ? R.string.pinduoduo : 0));
        return id == 0 ? "" : ctx.getString(id);
    }

    public final String describe(SimpleDateFormat dfm, Context ctx) {
        String msg;
        // An unknown type returns an empty string with no timestamp prefix.
        switch (type) {
            case 0:
                msg = ctx.getString(R.string.fr_tixian).replace("%1", CommonUtils.formatVersion(amount)).replace("%2", orderNo);
                break;
            case 1:
                // The resource is picked by the amount's sign, and the absolute value is shown, so
                // -250 and 250 format the same number. A null extra becomes empty.
                msg = ctx.getString(amount > 0 ? R.string.fr_zeng : R.string.fr_jian).replace("%1", CommonUtils.formatVersion(Math.abs(amount))).replace("%2", extra == null ? "" : extra);
                break;
            case 2:
                msg = ctx.getString(R.string.fr_set_ali);
                break;
            case 3:
                msg = ctx.getString(R.string.fr_dsh).replace("%s", CommonUtils.formatVersion(amount));
                break;
            case 4:
                msg = ctx.getString(R.string.fr_dsj);
                break;
            case 5:
                msg = ctx.getString(R.string.fr_yjs).replace("%s", CommonUtils.formatVersion(amount));
                break;
            case 6:
                msg = ctx.getString(R.string.fr_closed).replace("%s", CommonUtils.formatVersion(amount));
                break;
            case 7:
                msg = ctx.getString(R.string.fr_refund).replace("%s", CommonUtils.formatVersion(amount));
                break;
            case 8:
                msg = ctx.getString(R.string.fr_3role).replace("%s", CommonUtils.formatVersion(amount));
                break;
            case 9:
                msg = ctx.getString(R.string.fr_yjs_c).replace("%1", platformName(ctx, platform)).replace("%2", CommonUtils.formatVersion(amount));
                break;
            case 10:
                // Amount is taken as seconds since the epoch; multiplying by 1000L in long keeps
                // large values from overflowing int.
                msg = ctx.getString(R.string.fr_jz).replace("%s", new SimpleDateFormat("yyyy年M月d日").format(new Date(amount * 1000L)));
                break;

            default:
                return "";
        }
        // Two spaces separate the timestamp from the message.
        return dfm.format(new Date(timestamp)) + "  " + msg;
    }

    /**
     * Reads, in order: one skipped byte, a long timestamp, a type byte, an int amount, a platform
     * byte, then two strings.
     */
    public final void readFrom(InputStream in, byte[] tmpBuffer) throws IOException {
        // This first byte is read and discarded.
        in.read();
        timestamp = CommonUtils.readLong(in, tmpBuffer);
        // Type and platform are single bytes from 0 to 255, or -1 at the end of the stream.
        type = in.read();
        amount = CommonUtils.readInt(in, tmpBuffer);
        platform = in.read();
        orderNo = CommonUtils.readShortString(in);
        extra = CommonUtils.readStringWithShortLength(in, tmpBuffer);
    }
}
