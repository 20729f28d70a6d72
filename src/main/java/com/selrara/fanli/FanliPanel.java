/*
 * Builds and drives the rebate menu panel inside the host activity's sliding menu. open and
 * openFanli first check the sync session: without a token the panel is attached at once with an
 * empty NoteRecord, otherwise an AccountLoadTask runs behind a progress dialog. attachToMenu
 * inflates the shared layout into the host, then the private constructor fills texts, check boxes
 * and the switch from resources, AppSettings and the NoteRecord held in state. refreshBalance and
 * refreshRecords redraw from that record, and withdraw and addAmount change the record before
 * redrawing.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class FanliPanel {
    /**
     * Record the panel renders; withdraw and addAmount change it in place and then call
     * refreshBalance.
     */
    public NoteRecord state;

    /**
     * Assigned in the constructor before refreshRecords runs, because refreshRecords sets its
     * visibility.
     */
    TextView recordsButton;
    final Activity activity;

    /**
     * Only called from attachToMenu after the host has inflated the fanli layout, since every
     * lookup below expects those views to exist. Each %s in the resource texts is replaced with
     * the app name.
     */
    private FanliPanel(Activity activity, NoteRecord record) {
        this.activity = activity;
        this.state = record;
        String str = activity.getString(R.string.app_name);
        ((TextView) activity.findViewById(R.id.fanli_info)).setText(activity.getString(R.string.fanli_info).replace("%s", str));
        ((TextView) activity.findViewById(R.id.fanli_qa_1)).setText(activity.getString(R.string.fanli_qa_1).replace("%s", str));
        ((TextView) activity.findViewById(R.id.fanli_qa_2)).setText(activity.getString(R.string.fanli_qa_2).replace("%s", str));
        ((TextView) activity.findViewById(R.id.fanli_qa_2_r)).setText(activity.getString(R.string.fanli_qa_2_r).replace("%s", str));
        ((TextView) activity.findViewById(R.id.fanli_mianze)).setText(activity.getString(R.string.fanli_mianze).replace("%s", str));

        CheckBox checkBox = (CheckBox) activity.findViewById(R.id.pr_fanli);
        // The label is the resource text followed by two more names in full-width brackets; the
        // -0.25 skew slants the glyphs like italic. This box gets no checked state or listener
        // here.
        checkBox.setText(activity.getString(R.string.pr_fanli) + "（" + activity.getString(R.string.taobao) + "，" + activity.getString(R.string.jingdong) + "）");
        checkBox.getPaint().setTextSkewX(-0.25F);
        CheckBox checkBox2 = (CheckBox) activity.findViewById(R.id.pr_pintuan);
        // These two boxes start from AppSettings.pingou and searchCoupon, the same settings
        // TklLookupTask packs into bits 2 and 1 of its request flags.
        checkBox2.setChecked(AppSettings.getInstance((Context) null).pingou);
        checkBox2.setText(activity.getString(R.string.pr_pintuan) + "（" + activity.getString(R.string.jingdong) + "）");
        checkBox2.getPaint().setTextSkewX(-0.25F);
        checkBox2.setOnCheckedChangeListener(new SettingXCheckListener(this));
        CheckBox checkBox3 = (CheckBox) activity.findViewById(R.id.pr_coupon);
        checkBox3.getPaint().setTextSkewX(-0.25F);
        checkBox3.setChecked(AppSettings.getInstance((Context) null).searchCoupon);
        checkBox3.setOnCheckedChangeListener(new SettingWCheckListener(this));

        TextView textView = (TextView) activity.findViewById(R.id.fl_manual_1_1);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(activity.getString(R.string.fl_manual_1_1));
        // The resource text must contain this two-character literal: otherwise indexOf returns -1
        // and setSpan rejects the negative range. 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, used by
        // every span in this class.
        int indexOf = TextUtils.indexOf(spannableStringBuilder, "淘宝");
        spannableStringBuilder.setSpan(new BoldSpan(), indexOf, indexOf + 2, 33);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2F), indexOf, indexOf + 2, 33);
        textView.setText(spannableStringBuilder);
        TextView textView2 = (TextView) activity.findViewById(R.id.fl_manual_2);
        spannableStringBuilder = new SpannableStringBuilder(activity.getString(R.string.fl_manual_2).replace("%s", str));
        // Finds the first occurrence of the app name after substitution; if the template already
        // held the name before %s, that earlier copy is the one styled.
        indexOf = TextUtils.indexOf(spannableStringBuilder, str);
        spannableStringBuilder.setSpan(new BoldSpan(), indexOf, str.length() + indexOf, 33);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2F), indexOf, str.length() + indexOf, 33);
        textView2.setText(spannableStringBuilder);
        TextView textView3 = (TextView) activity.findViewById(R.id.fl_manual_3);
        spannableStringBuilder = new SpannableStringBuilder(activity.getString(R.string.fl_manual_3).replace("%s", str));
        indexOf = TextUtils.indexOf(spannableStringBuilder, str);
        spannableStringBuilder.setSpan(new BoldSpan(), indexOf, str.length() + indexOf, 33);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2F), indexOf, str.length() + indexOf, 33);
        textView3.setText(spannableStringBuilder);
        TextView textView4 = (TextView) activity.findViewById(R.id.fanli_qa_8_r);
        spannableStringBuilder = new SpannableStringBuilder(activity.getString(R.string.fanli_qa_8_r));
        // Only the first %s is swapped for the fanli_jz text, and the colour and underline span
        // exactly that inserted text, ending at indexOf plus its length.
        indexOf = TextUtils.indexOf(spannableStringBuilder, "%s");
        spannableStringBuilder.replace(indexOf, indexOf + 2, activity.getString(R.string.fanli_jz));
        spannableStringBuilder.setSpan(new TextColorSpan(-14114353), indexOf, activity.getString(R.string.fanli_jz).length() + indexOf, 33);
        spannableStringBuilder.setSpan(new FiiUnderlineSpan(), indexOf, activity.getString(R.string.fanli_jz).length() + indexOf, 33);
        textView4.setText(spannableStringBuilder);
        textView4.setOnClickListener(new ActionClickListener(this, activity));
        TextView textView5 = (TextView) activity.findViewById(R.id.fl_refresh);
        spannableStringBuilder = new SpannableStringBuilder(activity.getString(R.string.fl_refresh_tip) + " " + activity.getString(R.string.fl_refresh));
        // Tip and link are joined by a space and only the trailing link is styled: its start is
        // the total length minus the fl_refresh length.
        spannableStringBuilder.setSpan(new TextColorSpan(-14114353), spannableStringBuilder.length() - activity.getString(R.string.fl_refresh).length(), spannableStringBuilder.length(), 33);
        spannableStringBuilder.setSpan(new FiiUnderlineSpan(), spannableStringBuilder.length() - activity.getString(R.string.fl_refresh).length(), spannableStringBuilder.length(), 33);
        textView5.setText(spannableStringBuilder);
        textView5.setOnClickListener(new RefreshClickListener(this, activity));
        // The refresh link is hidden when the record has no author.
        if (this.state.author == null) {
            textView5.setVisibility(View.GONE);
        }
        View findViewById = activity.findViewById(R.id.fanliqabar);
        TextView textView6 = (TextView) activity.findViewById(R.id.fanliqabtn);
        // One styled text is shared by the questions toggle and the records button; all three
        // spans cover its whole length.
        SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(activity.getString(R.string.more_));
        spannableStringBuilder2.setSpan(new TextColorSpan(-14114353), 0, spannableStringBuilder2.length(), 33);
        spannableStringBuilder2.setSpan(new FiiUnderlineSpan(), 0, spannableStringBuilder2.length(), 33);
        spannableStringBuilder2.setSpan(new ItalicSpan(), 0, spannableStringBuilder2.length(), 33);
        textView6.setText(spannableStringBuilder2);
        textView6.setOnClickListener(new VisibilityToggler(this, findViewById, textView6));
        this.recordsButton = (TextView) activity.findViewById(R.id.fanlirecordsbtn);
        this.recordsButton.setText(spannableStringBuilder2);
        this.recordsButton.setOnClickListener(new RecordsClickListener(this));
        View findViewById2 = activity.findViewById(R.id.fanli_bar);
        Switch onOffSwitch = (Switch) activity.findViewById(R.id.onofffl);
        onOffSwitch.setChecked(AppSettings.getInstance((Context) null).tklEnabled);
        // The bar starts visible only when lookups are enabled, matching the switch's initial
        // state.
        findViewById2.setVisibility(!AppSettings.getInstance((Context) null).tklEnabled ? View.GONE : View.VISIBLE);
        onOffSwitch.setOnClickListener(new SwitchToggleListener(this, onOffSwitch, findViewById2));
        // Both refreshes run last, after recordsButton is assigned, because refreshRecords uses
        // it.
        refreshBalance();
        refreshRecords();
        activity.findViewById(R.id.setalibtn).setOnClickListener(new ActivityOpenListener(this, activity));
        activity.findViewById(R.id.tixian).setOnClickListener(new PageOpenListener(this, activity));
    }

    /**
     * Fills the balance line: %1 is max(0, typeId + sizeId + styleId + colorId + getFlag()), %2
     * typeId, %3 sizeId + styleId, %4 max(0, colorId + getFlag()). E.g. typeId 100, sizeId 20,
     * styleId 5, colorId -30, flag 0 give 95, 100, 25 and 0, each formatted by
     * CommonUtils.formatVersion.
     */
    final void refreshBalance() {
        ((TextView) this.activity.findViewById(R.id.fanli_balance)).setText(this.activity.getString(R.string.balance_).replace("%1", CommonUtils.formatVersion(Math.max(0, this.state.typeId + this.state.sizeId + this.state.styleId + this.state.colorId + this.state.getFlag()))).replace("%2", CommonUtils.formatVersion(this.state.typeId)).replace("%3", CommonUtils.formatVersion(this.state.sizeId + this.state.styleId)).replace("%4", CommonUtils.formatVersion(Math.max(0, this.state.colorId + this.state.getFlag()))));
        ((TextView) this.activity.findViewById(R.id.fanli_ytx)).setText(this.activity.getString(R.string.ytx_).replace("%s", CommonUtils.formatVersion(this.state.getWidth())));
        // The withdraw bar and the pending text exclude each other: height 0 shows the bar and
        // hides the pending amount, any other height does the reverse.
        this.activity.findViewById(R.id.tixianbar).setVisibility(state.getHeight() != 0 ? View.GONE : View.VISIBLE);
        ((TextView) this.activity.findViewById(R.id.fanli_txz)).setVisibility(state.getHeight() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) this.activity.findViewById(R.id.fanli_txz)).setText(this.activity.getString(R.string.txz_).replace("%s", CommonUtils.formatVersion(this.state.getHeight())));
    }

    /**
     * Opens with no existing panel and the 500 delay.
     */
    public final static void open(Activity activity) {
        openFanli(activity, null, false);
    }

    /**
     * A missing SyncState opens nothing. Without a token the panel opens at once with an empty
     * NoteRecord and no request; otherwise the account load runs behind a progress dialog shown
     * with delay 0 when flag is set, 500 otherwise, and fanliPanel (null from open) goes to that
     * task.
     */
    final static void openFanli(Activity activity, FanliPanel fanliPanel, boolean flag) {
        SyncState syncState = SyncState.getInstance();
        if (syncState == null) {
            return;
        }
        if (syncState.token == null) {
            attachToMenu(activity, new NoteRecord());
            return;
        }
        TaskProgressDialog taskProgressDialog = new TaskProgressDialog<>(activity, R.string.prompt_processing, -1, null);
        OfflineCheckTask offlineCheckTask = new OfflineCheckTask(null, false);
        DialogUtils.setCancelButton(activity, taskProgressDialog, new AcceptDialogClickListener(offlineCheckTask, taskProgressDialog));
        taskProgressDialog.setTask(new AccountLoadTask(offlineCheckTask, activity, fanliPanel));
        taskProgressDialog.showDelayed(flag ? 0 : 500);
    }

    final void refreshRecords() {
        // An empty text leaves whatever the records view already shows instead of clearing it.
        if (state.text.length() > 0) {
            ((TextView) activity.findViewById(R.id.fanlirecords)).setText(state.text.toString().trim());
        }
        // The button shows only when extraCount is positive; zero or negative hides it.
        recordsButton.setVisibility(state.extraCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only these three activity types own a menu panel that can host the layout. For any other
     * activity nothing is opened and no panel is created.
     */
    final static void attachToMenu(Activity activity, NoteRecord record) {
        if (activity instanceof FiiNote) {
            ((FiiNote) activity).scrollView.openLayout(R.layout.nest_menu_fanli_layout, false, true, SettingsPanel2.settingsOpener, false);
            new FanliPanel(activity, record);
        } else if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).scrollFrame.showMenu(R.layout.nest_menu_fanli_layout, false, true, SettingsPanel2.settingsOpener, false);
            new FanliPanel(activity, record);
        } else if (activity instanceof CalendarActivity) {
            ((CalendarActivity) activity).pageView.showMenu(R.layout.nest_menu_fanli_layout, false, true, SettingsPanel2.settingsOpener, false);
            new FanliPanel(activity, record);
        }
    }

    // Runs the panel's server request behind a cancellable progress dialog.
    static void runPanelRequest(FanliPanel panel) {
        // Unlike openFanli, this dialog is shown at once rather than through showDelayed.
        TaskProgressDialog taskProgressDialog = new TaskProgressDialog<>(panel.activity, R.string.prompt_processing, -1, null);
        OfflineCheckTask offlineCheckTask = new OfflineCheckTask(null, false);
        DialogUtils.setCancelButton(panel.activity, taskProgressDialog, new ConfirmDialogClickListener(panel, offlineCheckTask, taskProgressDialog));
        taskProgressDialog.setTask(new EventsLoadTask(panel, offlineCheckTask));
        taskProgressDialog.show();
    }

    /**
     * Sets a pending withdrawal of n: colorId and the flag are cleared and height becomes n, so
     * for any nonzero n refreshBalance hides the withdraw bar and shows n as pending.
     */
    public final void withdraw(int n) {
        this.state.colorId = 0;
        this.state.clearFlag();
        this.state.setHeight(n);
        refreshBalance();
    }

    /**
     * Clears the pending height and adds n to width, shown in fanli_ytx; e.g. width 300 with n 150
     * shows 450, and the withdraw bar becomes visible again.
     */
    public final void addAmount(int n) {
        this.state.colorId = 0;
        this.state.clearFlag();
        this.state.setHeight(0);
        this.state.setWidth(this.state.getWidth() + n);
        refreshBalance();
    }
}
