/*
 * Draws a month calendar as a 6×7 grid with a weekday header, week numbers, per-day alarm and note
 * icons, and hover and selection highlights. On pages 1 and 2 it also lets the user draw or
 * lasso-erase strokes on a note layer whose coordinates span a square of 10000*density units.
 * setMonth clears the grid tables, and onDraw fills hasDay and dayTexts again, so hit testing
 * (findCellAt, updateHover, selectDay, applyHover) only works after a draw. dispatchTouchEvent
 * handles all touches. On page 0, horizontal drags scroll the pager or pull out the side category
 * bar, and a tap on the selected cell opens the alarm dialog. On pages 1 and 2, handleDrag extends
 * the stroke; a lifted stroke waits 300 ms under handler message 1 and is committed to the notes
 * list if another touch starts in that time. The Scroller drives a zoom slide into or out of the
 * pressed cell and a pan; computeScroll turns it into scale and offsets, which onDraw and the
 * touch mapping both apply.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.LassoSelector;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.ThumbnailRenderer;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.util.CalendarUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ListNode;
import com.gartabex.freenote.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class CalendarView extends View {

    private int year;
    /**
     * Passed as is to CalendarUtil.daysInMonth and weekdayOf, while reloadMonth passes month-1 to
     * the alarm and note stores, so the stores take a different month base than this field.
     */
    private int month;
    /**
     * Day of the month that onDraw selects when no cell is selected yet, for example right after
     * setMonth.
     */
    private int today;
    /**
     * Upper bound of onDraw's day loop; every per-day array is read at index day-1, so it must not
     * exceed their length of 31.
     */
    private int daysInMonth;

    /**
     * The constructor casts its Context to CalendarActivity, so inflating this view from any other
     * context throws ClassCastException.
     */
    final CalendarActivity activity;
    private Paint gridPaint, textPaint, headerPaint;
    /**
     * Set by initCells from the view size minus the horizontal paddings, the header and the bottom
     * margin; they stay at zero until the first layout or draw.
     */
    private float cellWidth, cellHeight;
    /**
     * The header band is 15dp and the bottom margin is 10dp. isInsideGrid and the page-0 tap path
     * ignore any touch whose y lies outside the band between them.
     */
    private int headerHeight,bottomMargin;
    private float textSize;
    private float textAscent;
    private int paddingLeftPx, paddingRightPx;
    private Paint.FontMetrics headerMetrics;
    /**
     * True for each cell that holds a day of the current month. setMonth clears it and onDraw
     * fills it, and the hit tests only react to cells marked here.
     */
    final boolean[][] hasDay = new boolean[6][7];
    /**
     * One flag per day, read at index day-1; a null array means no bells are drawn.
     */
    private boolean[] alarmDays;
    /**
     * Holds each cell's day number as decimal text, which findCellAt, selectDay and applyHover
     * parse back into the int passed to dayController.setDay.
     */
    final String[][] dayTexts = new String[6][7];
    /**
     * -1 means nothing is selected. dispatchTouchEvent swallows every event while selRow is -1,
     * and onDraw resets it to today's cell.
     */
    int selRow = -1, selCol = -1;
    /**
     * Cell of the last press. It anchors the zoom slide in computeScroll and onDraw, and
     * isInsideGrid reads it as an array index, so it must be a valid row and column there.
     */
    int pressRow = -1, pressCol = -1;
    private int hoverRow = -1, hoverCol = -1;
    /**
     * Null until initCells runs; setMonth and onLayout set it to null so the rectangles are
     * rebuilt for the new size.
     */
    RectF[][] cellRects;

    /**
     * Drives two animations. When sliding is true, x runs from width to 4*width and is read as
     * zoom progress; when sliding is false, x and y are a pan that is added to offsetX and
     * offsetY.
     */
    final Scroller scroller;

    private final GestureHandler gestureDetector;
    /**
     * Per-day mark arrays of 31 entries, static and so shared by every instance. The stores fill
     * them through fillMarks, and onDraw reads them at index day-1 to choose a note icon.
     */
    private static final boolean[] EVENT_FLAGS_MAIN = new boolean[31], EVENT_FLAGS_SECOND = new boolean[31], EVENT_FLAGS_THIRD = new boolean[31];
    /**
     * Stays true while the current gesture can still count as a tap; movement past the slop, an
     * erase or a stroke commit clears it.
     */
    boolean firstTouch=true;

    /**
     * Canvas on the back bitmap, transformed at ACTION_DOWN so it draws in note units; the
     * in-progress stroke is painted on it.
     */
    private Canvas dragCanvas;

    private final Drawable blueIcon, redIcon,yellowIcon,bellIcon;
    /**
     * Bell icon bounds in pixels, 13×15dp.
     */
    private final int bellWidth, bellHeight;
    /**
     * Note icon bounds in pixels, 29dp square.
     */
    private final int iconWidth,iconHeight;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDrawingCacheEnabled(false);
        setWillNotDraw(false);

        activity = (CalendarActivity) context;
        gestureDetector = new GestureHandler(this,activity);
        // The thumbnail renderer works on the activity's bitmap, so that bitmap must exist before
        // this view is constructed.
        renderer = new ThumbnailRenderer(activity.bitmap);
        dragHelper = new ItemSyncer(activity, this);

        // All sizes are in dp, turned into pixels with AppSettings.density; for example, at
        // density 2 the header is 30px and the bottom margin is 20px.
        headerHeight = (int) (AppSettings.density*15f);
        bottomMargin=(int) (AppSettings.density*10f);
        textSize = 16f * AppSettings.density;

        // The paddings are read once here; padding changed later does not move the day text.
        paddingLeftPx = getPaddingLeft();
        paddingRightPx = getPaddingRight();

        gridPaint = new Paint();
        gridPaint.setColor(0x30808080);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Android draws a stroke width of 0 as a one-pixel hairline at any canvas scale, so the
        // grid lines stay thin while zoomed.
        gridPaint.setStrokeWidth(0);

        headerPaint = new Paint();
        headerPaint.setColor(Paints.colorFg);
        headerPaint.setAntiAlias(true);
        headerPaint.setTextSize(11f * AppSettings.density);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        // The cached header metrics feed the header baseline in onDraw, so setTypeface must
        // refresh them.
        headerMetrics = headerPaint.getFontMetrics();

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // The ascent is negative, so adding it to a baseline moves up to the top of the glyphs;
        // onDraw uses it to place the selection bar and the icons.
        textAscent= textPaint.getFontMetrics().ascent;

        scroller = new Scroller(context);

        blueIcon = context.getResources().getDrawable(R.drawable.cblue);
        redIcon = context.getResources().getDrawable(R.drawable.cred);
        yellowIcon = context.getResources().getDrawable(R.drawable.cyellow);
        bellIcon = context.getResources().getDrawable(R.drawable.bell);

        bellWidth=(int) (13f* AppSettings.density);
        bellHeight=(int) (15f* AppSettings.density);
        iconWidth=(int) (29f*AppSettings.density);
        iconHeight=(int) (29f*AppSettings.density);
    }

    /**
     * Clears the hover, then finds the cell that contains (x, y). For a day cell it selects that
     * cell, calling dayController.setDay and invalidating only when the selection changes, and
     * always records it as pressed. For an empty cell it records a press only when find is true.
     * It returns the cell's rectangle either way, or null when the point lies in no cell, and it
     * needs cellRects to be built.
     */
    private RectF findCellAt(final float x, final float y, final boolean find) {
        updateHover(-1,-1);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (cellRects[i][j].contains(x, y)) {
                    if(hasDay[i][j]) {
                        if(selRow!=i||selCol!=j) {
                            selRow = i;
                            selCol = j;
                            if(dayTexts[selRow][selCol]!=null) {
                                activity.dayController.setDay(Integer.parseInt(dayTexts[selRow][selCol]));
                            }
                            invalidate();
                        }
                        pressRow=i;
                        pressCol=j;
                    }
                    else if(find)
                    {
                        pressRow=i;
                        pressCol=j;
                    }
                    return cellRects[i][j];
                }
            }
        }
        return null;
    }

    /**
     * Ends every gesture in progress: the stroke state, the drag syncer, the hover and the page-0
     * drag. It also stops the pager scroll, hides the side bar if a pull left it open, and
     * redraws.
     */
    final void resetState() {
        clearGesture();
        dragHelper.reset();
        updateHover(-1,-1);
        // MIN_VALUE marks that no page-0 drag is in progress; the up and move branches check for
        // it.
        lastY = Integer.MIN_VALUE;
        activity.pageView.stopScroll();
        if (activity.paused) {
            activity.paused = false;
            activity.sidePanel.hideBar(false);
        }
        invalidate();
    }

    // 选中指定日期
    public final void selectDay(int day) {
        // Matches against dayTexts from the last draw, so it does nothing before the first onDraw
        // or for a day not in the shown month. The press cell is updated even when the selection
        // is unchanged.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (hasDay[i][j] && dayTexts[i][j] != null && Integer.parseInt(dayTexts[i][j])==day) {
                    if (selRow != i || selCol != j) {
                        selRow = i;
                        selCol = j;
                        activity.dayController.setDay(day);
                        invalidate();
                    }
                    pressRow = i;
                    pressCol = j;
                    return;
                }
            }
        }
    }

    /**
     * Refreshes the alarm bells and the three static note-mark arrays. The archive store fills
     * only EVENT_FLAGS_MAIN, and the notes store fills the other two. Unlike reloadMonth, it
     * passes month as given and does not invalidate.
     */
    protected final void loadDayData(int year,int month) {
        alarmDays = AlarmStore.getInstance().getDayMarks(year, month);
        NoteRegistry.getArchiveStore().fillMarks(year, month, EVENT_FLAGS_MAIN, null);
        NoteRegistry.getNotesStore().fillMarks(year, month,EVENT_FLAGS_SECOND, EVENT_FLAGS_THIRD);
    }

    /**
     * Resets only the layout and the selection. The marks stay from the previous month until
     * loadDayData or reloadMonth runs, and hasDay and dayTexts stay empty until the next onDraw.
     */
    public final void setMonth(int year, int month, int today) {
        this.year = year;
        this.month = month;
        this.today = today;
        daysInMonth = CalendarUtil.daysInMonth(year, month);
        cellRects = null;
        for (boolean[] row : hasDay) Arrays.fill(row, false);
        for (String[] row : dayTexts) Arrays.fill(row, null);
        selCol = -1;
        selRow = -1;
    }

    public final void setTypeface(Typeface typeface) {
        headerPaint.setTypeface(typeface);
        textPaint.setTypeface(typeface);
        // Recomputed because the header baseline and the day-text offsets are taken from the font
        // metrics of the current typeface.
        headerMetrics = headerPaint.getFontMetrics();
        textAscent= textPaint.getFontMetrics().ascent;
    }

    /**
     * Does nothing without a selection. It shows the alarm_set menu, then edits the last alarm
     * stored on the dayController date, or builds a new alarm from the AppSettings defaults when
     * create is true or that date has none. The AlarmPanel flag is the negation of whether the
     * alarm matches the current time.
     */
    public final void openAlarmDialog(boolean create) {
        if(selRow!=-1){
            final View view = activity.pageView.showMenu(R.layout.alarm_set, true, true, activity.pageView.openCallback, false);
            Alarm x=null;
            Alarm[]
                    data = AlarmStore.getInstance().getAlarmsOnDate(activity.dayController.views.year, activity.dayController.views.month, activity.dayController.views.day);
            if(create||data.length==0) {
                x = new Alarm(activity.dayController.getSelectedDate(), false, AppSettings.getInstance(activity).ringMode, AppSettings.getInstance(activity).volumeEnabled, AppSettings.getInstance(activity).weekly, AppSettings.getInstance(activity).strict);
            }
            else {
                // The last element of the array is taken when several alarms share the date.
                x=data[data.length-1];
            }
            new AlarmPanel(activity, view, x, !x.matchesCalendar(Calendar.getInstance()));
        }
    }

    /**
     * On page 1 it maps the screen point into unzoomed grid space by undoing offset and scale; on
     * page 2 the point is used as is. It returns true when the selection changed, or on page 1
     * when a pan toward a different cell started.
     */
    final boolean isInsideGrid(float x, float y) {
        if(activity.pageIndex==2){}else if(activity.pageIndex==1){
            x=(x - offsetX)/scale;
            y=(y - offsetY)/scale;
        }
        boolean ret=false;
        if(y>headerHeight&&y<getHeight()-bottomMargin) {
            final int oldSelRow=selRow;
            final int oldSelCol=selCol;
            // The previous press cell; it is compared by identity with the hit cell to tell
            // whether the touch moved to another cell.
            RectF rect0=cellRects[pressRow][pressCol];

            final RectF rect1=findCellAt(x, y,activity.pageIndex==1);
            if(activity.pageIndex==1&&rect1!=rect0&&rect1!=null){
                // Pan target that centres the hit cell when shown at 4×. For example, width 700, a
                // cell 100 wide at left 200 and scale 4 give (700-400)/2-800 = -650; the Scroller
                // runs from 0 by the distance still to go, and computeScroll adds that to offsetX
                // when the pan finishes.
                float dx = (getWidth()-rect1.width()*4)/2-rect1.left*scale;
                float dy = (getHeight()-rect1.height()*4)/2-rect1.top*scale;
                // Clearing sliding makes computeScroll and onDraw treat this Scroller run as a pan
                // rather than a zoom.
                sliding=false;
                scroller.startScroll(0, 0, (int) (dx-offsetX),(int)(dy-offsetY));
                invalidate();
                ret=true;
            }
            else if(selRow != oldSelRow || selCol != oldSelCol) ret=true;
        }
        return ret;
    }

    /**
     * Reloads the marks for the stored month using month-1 and redraws; setMonth must have run
     * first.
     */
    protected final void reloadMonth() {
        alarmDays = AlarmStore.getInstance().getDayMarks(year, month-1);
        NoteRegistry.getArchiveStore().fillMarks(year,month-1,EVENT_FLAGS_MAIN, null);
        NoteRegistry.getNotesStore().fillMarks(year,month-1,EVENT_FLAGS_SECOND, EVENT_FLAGS_THIRD);
        invalidate();
    }
    /**
     * A negative x clears the hover and returns whether one existed. Otherwise it hovers the day
     * cell under the point and returns true, or returns false for an empty cell or a point outside
     * the grid.
     */
    protected final boolean updateHover(float x, float y) {
        if(x < 0) {
            boolean clearHover=false;
            if(hoverRow>=0){
                // On page 1 the cell rectangles are in unzoomed space, not screen space, so the
                // whole view is invalidated instead of just the cell.
                if(activity.pageIndex==1){
                    invalidate();
                }
                else {
                    RectF rect = cellRects[hoverRow][hoverCol];
                    invalidate((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                }
                hoverRow=hoverCol=-1;
                clearHover=true;
            }
            return clearHover;
        }
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 7; j++)
                if (cellRects[i][j].contains(x, y)) {
                    if(hasDay[i][j]) {
                        hoverRow = i;
                        hoverCol = j;
                        if(activity.pageIndex==1){
                            invalidate();
                        }
                        else {
                            RectF rect = cellRects[hoverRow][hoverCol];
                            invalidate((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                        }
                        return true;
                    }
                    return false;
                }
        return false;
    }
    /**
     * Draws every note from note space into the front bitmap or the view, scaled per axis. For
     * example, a 1080px width at density 3 spans 30000 units and gives an x scale of 0.036.
     */
    private void drawSnapshot(Canvas canvas){
        final int width, height;
        if(activity.bitmapCache.frontBitmap==null){
            width=getWidth();
            height=getHeight();
        }
        else {
            width=activity.bitmapCache.frontBitmap.getWidth();
            height=activity.bitmapCache.frontBitmap.getHeight();
        }
        canvas.save();
        canvas.scale(width/(10000*AppSettings.density), height/(10000*AppSettings.density));
        activity.dayController.monthStore.notes.drawChildren(activity, null, BrushRegistry.DEFAULT_INSTANCE, canvas, clipPath, 1, false);
        canvas.restore();
    }
    /**
     * Needs a selection. It creates a note for the selected date in the current book's notes
     * store, opens that page, refreshes the activity, then starts the FiiNote editor and finishes
     * this activity.
     */
    public final void createNote(){
        if(selRow!=-1){
            UrlDialog.pasteClipboardUrl(activity);
            Calendar selectedDate = activity.dayController.getSelectedDate();
            String book = AppSettings.getInstance(null).getCurrentBook();
            String uid="##notes/"+book;

            Intent comeInIntent=activity.getIntent();
            // The incoming intent's filter is pushed onto the navigation stack before switching to
            // the editor.
            if(comeInIntent!=null)
                NavigationHelper.push(comeInIntent.cloneFilter(),3,1);

            NoteEntry entry=NoteRegistry.storeOf(uid).createNote(activity,book, selectedDate.getTimeInMillis());
            AppSettings.openPage(uid,true);
            AppSettings.setCurPage(entry.fileName);
            activity.refresh2();

            Intent noteIntent=new Intent(activity, FiiNote.class);
            noteIntent.putExtra("RUN_SELF",true);
            activity.startActivity(noteIntent);
            activity.finish();
        }
    }

    /**
     * Resets only the tap and page-0 drag state; stroke state is reset by clearGesture.
     */
    void cancelGesture() {
        skipClick = false;
        pressed = false;
        lastY = Integer.MIN_VALUE;
        lastHitIndex = -1;
    }

    /**
     * Clamps y into the view, maps the point to grid space on page 1, then to note units. It then
     * either extends the eraser lasso or appends the point to draggedItem and invalidates the
     * changed area.
     */
    private void handleDrag(float x, float y) {
        int height = getHeight();

        if(y>=height) {
            y = height-1;
        }
        if (y < 0) y = 0;

        float px = x, py = y;
        if(activity.pageIndex==1){
            px=(x - offsetX)/scale;
            py=(y - offsetY)/scale;
        }

        float dx = px * (10000 * AppSettings.density / getWidth());
        float dy = py * (10000 * AppSettings.density / height);

        if(firstTouch){
            if(dragHelper.hasMoved()) firstTouch=false;
        }

        if(pressed) {
            // The threshold is in note units. For example, at width 1000px and density 2, 30*2 =
            // 60 units equals 60*1000/20000 = 3px, so small jitter already stops the press from
            // counting as a click.
            if (Math.abs(dx - pressX) > 30 * AppSettings.density) {
                pressed = false;
                skipClick = true;
            } else if (Math.abs(dy - pressY) > 30 * AppSettings.density) {
                pressed = false;
                skipClick = true;
            }
        }

        // With the eraser tool, continueErase gathers the elements hit by the lasso, and the whole
        // view is redrawn when lineTo reports a change to the lasso path.
        if (activity.theme==BrushRegistry.DEFAULT_INSTANCE.eraserTool) {
            selectionHelper.continueErase(renderer, selectedItems, activity.dayController.monthStore.notes, dx, dy, (int)(10000*AppSettings.density), (int)(10000*AppSettings.density));
            if(selectionHelper.lineTo(x, y, dragging, dirtyRect)) {
                dragging = false;
                if(dirtyRect.right != Integer.MIN_VALUE) {
                    invalidate();
                    dirtyRect.right = Integer.MIN_VALUE;
                }
            }
        } else {
            if(draggedItem!=null){
                if(activity.theme.isInArea(draggedItem, dragging, dx, dy, 0, dirtyRect, dragCanvas, clipPath,1)){
                    dragging= false;
                    if(activity.theme.isPattern()) {
                        invalidate();
                    } else {
                        // When no dirty area was reported, it returns early and leaves the dirty
                        // marker as it is.
                        if(dirtyRect.right == Integer.MIN_VALUE) return ;
                        // Converts the dirty rectangle from note units back to view pixels,
                        // applying the zoom on page 1, with +0.5 to round each edge.
                        float xScale = getWidth() / (10000 * AppSettings.density);
                        float yScale = height / (10000 * AppSettings.density);
                        if(activity.pageIndex==1){
                            invalidate(
                                    (int) (dirtyRect.left * xScale*scale + offsetX + 0.5f),
                                    (int) (dirtyRect.top * yScale*scale + offsetY + 0.5f),
                                    (int) (dirtyRect.right * xScale*scale + offsetX + 0.5f),
                                    (int) (dirtyRect.bottom * yScale*scale + offsetY + 0.5f)
                            );
                        }
                        else {
                            invalidate(
                                    (int) (dirtyRect.left * xScale + 0.5f),
                                    (int) (dirtyRect.top * yScale + 0.5f),
                                    (int) (dirtyRect.right * xScale + 0.5f),
                                    (int) (dirtyRect.bottom * yScale + 0.5f)
                            );
                        }
                    }
                    // A right edge of MIN_VALUE marks dirtyRect as empty for the next sample.
                    dirtyRect.right = Integer.MIN_VALUE;
                }
            }
        }
    }

    /**
     * Message 1 is posted 300 ms after a stroke is lifted. A DOWN that finds it still pending
     * commits draggedItem to the notes list, and clearGesture removes it.
     */
    private final Handler handler = new StrokeHandler(this);

    private final Path clipPath =new Path();
    /**
     * Dirty area in note units; a right edge of Integer.MIN_VALUE means it is empty.
     */
    private final Rect dirtyRect=new Rect();

    private final LassoSelector selectionHelper = new LassoSelector();
    /**
     * Elements hit by the eraser lasso in the current gesture; ACTION_UP removes them from the
     * notes list, and DOWN and clearGesture clear the set.
     */
    private final HashSet<Element> selectedItems = new HashSet<Element>();

    int lastHitIndex = -1;
    /**
     * Stroke being drawn. It stays set after ACTION_UP until the next DOWN commits it or
     * clearGesture drops it.
     */
    Element draggedItem;
    /**
     * True from a page-1 or page-2 DOWN until handleDrag sees movement past the threshold.
     */
    private boolean pressed;

    boolean sliding,touching;
    /**
     * Set once a press moves too far. dispatchTouchEvent then skips gestureDetector and sends
     * events straight to the drag handling.
     */
    public boolean skipClick;
    private boolean dragging;
    private boolean moving;

    public final ThumbnailRenderer renderer;
    public final ItemSyncer dragHelper;

    /**
     * Point buffer handed to createElement. After each lifted stroke it is replaced by that
     * stroke's point array when one exists.
     */
    private float[] dragPoints =new float[300];
    private int activePointerId;
    private int downX, downY;
    /**
     * Despite the name, it holds the last raw X of a page-0 drag; Integer.MIN_VALUE means no drag.
     */
    private int lastY=Integer.MIN_VALUE;

    private float pressX, pressY;
    /**
     * Time of the last accepted pen sample, used to drop samples that arrive less than 4 ms apart.
     */
    private long lastMoveTime;

    /**
     * Zoom transform for page 1 and the slide animation: screen = grid * scale + offset.
     */
    protected float scale, offsetX, offsetY;

    /**
     * Builds the cells only when cellRects is null. For example, 700×500px at density 2 with no
     * padding gives cells of 100 by (500-30-20)/6 = 75. Cell rectangles start at x 0, while the
     * day text adds paddingLeftPx.
     */
    private void initCells() {
        if(cellRects==null){
            cellRects = new RectF[6][7];
            int cellSpaceWidth = getWidth() - paddingLeftPx - paddingRightPx;
            int cellSpaceHeight = getHeight() - headerHeight - bottomMargin;

            cellWidth=(float) cellSpaceWidth/7;
            cellHeight=(float) cellSpaceHeight/6;

            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    float left = j * cellWidth;
                    float right = left + cellWidth;
                    float top = headerHeight + i * cellHeight;
                    float bottom = top + cellHeight;

                    RectF rect=new RectF();
                    rect.set(left, top,right,bottom);
                    cellRects[i][j] = rect;
                }
            }
        }
    }

    /**
     * Full reset of the stroke state. It erases the back bitmap, drops any uncommitted stroke
     * together with its pending commit message, empties the eraser set, and releases the navigator
     * hold taken at DOWN.
     */
    protected final void clearGesture() {
        skipClick = false;
        pressed = false;
        dragging = false;
        dirtyRect.right = Integer.MIN_VALUE;
        if (activity.bitmapCache.backBitmap != null) activity.bitmapCache.backBitmap.eraseColor(0);
        draggedItem = null;
        handler.removeMessages(1);
        touching = false;
        moving = false;
        firstTouch = false;
        selectedItems.clear();
        activity.navigator.release();
    }

    /**
     * Turns the hovered cell into the selection and sends its day to dayController.
     */
    protected final void applyHover() {
        if(hoverRow>=0){
            selRow = hoverRow;
            selCol = hoverCol;
            if(dayTexts[selRow][selCol]!=null) activity.dayController.setDay(Integer.parseInt(dayTexts[selRow][selCol]));
            invalidate();
        }
    }

    /**
     * Draw order: cells, buffers, transform, grid, header, then days, which also refill hasDay and
     * dayTexts, then the cached note bitmap and finally the live stroke or lasso.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(activity!=null){
            initCells();

            if(activity.bitmap!=null&& AppSettings.snapshot ==null ) activity.bitmapCache.ensureBuffers(getWidth(), getHeight());

            canvas.save();

            // During a pan the current scroll is added to the offsets; during a slide, or at rest
            // on page 1, only the stored offsets are applied.
            if(!scroller.isFinished()&&!sliding){
                canvas.translate(scroller.getCurrX()+ offsetX,scroller.getCurrY()+ offsetY);
                canvas.scale(scale, scale);
            }
            else if((!scroller.isFinished())||activity.pageIndex==1){
                canvas.translate(offsetX,offsetY);
                canvas.scale(scale, scale);
            }

            // 绘制网格线
            float x = 4 * AppSettings.density;
            float y = headerHeight;
            // Draws seven horizontal lines for six rows, starting at the header bottom; the
            // vertical lines below run the full height, through the header too.
            for (int i = 0; i <= 6; i++) {
                canvas.drawLine(x, y, getWidth() - 4 * AppSettings.density, y, gridPaint);
                y += cellHeight;
            }
            x = cellWidth;
            for (int j = 1; j < 7; j++) {
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
                x += cellWidth;
            }

            final int len=AppSettings.weekdayNames.length;
            final float halfCell = cellWidth/ 2f;
            float startX= halfCell;
            // Centres the header text vertically. For example, height 30, ascent -22 and descent 6
            // give (30-6+22)/2 = 23.
            float baseline = (headerHeight - headerMetrics.descent - headerMetrics.ascent) / 2;
            final int startDayOfWeek = NotePreferences.getInstance()==null?0:NotePreferences.getInstance().mode;
            // Bitmask of weekdays whose header is drawn red; the default 65 sets bits 0 and 6.
            final int checkColorVal=NotePreferences.getInstance()==null?65:NotePreferences.getInstance().threshold;
            // Walks the weekday names from the configured first day and wraps with % 7. For
            // example, a start of 1 gives j = 1..6, then 0.
            final int endDayOfWeek = startDayOfWeek + len;
            for (int i = startDayOfWeek; i < endDayOfWeek; i++) {
                int j = i % 7;
                if ((1 << j&checkColorVal) == 1 << j)
                    headerPaint.setColor(0xFFC20500);
                else
                    headerPaint.setColor(Paints.colorFg);

                canvas.drawText(AppSettings.weekdayNames[j], startX, baseline, headerPaint);
                startX += cellWidth;
            }

            // In snapshot mode only the grid and the header are drawn.
            if(AppSettings.snapshot!=null){
                canvas.restore();
            }
            else {
                RectF rectF=new RectF();
                int row = 0;

                int startDay=NotePreferences.getInstance()==null?0:NotePreferences.getInstance().mode;
                // Week number of the first row; it grows by one each time a row fills.
                int weekStart=CalendarUtil.weekOfMonth(year, month,startDay);
                for (int day = 1; day <= daysInMonth; day++) {
                    String dayStr = String.valueOf(day);
                    float textWidth = textPaint.measureText(dayStr);
                    // Column of the day, shifted by the first weekday. For example, a weekdayOf
                    // result of 3 with startDay 1 gives column 2.
                    int col = (CalendarUtil.weekdayOf(year, month, day)+7-startDay)%7;
                    // With no selection yet, today's cell becomes both selected and pressed.
                    if(selRow==-1&&day==today){
                        selRow=row;
                        pressRow=row;
                        selCol=col;
                        pressCol=col;
                    }

                    // 绘制闹钟图标
                    if (alarmDays != null && alarmDays[day - 1]) {
                        // The bell sits near the top of the cell, horizontally centred over the
                        // right-aligned day number.
                        float bx=paddingLeftPx + col * cellWidth + (cellWidth - textWidth / 2f - bellWidth / 2 - 5 * AppSettings.density);
                        float by=row * cellHeight + headerHeight + 5 * AppSettings.density;
                        bellIcon.setBounds((int) (bx), (int) (by), (int) (bx + bellWidth), (int) (by + bellHeight));
                        bellIcon.draw(canvas);
                    }

                    // 绘制文档图标
                    if (EVENT_FLAGS_THIRD!=null&&EVENT_FLAGS_THIRD[day - 1]) {
                        // Only one note icon is drawn per day, with priority EVENT_FLAGS_THIRD,
                        // then SECOND, then MAIN; each icon is centred on the day number.
                        float bx=paddingLeftPx + col * cellWidth + (cellWidth - textWidth / 2f - iconWidth / 2 - 5 * AppSettings.density);
                        float by=row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.density - iconHeight / 2+textAscent/2;
                        redIcon.setBounds((int) (bx), (int) (by), (int) (bx + iconWidth), (int) (by + iconHeight));
                        redIcon.draw(canvas);
                    }
                    else if(EVENT_FLAGS_SECOND!=null&&EVENT_FLAGS_SECOND[day - 1]){
                        float bx=paddingLeftPx + col * cellWidth + (cellWidth - textWidth / 2f - iconWidth / 2 - 5 * AppSettings.density);
                        float by=row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.density - iconHeight / 2+textAscent/2;
                        blueIcon.setBounds((int) (bx), (int) (by), (int) (bx + iconWidth), (int) (by + iconHeight));
                        blueIcon.draw(canvas);
                    } else if(EVENT_FLAGS_MAIN!=null&&EVENT_FLAGS_MAIN[day - 1]){
                        float bx=paddingLeftPx + col * cellWidth + (cellWidth - textWidth / 2f - iconWidth / 2 - 5 * AppSettings.density);
                        float by=row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.density - iconHeight / 2+textAscent/2;
                        yellowIcon.setBounds((int) (bx), (int) (by), (int) (bx + iconWidth), (int) (by + iconHeight));
                        yellowIcon.draw(canvas);
                    }
                    // The day number is right-aligned 5dp inside the cell, with its baseline 5dp
                    // above the cell bottom.
                    float dayX = paddingLeftPx + col * cellWidth + (cellWidth - textWidth - 5 * AppSettings.density);
                    float dayY = row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.density;

                    // Hover fills the whole cell. Selection only draws a bar behind the number,
                    // from its ascent to 2dp below the baseline.
                    if(row==hoverRow&&col==hoverCol) {
                        textPaint.setColor(0x87807F80);
                        canvas.drawRect(cellRects[row][col], textPaint);
                    }
                    else if(row==selRow&&col==selCol) {
                        textPaint.setColor(0x88888888);
                        rectF.set(dayX, dayY + textAscent, dayX + textWidth, dayY + 2 * AppSettings.density);
                        canvas.drawRect(rectF, textPaint);
                    }

                    // Days with entries are drawn red and fake-bold whether or not they are
                    // selected; the bold flag is reset because textPaint is reused.
                    if(activity.dayController.views.hasEntries(day)) {
                        textPaint.setColor(0xFFC20500);
                        textPaint.setFakeBoldText(true);
                        canvas.drawText(dayStr, dayX, dayY, textPaint);
                        textPaint.setFakeBoldText(false);
                    }
                    else {
                        if(row==selRow&&col==selCol)
                            textPaint.setColor(Paints.colorFg);
                        else
                            textPaint.setColor(Paints.colorDim);
                        canvas.drawText(dayStr, dayX, dayY, textPaint);
                    }

                    // The week number is drawn at the left of each row that starts in column 0,
                    // and on the row holding day 1.
                    if (col == 0 || day == 1) {
                        float weekX = 4 * AppSettings.density;
                        float weekY = row * cellHeight + headerHeight + 5 * AppSettings.density - textAscent;
                        textPaint.setColor(CommonUtils.withAlpha(64,Paints.colorFg));
                        canvas.drawText(String.valueOf(weekStart), weekX, weekY, textPaint);
                    }

                    // The day cells are recorded here, during drawing, which is why hit testing
                    // depends on a completed draw.
                    hasDay[row][col] = true;
                    dayTexts[row][col] = String.valueOf(day);

                    // After the last column the loop moves to the next row and the next week
                    // number.
                    if (col == 6) {
                        row++;
                        weekStart++;
                    }
                }


                // Without the activity bitmap, no note layer is drawn.
                if(activity.bitmap==null) {
                    canvas.restore();
                    return;
                }

                // Without a front cache, notes are drawn directly under the grid transform.
                if(activity.bitmapCache.frontBitmap==null)
                    drawSnapshot(canvas);
                canvas.restore();

                if(activity.bitmapCache.frontBitmap!=null){
                    // The front cache is rebuilt only when cache pageIndex is not 1 and no
                    // animation runs. Setting it to 1 marks the cache valid, and code elsewhere
                    // sets it to 0 to force a rebuild.
                    if(activity.bitmapCache.pageIndex!=1&&scroller.isFinished()){
                        activity.bitmapCache.pageIndex=1;
                        activity.bitmapCache.frontBitmap.eraseColor(0);
                        Canvas c=activity.bitmapCache.getFrontCanvas();
                        if(activity.pageIndex==1){
                            final int cw = activity.bitmapCache.frontBitmap.getWidth()
                                    , ch = activity.bitmapCache.frontBitmap.getHeight()
                                    , ww=getWidth();
                            // The view offsets are scaled into bitmap pixels, since the front
                            // bitmap can differ in size from the view.
                            c.translate(cw * offsetX / ww, ch * offsetY / getHeight());
                            c.scale(scale, scale);
                        }
                        drawSnapshot(c);
                    }

                    canvas.save();
                    if (!scroller.isFinished()) {
                        if(sliding){
                            canvas.translate(offsetX,offsetY);
                            canvas.scale(scale,scale);
                            // Outside page 1, an extra quarter scale and a translation from the
                            // pressed cell are applied, so the cached bitmap follows that cell
                            // during the slide.
                            if(activity.pageIndex!=1&&pressRow!=-1){
                                RectF rect0=cellRects[pressRow][pressCol];
                                if(rect0!=null){
                                    float dx = (getWidth()-rect0.width()*4)/2;
                                    float dy = (getHeight()-rect0.height()*4)/2;
                                    canvas.scale(0.25f,0.25f);
                                    canvas.translate(-dx+rect0.left*4,-dy+rect0.top*4);
                                }
                            }
                        }
                        else {
                            canvas.translate(scroller.getCurrX(), scroller.getCurrY());
                        }
                    }
                    canvas.drawBitmap(activity.bitmapCache.frontBitmap, activity.bitmapCache.frontScaleMatrix(getWidth(), getHeight()),Paints.blurPaint);
                    canvas.restore();
                }

                /*拖拽框选，笔画*/
                if(touching) {
                    // An active eraser gesture shows the dashed lasso path; otherwise the back
                    // bitmap holding the in-progress stroke is drawn.
                    if (activity.bitmapCache.backBitmap != null) {
                        if ((activity.pageIndex == 2||activity.pageIndex == 1) && activity.theme == BrushRegistry.DEFAULT_INSTANCE.eraserTool && moving) {
                            Paints.dashPaint.setColor(Paints.colorDim);
                            canvas.drawPath(LassoSelector.path, Paints.dashPaint);
                        } else {
                            canvas.drawBitmap(activity.bitmapCache.backBitmap,activity.bitmapCache.backScaleMatrix(getWidth(),getHeight()), Paints.blurPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Front bitmap canvas taken at DOWN; a committed stroke is baked into it from the back bitmap.
     */
    Canvas cacheCanvas;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cells are rebuilt on every layout, because the cell sizes come from the current view
        // size.
        cellRects=null;
        initCells();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Configuration config = getContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            final android.widget.LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) getLayoutParams();
            int tmp = activity.dayController.views.headView.getMeasuredHeight();
            // In portrait the height is the width plus the horizontal margins minus the day
            // header's measured height. For example, 1000 + 10 + 10 - 200 gives 820. It needs
            // LinearLayout params and a header view already measured.
            heightSize = widthSize + p.leftMargin + p.rightMargin - tmp;
            setMeasuredDimension(widthSize, heightSize);
        }
        else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(widthSize, heightSize);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is consumed. Before the first draw, while nothing is selected or there are
        // no cells, events are dropped.
        if (selRow == -1||cellRects==null) return true;

        if (AppSettings.velocityTracker == null) AppSettings.velocityTracker = VelocityTracker.obtain();
        // The shared velocity tracker records the event shifted by the pager's horizontal scroll,
        // and the shift is undone so the rest of this method sees the original coordinates.
        ev.offsetLocation(-activity.pageView.getScrollX(), 0);

        AppSettings.velocityTracker.addMovement(ev);

        ev.offsetLocation(activity.pageView.getScrollX(), 0);
        try {
            // Touches are swallowed while a zoom or pan animation runs.
            if (!scroller.isFinished()) return true;
            if (skipClick || !gestureDetector.handle(ev)) {
                dragHelper.track(ev);

                // dragHelper gets a DOWN only when no stroke gesture is already in progress.
                if (!touching&&ev.getAction() == MotionEvent.ACTION_DOWN) dragHelper.onDown(ev);
                if (activity.pageIndex == 0) {
                    if (!activity.pageView.scroller.isFinished()) return true;
                    // Page 0 uses raw X so the pager's own scrolling does not move the reference
                    // point.
                    int x = (int) ev.getRawX();
                    switch (ev.getAction()) {
                        case 0:
                            firstTouch=true;
                            activity.dayController.views.taskList.resetSwipe();
                            updateHover(ev.getX(), ev.getY());
                            activity.paused = false;
                            // A down within 18dp of the left edge allows a rightward drag to pull
                            // out the side bar.
                            activity.resumed = ev.getX() < 18 * AppSettings.density;
                            activity.pageView.showMenu(0, false, false, null ,false);
                            lastY = x;
                            downX=x;
                            downY=(int)ev.getY();
                            activePointerId = MotionEventCompat.getPointerId(ev, 0);
                            break;
                        case 1:
                        case 3:
                            if(lastY == Integer.MIN_VALUE) break;
                            updateHover(-1,-1);
                            lastY = Integer.MIN_VALUE;
                            // A gesture that stayed a tap opens the alarm dialog only when the
                            // lift lands on the cell that was already selected; findCellAt first
                            // moves the selection otherwise.
                            if(firstTouch){
                                int _x= (int) ev.getX(),_y=(int) ev.getY();
                                if(_y>headerHeight&&_y<getHeight()-bottomMargin){
                                    RectF rect0=cellRects[selRow][selCol];

                                    final RectF rect1=findCellAt(_x, _y,false);
                                    if(rect0==rect1) {
                                        openAlarmDialog(false);
                                    }
                                }
                                break;
                            }

                            int diff = x - downX;

                            if (x > downX && activity.paused) {
                                final VelocityTracker velocityTracker = AppSettings.velocityTracker;
                                velocityTracker.computeCurrentVelocity(1000, AppSettings.maxVelocity);
                                final int xV = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);

                                int vel = activity.sidePanel.categoryBar.getWidth() / 2;
                                // The bar opens when the drag passes half its width, for example
                                // 150px of a 300px bar, or when it passes 25*screenScale at a
                                // speed above 400*screenScale px/s.
                                if ((x - downX > vel) || ((x - downX > (int) (25 * AppSettings.screenScale)) && (xV > (int) (400 * AppSettings.screenScale)))) {
                                    activity.paused = false;
                                    activity.sidePanel.categoryMask.setVisibility(INVISIBLE);
                                    activity.sidePanel.showBar(true);
                                    lastY = Integer.MIN_VALUE;
                                    return true;
                                }
                            }
                            // Otherwise an open pull closes. Without one, a swipe over 60dp (120px
                            // at density 2) goes to the previous page, under -60dp to the next,
                            // and a shorter one snaps back.
                            if (activity.paused) {
                                activity.paused = false;
                                activity.sidePanel.hideBar(true);
                                activity.pageView.snapToEdge();
                            } else {
                                int vel = (int) (60 * AppSettings.density);
                                if (diff > vel)
                                    activity.scrollToPrevious();
                                else if (diff < -vel) activity.scrollToNext();
                                else
                                    activity.pageView.snapToEdge();
                            }
                            activity.pageView.invalidate();
                            break;
                        case 2:
                            if(lastY != Integer.MIN_VALUE) {
                                if(firstTouch){
                                    // The gesture stops being a tap when the horizontal travel
                                    // exceeds the touch slop and is at least twice the vertical.
                                    // For example, dx 40 and dy 20 pass.
                                    if(Math.abs(x-downX)>AppSettings.touchSlop
                                            &&Math.abs(x-downX)*0.5f>=
                                            Math.abs(ev.getY()-downY)) {
                                        firstTouch=false;
                                    }
                                }
                                if(!firstTouch){
                                    if (activity.resumed && x > downX) {
                                        activity.pageView.stopScroll();
                                        if (!activity.paused) {
                                            activity.paused = true;
                                            activity.sidePanel.showCategory("##calendar/", true);
                                            activity.sidePanel.categoryMask.setVisibility(View.VISIBLE);
                                        }
                                        // The pull distance is capped at the bar width. The bar is
                                        // scrolled to reveal diff pixels, and the mask alpha grows
                                        // to 144 at full width; for example, 150 of 300 gives
                                        // scrollTo 150 and alpha 72.
                                        diff = x - downX;
                                        if (diff > activity.sidePanel.categoryBar.getWidth())
                                            diff = activity.sidePanel.categoryBar.getWidth();
                                        activity.sidePanel.categoryBar.scrollTo(activity.sidePanel.categoryBar.getWidth() - diff, 0);
                                        activity.sidePanel.categoryMask.setBackgroundColor(CommonUtils.withAlpha((int) (((float) diff / activity.sidePanel.categoryBar.getWidth()) * 144), 0xff000000));
                                    } else {
                                        // An ordinary drag scrolls the pager by the change in raw
                                        // X since the last move.
                                        int deltaX = lastY - x;
                                        activity.pageView.scrollBy(deltaX, 0);
                                        lastY = x;
                                    }
                                }
                            }
                            break;
                    }
                } else if (activity.pageIndex == 2||activity.pageIndex == 1) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            final float x = ev.getX(),y = ev.getY();
                            // The point is mapped to grid space and then to note units, the same
                            // way handleDrag does, with y clamped at 0.
                            final float dx=x,dy=y < 0 ? 0 : y;
                            float x0,y0;
                            if(activity.pageIndex==1){
                                x0=(dx - offsetX)/scale;
                                y0=(dy - offsetY)/scale;
                            } else {
                                x0=dx;
                                y0=dy;
                            }
                            final float sx=x0 * (10000 * AppSettings.density / getWidth());
                            final float sy=y0 * (10000 * AppSettings.density / getHeight());
                            // A pending message 1 means the last stroke was lifted under 300 ms
                            // ago. That stroke is committed with an undo record and baked into the
                            // front cache before the back bitmap is cleared, and this touch is not
                            // treated as a tap.
                            if(handler.hasMessages(1)) {
                                if(touching&&draggedItem!=null){
                                    activity.dayAdapter.addDeleteAction();
                                    activity.dayController.monthStore.notes.add(draggedItem);
                                    activity.dayController.monthStore.notes.markDirty((NoteDocument) null);

                                    cacheCanvas.drawBitmap(activity.bitmapCache.backBitmap,Paints.matrix,null);
                                    activity.bitmapCache.backBitmap.eraseColor(0);
                                    draggedItem=null;
                                }
                                handler.removeMessages(1);
                                firstTouch=false;
                            }
                            else {
                                firstTouch=true;
                            }
                            dirtyRect.right=Integer.MIN_VALUE;

                            pressed = true;
                            pressX = sx;
                            pressY = sy;

                            if(activity.theme==BrushRegistry.DEFAULT_INSTANCE.eraserTool) {
                                draggedItem = null;
                                moving = dragging = true;
                                selectedItems.clear();
                                // Erasing starts by rendering a preview of the notes, then starts
                                // the lasso in screen pixels while hit testing runs in note units.
                                renderer.renderPreview(activity, BrushRegistry.DEFAULT_INSTANCE, activity.dayController.monthStore.notes, clipPath, (int)(10000*AppSettings.density),(int)(10000*AppSettings.density));
                                selectionHelper.startPath(ev.getX(), ev.getY());
                                selectionHelper.beginErase(renderer, selectedItems, activity.dayController.monthStore.notes, sx, sy, (int)(10000*AppSettings.density), (int)(10000*AppSettings.density));
                            } else {
                                // The new stroke reuses dragPoints. Its width is converted to note
                                // units by 10000*density/width; for example, width 1000 at density
                                // 2 turns 3 into 60. The theme must return a PathShape for the
                                // cast.
                                draggedItem = activity.theme.createElement(activity.accent, dragPoints, 1);
                                moving = false;
                                lastMoveTime=ev.getEventTime();
                                ((PathShape)draggedItem).strokeWidth*=(10000 * AppSettings.density / getWidth());
                                activity.theme.isHitAt(draggedItem,sx, sy, 0, 1);
                                dragging = true;
                            }

                            // The navigator hold is released in clearGesture or at the end of an
                            // erase.
                            activity.navigator.hold();
                            touching = true;
                            activity.bitmapCache.ensureBuffers(getWidth(), getHeight());
                            if (activity.bitmapCache.backBitmap != null){
                                dragCanvas=activity.bitmapCache.getBackCanvas();

                                // The back canvas gets the page-1 zoom first, then the
                                // note-to-bitmap scale, matching the transform used for the front
                                // cache.
                                if(activity.pageIndex==1){
                                    final int cw = activity.bitmapCache.frontBitmap.getWidth()
                                            , ch = activity.bitmapCache.frontBitmap.getHeight()
                                            , ww=getWidth();
                                    dragCanvas.translate(cw * offsetX / ww, ch * offsetY / getHeight());
                                    dragCanvas.scale(scale, scale);
                                }

                                dragCanvas.scale(activity.bitmapCache.backBitmap.getWidth() / (10000 * AppSettings.density),
                                        activity.bitmapCache.backBitmap.getHeight() / (10000 * AppSettings.density));
                            }
                            if (activity.bitmapCache.frontBitmap != null){
                                cacheCanvas=activity.bitmapCache.getFrontCanvas();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            clearGesture();
                            invalidate();
                            break;
                        }
                        // Only a gesture that started with a page-1 or page-2 DOWN is finished
                        // here.
                        case MotionEvent.ACTION_UP:
                            if (touching) {
                                final float x = ev.getX(),y = ev.getY();
                                final float dx=x,dy=y < 0 ? 0 : y;
                                float x0,y0;
                                if(activity.pageIndex==1){
                                    x0=(dx - offsetX)/scale;
                                    y0=(dy - offsetY)/scale;
                                } else {
                                    x0=dx;
                                    y0=dy;
                                }
                                final float sx=x0 * (10000 * AppSettings.density / getWidth());
                                final float sy=y0 * (10000 * AppSettings.density / getHeight());
                                if (activity.theme==BrushRegistry.DEFAULT_INSTANCE.eraserTool) {
                                    moving = false;
                                    // Each hit element still in the list is removed, and an insert
                                    // action with its old position is recorded for undo. The cache
                                    // is then invalidated, and the eraser mode ends when the list
                                    // becomes empty.
                                    if (!selectedItems.isEmpty()) {
                                        for (Element c : selectedItems) {
                                            int pos = activity.dayController.monthStore.notes.indexOf((ListNode) c);
                                            if (pos != -1) {
                                                activity.dayAdapter.addInsertAction(c, pos);
                                                activity.dayController.monthStore.notes.remove(c);
                                            }
                                        }
                                        activity.dayController.monthStore.notes.markDirty((NoteDocument) null);
                                        selectedItems.clear();
                                        draggedItem = null;
                                        activity.bitmapCache.pageIndex=0;
                                        invalidate();
                                        if (activity.dayController.monthStore.notes.size == 0) {
                                            activity.dayController.resetEraserMode();
                                        }
                                        firstTouch=false;
                                    } else {
                                        draggedItem = null;
                                        invalidate();
                                        // An erase that removed nothing and never moved is handled
                                        // as a tap through isInsideGrid.
                                        if (firstTouch) isInsideGrid((int) ev.getX(), (int) ev.getY());
                                    }
                                    touching = false;
                                    activity.navigator.release();
                                } else {
                                    // The stroke is finished and redrawn whole on a cleared back
                                    // bitmap, but it is not added to the notes list here; message
                                    // 1 is posted with the lift point after 300 ms.
                                    if(draggedItem!=null){
                                        activity.theme.isInRegion(draggedItem,dragging,sx,sy);
                                        activity.bitmapCache.backBitmap.eraseColor(0);
                                        activity.theme.drawTextWithFlag(activity, BrushRegistry.DEFAULT_INSTANCE,dragCanvas, draggedItem, clipPath, 1, null, null, false,0,false);

                                        float[] points=draggedItem.getPoints();
                                        if(points!=null) dragPoints=points;

                                        invalidate();
                                        dirtyRect.right = Integer.MIN_VALUE;
                                        handler.sendMessageDelayed(handler.obtainMessage(1, (int)ev.getX(),(int)ev.getY()), 300);
                                    }
                                }
                                skipClick=false;
                                pressed=false;
                                dirtyRect.right = Integer.MIN_VALUE;
                                dragging=false;
                            }
                            break;
                        // Historical samples are replayed before the current one. Editable pen
                        // strokes drop samples under 4 ms after the last accepted one; for
                        // example, samples at +2, +5 and +7 ms keep only +5.
                        case MotionEvent.ACTION_MOVE: {
                            if (touching) {
                                final float x = ev.getX(),y = ev.getY();
                                int N = ev.getHistorySize();
                                boolean isPenOperator=draggedItem!=null&& DrawTool.isEditableType(draggedItem);
                                for (int i = 0; i < N; i++) {
                                   long t= ev.getHistoricalEventTime(i);
                                    if(!isPenOperator||t-lastMoveTime>=4){
                                        if(isPenOperator) lastMoveTime=t;
                                        final float x0 = ev.getHistoricalX(i),y0 = ev.getHistoricalY(i);
                                        handleDrag(x0, y0);
                                    }
                                }
                                long t= ev.getEventTime();
                                if(isPenOperator){
                                    if(t-lastMoveTime>=4){
                                        lastMoveTime=t;
                                        handleDrag(x, y);
                                    }
                                }
                                else {
                                    handleDrag(x, y);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } finally {
            // The shared velocity tracker is recycled on UP or CANCEL, including after the early
            // returns inside try.
            if ((ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) && AppSettings.velocityTracker != null) {
                AppSettings.velocityTracker.recycle();
                AppSettings.velocityTracker = null;
            }
        }
        return true;
    }

    /**
     * In a slide, scroller x runs from width to 4*width. On page 1, scale = x/width grows from 1
     * to 4; elsewhere, scale = 4*width/x shrinks from 4 to 1, and alpha runs between 0 and 1 with
     * it.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if(scroller.computeScrollOffset()){
            // Without cells the step is skipped and no redraw is requested.
            if(cellRects==null) return ;
            if(sliding){
                if(pressRow!=-1){
                    RectF rect1=cellRects[pressRow][pressCol];
                    if(rect1!=null){
                        int scrX=scroller.getCurrX();
                        float dx = (getWidth()-rect1.width()*4)/2;
                        float dy = (getHeight()-rect1.height()*4)/2;
                        if(activity.pageIndex==1){
                            float alpha = (float)(scrX - getWidth())/(int)(getWidth()*4-getWidth());
                            scale= (float)scrX/getWidth();
                            // At the end of a page-1 slide, alpha is 1 and scale is 4, so offsetX
                            // = dx - 4*left; the cell then starts at 4*left + offsetX = (width -
                            // 4*cellWidth)/2, centred.
                            offsetX = (dx - rect1.left)*alpha - rect1.left * (scale - 1.f);
                            offsetY = (dy - rect1.top)*alpha - rect1.top * (scale - 1.f);
                        }
                        else {
                            float alpha = (float)((int)(getWidth()*4) - scrX)/(int)(getWidth()*4-getWidth());

                            scale=getWidth()*4f/scrX;

                            offsetX = (dx - rect1.left)*alpha - rect1.left * (scale - 1.f);
                            offsetY = (dy - rect1.top)*alpha - rect1.top * (scale - 1.f);
                        }
                    }
                }

                // When a slide ends off page 1, the press cell resets to the selection, and the
                // front cache is marked stale.
                if(scroller.isFinished()){
                    if(activity.pageIndex!=1) {
                        pressRow=selRow;
                        pressCol=selCol;
                    }
                    activity.bitmapCache.pageIndex=0;
                }
            }
            else {
                // Pan offsets are committed only when the pan finishes; while it runs, onDraw adds
                // the current scroll instead.
                if(scroller.isFinished()){
                    offsetX += scroller.getCurrX();
                    offsetY += scroller.getCurrY();
                    activity.bitmapCache.pageIndex=0;
                }
            }
            invalidate();
        }
    }

    /**
     * Needs a pressed cell. It cancels any running animation, starts a zoom slide with x from
     * width to 4*width, and calls computeScroll at once so scale and offsets are set before the
     * first frame.
     */
    public final void startSlideIn() {
        if(pressRow!=-1){
            scroller.abortAnimation();
            sliding=true;
            scroller.startScroll(getWidth(), 0, (int) (getWidth() * 3.0f),0);
            computeScroll();
        }
    }
}
