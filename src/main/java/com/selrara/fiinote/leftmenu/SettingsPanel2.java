/*
 * Fills the settings page that the host activity has already inflated: the general and edit item
 * groups, the update notice and app info, the account or link section, and the sync controls.
 * Every view is found through findViewById on the host, so a matching layout must be showing
 * before construction, and the opener filters at the bottom show it first. The edit group depends
 * on editEnabled, which the constructor sets before building it and enableEditing flips later, and
 * on the display scale percent. Listener classes keep a back-reference to the panel to read
 * hostActivity, editorMode and editEnabled.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selrara.fanli.TklLinkParser;
import com.selrara.fiinote.commonviews.RectTextViewGroup;
import com.selrara.fiinote.commonviews.TextScaleGuide;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class SettingsPanel2 {

	Activity hostActivity;
	/**
	 * Handed on to SettingsPanel by the Advanced item; this class does not otherwise read it.
	 */
	boolean editorMode;
	
	public SettingsPanel2(Activity hostActivity, boolean editorMode) 
	{
		this(hostActivity, editorMode, false);
	}
	
	/**
	 * Whether the full edit tool list is shown instead of the collapsed Edit entry;
	 * EditMenuItemBinder reads it when binding.
	 */
	boolean editEnabled = false;
	
	public SettingsPanel2(Activity hostActivity, boolean editorMode, boolean helpPressed) 
	{
		this.hostActivity = hostActivity;
		this.editorMode = editorMode;
		// Editing starts unlocked when the help opener asked for it or when palm rejection is on.
		editEnabled = helpPressed || AppSettings.getInstance(hostActivity).palmRejected;
		
		// Any non-zero menuStyle resets the help set to 0; style 2 also gives the FiiNote menu
		// view and its first child the menu background.
		if(AppSettings.getInstance(null).menuStyle > 0)
		{
			if(AppSettings.getInstance(null).menuStyle == 2)
			{
				if(hostActivity instanceof FiiNote)
				{
					if(((FiiNote)hostActivity).scrollView.menuView!=null)
						((FiiNote)hostActivity).scrollView.menuView.setBackgroundResource(R.drawable.menu_background);
					if(((FiiNote)hostActivity).scrollView.menuView instanceof ViewGroup && ((ViewGroup)((FiiNote)hostActivity).scrollView.menuView).getChildCount()>0)
						((ViewGroup)((FiiNote)hostActivity).scrollView.menuView).getChildAt(0).setBackgroundResource(R.drawable.menu_background);
				}
			}
			AppSettings.setHelpSet(0);
		}
		
		// Decides both the general label list and the GeneralItemBinder index mapping, so the two
		// stay in step.
		final boolean withShopHelper = TklLinkParser.canCheckLinks(hostActivity);
		
		RectTextViewGroup ct = (RectTextViewGroup)hostActivity.findViewById(R.id.set_page_settings);
		ct.enlargeText();
		ct.setCompact();
		ct.setProvider(new GeneralItemBinder(this, hostActivity, withShopHelper));
		if(withShopHelper)
		{
			ct.setLabels(new String[]{
					hostActivity.getString(R.string.general),
					(char)0xfffb+hostActivity.getString(R.string.shop_helper),
					hostActivity.getString(R.string.page_settings)});
		}
		else ct.setLabels(new String[]{
				hostActivity.getString(R.string.general),
				hostActivity.getString(R.string.page_settings)});

		// Runs after editEnabled is set above, since the edit labels and binder depend on it.
		addEditSettings();
		
		final UpdateCheckClickListener o = new UpdateCheckClickListener(this, hostActivity);
		final int pdfversion = CommonUtils.getPdfPluginVersion(hostActivity);
		// A version of 0 or less never prompts; for example, 5 prompts and 6 does not.
		final boolean needUpdatePdf = pdfversion > 0 && pdfversion < 6;
		// newVersionCode of 0 means nothing is known, so no prompt. Note the comparison: the
		// prompt shows when the reported newVersionCode is greater.
		final boolean newVersionExist = AppSettings.newVersionCode !=0 && AppSettings.getInstance(hostActivity).versionCode < AppSettings.newVersionCode;
		final TextView newversionInfo = (TextView)hostActivity.findViewById(R.id.newversion_info);
		newversionInfo.setVisibility( (!(newVersionExist || needUpdatePdf))?View.GONE:View.VISIBLE);
		
		// A newer app version takes precedence over the plugin notice when both apply.
		if(newVersionExist)
		{
			newversionInfo.setText(R.string.prompte_new_version);
		}
		else if(needUpdatePdf)
		{
			newversionInfo.setText(hostActivity.getString(R.string.prompte_new_version) + "[FiiPDF 3.0.2]");
		}
		newversionInfo.setOnClickListener(o);	
		
		String type = AppSettings.isDeviceRegistered(hostActivity)? (hostActivity.getString(R.string.full_function)+"\n")
				: (hostActivity.getString(R.string.evaluation) + "\n");
		// The app_info string carries placeholders: %3 is replaced by the app name first, then %1
		// by the edition line and %2 by appVersion, and the index lookups rely on %1 and %2 being
		// present.
		SpannableStringBuilder infoText = new SpannableStringBuilder(hostActivity.getString(R.string.app_info).replace("%3", hostActivity.getString(R.string.app_name)));
		int pos = TextUtils.indexOf(infoText, "%1");
		infoText.replace(pos, pos+2, type);
		pos = TextUtils.indexOf(infoText, "%2");
		infoText.replace(pos, pos+2, AppSettings.appVersion);
		
		// The update link shares the click listener that is set on this text below.
		infoText.append("\n\n").append(SpanUtils.toLink(hostActivity.getString(R.string.check_for_update)));
		
		final SyncState state = SyncState.getInstance();
		String token;int majorVersion;int maxuse;int pagecount;String customHost;int used;
		boolean compress;
		// All account fields are copied in one block under the state lock so they are read as one
		// consistent set, and the text building below runs without holding it.
		synchronized (state.lock) {
			token = state.token;
			majorVersion = state.majorVersion;
			maxuse = state.getMaxSize();
			pagecount = state.pageCount;
			customHost = state.customHost;
			used = state.usedCount;
			compress = state.compressed;
		}
		final TextView ap = (TextView)hostActivity.findViewById(R.id.app_info);
		ap.setText(infoText);
		ap.setOnClickListener(o);
		
		final TextView link_txt = (TextView)hostActivity.findViewById(R.id.set_link_txt);
		final Button link = (Button)hostActivity.findViewById(R.id.set_link);
		final SwitchPanelClickListener onclick = new SwitchPanelClickListener(this, hostActivity);
		link.setOnClickListener(onclick);
		link_txt.setOnClickListener(onclick);
		(hostActivity.findViewById(R.id.set_unlink)).setOnClickListener(new OpenDialogClickListener(this, hostActivity));
		// With no token, the link button and readme text are shown and the user panel is hidden;
		// with a token, the reverse.
		if(token ==null) 
		{
			hostActivity.findViewById(R.id.set_user_panel).setVisibility(View.GONE);
			link.setVisibility(View.VISIBLE);
			link_txt.setVisibility(View.VISIBLE);
			SpannableStringBuilder sb = new SpannableStringBuilder(hostActivity.getString(R.string.readme1));//这里使用带自定义链接的资源
			int index = TextUtils.indexOf(sb, "www.notes.example");//将链接与相应的文字内容进行关联
			if (index != -1) {
				// The chars replaced are exactly the literal searched for on the line above.
				sb.replace(index, index+"www.notes.example".length(), SpanUtils.toLink(AppSettings.defaultHost));
			}
			link_txt.setText(sb);
		}
		else
		{
			hostActivity.findViewById(R.id.set_user_panel).setVisibility(View.VISIBLE);
			link.setVisibility(View.GONE);
			link_txt.setVisibility(View.GONE);
			// The first line is the token, then " - L" and the major version; for example, major
			// version 2 ends the line with " - L2".
			SpannableStringBuilder sb = new SpannableStringBuilder(token).append(" - ").append("L").append(String.valueOf(majorVersion)).append('\n');
			// A custom host wins over premium, and the free label with an order link appears only
			// for unregistered devices with major version 0 or less; a registered device with
			// major version 0 gets no type label.
			if (customHost != null) {
				sb.append(hostActivity.getString(R.string.private_cloud));
			} else if (majorVersion>0) {
				sb.append(hostActivity.getString(R.string.premium_account));
			} else if (!AppSettings.isDeviceRegistered(hostActivity)) {
				sb.append(hostActivity.getString(R.string.free_account))
					.append(" ")
					.append(SpanUtils.toLink(hostActivity.getString(R.string.order)));
			}
			sb.append('\n')
				.append(UrlDialog.buildSpaceUsage(hostActivity, used, maxuse, pagecount))
				.append("\n\n");
			final String prompt = hostActivity.getString(R.string.prompt_not_sync);
			SpannableStringBuilder sb2 = new SpannableStringBuilder(prompt);
			// The not-synced prompt is drawn grey and italic over its whole length.
			sb2.setSpan(new ForegroundColorSpan(0xFF606060), 0, prompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb2.setSpan(new ItalicSpan(), 0, prompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(sb2).append("\n");
			
			final TextView user = (TextView)hostActivity.findViewById(R.id.set_user);
			// The listener receives customHost and the compressed flag from the snapshot.
			user.setOnClickListener(new EnterpriseLinkClickListener(this, hostActivity, customHost, compress));
			user.setText(sb);
			
		}
		
		
		final Spinner connection = (Spinner) hostActivity.findViewById(R.id.set_internet_connection);
		SpinnerAdapter adapter1 = new ListItemArrayAdapter(connection.getContext(), R.layout.spinner_list_item, android.R.id.text1, 
				hostActivity .getResources().getStringArray(R.array.internet_list));
		connection.setAdapter(adapter1);
		// The internet_list array is read as index 0 = Wi-Fi only and index 1 = any network.
		connection.setSelection(AppSettings.getInstance(hostActivity).syncWifiOnly ? 0 : 1);
		connection.setOnItemSelectedListener(new SelectionChangeListener(this));
		
		final Spinner syncTime = (Spinner) hostActivity.findViewById(R.id.set_auto_sync_time);
		// Builds one label per interval; for example, 15 gives in_minutes_ with %d replaced by 15.
		final String[] syncTimes = new String[syncIntervals.length];
		for(int i=0; i<syncIntervals.length; i++)
		{
			syncTimes[i] = hostActivity.getString(R.string.in_minutes_).replace("%d", ""+syncIntervals[i]);
		}
		SpinnerAdapter adapter2 = new ListItemArrayAdapter(syncTime.getContext(), R.layout.spinner_list_item, android.R.id.text1, 
				syncTimes);
		syncTime.setAdapter(adapter2);
		// autoSync is stored in milliseconds, and dividing by 60 and 1000 gives the minutes that
		// indexOfInterval expects.
		syncTime.setSelection(indexOfInterval(AppSettings.getInstance(hostActivity).autoSync / 60 / 1000));
		syncTime.setOnItemSelectedListener(new SyncIntervalSelectListener(this));
		syncTime.setVisibility(AppSettings.getInstance(hostActivity).autoSync == 0 ? View.GONE : View.VISIBLE);
		
		
		final ImageView autoSync = (ImageView)hostActivity.findViewById(R.id.set_auto_sync);
		// The same listener serves the toggle image and its caption, and holds the interval
		// spinner so it can update it after each toggle.
		final AutoSyncToggleListener auto = new AutoSyncToggleListener(this, autoSync, syncTime, hostActivity); 
		autoSync.setOnClickListener(auto);
		hostActivity.findViewById(R.id.set_auto_sync_txt).setOnClickListener(auto);
		// The toggle shows as selected for any non-zero stored interval.
		autoSync.setSelected(AppSettings.getInstance(hostActivity).autoSync !=0);
		
	}
	
	/**
	 * Builds or rebuilds the edit settings group by installing a fresh EditMenuItemBinder with the
	 * current scale percent and setting labels for the collapsed or expanded layout. Above 100
	 * percent, a display mode entry is inserted before Advanced, giving 3 or 7 items instead of 2
	 * or 6.
	 */
	private void addEditSettings()
	{
		int scaleRatio = TextScaleGuide.computeScalePercent(hostActivity.getResources().getDisplayMetrics());
		final RectTextViewGroup editCt = (RectTextViewGroup)hostActivity.findViewById(R.id.set_edit_settings);
		editCt.enlargeText();
		editCt.setCompact();
		editCt.setProvider(new EditMenuItemBinder(this, scaleRatio));
		
		if(!editEnabled)
		{
			if(scaleRatio <= 100)
				editCt.setLabels(new String[]{
						hostActivity.getString(R.string.edit)+"...",
						hostActivity .getString(R.string.advanced),
				});
			else editCt.setLabels(new String[]{
					hostActivity.getString(R.string.edit)+"...",
					hostActivity .getString(R.string.options_item_display_mode),
					hostActivity .getString(R.string.advanced),
			});
		}
		else
		{			
			
			String stylus_title = hostActivity.getString(R.string.stylus); 
			
			// When palm rejection is on, the stylus label gets the leading char 0xfffc.
			if(AppSettings.getInstance(null).palmRejected)
			{
				stylus_title = (char)0xfffc + stylus_title;
			}
			
			if(scaleRatio <= 100)
				editCt.setLabels(new String[]{
						hostActivity.getString(R.string.handwrite),
						hostActivity .getString(R.string.paint),
						stylus_title,
						hostActivity .getString(R.string.voice_memo),
						hostActivity .getString(R.string.camera),
						hostActivity .getString(R.string.advanced),
				});
			else editCt.setLabels(new String[]{
					hostActivity.getString(R.string.handwrite),
					hostActivity .getString(R.string.paint),
					stylus_title,
					hostActivity .getString(R.string.voice_memo),
					hostActivity .getString(R.string.camera),
					hostActivity .getString(R.string.options_item_display_mode),
					hostActivity .getString(R.string.advanced),
			});
		}
		
	}
	
	/**
	 * Auto-sync choices in minutes, in spinner order, so spinner index i maps to syncIntervals[i].
	 */
	final static int[] syncIntervals = new int[]{15, 30, 60, 120};
	
	/**
	 * Returns the spinner index of a minute value; a value not in the list, such as 0 or 45, falls
	 * back to the last index, 3 (120 minutes).
	 */
	static int indexOfInterval(int value)
	{
		for(int i=0; i<syncIntervals.length; i++)
		{
			if(value == syncIntervals[i])
				return i;
		}
		return syncIntervals.length-1;
	}
	
	/**
	 * Filter that reshows the settings layout and builds a panel whose edit tools are collapsed
	 * unless palm rejection is on.
	 */
	public static final ViewFilter settingsOpener = new SettingsPanelOpener();
	
	/**
	 * Same as settingsOpener, but with helpPressed set so the edit tools start unlocked.
	 */
	public static final ViewFilter settingsOpenerExtended = new SettingsPanelOpenerWithHelp();
	
	/**
	 * Called from the collapsed Edit item; the flag must change before addEditSettings so the new
	 * binder and labels take the expanded form.
	 */
	public final void enableEditing()
	{
		editEnabled = true;
		addEditSettings();
	}
}
