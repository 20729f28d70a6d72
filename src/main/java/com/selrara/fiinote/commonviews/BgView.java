/*
 * Draws the note screen's background and keeps the system status and navigation bar colors in step
 * with it. setBackground and setLightMode update the embedded BackgroundDrawer, then refresh
 * resolves the bar colors. refresh either applies those colors through the static helpers or, when
 * a FiiNote overlay is showing, stores them on that overlay. The static currentState records the
 * last bar colors and mode applied across all instances, so a repeated request for the same color
 * does nothing, and applyState lets callers reapply a stored LayoutSpec later. onDraw chooses
 * between a zoomed background, a per-page note background and a default-note background.
 */
package com.selrara.fiinote.commonviews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.selrara.fanli.SearchWindow;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

@SuppressLint("NewApi")
public class BgView extends LinearLayout {

	public final BackgroundDrawer background = new BackgroundDrawer();
	private Context context;

    /**
     * Last bar state applied: end is the status bar color, start is the navigation bar color,
     * length is the background color and enabled is the light-mode flag.
     */
    public static LayoutSpec currentState = new LayoutSpec();
    
    /**
     * After a reset the recorded colors are zero, so the next nonzero color sent to either bar
     * differs from the record and is applied.
     */
    public static void resetState() {
	    currentState.length = 0;
	    currentState.end = 0;
	    currentState.start = 0;
	    currentState.enabled = true;
    }

    /**
     * These hold the bar color and light flag found on the window before this class first changed
     * them, used to restore the bar when a color of 0 is requested; 0 means nothing has been saved
     * yet.
     */
    private static int savedStatusBarColor = 0;
    private static boolean savedStatusBarLightFlag = false;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyStatusBarColor(Activity activity, int statusBarColor, boolean lightFlag) {
        // Skips all work when the status color equals the last one recorded. The new value is
        // recorded before the checks below, so a request that ends up applying nothing is still
        // remembered and is not retried.
        if (currentState.end != statusBarColor) {
            currentState.end = statusBarColor;
            int color;
            boolean flag;

            // A color of 0 restores the saved original, and with nothing saved there is nothing to
            // restore.
            if (statusBarColor != 0) {
                color = statusBarColor;
                flag = lightFlag;
            } else {
                if (savedStatusBarColor != 0) {
                    color = savedStatusBarColor;
                    flag = savedStatusBarLightFlag;
                } else {
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so on API 21–22 the color is set
                // only when flag is true, the case that needs no dark icons.
                if (flag || Build.VERSION.SDK_INT >= 23) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = activity.getWindow();
                        // Captures the window's own color once, before the first change. The saved
                        // flag is true when the light-status-bar bit is clear, which matches how
                        // flag is used below.
                        if (savedStatusBarColor == 0) {
                            savedStatusBarColor = window.getStatusBarColor();
                            savedStatusBarLightFlag = Build.VERSION.SDK_INT < 23 ||
                                    (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                                            != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        }
                        window.setStatusBarColor(color);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            View decorView = window.getDecorView();
                            // A true flag clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for light icons
                            // and a false flag sets it for dark icons. Either way the bit is
                            // written only when it needs to change.
                            if (flag) {
                                if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                                        == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                                    decorView.setSystemUiVisibility(
                                            decorView.getSystemUiVisibility() &  ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    );
                                }
                            } else {
                                if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                                        != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                                    decorView.setSystemUiVisibility(
                                            decorView.getSystemUiVisibility() |  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reapplies a stored spec: end goes to the status bar, except in BrowserActivity, and start
     * goes to the navigation bar. A null spec is ignored.
     */
    public static void applyState(Activity activity, LayoutSpec spec) {
        if (spec != null) {
            if (!(activity instanceof BrowserActivity)) {
                applyStatusBarColor(activity, spec.end, spec.enabled);
            }
            applyNavBarColor(activity, spec.start, spec.enabled);
            currentState.length = spec.length;
            currentState.enabled = spec.enabled;
        }
    }

    private static int savedNavBarColor = 0;
    private static boolean savedNavBarLightFlag = false;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyNavBarColor(Activity activity, int statusBarColor, boolean lightFlag) {
        if (currentState.start != statusBarColor) {
            currentState.start = statusBarColor;
            int color;
            boolean flag;

            if (statusBarColor != 0) {
                color = statusBarColor;
                flag = lightFlag;
            } else {
                if (savedNavBarColor != 0) {
                    color = savedNavBarColor;
                    flag = savedNavBarLightFlag;
                } else {
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (flag || Build.VERSION.SDK_INT >= 26) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = activity.getWindow();
                        if (savedNavBarColor == 0) {
                            savedNavBarColor = window.getNavigationBarColor();
                            savedNavBarLightFlag = Build.VERSION.SDK_INT < 26 ||
                                    (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                                            != View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                        }
                        window.setNavigationBarColor(color);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            View decorView = window.getDecorView();
                            if (flag) {
                                if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                                        == View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) {
                                    decorView.setSystemUiVisibility(
                                            decorView.getSystemUiVisibility() &  ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                    );
                                }
                            } else {
                                if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                                        != View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) {
                                    decorView.setSystemUiVisibility(
                                            decorView.getSystemUiVisibility() |  View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public BgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDrawingCacheEnabled(false);
		
		setWillNotDraw(false);
	}
	
	/**
	 * Resolves the background color and the navigation bar color for the mode. The status bar gets
	 * 0, meaning restore the saved color, whenever the navigation color resolves to 0, and
	 * otherwise gets the background color.
	 */
	private void refresh(boolean lightMode) {
	    invalidate();
	    int color = background.resolveColorFor(lightMode, false);
	    int navColor = background.resolveColorFor(lightMode, true);
	    int statusColor;
	    if (navColor == 0) {
	        statusColor = 0;
	    } else {
	        statusColor = color;
	    }

        if (context instanceof FiiNote) {
            boolean changed = false;

            LockController overlay = ((FiiNote) context).lockController;
            // While the lock overlay, the text-scale guide or the menu bar is showing, each
            // visible one stores the new colors instead and the bars are left alone.
            if (overlay != null && overlay.isVisible()) {
                overlay.savedBackground = new LayoutSpec(navColor, statusColor, color, lightMode);
                changed = true;
            }

            TextScaleGuide guideLayout = ((FiiNote) context).displayModeHelper;
            if (guideLayout != null && guideLayout.isShowing()) {
                guideLayout.guideLayout.bgStyle = new LayoutSpec(navColor, statusColor, color, lightMode);
                changed = true;
            }

            SearchWindow leftPanel = ((FiiNote) context).menuBar;
            if (leftPanel != null && leftPanel.isShowing()) {
                leftPanel.bgState = new LayoutSpec(navColor, statusColor, color, lightMode);
                changed = true;
            }

            if (changed) {
                return;
            }
        }

        if (!(context instanceof BrowserActivity))
	        applyStatusBarColor((Activity) context, statusColor, lightMode);
	    applyNavBarColor((Activity) context, navColor, lightMode);
	    // Records the background color and mode after the bars are applied, matching what
	    // applyState records.
	    currentState.length = color;
	    currentState.enabled = lightMode;
	}
	
	public final void setBackground(int type, String path, int color, boolean lightMode) {
		background.setBackground(context, type, path, color, Math.min(AppSettings.displayWidth, AppSettings.displayHeight), lightMode);
		refresh(lightMode);
	}
	
	public final void setLightMode(boolean lightMode) {
		background.updateColor(lightMode);
		refresh(lightMode);
	}

	/**
	 * Reporting the view as fully opaque lets the framework skip drawing the views behind it.
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    // The extra height is windowHeight minus getScreenHeight and, from API 21 only,
	    // getScreenWidth. When either value is positive, the drawn height is the larger of this
	    // and the view height; for example, view 1800, windowHeight 2000 and values 60 and 0 give
	    // 1940.
	    int w = AppSettings.getScreenHeight();
        int h = 0;
        if (Build.VERSION.SDK_INT<21) {
            h = 0;
        } else {
            h = AppSettings.getScreenWidth();
        }
	    int height = (w > 0 || h > 0) ? Math.max(getHeight(), AppSettings.windowHeight - w - h) : getHeight();

        // In view mode 6 with zoom above 1, the background is scaled by 2/3 + zoom/3, so it grows
        // a third as fast as the zoom; zoom 2 gives about 1.333.
        if (context instanceof FiiNote && ((FiiNote) context).viewMode == 6 && ((FiiNote) context).editor != null
                && ((FiiNote) context).editor.zoom > 1)
        {
            canvas.save();
            float scale = 0.6666667f + ((FiiNote) context).editor.zoom / 3f;
            canvas.scale(scale, scale);
            
            int bgW = background.adjustWidth(getWidth(), height);
            int bgH = background.adjustHeight(getWidth(), height);

            // Shifts the background by the part of the editor scroll that the extra scale adds;
            // scale 1.333 and scrollX 300 give dx 100. When the background size is known, dx and
            // dy are capped so the scaled view does not pass its right or bottom edge. With bgW
            // 1000 and width 900 the cap is 1000 − 900/1.333 = 325.
            float dx = ((scale - 1) * ((FiiNote) context).editor.getScrollX()); 
            float dy = ((scale - 1) * ((FiiNote) context).editor.getScrollY()); 
            if (bgW > 0 && bgH > 0) {
	            if (dx > bgW - getWidth() / scale)
	            	dx = bgW - getWidth() / scale;
	            if (dy > bgH - height / scale)
	            	dy = bgH - height / scale;
            }

            canvas.translate(-dx, -dy);
            
            background.draw(canvas, getWidth(), height);
            
            // Undoes the scale and shift saved above before returning, so later drawing on this
            // canvas is unaffected.
            canvas.restore();
            return;
        } else if (context instanceof FiiNote && AppSettings.pageBgTheme != null) {
            NoteDocument bgNote = AppSettings.pageBgNote;
            if (bgNote == null) {
                background.draw(canvas, getWidth(), height);
            } else {
                String fn = bgNote.getFontFamily();
                if (fn == null) {
                    canvas.drawColor(CommonUtils.withAlpha(255, bgNote.getFontSize()));
                } else {
                    Drawable drawable;
                    bgNote.prepareBgImage();
                    drawable = BackgroundDrawer.loadDrawable(context, fn);
                    if (drawable == null) {
                        if (bgNote.getBackgroundColor() == background.getResolvedColor()) {
                            background.draw(canvas, getWidth(), height);
                        } else {
                            canvas.drawColor(bgNote.getBackgroundColor());
                        }
                    } else {
                        BackgroundDrawer.drawWithColor(canvas, getWidth(),
                                height, drawable, bgNote.getFontSize());
                    }
                }
            }
        } else if (context instanceof FiiNote && ((FiiNote) context).viewMode == - 1) {
            if (AppSettings.defaultBgNote == null) {
                background.draw(canvas, getWidth(), height);
            } else {
                String fn = AppSettings.defaultBgNote.getFontFamily();
                if (fn == null) {
                    canvas.drawColor(CommonUtils.withAlpha(255, AppSettings.defaultBgNote.getFontSize()));
                } else {
                    Drawable drawable;
                    AppSettings.defaultBgNote.prepareBgImage();
                    drawable = BackgroundDrawer.loadDrawable(context, fn);
                    if (drawable == null) {
                        if (AppSettings.defaultBgNote.getBackgroundColor() == AppSettings.defaultBgColor) {
                            background.draw(canvas, getWidth(), height);
                        } else {
                            canvas.drawColor(AppSettings.defaultBgNote.getBackgroundColor());
                        }
                    } else {
                        BackgroundDrawer.drawWithColor(canvas, getWidth(),
                                height, drawable, AppSettings.defaultBgNote.getFontSize());
                    }
                }
            }
        } else {
            background.draw(canvas, getWidth(), height);
        }

	}

	/**
	 * From API 24, a mouse pointer over this view shows the system arrow.
	 */
	@TargetApi(24)
	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent me, int pointerIndex) {
	    return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
	}



}
