/*
 * Binds the settings side-menu views of an activity to the stored settings. The constructor finds
 * each spinner and toggle icon by id and fills the spinners with localized labels. It sets each
 * control's state from AppSettings, LinkStore or FavNotifier and attaches a listener that writes
 * changes back. Listeners hold this panel to reach its views. The found views are used without
 * null checks, so the menu layout with these ids must already be in the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.ScriptShiftSpan;
import com.selrara.fanli.TklLinkParser;
import com.gartabex.freenote.R;

public final class SettingsPanel3 {
	private Spinner sleepSpinner;
	/**
	 * Toggle icons whose selected state mirrors a setting; the click listeners flip them and read
	 * them back.
	 */
	ImageView leftHandedView,redCursorView,notificationView,fullScreenView;
	private Spinner orientationSpinner;

	private ImageView lockPatternView;
	private final Spinner clickToEditSpinner;
	final Spinner homePageSpinner;

	public SettingsPanel3(final Activity activity)
	{
		this.sleepSpinner= (Spinner) activity.findViewById(R.id.sleep);
		// Order matters: SleepSpinnerListener stores pos*300000 ms, so e.g. entry 2 maps to 600000
		// ms, ten minutes.
		final String[] sleepstrs=new String[]{
				activity.getString(R.string._default),
				activity.getString(R.string.minutes_).replace("%d","5"),
				activity.getString(R.string.minutes_).replace("%d","10"),
				activity.getString(R.string.minutes_).replace("%d","15"),
				activity.getString(R.string.minutes_).replace("%d","20"),
				activity.getString(R.string.never_sleep)
		};
		sleepSpinner.setAdapter(
				new ListItemArrayAdapter(sleepSpinner.getContext(), R.layout.spinner_list_item,
						android.R.id.text1,
						sleepstrs));	
		// Reverse of SleepSpinnerListener's formula: e.g. 900000 ms selects index 3, the 15-minute
		// entry. Integer division rounds values that are not multiples of 300000 down.
		sleepSpinner.setSelection(AppSettings.getInstance(activity).powerTime/(300*1000));
		sleepSpinner.setOnItemSelectedListener(new SleepSpinnerListener(this,activity));
		
		final Spinner autoSaveSpinner= (Spinner) activity.findViewById(R.id.auto_save);
		// These five labels follow the order of SLEEP_VALUES, because AutoSaveSpinnerListener
		// stores SLEEP_VALUES[pos].
		final String[] sleepstrs2=new String[]{
				activity.getString(R.string.in_seconds_).replace("%d","30"),
				activity.getString(R.string.in_minutes_).replace("%d","1"),
				activity.getString(R.string.in_minutes_).replace("%d","2"),
				activity.getString(R.string.in_minutes_).replace("%d","5"),
				activity.getString(R.string.screen_off)
		};
		autoSaveSpinner.setAdapter(
				new ListItemArrayAdapter(autoSaveSpinner.getContext(), R.layout.spinner_list_item,
						android.R.id.text1,
						sleepstrs2));	
		// An auto-save value that is not in SLEEP_VALUES selects the last, screen-off entry.
		autoSaveSpinner.setSelection(indexOfSleepValue(AppSettings.getInstance(activity).autoSave));
		autoSaveSpinner.setOnItemSelectedListener(new AutoSaveSpinnerListener(this));

		this.orientationSpinner=(Spinner)activity.findViewById(R.id.screen_orientation);
		this.orientationSpinner.setAdapter(
				new ListItemArrayAdapter(orientationSpinner.getContext(), R.layout.spinner_list_item,
						android.R.id.text1,
						activity.getResources().getStringArray(R.array.or_list)));	
		// The stored orientation is the spinner index itself, because OrientationSpinnerListener
		// stores pos.
		orientationSpinner.setSelection(AppSettings.getInstance(activity).orientation);
		orientationSpinner.setOnItemSelectedListener(new OrientationSpinnerListener(this,activity));

		// Each toggle shares one listener between its icon and its text label, so tapping either
		// one flips the same setting.
		LeftHandedClickListener leftListener=new LeftHandedClickListener(this,activity);
		leftHandedView=(ImageView)activity.findViewById(R.id.set_left_handed);
		leftHandedView.setOnClickListener(leftListener);
		activity.findViewById(R.id.set_left_handed_txt).setOnClickListener(leftListener);
		leftHandedView.setSelected(AppSettings.getInstance(activity).leftHand);
		
		RedCursorClickListener redCursorListener=new RedCursorClickListener(this,activity);
		redCursorView=(ImageView)activity.findViewById(R.id.set_red_cursor);
		redCursorView.setOnClickListener(redCursorListener);
		activity.findViewById(R.id.set_red_cursor_txt).setOnClickListener(redCursorListener);
		redCursorView.setSelected(AppSettings.getInstance(activity).redCursor);


		LockPatternClickListener lockPatternListener=new LockPatternClickListener(this,activity);
		lockPatternView=(ImageView)activity.findViewById(R.id.set_lockpattern);
		lockPatternView.setOnClickListener(lockPatternListener);
		activity.findViewById(R.id.set_lockpattern_txt).setOnClickListener(lockPatternListener);
		// The icon is selected when LinkStore holds a link for the pair that
		// LockPatternClickListener locks.
		lockPatternView.setSelected(LinkStore.INSTANCE.getLink("##notes/","##all")!=null);

		NotificationClickListener notificationListener=new NotificationClickListener(this,activity);
		this.notificationView=(ImageView)activity.findViewById(R.id.set_notification);
		this.notificationView.setOnClickListener(notificationListener);
		activity.findViewById(R.id.set_notification_txt).setOnClickListener(notificationListener);
		int sp=FavNotifier.getSpecialFlags(activity);
		// Selected only on Honeycomb or later, and only when group favourites exist or the special
		// flags are positive.
		this.notificationView.setSelected(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && 
				(FavNotifier.hasGroupFavorites(activity) || sp>0));
		
		this.clickToEditSpinner=(Spinner)activity.findViewById(R.id.click_to_edit);
		CharSequence[] clickToEditStr=new CharSequence[]{
				activity.getString(R.string.click2edit_).replace("%s", activity.getString(R.string.handwrite)),
				activity.getString(R.string.hold2edit_).replace("%s", activity.getString(R.string.handwrite)) 
		};	
		this.clickToEditSpinner.setAdapter(
				new ListItemArrayAdapter(clickToEditSpinner.getContext(), R.layout.spinner_list_item,
						android.R.id.text1,
						clickToEditStr));	
		this.clickToEditSpinner.setOnItemSelectedListener(new ClickToEditSpinnerListener(this,activity));
		this.refreshClickToEditSelection();
		this.homePageSpinner=(Spinner)activity.findViewById(R.id.home_page);
		// Five entries, plus two more when TklLinkParser.canCheckLinks is true.
		CharSequence[] homePageStr=new CharSequence[TklLinkParser.canCheckLinks(activity)?7:5]; 
		homePageStr[0]=activity.getString(R.string.editor);
		homePageStr[1]=activity.getString(R.string.all_pages);
		homePageStr[2]=activity.getString(R.string.calendar);
		homePageStr[3]=activity.getString(R.string.notebooks);
		// The app name is bold and the single character after it is shifted by ScriptShiftSpan(1);
		// e.g. a 7-character name gives bold over 0..7 and the shift over 7..8.
		SpannableStringBuilder s=new SpannableStringBuilder(activity.getString(R.string.app_name)+"\u00ae"+activity.getString(R.string.homepage));
		int ll=activity.getString(R.string.app_name).length();
		s.setSpan(new BoldSpan(), 0, ll,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		s.setSpan(new ScriptShiftSpan(1), ll, ll+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		homePageStr[4]=s;
		// With only five entries, a stored home page of 5 or more would be out of range, so it is
		// reset to 0.
		if(homePageStr.length>5){
			homePageStr[5]=activity.getString(R.string.fl_ssm);
			homePageStr[6]=activity.getString(R.string.fl_ssm_help4);
		}else if(AppSettings.getInstance((Context)null).homepage >= 5)
			AppSettings.setHomepage(0);
		this.homePageSpinner.setAdapter(
				new ListItemArrayAdapter(homePageSpinner.getContext(), R.layout.spinner_list_item,
						android.R.id.text1,
						homePageStr));	
		this.homePageSpinner.setOnItemSelectedListener(new MenuItemSelectListener(this,activity));
		this.homePageSpinner.setSelection(AppSettings.getInstance((Context)null).homepage);
		
		final FullScreenClickListener fullScreenlis=new FullScreenClickListener(this,activity);
		fullScreenView=(ImageView)activity.findViewById(R.id.set_full_screen);
		fullScreenView.setOnClickListener(fullScreenlis);
		activity.findViewById(R.id.set_full_screen_txt).setOnClickListener(fullScreenlis);
		fullScreenView.setSelected( AppSettings.getInstance(activity).fullScreen);
	}
	
	/**
	 * Maps the flag to index 0 for true or 1 for false, mirroring ClickToEditSpinnerListener's
	 * pos<=0 check.
	 */
	final void refreshClickToEditSelection(){
		clickToEditSpinner.setSelection(AppSettings.getInstance((Context)null).clickToEdit?0:1);
	}
	
	/**
	 * Auto-save intervals in milliseconds (30 s, 1, 2 and 5 min), plus 0 for screen-off.
	 */
	static final int[] SLEEP_VALUES=new int[]{1000*30,60*1000,1000*60*2,1000*60*5,0};	
	/**
	 * Linear search, e.g. 120000 returns 2; an unknown value returns 4, the index of 0.
	 */
	private static int indexOfSleepValue(int power) {
		for (int i = 0; i < SLEEP_VALUES.length; i++) {
			if (power == SLEEP_VALUES[i])
				return i;
		}
		return SLEEP_VALUES.length - 1;
	}
}
