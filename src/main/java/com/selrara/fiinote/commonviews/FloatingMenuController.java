/*
 * Inflates a floating action menu from a view stub on the first show() and wires four round
 * buttons. Each button's listener collapses the menu and then opens a LaunchPanel screen. The
 * color and click listener may be set before or after that first show: they are stored, applied
 * when the menu is created, and pushed to it directly once it exists. Later show calls only make
 * the bar visible and show the main button. hide collapses the menu and then makes the bar
 * invisible.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.browser.RoundButton;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.LayoutStylesHolder;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class FloatingMenuController {

	/**
	 * Null until the first show.
	 */
	public FloatingActionsMenu menu;
	/**
	 * Read by the button listeners to open screens.
	 */
	Activity activity;
	/**
	 * Null until inflated; its presence marks the menu as built.
	 */
	private View bar;
	private View.OnClickListener clickListener;
	private int menuColor;
	private boolean alignLeft;

	public FloatingMenuController(Activity activity){
		this.activity=activity;
	}
	
	public final void show() {
		try {
			if (bar == null) {
				if (bar == null) {
					ViewInflater.inflate(((ViewStub) activity.findViewById(R.id.float_bar_stub)),
							R.layout.float_bar);
					bar = activity.findViewById(R.id.float_bar);
					
					// When the settings' dpiScale is not 100, the layout sizes are replaced with
					// density-based values, e.g. 56dp buttons become 112px at density 2.0.
					if(AppSettings.getInstance(activity).dpiScale!=100){
						new LayoutStylesHolder();
						
						ImageView tips = (ImageView)bar.findViewById(R.id.multiple_actions_tips);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)tips.getLayoutParams();
						lp.width = (int)(AppSettings.density*56);
						lp.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
						lp.rightMargin =  (int)(AppSettings.density*10);
						lp.bottomMargin =  (int)(AppSettings.density*80);
						tips.setLayoutParams(lp);
						
						FloatingActionsMenu menu = (FloatingActionsMenu)bar.findViewById(R.id.multiple_actions);
						lp = (FrameLayout.LayoutParams)menu.getLayoutParams();
						lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						lp.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
						lp.rightMargin =  (int)(AppSettings.density*10);
						lp.bottomMargin =  (int)(AppSettings.density*18);
						menu.setLayoutParams(lp);
						
						RoundButton mc = (RoundButton)bar.findViewById(R.id.menuClock);
						ViewGroup.LayoutParams llp = mc.getLayoutParams();
						llp.width =  (int)(AppSettings.density*56);
						llp.height  =  (int)(AppSettings.density*56);
						mc.setLayoutParams(llp);
						
						RoundButton ma = (RoundButton)bar.findViewById(R.id.menuAudio);
						llp = ma.getLayoutParams();
						llp.width =  (int)(AppSettings.density*56);
						llp.height  =  (int)(AppSettings.density*56);
						ma.setLayoutParams(llp);
						
						RoundButton mv = (RoundButton)bar.findViewById(R.id.menuVideo);
						llp = mv.getLayoutParams();
						llp.width =  (int)(AppSettings.density*56);
						llp.height  =  (int)(AppSettings.density*56);
						mv.setLayoutParams(llp);
						
						RoundButton mp = (RoundButton)bar.findViewById(R.id.menuCamera);
						llp = mp.getLayoutParams();
						llp.width =  (int)(AppSettings.density*56);
						llp.height  =  (int)(AppSettings.density*56);
						mp.setLayoutParams(llp);
					}
					
					// Looked up after the scaling block, then given the stored color, container
					// and listener.
					menu = (FloatingActionsMenu) activity.findViewById(R.id.multiple_actions);
					menu.setButtonColor(menuColor);
					menu.setContainer(bar);
					menu.setOnClickListener(clickListener);
					
					if(alignLeft&&menu!=null){
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)menu.getLayoutParams();
						// Move the menu only when its current side differs from the wanted one
            			if(!alignLeft!=((lp.gravity & Gravity.RIGHT) == Gravity.RIGHT)){
            				if(alignLeft){
            					lp.gravity=Gravity.BOTTOM|Gravity.LEFT;
            					lp.leftMargin =  (int)(AppSettings.density*10);
            				}else{
            					lp.gravity=Gravity.BOTTOM|Gravity.RIGHT;
            					lp.rightMargin =  (int)(AppSettings.density*10);
            				}
            				menu.setAlignLeft(alignLeft);
            				menu.setLayoutParams(lp);
            				menu.requestLayout();
            			}
						
					}
					
					// Each button gets an icon code, a label string, and a listener that holds
					// this controller.
					RoundButton btn = (RoundButton) activity.findViewById(R.id.menuClock);
					btn.setIcon(-100);
					btn.setText(activity.getString(R.string.add_reminder_picker));
					btn.setOnClickListener(new ClockClickListener(this));

					btn = (RoundButton) activity.findViewById(R.id.menuAudio);
					btn.setIcon(-101);
					btn.setText(activity.getString(R.string.voice_memo));
					btn.setOnClickListener(new AudioClickListener(this));

					btn = (RoundButton) activity.findViewById(R.id.menuVideo);
					btn.setIcon(-102);
					btn.setText(activity.getString(R.string.video_camera_label));
					btn.setOnClickListener(new VideoClickListener(this));

					btn = (RoundButton) activity.findViewById(R.id.menuCamera);
					btn.setIcon(-103);
					btn.setText(activity.getString(R.string.camera));
					btn.setOnClickListener(new CameraClickListener(this));
					
					// Called after all four buttons are configured.
					menu.initButtons();
				}
			}
			// Runs on every call; any exception in show is swallowed.
			bar.setVisibility(View.VISIBLE);
			menu.mainButton.show();
		} catch (Throwable e) {
		}
	}

	/**
	 * Stored so that a menu built later picks up the color.
	 */
	public final void setMenuColor(final int color){
		menuColor=color;
		if(menu!=null){
			menu.setButtonColor(color);
		}
	}
	
	public final void setClickListener(View.OnClickListener l){
		clickListener=l;
		if(menu!=null){
			menu.setOnClickListener(l);
		}
	}
	
	/**
	 * Does nothing before the first show. It collapses first so the menu is closed when shown
	 * again.
	 */
	public final void hide() {
		if (bar != null) {
			collapse();
			bar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Collapses only when the bar exists and the menu is expanded.
	 */
	public final void collapse(){
		if (bar != null&&menu.isExpanded()){
			menu.collapse();
		}
	}
	
	/**
	 * False before the first show.
	 */
	public final boolean isShowing() {
		return bar != null && bar.getVisibility() == View.VISIBLE;
	}
}
