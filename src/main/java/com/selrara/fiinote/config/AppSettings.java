package com.selrara.fiinote.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.editor.stroke.VelocityTracker2;
import com.selrara.fiinote.global.StoragePaths;
import com.selrara.fiinote.text.NoteLinkSpan;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The app's settings and its shared runtime state. The instance fields are the user's settings:
 * they are read from and written to SharedPreferences by name, so each survives a restart. The
 * static fields hold the screen metrics and the state of the open note and editor.
 */
public class AppSettings {
    private static final String PREFS_NAME = "fiinote_settings";
    private static final String LIST_SEPARATOR = "\u0001";
    public static AppSettings instance;
    private static Context appContext;
    private static GestureLibrary gestureLibrary;
    private static boolean gestureBusy;

    /** The recently opened pages, newest first. */
    public String[] recentPages = {};
    /** Zoom percentages the user added to the zoom menu. */
    public int[] customZooms = {};
    public String deviceId;
    public String lastPaidUser;
    public String lastFolder;
    public String lastExportPath;
    public String ocrLanguage;
    public int textSize = 22;
    public float penSize = 3f;
    public float writeScale = 1.0f;
    public int helpSet;
    public boolean helpNotebook = true;
    public boolean hardwareCompatible;
    public int maxWidth4Hardware;
    public boolean pingou;
    public boolean searchCoupon;
    public boolean weekly;
    public boolean strict;
    public boolean volumeEnabled = true;
    public int ringMode;
    public boolean hostReset;
    public boolean autoRotate = true;
    public boolean fitPageWidth = true;
    public int pageSizeIndex = 2;
    /** Page widths in dp, by paperIndex. */
    public static float[] pageWidths = {595f, 420f, 612f, 612f, 516f};
    public boolean penOnly;
    public int penMode;
    public int stylusButtonAction;
    public int snapLevel = 1;
    public boolean whiteIcons;
    /** The page the widgets follow when they follow the last opened one. */
    public String lastNoteId;
    /** The backup file made last. */
    public String lastBackup;
    public float embedRatio = 0.5f;
    public int flaggedExtraHeight;
    public int normalExtraHeight = 18;
    public boolean fillShapes;
    /** The system bars' insets once the window has them: x the bottom, y the top. */
    public static Point windowInsets;
    public static int titleHeight = 48;
    public static int barHeight = 48;
    /** Settings that the code reads as static fields; they are kept with the others. */
    private static final java.util.HashSet<String> STATIC_SETTINGS = new java.util.HashSet<String>(Arrays.asList(
            "curPage", "handwriteMode", "boldWidth", "lastExpandFolder", "defaultHost", "textScalePercent",
            "themeColor", "lastAttemptTime", "scalePercent", "defaultNotebook", "lastCategory"));
    public static float DENSITY = 1.0f;
    public static float DENSITY2 = 1.0f;
    public static float SPDENSITY = 1.0f;
    public static NoteDocument activeBase;
    public static NoteDocument activeNote;
    public static Paint activePaint;
    public static View activeView;
    public static int alarmServiceCount;
    public static int animDistance = 48;
    public static int animationSize = 48;
    public static boolean animationsDisabled;
    public static CharSequence appVersion = "1.0";
    public static boolean autoMode;
    public static int baseColor = 0xFF0091EA;
    public static int baseHeight = 800;
    public static int baseSize = 16;
    public static String baseUrl;
    public static int baseWidth = 480;
    public static int bitmapHeightLimit = 2048;
    public static int bitmapWidthLimit = 2048;
    public static boolean bold;
    public static NoteDocument cameraDoc;
    public static byte[] certificateBytes;
    public static int configHeight = 800;
    public static int configWidth = 480;
    public static String country = "";
    public static NoteDocument curDocument;
    public static String curFolder;
    public static String curPage = "";
    public static boolean curPageLoaded;
    public static NoteDocument current;
    public static String currentBook;
    public static NoteDocument currentDoc;
    public static NoteDocument currentDocument;
    public static NoteEntry currentEntry;
    public static String currentFolder;
    public static String currentMasterId;
    public static NoteDocument currentNote;
    public static String currentNoteKey;
    public static String currentNotebook;
    public static NoteDocument currentPage;
    public static String currentPath;
    public static String currentRoot;
    public static String currentSection;
    public static String currentStore;
    public static String currentStoreKey;
    public static boolean cursorUnmoved;
    /** Ink of the write menu's two sample glyphs, which it reads as 410 and 366 words: a plain ring each stands in. */
    public static short[] curveDataA = sampleRing(410);
    public static short[] curveDataB = sampleRing(366);
    public static String dataRoot;
    public static SimpleDateFormat dateFormat;
    public static String[] dateFormats = {"MM-dd-yyyy", "dd-MM-yyyy", "yyyy-MM-dd"};
    public static String[] defCategories = {};
    public static String[] defTerms = {};
    public static Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
    public static int defaultBgColor = 0xFFFFFFFF;
    public static NoteDocument defaultBgNote;
    public static boolean defaultBullet;
    public static float defaultFontSize = 22f;
    public static int defaultHeight = 480;
    public static String defaultHost;
    public static String defaultNotebook = "##notes/##all";
    public static float defaultSpacing = -1.0f;
    public static String defaultTarget;
    public static int defaultWidth = 320;
    public static float defaultWriteAreaHeight = 200f;
    public static float defaultWriteScale = 1.0f;
    public static float density = 1.0f;
    public static float density2 = 1.0f;
    public static float densityScale = 1.0f;
    public static boolean disableVertexMode;
    public static NoteDocument displayDoc;
    public static int displayHeight = 800;
    public static int displayWidth = 480;
    public static NoteDocument document;
    public static NoteEntry dragPage;
    public static int dragSlop = 16;
    public static NoteDocument editorDocument;
    public static NoteDocument editorState;
    public static String exportPath;
    public static float fdensity2 = 1.0f;
    public static int[] fixedDate;
    public static final VelocityTracker2 flingTracker = new VelocityTracker2();
    public static boolean forcePathRendering;
    public static String[] hostNames = {"www.notesapp.example", "cn.notesapp.example"};
    static {
        // the first host until a sign-in or the sync state names another
        defaultHost = hostNames[0];
    }
    public static float iconDensity = 1f;
    public static int iconSize = 48;
    public static int imageQuality = 90;
    public static boolean indexSaved;
    public static int initialHeight = 800;
    public static int initialScreenHeight = 800;
    public static int initialScreenWidth = 480;
    public static int initialWidth = 480;
    public static boolean italic;
    public static String language = "";
    public static long lastAttemptTime;
    public static String lastCategory;
    public static int lastLayoutHeight = 0;
    public static int lastLayoutWidth = 0;
    public static String lastPageName;
    public static int lineDensity = 1;
    public static float[] lineScales = {1.0f, 1.2f, 1.5f, 1.8f, 2.0f};
    public static float[] lineSpacings = {1.0f, 1.2f, 1.5f, 1.8f, 2.0f};
    public static NoteDocument loadedNote;
    public static boolean localChanged;
    public static int maxFlingVelocity = 8000;
    public static int maxVelocity = 8000;
    public static int minFlingVelocity = 50;
    public static int minScrollDelta = 2;
    public static int minTouchSlop = 4;
    public static int minVelocity = 50;
    public static boolean needsReload;
    public static int newVersionCode;
    public static NoteEntry nextEntry;
    public static NoteEntry nextPage;
    public static boolean notesDirty;
    public static String notesRootPage;
    public static NoteDocument openDoc;
    public static String openNote;
    public static boolean openingNote;
    public static NoteDocument pageBgNote;
    public static Theme pageBgTheme;
    public static boolean pageChanged;
    public static boolean pageCreated;
    public static NoteDocument pageLayout;
    public static boolean palmActive;
    public static int palmActiveTime;
    public static boolean palmPrompted;
    public static boolean paperDrawn;
    public static float[] paperRatios = {1.414f, 1.414f, 1.294f, 1.647f, 1.414f};
    /** Paper widths in layout pixels, by paperIndex: the page widths in dp times the density. */
    public static float[] paperSizes = pageWidths.clone();
    public static float paperWidthMm = 210f;
    public static int partialInvalidateWidth = 64;
    public static String password;
    public static int[] penColors = {0xFF000000, 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00ACC1};
    public static String pendingAnchor;
    public static String pendingFile;
    public static boolean pendingFlag;
    public static String pendingFolder;
    public static String pendingKey;
    public static NoteLinkSpan pendingLink;
    public static String pendingPage;
    public static String pendingPath;
    public static boolean pendingSave;
    public static boolean plainMode;
    public static NoteEntry prevEntry;
    public static NoteEntry prevPage;
    public static int primaryColor = 0xFF0091EA;
    public static short protocolVersion = (short) 1;
    public static float[] ratios = {1.414f, 1.414f, 1.294f, 1.647f, 1.414f};
    public static Bitmap renderOverride;
    public static int renderScale = -1;
    public static boolean rendering;
    public static int returnPageType;
    public static int returnPosition = -1;
    public static String returnQuery;
    public static short[] sampleStroke = {};
    public static boolean saveLocked;
    public static float scale = 1.0f;
    public static int scaleFactor = 1;
    public static String[] scaleLabels = {"1.0", "1.2", "1.5", "1.8", "2.0"};
    public static int scalePercent = 100;
    public static float[] scaleSteps = {1.0f, 1.2f, 1.5f, 1.8f, 2.0f};
    public static float screenDpi = 160f;
    public static int screenHeight = 800;
    public static int screenHeightLimit = 800;
    public static int screenHeightPx = 800;
    public static int screenScale = 1;
    public static int screenSize = 800;
    public static int screenWidth = 480;
    public static int screenWidthPx = 480;
    public static final VelocityTracker2 scrollTracker = new VelocityTracker2();
    public static String serviceName = "fiinote";
    public static int[] sizeSteps = {50, 75, 100, 125, 150, 175, 200};
    public static boolean skipNextCursorHandle;
    public static boolean skipPalmCheck;
    public static Bitmap snapshot;
    public static float spDensity = 1.0f;
    public static int spanGap = 4;
    public static int spanPaddingBottom = 2;
    public static int spanPaddingLeft = 4;
    public static int spanPaddingRight = 4;
    public static int spanPaddingTop = 2;
    public static long speedScale = 1;
    public static String storeKey;
    public static boolean strikethrough;
    public static boolean stylusDetected;
    public static int swipeSlop = 24;
    public static char[] symbolChars = "☆★○●□■△▲◇◆※√×÷±°→←↑↓".toCharArray();
    public static Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    public static int textScalePercent = 100;
    public static Theme theme;
    public static int themeColor = 0xFF0091EA;
    public static int thumbMaxHeight = 320;
    public static int thumbMaxWidth = 320;
    public static int thumbnailMinSize = 96;
    public static int thumbnailSize = 96;
    public static boolean thumbnailsChanged;
    public static long[] timeouts = {0L, 5000L, 3000L, 2000L, 1000L};
    public static int titleColor = 0xFF0091EA;
    public static int topBarColor = 0xFF0091EA;
    public static int touchScale = 1;
    public static int touchSlop = 8;
    public static final VelocityTracker2 touchTracker = new VelocityTracker2();
    public static boolean trialMode = true;
    public static Typeface typeface = Typeface.DEFAULT;
    public static int uiScale = 1;
    public static boolean underline;
    public static String url;
    public static EventLog userList = new EventLog();
    public static int vDateCheck;
    public static final VelocityTracker2 velocity = new VelocityTracker2();
    public static VelocityTracker velocityTracker;
    public static int velocityUnits = 1000;
    public static int versionCode = 1;
    public static String versionName = "1.0";
    public static int viewWidth = 480;
    public static String[] weekdayNames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static int windowHeight = 800;
    public static int windowWidth = 480;
    public int accentColor = 0xFFFF4081;
    public boolean allowMobileData = true;
    public boolean altFolderSort;
    public int altTextColor = 0xFF757575;
    public boolean alwaysShowMenuHandle;
    public String attachPath;
    public boolean autoCenter;
    public boolean autoDeleteOffline;
    public boolean autoFill;
    public boolean autoFit = true;
    public int autoPalm;
    public int autoSave = 30000;
    public int autoSync;
    public boolean autoTextDirection = true;
    public int backgroundColor = 0xFFFFFFFF;
    public int backupMode;
    public int baselineColor = 0xFFB0BEC5;
    public float baselineHeight;
    public float baselinePosition;
    public float baselineRatio = 0.75f;
    public float boldWidth = 1.5f;
    public boolean browserGuideShown;
    public boolean calendarGuideShown;
    public boolean cameraHigh;
    public boolean changeLogEnabled = true;
    public int changelogVersion;
    public String charset = "UTF-8";
    public boolean clickToEdit;
    public String clipTextFormat;
    public boolean closeOnRight;
    public boolean cloudSync;
    public boolean compactMode;
    public boolean copyAsUri;
    public boolean couponEnabled;
    public int crlf;
    public int currentVersion;
    public int dateColor = 0xFF757575;
    public boolean defFill;
    public int defGrid;
    public String defOcrLang;
    public boolean defaultAscend = false;
    public boolean defaultLight;
    public int defaultMode;
    public String defaultPath;
    public boolean defaultRingMode;
    public boolean defaultSnooze;
    public boolean disableFitWidth;
    public boolean disableTapMenu;
    public int dpiScale = 100;
    public boolean editGuideShown;
    public boolean effectsEnabled = true;
    public int entryColor = 0xFF1E88E5;
    public boolean exitEditOnResize;
    public boolean expandWidth;
    public int exportBackground = 1;
    public boolean exportBorders;
    public boolean exportCompact;
    public String exportDir;
    public String exportFolder;
    public int exportFormat = 2;
    public boolean exportHeaders;
    public boolean exportHeight;
    public String exportKey = "##all";
    public boolean exportOptionA;
    public boolean exportOptionB;
    public boolean exportOptionC;
    public boolean exportOptionE;
    public boolean exportOptionF;
    public boolean exportPaperSize;
    public String exportPrefix = "##notes/";
    public boolean exportResources;
    public boolean exportTransparent;
    public boolean exportWidth;
    public long fanliActiveTime;
    public boolean fanliAllowed;
    public boolean firstStrong = true;
    public boolean fitImageWidth;
    public boolean fitOverride;
    public boolean fixedPaperWidth;
    public boolean forceCnServer;
    public boolean forceFiiPdf;
    public boolean forcePdf;
    public int fptInterval = 3;
    public boolean fptManual;
    public boolean fptManualMode;
    public int fptTimeout = 3;
    public boolean fromBrowser;
    public boolean fullPage;
    public boolean fullScreen;
    public int gridDensity = 4;
    public boolean guideline;
    public int handwriteMode;
    public int handwriteTapMode;
    public boolean hideDivider;
    public int highlight = 0xFFFFEB3B;
    public int highlightTextColor = 0xFF000000;
    public int homepage;
    public float hwBaselineMidK = 0.5f;
    public int idleMinutes = 5;
    public boolean imageBackground;
    public int imageFormat;
    public boolean immersive;
    public int indentedTextColor = 0xFF424242;
    public float inkScale = 1.0f;
    public int inputMode = 0;
    public boolean internetAllowed = true;
    public int inverseTextColor = 0xFFFFFFFF;
    public boolean invertNotification;
    public int jpgMode = 1;
    public boolean keepLayout;
    public boolean keepPaper;
    public boolean keyNavigationOff;
    public boolean largeFontList;
    public boolean largeText;
    public String lastClip;
    public String lastClipUrl;
    public String lastExpandFolder;
    public String lastExportDir;
    public String lastImportDir;
    public long lastManualSync;
    public long lastScreenshot;
    public String lastSetHint;
    public boolean launchAlwaysVisible;
    public boolean leftHand;
    public boolean leftHanded;
    public boolean lightNotify;
    public int lightTextColor = 0xFFFFFFFF;
    public int linkColor = 0xFF1E88E5;
    public boolean listSortTodo;
    public boolean listTodo;
    public int lockMinutes = 5;
    public boolean lockOnRelease;
    public int maxVolume = 100;
    public float max_pressure = 1f;
    public boolean menuGuideShown;
    public int menuStyle;
    public boolean mergeAll;
    public float min_pressure = 0f;
    public boolean narrowSelection;
    public int newNoteType = 0;
    public int nightForeground = 0xFFE0E0E0;
    public boolean noAddMenu;
    public boolean noPartSyncWarning;
    public boolean noWebSave;
    public int orientation;
    public float padMargin = 8f;
    public boolean pageBreaks = true;
    public int pageMenuHint;
    public int pageOrientation;
    public boolean palmRejected;
    public int palmRejectedAction;
    public boolean palmRejection;
    public int palmRejectionMode;
    public boolean paperBackground;
    public int paperColor = 0xFFFFFFFF;
    public int paperIndex = 2;
    public boolean paperLine;
    public int paperResolution = 1;
    public int paperSize = 2;
    public int paperTextColor = 0xFF000000;
    public String passwordMD5;
    public boolean pasteHtml;
    public boolean pdfBackground;
    public boolean pdfConvertEnabled;
    public boolean pdfMargin;
    public boolean pdfOutputEnabled;
    public int pdfPageSize = 2;
    public int penButtonAction;
    public boolean penGuideShown;
    public int penInputMode;
    public float penWidth = 3f;
    public int pencilWidth = 3;
    public boolean pintuanEnabled;
    public int powerTime;
    public int previewHeight = 0;
    public int previewWidth = 0;
    public boolean promptRequired;
    public boolean realPen;
    public String[] recentBooks = {};
    public String[] recentMoveTo = {};
    public String[] recentSearches = {};
    public boolean recogWords;
    public boolean recognizeShapes = true;
    public int recorderVolume = 100;
    public boolean redCursor;
    public boolean reportLog;
    public boolean rightSide;
    public int rotateMode;
    public boolean scrollWithFinger;
    public boolean shapeEnabled = true;
    public boolean shareAsMail;
    public boolean shareWithText;
    public boolean showAllItems;
    public boolean showCacheManagement;
    public boolean showCursorDrawable;
    public boolean showExitButton;
    public boolean showExitButtonInEdit;
    public boolean showFabLabels;
    public boolean showGuideLines = true;
    public boolean showMidLine;
    public boolean showPointer;
    public boolean showWritingGuide;
    public boolean simpleDraw;
    public boolean singleFile;
    public boolean skipExternalCopy;
    public boolean skipFullSync;
    public boolean smallEraser;
    public boolean smallSelectionArea;
    public boolean smoothPaint = true;
    public boolean smoothStroke = true;
    public int snoozeTime = 5;
    public boolean sortAsc = false;
    public boolean sortBookByModified;
    public int sortBy;
    public boolean sortByTime;
    public String soundPath;
    public boolean speedMode;
    public String storagePath;
    public String storageRoot;
    public String string1 = "";
    public String string2 = "";
    public int stylusButtonMode;
    public boolean stylusOnly;
    public boolean suppressIme;
    public boolean syncRestartOnFailure;
    public boolean syncWifiOnly = true;
    public int tapAction = 2;
    public boolean textAlignLeft;
    public int textColor = 0xFF000000;
    public int textInputMode;
    public boolean textReflow;
    public boolean tintPad = true;
    public int titleTextColor = 0xFFFFFFFF;
    public boolean tklEnabled;
    public int todayColor = 0xFFE53935;
    public boolean transparentFill;
    public boolean useContentUri;
    public boolean useEditor;
    public boolean useGesture;
    public boolean useHtml;
    public boolean useMarkdown;
    public boolean usePageColor = true;
    public boolean usePdfPlugin;
    public boolean usePng;
    public boolean wifiOnly;
    public boolean withCover;
    public boolean withIndex;
    public int wordSpacing = 2;
    public float writeAreaAbove = 0;
    public int writeAreaHeight = 200;
    public float writeAreaTopRatio = 0.5f;
    public int[] zoomLevels = {50, 75, 100, 150, 200};

    public AppSettings() {
    }

    /**
     * The settings, loaded once from SharedPreferences. A null context returns the instance that
     * is already there; without one, the defaults stand until a context is given.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
            if (context != null) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                instance.load();
                loadResources(context);
            }
        } else if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance.load();
            loadResources(context);
        }
        return instance;
    }

    public static AppSettings get(Context context) {
        return getInstance(context);
    }

    public static AppSettings cfg(Context context) {
        return getInstance(context);
    }

    public static AppSettings prefs(Context context) {
        return getInstance(context);
    }

    public static AppSettings getConfig(Context context) {
        return getInstance(context);
    }

    public static AppSettings getSettings(Context context) {
        return getInstance(context);
    }

    public static AppSettings getPreferences(Context context) {
        return getInstance(context);
    }

    public static AppSettings getPrefs(Context context) {
        return getInstance(context);
    }

    private static SharedPreferences preferences() {
        return appContext == null ? null : appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Reads every setting that SharedPreferences holds into the field of the same name. */
    public final void load() {
        SharedPreferences sp = preferences();
        if (sp == null) return;
        for (Field field : AppSettings.class.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isFinal(mod) || !sp.contains(field.getName())) continue;
            if (Modifier.isStatic(mod) && !STATIC_SETTINGS.contains(field.getName())) continue;
            String name = field.getName();
            Class<?> type = field.getType();
            try {
                if (type == boolean.class) field.setBoolean(this, sp.getBoolean(name, false));
                else if (type == int.class) field.setInt(this, sp.getInt(name, 0));
                else if (type == long.class) field.setLong(this, sp.getLong(name, 0));
                else if (type == float.class) field.setFloat(this, sp.getFloat(name, 0));
                else if (type == String.class) field.set(this, sp.getString(name, null));
                else if (type == String[].class) field.set(this, splitList(sp.getString(name, "")));
                else if (type == int[].class) {
                    String[] parts = splitList(sp.getString(name, ""));
                    int[] values = new int[parts.length];
                    for (int i = 0; i < parts.length; i++) values[i] = Integer.parseInt(parts[i]);
                    field.set(this, values);
                }
            } catch (Exception e) {
                // A value stored under another type keeps the default.
            }
        }
    }

    /** Writes every setting to SharedPreferences. Without a context there is nowhere to write. */
    public final boolean save() {
        SharedPreferences sp = preferences();
        if (sp == null) return false;
        SharedPreferences.Editor editor = sp.edit();
        for (Field field : AppSettings.class.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isFinal(mod)) continue;
            if (Modifier.isStatic(mod) && !STATIC_SETTINGS.contains(field.getName())) continue;
            String name = field.getName();
            Class<?> type = field.getType();
            try {
                Object value = field.get(this);
                if (type == boolean.class) editor.putBoolean(name, (Boolean) value);
                else if (type == int.class) editor.putInt(name, (Integer) value);
                else if (type == long.class) editor.putLong(name, (Long) value);
                else if (type == float.class) editor.putFloat(name, (Float) value);
                else if (type == String.class) {
                    if (value == null) editor.remove(name);
                    else editor.putString(name, (String) value);
                } else if (type == String[].class) {
                    if (value == null) editor.remove(name);
                    else editor.putString(name, joinList((String[]) value));
                } else if (type == int[].class) {
                    if (value == null) { editor.remove(name); continue; }
                    int[] values = (int[]) value;
                    String[] parts = new String[values.length];
                    for (int i = 0; i < values.length; i++) parts[i] = String.valueOf(values[i]);
                    editor.putString(name, joinList(parts));
                }
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return editor.commit();
    }

    private static String joinList(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(LIST_SEPARATOR);
            sb.append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }

    private static String[] splitList(String value) {
        return value == null || value.length() == 0 ? new String[0] : value.split(LIST_SEPARATOR, -1);
    }

    /** Sets one setting by its field name and saves all of them. */
    private static void put(String name, Object value) {
        AppSettings settings = getInstance(null);
        try {
            AppSettings.class.getField(name).set(settings, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(name, e);
        }
        settings.save();
    }

    /** Screen metrics and the defaults that depend on them. */
    public static void loadResources(Context context) {
        if (context == null) return;
        if (appContext == null)
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        density2 = fdensity2 = dm.density;
        // The UI density is the screen's, scaled by the dpiScale setting (in percent).
        density = DENSITY = DENSITY2 = densityScale = density2 * (instance == null ? 100 : instance.dpiScale) / 100f;
        for (int i = 0; i < paperSizes.length; i++) paperSizes[i] = pageWidths[i] * density;
        spDensity = SPDENSITY = dm.scaledDensity;
        screenDpi = dm.densityDpi;
        iconDensity = dm.density;
        uiScale = Math.max(1, Math.round(dm.density));
        windowWidth = screenWidth = displayWidth = screenWidthPx = viewWidth = dm.widthPixels;
        windowHeight = screenHeight = displayHeight = screenHeightPx = dm.heightPixels;
        if (initialScreenWidth == 480 && initialScreenHeight == 800) {
            initialScreenWidth = initialWidth = baseWidth = configWidth = dm.widthPixels;
            initialScreenHeight = initialHeight = baseHeight = configHeight = dm.heightPixels;
        }
        screenSize = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeightLimit = Math.max(dm.widthPixels, dm.heightPixels);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minTouchSlop = Math.max(1, touchSlop / 2);
        dragSlop = touchSlop * 2;
        swipeSlop = touchSlop * 3;
        minVelocity = minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxVelocity = maxFlingVelocity = velocityUnits = vc.getScaledMaximumFlingVelocity();
        animDistance = animationSize = iconSize = titleHeight = barHeight = (int) (48 * density);
        thumbnailSize = (int) (96 * density);
        spanPaddingTop = spanPaddingBottom = (int) (2 * density);
        spanPaddingLeft = spanPaddingRight = spanGap = (int) (4 * density);
        bitmapWidthLimit = bitmapHeightLimit = getMaxBitmapSize();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appVersion = versionName;
        } catch (Exception e) {
            // keeps the built-in version
        }
        language = res.getConfiguration().locale.getLanguage();
        country = res.getConfiguration().locale.getCountry();
        dateFormat = new SimpleDateFormat(dateFormats[0]);
        initWeekdayNames();
        defTerms = res.getStringArray(com.gartabex.freenote.R.array.def_terms);
    }

    public static void initWeekdayNames() {
        String[] names = new DateFormatSymbols().getWeekdays();
        weekdayNames = Arrays.copyOfRange(names, 1, 8);
    }

    public static void releaseResources() {
        gestureLibrary = null;
        velocityTracker = null;
        snapshot = null;
        renderOverride = null;
    }

    /** Makes doc the note open in the editor, under each name the code reads it by. */
    public static void setCurrent(NoteDocument doc) {
        editorState = current = currentNote = currentDoc = currentDocument = document = doc;
        activeBase = activeNote = editorDocument = openDoc = currentPage = displayDoc = doc;
        pageLayout = doc;
        // The pages the editor swipes through are those of the note's notebook.
        if (doc != null) setCurrentPath(doc.category, false);
    }

    /** Clears the open note's state, as when the editor closes. */
    public static void reset() {
        editorState = current = currentNote = currentDoc = currentDocument = document = null;
        activeBase = activeNote = editorDocument = loadedNote = openDoc = curDocument = displayDoc = null;
        pageLayout = null;
        currentEntry = nextEntry = prevEntry = nextPage = prevPage = null;
        currentPage = null;
        pendingKey = pendingFile = pendingPath = pendingPage = pendingFolder = pendingAnchor = null;
        pendingLink = null;
        pendingFlag = pendingSave = false;
    }

    public static int getMaxBitmapSize() {
        return Math.max(2048, Math.max(screenWidth, screenHeight) * 2);
    }

    public static int maxBitmapSize() {
        return getMaxBitmapSize();
    }

    public static int imageQuality() {
        return getInstance(null).jpgMode == 2 ? 100 : imageQuality;
    }

    public static int getScaledPixels(float scale) {
        return (int) (getInstance(null).textSize * scale * spDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    private static int dimension(String name) {
        if (appContext == null) return 0;
        Resources res = appContext.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        if (windowInsets != null) return windowInsets.y;
        return dimension("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return dimension("navigation_bar_height");
    }

    /** The offset of the app's window on the screen: x, then y below the status bar. */
    public static int[] getWindowOffset(Object host) {
        if (host instanceof Activity) {
            View decor = ((Activity) host).getWindow().getDecorView();
            int[] location = new int[2];
            decor.getLocationOnScreen(location);
            return location;
        }
        return new int[]{0, getStatusBarHeight()};
    }

    /** Pads a root view by the system bars when the window draws under them, and returns the padding. */
    public static int[] applyWindowInsets(Object view) {
        int[] offset = new int[]{0, 0};
        if (view instanceof View && getInstance(null).immersive) {
            View v = (View) view;
            offset[1] = getStatusBarHeight();
            v.setPadding(v.getPaddingLeft(), offset[1], v.getPaddingRight(), v.getPaddingBottom());
        }
        return offset;
    }

    public static Typeface getTypeface(String name) {
        if (name == null || name.length() == 0) return typeface;
        if ("serif".equals(name)) return Typeface.SERIF;
        if ("monospace".equals(name)) return Typeface.MONOSPACE;
        if ("sans".equals(name) || "sans-serif".equals(name)) return Typeface.SANS_SERIF;
        File font = new File(name.indexOf('/') >= 0 ? name : PathUtils.getFontsPath() + name);
        if (font.exists()) {
            try {
                return Typeface.createFromFile(font);
            } catch (RuntimeException e) {
                return typeface;
            }
        }
        return typeface;
    }

    /** The user's gestures, kept in the home folder. */
    public static GestureLibrary getGestureLibrary() {
        if (gestureLibrary == null) {
            gestureLibrary = GestureLibraries.fromFile(new File(PathUtils.getHomePath(), "gestures"));
            gestureLibrary.load();
        }
        return gestureLibrary;
    }

    public static GestureLibrary reloadGestureLibrary() {
        gestureLibrary = null;
        return getGestureLibrary();
    }

    public static void reloadGestures() {
        reloadGestureLibrary();
    }

    /** Lets the next gesture through once a task that held the touch input has ended. */
    public static void releaseGesture() {
        gestureBusy = false;
        cursorUnmoved = false;
    }

    public static void clearTouchLock() {
        gestureBusy = false;
        palmActive = false;
        palmActiveTime = 0;
    }

    public static void clearTempCache() {
        NoteRegistry.cleanTempFiles();
        NoteRegistry.getTotalPageCount();
        com.image.loader.DiskCache.INSTANCE.clear();
    }

    /** An id for this installation, made once and kept with the settings. */
    public static String getDeviceId(Object context) {
        AppSettings settings = getInstance(context instanceof Context ? (Context) context : null);
        if (settings.deviceId == null) {
            String id = null;
            if (appContext != null)
                id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            settings.deviceId = id != null ? id : UUID.randomUUID().toString();
            settings.save();
        }
        return settings.deviceId;
    }

    /**
     * The device record that a verified purchase stores ("PH_device" in the default preferences),
     * or null while this copy is not registered.
     */
    public static String getDevice() {
        if (appContext == null) return null;
        return android.preference.PreferenceManager.getDefaultSharedPreferences(appContext).getString("PH_device", null);
    }

    /** One closed stroke of points (x, y, pressure) round the glyph's box, the rest end marks. */
    private static short[] sampleRing(int words) {
        short[] ink = new short[words];
        java.util.Arrays.fill(ink, Short.MIN_VALUE);
        for (int i = 0; i < 41; i++) {
            double a = Math.PI * i / 20;
            ink[3 * i] = (short) (111 + 90 * Math.cos(a));
            ink[3 * i + 1] = (short) (-80 + 90 * Math.sin(a));
            ink[3 * i + 2] = 100;
        }
        return ink;
    }

    public static boolean isDeviceRegistered(Context context) {
        getInstance(context);
        return getDevice() != null;
    }

    public static boolean isUnlocked(Context context) {
        return isDeviceRegistered(context);
    }

    /** True when the feature may be used: always when registered, else only if it is free. */
    public static boolean isEnabled(boolean free, boolean needsNetwork) {
        if (needsNetwork && !getInstance(null).internetAllowed) return false;
        return free || getDevice() != null;
    }

    public static void promptUpgrade() {
        newVersionCode = 0;
    }

    public static void onRestrictedAction() {
        pendingKey = null;
        pendingFlag = false;
    }

    public static void onInvalidPath() {
        currentPath = null;
        pendingPath = null;
    }

    public static void onFanliRejected() {
        put("fanliAllowed", false);
    }

    public static void resetDefaultHost() {
        defaultHost = hostNames[0];
        put("hostReset", true);
    }

    public static void resetGuides() {
        AppSettings s = getInstance(null);
        s.browserGuideShown = s.calendarGuideShown = s.editGuideShown = s.menuGuideShown = s.penGuideShown = false;
        s.save();
    }

    /**
     * Opens a page: it becomes the current page and heads the recent pages. A notebook's path
     * ("##notes/...") becomes the default notebook, the one the browser lists, and heads the
     * recent books instead.
     */
    public static void openPage(String name, boolean remember) {
        AppSettings s = getInstance(null);
        boolean book = name != null && name.startsWith("##");
        if (book) {
            defaultNotebook = name;
        } else {
            s.curPage = name;
            s.lastNoteId = name;
            curPage = name;
        }
        if (remember && name != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(name);
            for (String p : book ? s.recentBooks : s.recentPages) {
                if (!name.equals(p) && list.size() < 20) list.add(p);
            }
            if (book) s.recentBooks = list.toArray(new String[0]);
            else s.recentPages = list.toArray(new String[0]);
        }
        s.save();
    }

    public static void openPageQuiet(String name) {
        openPage(name, false);
    }

    public static void clearRecentPages() {
        put("recentPages", new String[0]);
    }

    /** The recent pages that still exist; templates only when asked for. */
    public final ArrayList<ListEntry> getRecentTags(boolean includeTemplates) {
        ArrayList<ListEntry> list = new ArrayList<ListEntry>();
        for (String name : this.recentPages) {
            NoteEntry entry = NoteRegistry.findNoteWithFallback(name, null, false);
            if (entry == null || (!includeTemplates && NoteRegistry.isTagKey(NoteRegistry.stripSection(entry.folder)))) continue;
            list.add(new ListEntry(entry, false, 0));
        }
        return list;
    }

    public static void addRecentSearch(String text) {
        AppSettings s = getInstance(null);
        ArrayList<String> list = new ArrayList<String>();
        list.add(text);
        for (String t : s.recentSearches) {
            if (!text.equals(t) && list.size() < 10) list.add(t);
        }
        put("recentSearches", list.toArray(new String[0]));
    }

    public static void addDefaultZoom(int percent) {
        int[] zooms = getInstance(null).zoomLevels;
        for (int z : zooms) if (z == percent) return;
        int[] result = Arrays.copyOf(zooms, zooms.length + 1);
        result[zooms.length] = percent;
        Arrays.sort(result);
        put("zoomLevels", result);
    }

    public static void removeDefaultZoom(int percent) {
        int[] zooms = getInstance(null).zoomLevels;
        int[] result = new int[zooms.length];
        int n = 0;
        for (int z : zooms) if (z != percent) result[n++] = z;
        put("zoomLevels", Arrays.copyOf(result, n));
    }

    /** Whether fingers are kept from drawing (palm rejection); strict: whether they do nothing at all. */
    public final boolean penOnly(boolean strict) {
        return this.palmRejected && (!strict || this.palmRejectedAction == 2);
    }

    public final int orientation() {
        return getEffectiveOrientation();
    }

    public final boolean isPenOnly(boolean strict) {
        return penOnly(strict);
    }

    public final boolean isStylusOnly(boolean strict) {
        return penOnly(strict);
    }

    public final boolean fingerRestricted(boolean strict) {
        return penOnly(strict);
    }

    public final boolean setDisplaySomething(boolean strict) {
        return penOnly(strict);
    }

    public final boolean isPenMode(boolean strict) {
        return penOnly(strict);
    }

    public final boolean allowsFingerInput(boolean strict) {
        return !penOnly(strict);
    }

    /** The orientation to request, plus one: 0 leaves it to the device. */
    public final int getEffectiveOrientation() {
        return this.orientation;
    }

    /** The bare name of the notebook shown, as "##notes/" + name names it; "##all" outside the notes. */
    public final String getCurrentBook() {
        return currentFolder != null && NoteRegistry.isNotesSection(currentFolder) ? NoteRegistry.stripSection(currentFolder) : "##all";
    }

    public final String getCurrentFolder() {
        return currentFolder != null ? currentFolder : "##notes/##all";
    }

    public final String lastFolder() {
        return this.lastFolder != null ? this.lastFolder : "##notes/##all";
    }

    public final String getLastFolder() {
        return lastFolder();
    }

    /** The notebook (or view of pages) that the editor shows pages of and swipes through. */
    public static void setCurrentPath(String path, boolean save) {
        currentPath = currentFolder = curFolder = currentRoot = currentBook = currentNotebook = currentSection = path;
        currentStore = currentStoreKey = currentNoteKey = openNote = storeKey = path;
        if (save) put("lastFolder", path);
    }

    public static void setCurPage(String name) { curPage = name; put("curPage", name); }
    public static void setCurrentPage(String name) { setCurPage(name); }
    public static void setLastPage(String category) { put("lastCategory", category); }
    public static void setClipUrl(String url) { put("lastClipUrl", url); }
    public static void setLastFolder(String folder) { put("lastFolder", folder); }
    public static void setPreviewSize(int width, int height) {
        AppSettings s = getInstance(null);
        s.previewWidth = width;
        s.previewHeight = height;
        s.save();
    }
    public static void setPressureRange(float min, float max) {
        AppSettings s = getInstance(null);
        s.min_pressure = min;
        s.max_pressure = max;
        s.save();
    }
    public static void setNewVersionCode(int code) { newVersionCode = code; }
    public static boolean setAutoSync(int minutes) {
        boolean changed = getInstance(null).autoSync != minutes;
        put("autoSync", minutes);
        return changed;
    }
    public static boolean setHomepage(int page) {
        boolean changed = getInstance(null).homepage != page;
        put("homepage", page);
        return changed;
    }
    public static boolean setRecorderVolume(int volume) {
        boolean changed = getInstance(null).recorderVolume != volume;
        put("recorderVolume", volume);
        return changed;
    }
    public static void setAttachPath(String v) { put("attachPath", v); }
    public static void setAutoDelAtt(boolean v) { put("autoDeleteOffline", v); }
    public static void setAutoPalm(int v) { put("autoPalm", v); }
    public static void setAutoSave(int v) { put("autoSave", v); }
    public static void setAutoWriteAreaBg(boolean v) { put("usePageColor", v); put("tintPad", v); }
    public static void setCameraHigh(boolean v) { put("cameraHigh", v); put("skipExternalCopy", v); }
    public static void setCanvasRefresh(boolean v) { put("showMidLine", v); }
    public static void setCharset(String v) { put("charset", v); }
    public static void setClickToEdit(boolean v) { put("clickToEdit", v); }
    public static void setClipTextFormat(String v) { put("clipTextFormat", v); }
    public static void setCrlf(int v) { put("crlf", v); }
    public static void setDefFill(boolean v) { put("defFill", v); put("autoFill", v); put("fillShapes", v); put("transparentFill", v); }
    public static void setDefGrid(int v) { put("defGrid", v); }
    public static void setDefOcrLang(String v) { put("defOcrLang", v); }
    public static void setExportDir(String v) { put("exportDir", v); put("lastExportDir", v); }
    public static void setExportHtml(boolean v) { put("useHtml", v); }
    public static void setExportMarkdown(boolean v) { put("useMarkdown", v); }
    public static void setExportKey(String v) { put("exportKey", v); }
    public static void setExportPath(String v) { put("lastExportDir", v); put("exportDir", v); }
    public static void setExportPng(boolean v) { put("usePng", v); put("exportOptionC", v); put("exportTransparent", v); }
    public static void setExportPrefix(String v) { put("exportPrefix", v); }
    public static void setFirstStrong(boolean v) { put("firstStrong", v); put("autoTextDirection", v); }
    public static void setForceFiiPdf(boolean v) { put("forceFiiPdf", v); put("forcePdf", v); put("usePdfPlugin", v); }
    public static void setFptManual(boolean v) { put("fptManual", v); put("fptManualMode", v); }
    public static void setFptTimeout(int v) { put("fptTimeout", v); put("fptInterval", v); }
    public static void setFullExport(boolean v) { put("exportResources", v); }
    public static void setFullScreen(boolean v) { put("fullScreen", v); }
    public static void setHandDrawing(boolean v) { put("guideline", v); put("showWritingGuide", v); }
    public static void setHandwriteMode(int v) { put("handwriteMode", v); put("textInputMode", v); put("penInputMode", v); put("inputMode", v); }
    public static void setHardwareCompatible(boolean v) { put("hardwareCompatible", v); }
    public static void setHelpNotebook(boolean v) { put("helpNotebook", v); }
    public static void setHelpSet(int v) { put("helpSet", v); }
    public static void setHighlight(int v) { put("highlight", v); }
    public static void setHwBaselineMidK(float v) { put("hwBaselineMidK", v); }
    public static void setImmersive(boolean v) { put("immersive", v); }
    public static void setImportFolder(String v) { put("lastImportDir", v); put("attachPath", v); }
    public static void setInputTextSize(int v) { put("wordSpacing", v); }
    public static void setInvertNotification(boolean v) { put("invertNotification", v); put("lightNotify", v); }
    public static void setJpgMode(int v) { put("jpgMode", v); }
    public static void setLargeFontList(boolean v) { put("largeFontList", v); put("largeText", v); }
    public static void setLastExpandFolder(String v) { put("lastExpandFolder", v); }
    public static void setLastExportPath(String v) { put("lastExportPath", v); }
    public static void setLastManualSync(long v) { put("lastManualSync", v); }
    public static void setLastPaidUser(String v) { put("lastPaidUser", v); }
    public static void setLastScreenshot(long v) { put("lastScreenshot", v); }
    public static void setLastSetHint(String v) { put("lastSetHint", v); }
    public static void setLeftHand(boolean v) { put("leftHand", v); put("leftHanded", v); }
    public static void setListSortTodo(boolean v) { put("listSortTodo", v); }
    public static void setListTodo(boolean v) { put("listTodo", v); }
    public static void setMaxBmpSpan(boolean v) { put("fitImageWidth", v); }
    public static void setMaxVolume(int v) { put("maxVolume", v); }
    public static void setMaxWidth4Hardware(int v) { put("maxWidth4Hardware", v); }
    public static void setOnlyWifiSync(boolean v) { put("syncWifiOnly", v); }
    public static void setOrientation(int v) { put("orientation", v); }
    public static void setPalmRejected(boolean v) { put("palmRejected", v); put("palmRejection", v); put("penOnly", v); }
    public static void setPalmRejectedAction(int v) { put("palmRejectedAction", v); put("palmRejectionMode", v); }
    public static void setPaperIndex(int v) { put("paperIndex", v); put("paperSize", v); put("exportFormat", v); }
    public static void setPaperLine(boolean v) { put("paperLine", v); put("exportOptionB", v); put("exportHeight", v); put("useEditor", v); }
    public static void setPaperResolution(int v) { put("paperResolution", v); put("exportBackground", v); }
    public static void setPasswordMd5(String v) { put("passwordMD5", v); }
    public static void setPenButtonAction(int v) { put("penButtonAction", v); put("stylusButtonAction", v); put("stylusButtonMode", v); }
    public static void setPencilWidth(int v) { put("pencilWidth", v); }
    public static void setPenSize(float v) { put("boldWidth", v); }
    public static void setPingou(boolean v) { put("pingou", v); }
    public static void setPowerTime(int v) { put("powerTime", v); }
    public static void setQlVisible(boolean v) { put("launchAlwaysVisible", v); put("alwaysShowMenuHandle", v); }
    public static void setRecogShape(boolean v) { put("recognizeShapes", v); put("shapeEnabled", v); }
    public static void setRecogWords(boolean v) { put("recogWords", v); }
    public static void setRedCursor(boolean v) { put("redCursor", v); }
    public static void setReportLog(boolean v) { put("reportLog", v); }
    public static void setRotateMode(int v) { put("rotateMode", v); }
    public static void setSearchCoupon(boolean v) { put("searchCoupon", v); }
    public static void setSharePaperBackground(boolean v) { put("paperBackground", v); put("exportOptionA", v); put("exportWidth", v); put("keepLayout", v); }
    public static void setShowPageBreaks(boolean v) { put("pageBreaks", v); put("showGuideLines", v); }
    public static void setShowPdfRefline(boolean v) { put("pdfOutputEnabled", v); put("exportOptionF", v); put("exportCompact", v); put("disableFitWidth", v); }
    public static void setShowPointer(boolean v) { put("showPointer", v); }
    public static void setSmoothPaint(boolean v) { put("smoothPaint", v); put("smoothStroke", v); }
    public static void setSnoozeTime(int v) { put("snoozeTime", v); }
    public static void setSortAsc(boolean v) { put("sortAsc", v); }
    public static void setSortAscDefault(boolean v) { put("defaultAscend", v); }
    public static void setSortBookByModified(boolean v) { put("sortBookByModified", v); put("sortByTime", v); put("altFolderSort", v); }
    public static void setSortBy(int v) { put("sortBy", v); }
    public static void setSoundPath(String v) { put("soundPath", v); }
    public static void setStoragePath(String v) { put("storagePath", v); }
    public static void setStorageRoot(String v) { put("storageRoot", v); }
    public static void setString1(String v) { put("string1", v); }
    public static void setString2(String v) { put("string2", v); }
    public static void setTextReflow(boolean v) { put("textReflow", v); put("exportOptionE", v); put("exportPaperSize", v); put("fromBrowser", v); }
    public static void setTextSize(int v) { put("textSize", v); }
    public static void setTklEnabled(boolean v) { put("tklEnabled", v); }
    public static void setToggleOption(boolean v) { put("realPen", v); }
    public static void setUseGesture(boolean v) { put("useGesture", v); }
    public static void setUseSmallLasso(boolean v) { put("smallSelectionArea", v); put("narrowSelection", v); put("smallEraser", v); }
    public static void setWriteAreaAbove(float v) { put("writeAreaAbove", v); }
    public static void setWriteAreaHeight(int v) { put("writeAreaHeight", v); }
    public static void setWriteScale(float v) { put("writeScale", v); }
    public static void setEmbedRatio(float v) { put("embedRatio", v); }
    public static void setFlaggedExtraHeight(int v) { put("flaggedExtraHeight", v); }
    public static void setNormalExtraHeight(int v) { put("normalExtraHeight", v); }
    public static void saveRingMode(int v) { put("ringMode", v); }
    public static void saveStrict(boolean v) { put("strict", v); }
    public static void saveVolumeEnabled(boolean v) { put("volumeEnabled", v); }
    public static void saveWeekly(boolean v) { put("weekly", v); }
}
