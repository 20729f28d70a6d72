/*
 * Shows the notes of the current category as a grid and numbers them as pages. onCreate walks the
 * shared note list once, giving each matching note a sequential index and counting them in
 * NoteStore.pageCount. It then builds the adapter from the matching notes and selects the one
 * whose id equals prefs.currentNoteId. The finishing flag plays the same role as in the calendar:
 * it is set when leaving for another screen and copied to prefs.returnToFind on pause.
 */
package com.gartabex.freenote.page;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteList;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

public class PageBrowser extends Activity {
    boolean finishing;

    static void markFinishing(PageBrowser browser) {
        browser.finishing = true;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        setContentView(R.layout.page);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        NoteList list = NoteStore.list;
        // Sized for the whole list and trimmed below when fewer notes match.
        Note[] notes = new Note[list.count];
        
        long lastTag = Settings2.prefs.currentNoteId;
        int category = Settings2.prefs.category;
        int count = 0;
        int index = 0;
        // pageCount is reset because the loop renumbers note.index from 0 on every creation.
        NoteStore.pageCount = 0;
        
        // 按照分类过滤，把满足条件的笔记，装入notes数组
        for (Note note = list.head; note!=null; note = note.next) {
            if (note.matchesCategory(category)) {
                note.index = NoteStore.pageCount++;
                notes[count] = note;
                // If the current note is not in the category, index stays 0 and the grid selects
                // the first page.
                if (note.id==lastTag) index = count;
                ++count;
            }
        }
        Button btnCategory = (Button) findViewById(R.id.ctgry);
        btnCategory.setOnClickListener(new CategoryClickListener(this));
        btnCategory.setText("["+Settings2.categoryName(Settings2.prefs.category)+"]");
        ((TextView)findViewById(R.id.navview)).setText("<  " + 
                (NoteStore.state.note.index+1) + "  /  " + NoteStore.pageCount+"  >");
        ((Button)findViewById(R.id.navLeft)).setOnClickListener(new NavLeftListener(this));
        ((Button)findViewById(R.id.navRight)).setOnClickListener(new NavRightListener(this));
        ((Button) findViewById(R.id.browse)).setOnClickListener(new BrowseListener(this));
        ((Button) findViewById(R.id.date)).setOnClickListener(new DateListener(this));
        Note[] notes1;
        // An exact-sized copy keeps the adapter from seeing trailing nulls.
        if (count<list.count) {
            notes1 = new Note[count];
            System.arraycopy(notes, 0, notes1, 0, count);
        } else notes1 = notes;
        gridView.setAdapter(new PageAdapter(this, this, notes1));
        gridView.setSelection(index);
        gridView.requestFocus();
    }

    public void onPause() {
        // Same hand-off as the calendar: finish on every pause, record whether the pause was a
        // move to another screen, and turn hints off otherwise.
        Settings2.prefs.returnToFind = finishing;
    	if (!finishing) Settings2.prefs.showHints = false;
        finish();
        super.onPause();
    }

    public void onResume() {
        finishing = false;
        super.onResume();
    }
}
