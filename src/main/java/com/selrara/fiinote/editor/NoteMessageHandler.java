/*
 * Dispatches messages posted to the note screen by their what code, each case working on the
 * shared FiiNote state on the handler's thread. The cases show the cursor, refresh with the
 * message's two arguments, restart the screen, start the screenshot check, and update the alarm
 * ids for the current page. Others show the selection menu or refresh the drawing canvas. Unknown
 * codes fall through, and any exception from a case is swallowed.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.Alarm;

final class NoteMessageHandler extends Handler {

	final FiiNote note;

	NoteMessageHandler(FiiNote note) {
		this.note = note;
	}

	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) 
			{
				case 1:
				{
					// Acts only while mode is -1.
					if (note.mode == -1) {
						note.cursorOn = true;
						note.menuScroll.invalidate();
						
						note.editView.invalidate();
					}
					break;
				}
				case 4:
				{
					note.refresh(msg.arg1, msg.arg2);
					break;
				}
				case 7:
				{
					// closeState is set before finish(), and the fresh instance is then launched
					// with the RUN_SELF and NO_FLASH extras.
					note.closeState = 3;
					note.finish();
					Intent intent = new Intent(note, FiiNote.class);
					intent.putExtra("RUN_SELF", true);
					intent.putExtra("NO_FLASH", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
									Intent.FLAG_ACTIVITY_CLEAR_TOP | 
									Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					note.startActivity(intent);
					break;
				}
				case 8:
				{
					new NoteLoadTask(this).execute();
					break;
				}
				case 9:
				{
					NoteDocument curPage = AppSettings.currentDocument;
					// Both ids are cleared when the page is outside the notes section or has no
					// active alarm.
					if (curPage != null) {
						Alarm alarm = curPage != null
								&& NoteRegistry
										.isNotesSection(curPage.category) ? 
								AlarmStore
										.getInstance().getActiveAlarmById(
												curPage.noteName)
								: null;
						note.alarmNoteId = alarm != null ? curPage.noteId : null;
						note.clockNoteId = alarm != null ? curPage.noteName : null;
						// A redraw is needed only when an alarm was found.
						if (note.alarmNoteId != null)
							note.editView.invalidate();
					}
					break;
					}
				case 10:
				{
					note.editView.gestureHandler.showSelectionMenu(note.editView);
					break;
				}
				case 11:
				{
					// The canvas is refreshed only while mode is 4.
					if(note.mode == 4)
						note.editView.renderer.refreshCanvas();	
					break;
				}
			}
		} catch (Exception e) {
		}
	}
}
