/*
 * Rebate link data: type picks the app in RebateDialog, and a non-null loginToken switches that
 * dialog to sign-in mode.
 */
package com.selrara.fanli;

public final class RebateInfo {
    public String id;
    public int type;
    public long time;
    public String url;
    public int amount;
    public transient String loginToken;
    public transient int state;
    public transient String tag;
}
