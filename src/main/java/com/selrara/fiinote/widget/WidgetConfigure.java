/*
 * Configuration screen for one placed note widget. It finds the widget id and which of the
 * thirteen provider types the widget uses, loads that widget's stored settings from a shared
 * preferences file, and shows them as radio buttons, toggles and seek bars. Sub panels such as the
 * color picker and background chooser replace the main view inside the root container until
 * closeSubView or Back puts it back. updatePreview reads the controls back into the settings
 * object, saves it under keys prefixed widget_<id>_ and asks WidgetUpdater to redraw that widget.
 * saveAndFinish does the same and then returns RESULT_OK. The static load, save and remove helpers
 * are shared with WidgetProvider.
 */
package com.selrara.fiinote.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Set;

public class WidgetConfigure extends Activity {

    /**
     * Set each time showColorPicker inflates the picker panel, and replaced on the next call.
     */
    ColorPickerPanel colorPicker;

    public LinearLayout container;
    public View mainView;
    public RadioButton bgColorRadio;
    public RadioButton bgImageRadio;
    RadioButton autoRadio;
    /**
     * Name, not path, of the chosen background image inside PathUtils.getBackgroundPath(). It is
     * copied into settings.title only while image mode is checked.
     */
    public String bgFileName;
    /**
     * Loaded from settings.columns and written back there only in image mode; auto and color modes
     * store 4 instead.
     */
    private int bgType;
    /**
     * Color for color mode, loaded from settings.pageId; onBackgroundColorChanged paints it onto
     * the color button.
     */
    int bgColor;
    private Button bgUrlButton;
    private Button bgColorButton;

    /**
     * Provider classes indexed by widget type. onCreate finds the type by matching the host's
     * provider class name against this list, and that index then selects an entry in every
     * parallel table below, so all six tables must keep the same order and length of 13.
     */
    public static final ComponentName[] componentNames = {
            new ComponentName("com.gartabex.freenote", WidgetProvider.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProviderBig.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProviderC44.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider22.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider24.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider36.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider46.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider55.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider34.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider33.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider31.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider42.class.getName()),
            new ComponentName("com.gartabex.freenote", WidgetProvider66.class.getName())
    };
    /**
     * Label resource for each type, shown in the title view.
     */
    public static final int[] nameResIds = {
            R.string.widget_name,
            R.string.widget_big_name,
            R.string.widget_c44_name,
            R.string.widget_22_name,
            R.string.widget_24_name,
            R.string.widget_36_name,
            R.string.widget_46_name,
            R.string.widget_55_name,
            R.string.widget_34_name,
            R.string.widget_33_name,
            R.string.widget_31_name,
            R.string.widget_42_name,
            R.string.widget_66_name
    };
    /**
     * Extra height added to heights[] when a default size is computed. It is non-zero exactly at
     * the indexes whose layout is appwidget_c44.
     */
    public static final int[] heightExtras = {0, 0, 74, 0, 0, 74, 74, 74, 74, 0, 0, 0, 74};
    /**
     * Default width per type, multiplied by AppSettings.density2 when no size is stored; for
     * example, type 0 with density2 2.0 gives 290 px.
     */
    public static final int[] widths = {145, 290, 290, 145, 145, 225, 290, 370, 225, 225, 225, 290, 450};
    /**
     * Default height per type before heightExtras is added; for type 2 the default is (216 + 74) *
     * density2.
     */
    public static final int[] heights = {72, 72, 216, 145, 290, 376, 376, 296, 216, 225, 72, 145, 376};
    /**
     * Widget layout per type, in the same order as componentNames.
     */
    public static final int[] layoutIds = {
            R.layout.appwidget,
            R.layout.appwidget,
            R.layout.appwidget_c44,
            R.layout.appwidget,
            R.layout.appwidget,
            R.layout.appwidget_c44,
            R.layout.appwidget_c44,
            R.layout.appwidget_c44,
            R.layout.appwidget_c44,
            R.layout.appwidget,
            R.layout.appwidget,
            R.layout.appwidget,
            R.layout.appwidget_c44};
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;// 默认是无效的widgetid，必须一个正确的id
    /**
     * Created by loadSettings in onCreate and then changed in place by updatePreview and
     * onActivityResult.
     */
    WidgetSettings settings;

    // 读取widget设置页
    static WidgetSettings loadSettings(Context context, int appWidgetId) {
        // Each field is read from a key widget_<id>_<suffix>, and the suffixes differ from the
        // field names: hideBorder is under _transparent, title under _bgUrl, pageIndex under
        // _type. A new field must use the same key here, in saveSettings and in removeSettings. A
        // missing key keeps the WidgetSettings default.
        SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", Context.MODE_MULTI_PROCESS);
        WidgetSettings w = new WidgetSettings();

        w.transparent = prefs.getBoolean("widget_" + appWidgetId + "_useDefault", w.transparent);
        w.hideBorder = prefs.getBoolean("widget_" + appWidgetId + "_transparent", w.hideBorder);
        w.hideTitle = prefs.getBoolean("widget_" + appWidgetId + "_invert", w.hideTitle);
        w.pageId = prefs.getInt("widget_" + appWidgetId + "_bgColor", w.pageId);
        w.title = prefs.getString("widget_" + appWidgetId + "_bgUrl", w.title);
        w.width = prefs.getInt("widget_" + appWidgetId + "_width", w.width);
        w.height = prefs.getInt("widget_" + appWidgetId + "_height", w.height);
        w.pageIndex = prefs.getInt("widget_" + appWidgetId + "_type", w.pageIndex);
        w.alpha = prefs.getFloat("widget_" + appWidgetId + "_scale", w.alpha);
        w.columns = prefs.getInt("widget_" + appWidgetId + "_bgType", w.columns);
        w.pagePath = prefs.getString("widget_" + appWidgetId + "_note", w.pagePath);
        // Normalizing null to "" lets later code call length() and equals() on pagePath.
        if (w.pagePath == null) {
            w.pagePath = "";// default to last viewed page
        }
        return w;
    }

    // 读取所有已保存的设置键
    public static Set<String> getStoredWidgetIds(Context context) {
        // Returns every key in the shared file, not just widget ids: each widget contributes one
        // entry per stored suffix.
        SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", Context.MODE_MULTI_PROCESS);
        if (prefs == null) {
            return null;
        }
        return prefs.getAll().keySet();
    }

    // 保存widget设置内容
    static void saveSettings(Context context, int appWidgetId, WidgetSettings w) {
        // Writes the same eleven keys that loadSettings reads. commit() writes synchronously, so
        // the values are stored before a redraw is requested.
        SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("widget_" + appWidgetId + "_useDefault", w.transparent);
        editor.putBoolean("widget_" + appWidgetId + "_transparent", w.hideBorder);
        editor.putBoolean("widget_" + appWidgetId + "_invert", w.hideTitle);
        editor.putInt("widget_" + appWidgetId + "_bgColor", w.pageId);
        editor.putString("widget_" + appWidgetId + "_bgUrl", w.title);
        editor.putInt("widget_" + appWidgetId + "_width", w.width);
        editor.putInt("widget_" + appWidgetId + "_height", w.height);
        editor.putInt("widget_" + appWidgetId + "_type", w.pageIndex);
        editor.putFloat("widget_" + appWidgetId + "_scale", w.alpha);
        editor.putInt("widget_" + appWidgetId + "_bgType", w.columns);
        editor.putString("widget_" + appWidgetId + "_note", w.pagePath);
        editor.commit();
    }

    // 保存widget显示的笔记页
    static void saveNote(Context context, int appWidgetId, String note) {
        // Overwrites only the note key. "" selects the last viewed page and a file name pins that
        // page; the widget buttons use both forms.
        SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("widget_" + appWidgetId + "_note", note);
        editor.commit();
    }

    /**
     * Removes every key for the widget, including _grid and _opacity, which loadSettings and
     * saveSettings never touch.
     */
    static void removeSettings(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("widget_" + appWidgetId + "_useDefault");
        editor.remove("widget_" + appWidgetId + "_grid");
        editor.remove("widget_" + appWidgetId + "_transparent");
        editor.remove("widget_" + appWidgetId + "_invert");
        editor.remove("widget_" + appWidgetId + "_bgColor");
        editor.remove("widget_" + appWidgetId + "_opacity");
        editor.remove("widget_" + appWidgetId + "_bgUrl");
        editor.remove("widget_" + appWidgetId + "_width");
        editor.remove("widget_" + appWidgetId + "_height");
        editor.remove("widget_" + appWidgetId + "_type");
        editor.remove("widget_" + appWidgetId + "_scale");
        editor.remove("widget_" + appWidgetId + "_bgType");
        editor.remove("widget_" + appWidgetId + "_note");
        editor.commit();
    }

    //region 缩放百分比与进度条之间的换算
    static int percentToProgress(int percent) {
        // Two linear pieces meet at progress 25, which is 100%: 20–100% fills progress 0–25 and
        // 100–400% fills 25–50, and values outside that range are clamped. For example, 60% gives
        // 40*25/80 = 12.5, rounded to 13; 200% gives 25 + 8.33, which becomes 33.
        if (percent <= 20) return 0;
        if (percent >= 400) return 50;
        if (percent < 100) {
            return (int) ((percent - 20) * 25 / 80f + .5f);
        }
        return 25 + (int) ((percent - 100) * 25 / 300f + .5f);
    }

    static int progressToPercent(int progress) {
        // Inverse of percentToProgress, with 25 pinned to exactly 100. The round trip can drift:
        // progress 13 gives 20 + 41.6, so 62% rather than 60%, and 33 gives 196%. Progress 0 gives
        // 20% and 50 gives 400%.
        if (progress == 25) return 100;
        if (progress < 25) {
            return 20 + (int) (progress * 80 / 25f + .5f);
        }
        return 100 + (int) ((progress - 25) * 300 / 25f + .5f);
    }
    //endregion

    // 将子界面加载到容器中
    private View inflateInto(int id, ViewFilter callback) {
        // The container holds one child at a time, either the main view or one sub panel.
        // Inflating with container as parent but attachToRoot false gives the view
        // container-specific layout params before it is added.
        container.removeAllViews();
        View content = LayoutInflater.from(this).inflate(id, container, false);
        content.getLayoutParams();
        container.addView(content);
        ViewInflater.adjustLayout(content, id);
        // Any earlier sub panel's callback is replaced without being called.
        pendingCallback = callback;
        return content;
    }

    /**
     * Callback for the sub panel now shown; it is cleared after it runs once.
     */
    private ViewFilter pendingCallback;

    /**
     * Puts mainView back before calling the callback with false, so the main screen is attached
     * again when the callback runs. Clearing the callback afterwards keeps a second close from
     * calling it again.
     */
    public final void closeSubView(View sender) {
        container.removeAllViews();
        container.addView(mainView);
        if (pendingCallback != null) {
            pendingCallback.filter(sender, false);
            pendingCallback = null;
        }
    }

    /**
     * updatePreview persists the settings and redraws the widget. Returning RESULT_OK with the
     * widget id replaces the RESULT_CANCELED set in onCreate, so the host keeps the widget.
     */
    final void saveAndFinish() {
        updatePreview();
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 37 returns the page for the widget. The string picks one of three modes: "" for
        // last viewed, "-1" for latest, and anything else for a specific page. The matching radio
        // button is checked.
        if (37 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String note = data.getStringExtra("BOOKMARK_PAGE");
                if (note != null) {
                    settings.pagePath = note;
                    updatePreview();
                    if (settings.pagePath.length() == 0) {
                        ((RadioButton) findViewById(R.id.wc_lastViewed)).setChecked(true);
                    } else if (settings.pagePath.equals("-1")) {
                        ((RadioButton) findViewById(R.id.wc_latest)).setChecked(true);
                    } else {
                        ((RadioButton) findViewById(R.id.wc_specified)).setChecked(true);
                    }
                }
            }
        } else if (34 == requestCode) {
            // A picked image Uri is resolved to a file and copied into the background folder under
            // a hashed .jpg name. Only the file name is kept.
            if (Activity.RESULT_OK == resultCode) {
                String path = CommonUtils.getFilePathFromUri(this, data.getData());
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        File dest = CommonUtils.moveToHashedName(file, PathUtils.getBackgroundPath(), ".jpg", false);
                        if (dest != null) {
                            // Only bgFileName changes and the mode radios are left alone, so the
                            // new image shows on the widget only while image mode is checked.
                            bgFileName = dest.getName();
                            updatePreview();
                        }
                    }
                }
            }
        } else if (36 == requestCode) {
            // Request 36 returns a file path in RESULT_PATH, which is handled the same way as the
            // image from request 34.
            if (Activity.RESULT_OK == resultCode && data != null) {
                String path = data.getStringExtra("RESULT_PATH");
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        File dest = CommonUtils.moveToHashedName(file, PathUtils.getBackgroundPath(), ".jpg", false);
                        if (dest != null) {
                            bgFileName = dest.getName();
                            updatePreview();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The container's first child shows which screen is up. Back on a sub panel closes it and
        // runs its callback. Back on the main view saves and returns RESULT_OK.
        View currentView = container.getChildAt(0);
        if (currentView != mainView) {
            closeSubView(currentView);
        } else {
            saveAndFinish();
        }
    }

    // 屏幕的宽和高
    private int screenWidth, screenHeight;

    // 读取屏幕信息
    private void readScreenMetrics() {
        // Screen size in pixels sets the upper end of the width and height seek bars. Reading it
        // again on a configuration change keeps that mapping in step with the current orientation.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readScreenMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PathUtils.initDirs(this);

        readScreenMetrics();

        // Set before any early exit, so leaving without saving reports cancellation and the host
        // drops the newly placed widget.
        setResult(RESULT_CANCELED);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_config);
        getResources().getDisplayMetrics();

        AppSettings.getInstance(this);

        mainView = findViewById(R.id.wc_mainview);
        container = (LinearLayout) findViewById(R.id.root);
        Intent intent = getIntent();
        // There are two launch paths: a fiinote_widget URI whose host is the id, or the host's
        // configure intent with EXTRA_APPWIDGET_ID. A host that cannot be parsed becomes 0, which
        // equals INVALID_APPWIDGET_ID, so the check below ends the activity.
        if ("fiinote_widget".equals(intent.getScheme())) {
            // called from widget
            Uri uri = intent.getData();
            if (uri != null) {
                appWidgetId = CommonUtils.parseIntOr(uri.getHost(), 0);
            }
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // SDK level 8 is Android 2.2; the version text replaces %d in the prompt.
        if (Build.VERSION.SDK_INT < 8) {
            Toast.makeText(this, getString(R.string.prompt_need_android).replace("%d", "2.2"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // type becomes the index into componentNames and every parallel table. A provider that is
        // not in the list ends the activity.
        int type = -1;
        for (int i = 0; i < componentNames.length; i++) {
            if (providerInfo.provider.getClassName().equals(componentNames[i].getClassName())) {
                type = i;
                break;
            }
        }
        if (type == -1) {
            finish();
            return;
        }

        // A non-zero result from initStorage opens the main FiiNote activity instead of the
        // configuration screen.
        if (NoteRegistry.initStorage(this, false) != 0) {
            Intent i = new Intent(this, FiiNote.class);
            i.putExtra("RUN_SELF", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
            finish();
            return;
        }

        ((TextView) findViewById(R.id.wc_name)).setText(nameResIds[type]);
        settings = loadSettings(this, appWidgetId);
        // When the stored type index differs from this widget's provider, the background file name
        // is reset to a fixed value and the index is updated. The next updatePreview saves both.
        if (settings.pageIndex != type) {
            settings.title = "/8";
            settings.pageIndex = type;

        }
        // Working copies of the background fields; updatePreview copies them back into settings
        // according to the chosen mode.
        bgColor = settings.pageId;
        bgType = settings.columns;
        bgFileName = settings.title;

        bgUrlButton = (Button) findViewById(R.id.wc_bgUrl);
        bgColorButton = (Button) findViewById(R.id.wc_bgColor);
        bgColorButton.setText(getString(R.string.color) + "/" + getString(R.string.opacity));

        autoRadio = (RadioButton) findViewById(R.id.wc_bg_auto);
        bgImageRadio = (RadioButton) findViewById(R.id.wc_bg_image);
        bgColorRadio = (RadioButton) findViewById(R.id.wc_bg_color);

        findViewById(R.id.wc_right).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.wc_ok).setOnClickListener(new ApplyClickListener(this));
        findViewById(R.id.wc_cancel).setOnClickListener(new CloseClickListener(this));

        // 反色的点击事件
        invertText = findViewById(R.id.wc_set_invert_txt);
        invertIcon = (ImageView) findViewById(R.id.wc_set_invert);
        // Each toggle's state is the icon's selected flag, which updatePreview reads into
        // hideTitle and hideBorder.
        invertIcon.setSelected(settings.hideTitle);
        ToggleFirstClickListener manager = new ToggleFirstClickListener(this);
        invertIcon.setOnClickListener(manager);
        invertText.setOnClickListener(manager);
        // 透明点击事件
        transparentText = findViewById(R.id.wc_transparent_txt);
        transparentIcon = (ImageView) findViewById(R.id.wc_transparent);
        transparentIcon.setSelected(settings.hideBorder);
        ToggleSecondClickListener manager1 = new ToggleSecondClickListener(this);
        transparentIcon.setOnClickListener(manager1);
        transparentText.setOnClickListener(manager1);

        // 根据保存的设置选中背景模式
        if (settings.transparent) {
            // Auto mode dims and disables both toggles, because updatePreview forces them off in
            // this mode.
            autoRadio.setChecked(true);
            CommonUtils.setEnabledWithAlpha(invertIcon, false);
            CommonUtils.setEnabledWithAlpha(invertText, false);
            CommonUtils.setEnabledWithAlpha(transparentIcon, false);
            CommonUtils.setEnabledWithAlpha(transparentText, false);
            bgImageRadio.setChecked(false);
            bgColorRadio.setChecked(false);
        } else {
            // A non-null background file name selects image mode; otherwise color mode is
            // selected. Both modes keep the toggles usable.
            if (bgFileName != null) {
                bgImageRadio.setChecked(true);
                CommonUtils.setEnabledWithAlpha(invertIcon, true);
                CommonUtils.setEnabledWithAlpha(invertText, true);
                CommonUtils.setEnabledWithAlpha(transparentIcon, true);
                CommonUtils.setEnabledWithAlpha(transparentText, true);
                autoRadio.setChecked(false);
                bgColorRadio.setChecked(false);
            } else {
                bgColorRadio.setChecked(true);
                CommonUtils.setEnabledWithAlpha(invertIcon, true);
                CommonUtils.setEnabledWithAlpha(invertText, true);
                CommonUtils.setEnabledWithAlpha(transparentIcon, true);
                CommonUtils.setEnabledWithAlpha(transparentText, true);
                bgImageRadio.setChecked(false);
                autoRadio.setChecked(false);
            }
        }

        autoRadio.setOnClickListener(new DeselectAllClickListener(this));
        bgImageRadio.setOnClickListener(new SelectAllClickListener(this));
        bgColorRadio.setOnClickListener(new ResetSelectionClickListener(this));

        CommonUtils.setEnabledWithAlpha(invertIcon, !settings.transparent);
        CommonUtils.setEnabledWithAlpha(invertText, !settings.transparent);
        CommonUtils.setEnabledWithAlpha(transparentIcon, !settings.transparent);
        CommonUtils.setEnabledWithAlpha(transparentText, !settings.transparent);

        widthText = (TextView) findViewById(R.id.wc_width);
        heightText = (TextView) findViewById(R.id.wc_height);
        zoomText = (TextView) findViewById(R.id.wc_page_zoom);
        widthSeekBar = (SeekBar) findViewById(R.id.wc_widthSeekbar);
        heightSeekBar = (SeekBar) findViewById(R.id.wc_heightSeekbar);
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener(this));
        heightSeekBar.setOnSeekBarChangeListener(new HeightSeekListener(this));

        int w, h;
        // A zero width or height means no size is stored yet, so the default comes from the type
        // tables scaled by AppSettings.density2. For example, type 2 with density2 2.0 gives 580 x
        // 580 px.
        if (settings.width == 0 || settings.height == 0) {
            w = (int) (AppSettings.density2 * widths[type]);
            h = (int) (AppSettings.density2 * (heights[type] + heightExtras[type]));
        } else {
            w = settings.width;
            h = settings.height;
        }
        widthText.setText(getString(R.string.width) + ": " + w + "px");
        heightText.setText(getString(R.string.height) + ": " + h + "px");
        // The mapping spans progress 0–100 for sizes from 100 px up to the screen size. On a 1080
        // px wide screen, 540 px gives progress 45, which maps back to 541 px.
        widthSeekBar.setProgress(widthToProgress(w));
        heightSeekBar.setProgress(heightToProgress(h));

        scaleSeekBar = (SeekBar) findViewById(R.id.wc_scale);
        // alpha holds the page scale as a fraction. A value of 1.5 sets progress 25 + 4 = 29, and
        // the label prints the float product, 150.0%.
        scaleSeekBar.setProgress(percentToProgress((int) (settings.alpha * 100)));
        zoomText.setText(getString(R.string.prompt_page_zoom) + ": " + settings.alpha * 100 + "%");
        scaleSeekBar.setOnSeekBarChangeListener(new ZoomSeekListener(this));
        Button resetButton = (Button) findViewById(R.id.wc_reset);
        resetButton.setOnClickListener(new ResetClickListener(this));

        bgColorButton.setOnClickListener(new PageModeClickListener(this));
        bgUrlButton.setOnClickListener(new ShowPopupClickListener(this));

        findViewById(R.id.wc_bg_default).setOnClickListener(new ClearAllClickListener(this));

        ((RadioButton) findViewById(R.id.wc_lastViewed)).setOnClickListener(new ClearNameClickListener(this));
        ((RadioButton) findViewById(R.id.wc_latest)).setOnClickListener(new SetNoneClickListener(this));
        ((RadioButton) findViewById(R.id.wc_specified)).setOnClickListener(new OpenEditorClickListener(this));

        // Same three page modes as in onActivityResult; a null path counts as last viewed.
        if (settings.pagePath == null || settings.pagePath.length() == 0) {
            ((RadioButton) findViewById(R.id.wc_lastViewed)).setChecked(true);
        } else if (settings.pagePath.equals("-1")) {
            ((RadioButton) findViewById(R.id.wc_latest)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.wc_specified)).setChecked(true);
        }
    }

    //region 应用设置
    public final void updatePreview() {
        // 自动
        if (autoRadio.isChecked()) {
            // Auto mode stores a fixed state: toggles off, color -1, type 4 and no file name. The
            // working bgColor, bgType and bgFileName stay untouched, so switching back to another
            // mode restores them.
            settings.hideTitle = false;
            settings.hideBorder = false;
            settings.transparent = true;
            settings.pageId = -1;
            settings.columns = 4;
            settings.title = null;
        } else if (bgColorRadio.isChecked()) {
            // Color mode keeps the toggles and the chosen color but clears the file name.
            settings.hideTitle = invertIcon.isSelected();
            settings.hideBorder = transparentIcon.isSelected();
            settings.transparent = false;
            settings.pageId = bgColor;
            settings.columns = 4;
            settings.title = null;
        } else {
            // 背景
            settings.hideTitle = invertIcon.isSelected();
            settings.hideBorder = transparentIcon.isSelected();
            settings.transparent = false;
            // Image mode stores the file name and its type, with color -1.
            settings.pageId = -1;
            settings.columns = bgType;
            settings.title = bgFileName;
        }

        // If a conversion throws, the width or height loaded from the preferences stays. Both are
        // then raised to at least 100 px.
        try {
            settings.width = progressToWidth(widthSeekBar.getProgress());
        } catch (Exception e) {
        }
        try {
            settings.height = progressToHeight(heightSeekBar.getProgress());
        } catch (Exception e) {
        }
        if (settings.width < 100) {
            settings.width = 100;
        }
        if (settings.height < 100) {
            settings.height = 100;
        }
        // Turns the seek bar value back into a fraction; for example, progress 25 gives 1.0.
        settings.alpha = progressToPercent(scaleSeekBar.getProgress()) / 100.0f;

        // Each call both saves and redraws, so every preview change is written to the preferences
        // at once.
        saveSettings(this, appWidgetId, settings);
        WidgetUpdater.updateWidgets(this, new int[]{appWidgetId}, false, null);
    }

    /**
     * Linear map from 100 px–screenHeight onto 0–100, rounded. With screenHeight 1920, a height of
     * 1010 px gives 50, and sizes taller than the current screen give progress above 100.
     */
    final int heightToProgress(int size) {
        return (int) (100f * (size - 100) / (screenHeight - 100) + 0.5f);
    }

    /**
     * Inverse of heightToProgress; progress 0 always gives 100 px.
     */
    final int progressToHeight(int progress) {
        return (int) ((screenHeight - 100) * (progress) / 100f + 100f + 0.5f);
    }

    /**
     * Same mapping as height, measured against screenWidth.
     */
    final int widthToProgress(int size) {
        return (int) (100f * (size - 100) / (screenWidth - 100) + 0.5f);
    }

    final int progressToWidth(int progress) {
        return (int) ((screenWidth - 100) * (progress) / 100f + 100f + 0.5f);
    }

    View transparentText;
    View invertText;
    ImageView transparentIcon;
    ImageView invertIcon;
    SeekBar widthSeekBar;
    SeekBar heightSeekBar;
    TextView zoomText;
    TextView widthText;
    TextView heightText;
    SeekBar scaleSeekBar;

    /**
     * Replaces the main view with the color picker and builds a new ColorPickerPanel on each call.
     * The callback runs when the panel closes.
     */
    public final void showColorPicker(int initColor, ViewFilter callback) {
        View content = inflateInto(R.layout.color_picker_layout, callback);
        this.colorPicker = new ColorPickerPanel(content, this, 12, initColor, 0);
    }

    /**
     * Swaps the main view for the background picker. The callback runs when the sub view is
     * closed.
     */
    public final View createBackgroundPanel(ViewFilter callback) {
        return inflateInto(R.layout.nest_menu_bg_layout, callback);
    }

    /** Shows the picked color on the color button. */
    final void onBackgroundColorChanged() {
        // Makes a square swatch as tall as one line of text and places it at the button's left.
        // setBounds is needed because setCompoundDrawables draws the drawable at the bounds it
        // already has.
        ColorDrawable swatch = new ColorDrawable(bgColor);
        int size = bgColorButton.getLineHeight();
        swatch.setBounds(0, 0, size, size);
        bgColorButton.setCompoundDrawables(swatch, null, null, null);
    }
    //endregion
}
