/*
 * Shows a month calendar of note activity and takes the user from a chosen day to the notes made
 * on it. onCreate scans the note list once into three lookups keyed by date, lays out a header row
 * and six week rows of seven DayCells, then calls updateMonthLabel followed by refreshCells. Every
 * month change repeats that pair, because refreshCells walks forward from the grid start that
 * updateMonthLabel leaves in viewMonth. A long press fills selected through onCreateContextMenu,
 * and onContextItemSelected then reads it. The leaving flag records whether the activity closes to
 * go to another screen, and onPause hands it to the shared preferences.
 */
package com.gartabex.freenote.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartabex.freenote.BrowserActivity;
import com.gartabex.freenote.R;
import com.gartabex.freenote.util.BitmapLoader;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteList;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class DateWidget extends Activity {
    /**
     * Holds the 42 DayCells in row order, filled by buildWeekRow; refreshCells gives the cell at
     * index i the i-th day after the grid start.
     */
    private final ArrayList cells = new ArrayList();
    /**
     * Holds the displayed month only briefly: updateMonthLabel moves it back to the first day
     * shown in the grid, which is where refreshCells starts counting.
     */
    Calendar viewMonth = Calendar.getInstance();
    Calendar today = Calendar.getInstance();
    /**
     * Shared cursor: refreshCells walks it across the grid, and onCreateContextMenu sets it to the
     * pressed cell's date for onContextItemSelected to read.
     */
    Calendar selected = Calendar.getInstance();
    private LinearLayout content = null;
    private Button prevButton = null;
    private Button todayButton = null;
    private Button nextButton = null;
    private int firstDay = Calendar.SUNDAY;
    /**
     * Starting values only, until onCreate recomputes both from the screen size.
     */
    private static int cellWidth = 38;
    private static int cellHeight = 38;
    private int sidePadding;
    public Drawable blueDot;
    public Drawable redDot;
    public Drawable bellIcon;
    /**
     * Displayed month, 0-based as in Calendar, and its year; the month is passed to every cell so
     * the cell can tell days that fall outside it.
     */
    int month = 0;
    int year = 0;
    /**
     * Date keys of notes whose alarm is due; starred holds the date keys of notes marked onDesk.
     */
    private HashSet withNotes = new HashSet();
    private HashSet starred = new HashSet();
    /**
     * Maps a date key to a DayEntry. One note stores its negated creation time as tag, a second
     * note turns it into 2, and each further note adds one, so the sign separates a single note
     * from a count.
     */
    HashMap entries = new HashMap();
    /**
     * True when the activity closes to open another screen; onPause copies it to
     * prefs.returnToFind, and onResume clears it.
     */
    boolean leaving;
    EditText nameEdit;
    InputMethodManager inputManager;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LinearLayout createRow() {
        LinearLayout linearlayout = new LinearLayout(this);
        linearlayout.setOrientation(0/*LinearLayout.HORIZONTAL*/);
        return linearlayout;
    }

    /**
     * Builds one row of seven DayCells, each registered for the long-press menu and appended to
     * cells, so six calls give the 42-cell grid.
     */
    private View buildWeekRow() {
        LinearLayout linearlayout = createRow();
        linearlayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 7; i++) {
            DayCell datecell = new DayCell(this, cellWidth, cellHeight);
            registerForContextMenu(datecell);
            datecell.setCellListener(cellListener);
            cells.add(datecell);
            linearlayout.addView(datecell);
        }

        return linearlayout;
    }

    /**
     * A listener passed to each DayCell.
     */
    private CellListener cellListener = new CellSelectListener(this);

    /**
     * @param dateStr 日期的字符串对象
     * 弹出一个询问对话框，是否要增加新记录
     */
    final void showNewNoteDialog(String dateStr) {
            // The prompt text has its ssx placeholder replaced by the date key.
            new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, new PromptOkListener(this))
                .setNegativeButton(android.R.string.cancel, new PromptCancelListener(this))
                .setCancelable(true)
                .setTitle(R.string.prompt)
                .setMessage(getString(R.string.prompt_new_note).replace("ssx",dateStr)).show();
    }

    /**
     * Refreshes the labels on each DayCell.
     * 
     * @return always null.
     */
    final DayCell refreshCells() {
        int i = 0;
        // Starting at the grid's first day, each cell gets the next date. The flag bits are 1 for
        // any note that day, 2 for a due alarm and 4 for a starred note, so a day with notes and a
        // star gets 5. Afterwards selected points one day past the last cell.
        selected.setTimeInMillis(viewMonth.getTimeInMillis());
        for (i = 0; i < cells.size(); i++) {
            int year = selected.get(Calendar.YEAR);
            int month = selected.get(Calendar.MONTH);
            int day = selected.get(Calendar.DAY_OF_MONTH);
            int wday = selected.get(Calendar.DAY_OF_WEEK);
            DayCell datecell = (DayCell) cells.get(i);
            boolean flag = today.get(Calendar.YEAR)==year && 
                           today.get(Calendar.MONTH)==month && 
                           today.get(Calendar.DAY_OF_MONTH)==day;
            String dateKey = BitmapLoader.dateKey(year, month, day);
            int flags = 0;
            if (entries.containsKey(dateKey)) flags|=1;
            if (withNotes.contains(dateKey)) flags|=2;
            if (starred.contains(dateKey)) flags|=4;
            datecell.setDay(year, month, day, flag, wday, this.month, flags);
            selected.add(Calendar.DAY_OF_MONTH, 1);
        }

        content.invalidate();
        return null;
    }

    /**
     * Moves the calendar to the previous month and refreshes the cells.
     */
    static void showPreviousMonth(DateWidget widget) {
        widget.month--;
        if (widget.month == -1) {
            widget.month = 11;
            widget.year--;
        }
        // Day is set to 1 before month and year, so a current day such as the 31st cannot push the
        // target date into the following month.
        widget.viewMonth.set(Calendar.DAY_OF_MONTH, 1);
        widget.viewMonth.set(Calendar.MONTH, widget.month);
        widget.viewMonth.set(Calendar.YEAR, widget.year);
        widget.updateMonthLabel();
        widget.refreshCells();
    }

    /**
     * Shows the year/month on the today button and moves viewMonth back
     * to the first day shown in the grid.
     */
    final void updateMonthLabel() {
        // Reads month and year before viewMonth is moved back, since the grid start may fall in
        // the previous month.
        month = viewMonth.get(Calendar.MONTH);
        year = viewMonth.get(Calendar.YEAR);
        viewMonth.set(Calendar.DAY_OF_MONTH, 1);

        String monthName = viewMonth.get(Calendar.YEAR) + "/" + (viewMonth.get(Calendar.MONTH) + 1);
        todayButton.setText(monthName);
        // Offset is how many days of the previous month fill the first row. With a Sunday start
        // and the 1st on a Wednesday (DAY_OF_WEEK 4), offset is 3; with a Monday start it is 2. A
        // month beginning on Sunday under a Monday start gives -1, which becomes 6, so the first
        // row is a full previous week.
        int offset = 0;
        if (firstDay == Calendar.SUNDAY) {
            offset = viewMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (offset < 0)
                offset = 6;
        }
        if (firstDay == Calendar.MONDAY) {
            offset = viewMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY - 1;
            if (offset < 0)
                offset = 6;
        }
        viewMonth.add(Calendar.DAY_OF_MONTH, -offset);
    }

    /**
     * Moves the calendar to the next month and refreshes the cells.
     */
    static void showNextMonth(DateWidget widget) {
        // Wraps December into January of the next year, mirroring showPreviousMonth.
        widget.month++;
        if (widget.month == 12) {
            widget.month = 0;
            widget.year++;
        }
        widget.viewMonth.set(Calendar.DAY_OF_MONTH, 1);
        widget.viewMonth.set(Calendar.MONTH, widget.month);
        widget.viewMonth.set(Calendar.YEAR, widget.year);
        widget.updateMonthLabel();
        widget.refreshCells();
    }

    static void markLeaving(DateWidget widget) {
        widget.leaving = true;
    }

    public final void openFindPage(String dateString) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.setData(Uri.parse("freenote_find://"+dateString));
	    leaving = true;
        startActivity(intent);
        finish();
    }

    private Handler handler = new MessageHandler(this);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up/left and down/right only queue message 3 or 4 on the handler after 120 ms, dropping
        // any pending one first, so fast repeated presses leave a single queued move; key-up
        // events for these keys are swallowed.
        int keyAction = event.getKeyCode();
        if (keyAction == KeyEvent.KEYCODE_DPAD_UP ||
                keyAction == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.sendMessageDelayed(handler.obtainMessage(3), 120);
            return true;
        }
        if (keyAction == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyAction == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.sendMessageDelayed(handler.obtainMessage(4), 120);
            return true;
        }
        // Center opens the browser with no date and closes this screen.
        if (keyAction == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            leaving = true;
            startActivity(new Intent(this, BrowserActivity.class));
            finish();
            return true;
        }
        // Back is marked as leaving but is still handled by the default dispatch.
        if (keyAction==KeyEvent.KEYCODE_BACK) leaving = true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        // selected holds the long-pressed cell's date, set in onCreateContextMenu.
        String dateStr = BitmapLoader.dateKey(selected.get(Calendar.YEAR), 
                selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        DayEntry dayEntry = (DayEntry) entries.get(dateStr);
        // Item 1 is the new-note entry, and choosing it, or any item on a day with no notes, leads
        // to the prompt. Otherwise a single note (negative tag) is opened by its creation time,
        // and several notes open the browser filtered to that date.
        if (dayEntry != null && menuitem.getItemId() != 1) {
            leaving = true;
            if (dayEntry.tag<0) {
                Settings2.openTag(-dayEntry.tag);
            } else {
                Intent intent = new Intent(this, BrowserActivity.class);
                int year = selected.get(Calendar.YEAR);
                int month = selected.get(Calendar.MONTH); // 0 based
                int day = selected.get(Calendar.DAY_OF_MONTH);
                StringBuilder dateStrBuf = new StringBuilder(10);
                // Month is converted to 1-based and nothing is zero-padded, so the fifth of March
                // gives the form year-3-5.
                dateStrBuf.append(year).append('-').
                    append(month+1).append('-').append(day);
                intent.setData(Uri.parse("freenote_find://" + dateStrBuf.toString()));
                startActivity(intent);
            }
            finish();
        } else {
            showNewNoteDialog(dateStr);
        }
        return true;
    }
    
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        blueDot = getResources().getDrawable(R.drawable.cblue);
        redDot = getResources().getDrawable(R.drawable.cred);
        bellIcon = getResources().getDrawable(R.drawable.bell);
        paint.setColor(0xff00dd00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2*Settings2.density);
        requestWindowFeature(1);

        // 扫描所有的笔记，获取已经设置了报时标签的，以及加注星号的日期
        NoteList list = NoteStore.list;
        long timeNow = System.currentTimeMillis();
        // One pass over the linked note list fills withNotes, starred and entries, which stay
        // fixed for the life of the activity; refreshCells only reads them.
        for (Note note = list.head; note!=null; note = note.next) {
            String dateKey = note.dateKey();
            if (note.alarm!=null && note.alarm.isDue(timeNow)) withNotes.add(dateKey);
            if (note.onDesk) starred.add(dateKey);
            DayEntry ent = (DayEntry) entries.get(dateKey);
            if (ent==null) ent = new DayEntry(-note.createTime);
            else {
                if (ent.tag<0) ent.tag = 2;
                else ent.tag++;
            }
            entries.put(dateKey, ent);
        }
        // Seven cells fill the width less 2 pixels, and the leftover is split as side padding: a
        // 480-wide screen gives cellWidth 68 and sidePadding 2. Height takes the width in
        // portrait, or two thirds of the height in landscape, minus 80 for the title and divider,
        // spread over six rows: 480 wide in portrait gives 66.
        cellWidth=((Settings2.screenWidth-2)/7);
        sidePadding = (Settings2.screenWidth-7*cellWidth)/2;
        cellHeight=((Settings2.screenWidth>Settings2.screenHeight? 
                Settings2.screenHeight*2/3: Settings2.screenWidth)
                -56/*标题*/-24/*总是留一个分界线*/)/6;
        redDot.setBounds(0, 0, 24, 25);
        blueDot.setBounds(0, 0, 24, 25);
        // Anchors the bell to the bottom-right corner of a cell, so it must come after the cell
        // size is computed.
        bellIcon.setBounds(cellWidth-19, cellHeight-23, cellWidth-2, cellHeight-2);

        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.find);
        content = (LinearLayout) findViewById(R.id.content);
        content.setPadding(sidePadding, 1, sidePadding, 1);
        LinearLayout linearlayout = content;
        LinearLayout dayCellRow = createRow();
        dayCellRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Header row of seven weekday labels, ordered from firstDay.
        for (int i = 0; i < 7; i++) {
            HeaderCell headerCell = new HeaderCell(this, cellWidth);
            headerCell.setText(WeekdayNames.label(i, firstDay));
            dayCellRow.addView(headerCell);
        }
        linearlayout.addView(dayCellRow);

        // cells is emptied before the six week rows add their 42 cells, keeping index order equal
        // to grid order.
        cells.clear();
        for (int i = 0; i < 6; i++) {
            linearlayout.addView(buildWeekRow());
        }
        findViewById(R.id.bottom).setOnClickListener(new BottomClickListener(this));
        Button button = (Button) findViewById(R.id.browse);
        button.setOnClickListener(new BrowseClickListener(this));
        button = (Button) findViewById(R.id.page);
        button.setOnClickListener(new PageClickListener(this));

        prevButton = (Button) findViewById(R.id.prev);
        todayButton = (Button) findViewById(R.id.today);
        nextButton = (Button) findViewById(R.id.next);
        prevButton.setOnClickListener(new PrevClickListener(this));
        todayButton.setOnClickListener(new TodayClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));

        // today must be set before refreshCells compares against it, and updateMonthLabel must run
        // before refreshCells to move viewMonth to the grid start.
        today.setTimeInMillis(System.currentTimeMillis());
        today.setFirstDayOfWeek(firstDay);
        viewMonth.setTimeInMillis(System.currentTimeMillis());
        viewMonth.setFirstDayOfWeek(firstDay);
        updateMonthLabel();
        viewMonth = viewMonth;
        refreshCells();

        nameEdit = (EditText) findViewById(R.id.nameEditText);
        nameEdit.setWidth(Settings2.screenWidth-160);

        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new OkClickListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view,
            ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        // New (id 1) is always offered; open (4) or list (2) is added when the day has one note or
        // several.
        contextmenu.add(0, 1, 0, R.string.nnew);
        DayCell datecell = (DayCell) view;
        // Stores the pressed cell's date where onContextItemSelected will look for it.
        selected.setTimeInMillis(datecell.getDate().getTimeInMillis());
        
        // check if has note on the day
        String dateKey = BitmapLoader.dateKey(selected.get(Calendar.YEAR), 
                selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        DayEntry ent = (DayEntry) entries.get(dateKey);
        if (ent!=null) {
            if (ent.tag<0) {
                contextmenu.add(0, 4/*OPEN_NOTE_ID*/, 0, R.string.open);
            } else {
                contextmenu.add(0, 2/*SHOW_LIST_ID*/, 0, R.string.list);
            }
        }
    }
    
    public void onPause() {
        // finish is called on every pause, so the calendar is rebuilt on each visit; a pause that
        // was not a move to another screen also turns hints off.
        Settings2.prefs.returnToFind = leaving;
    	if (!leaving) Settings2.prefs.showHints = false;
        finish();
        super.onPause();
    }

    public void onResume() {
        leaving = false;
        super.onResume();
    }
}
