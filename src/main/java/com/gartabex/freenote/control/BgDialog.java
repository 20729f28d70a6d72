/*
 * Lets the user pick a background, either for the current note or as the default, inside an
 * AlertDialog. showDialog inflates the layout, sets the mode and adds the OK, cancel and
 * other-location buttons. Once the view is attached, the choice buttons share one click listener.
 * doOK turns the button id held in bgType into a background name and tile flag. It then either
 * stores them on the note and saves it, or hands them to Settings2.
 */
package com.gartabex.freenote.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

public class BgDialog extends ScrollView {
   
   /**
    * A single listener instance serves every choice button.
    */
   private final View.OnClickListener bgClickListener = new BgClickListener(this);
   Activity activity;
   /**
    * Holds the view id of the chosen button; doOK switches on it, and the initial 0 matches no
    * case.
    */
   int bgType = 0;
   public boolean tileMode;
   private boolean isNote;
   
   public BgDialog(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The dialog must be inflated from an Activity, because the context is cast here.
      activity = (Activity)context;
   }

   public static void showDialog(final Activity ac, boolean isNote) {
      // The root of R.layout.bg must be a BgDialog, or this cast fails.
      final BgDialog bgDialog = (BgDialog)((LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bg, null);
	  // Must be set before OK is pressed, since doOK branches on isNote.
	  bgDialog.setIsNote(isNote);
      new AlertDialog.Builder(ac).setView(bgDialog).setCancelable(true)
         .setNeutralButton(android.R.string.cancel, new BgCancelListener())
         .setPositiveButton(android.R.string.ok, new BgOkListener(bgDialog))
         .setNegativeButton(R.string.other_location, new BgOtherLocationListener(ac, bgDialog)).show();
   }
   
   /**
    * Puts all ten choice buttons back to the platform's default button background.
    */
   protected final void resetButtonBackgrounds() {
      ((Button)BgDialog.this.findViewById(R.id.Empty)).setBackgroundResource(android.R.drawable.btn_default);
      ((Button)BgDialog.this.findViewById(R.id.gallery)).setBackgroundResource(android.R.drawable.btn_default);
      ((Button)BgDialog.this.findViewById(R.id.bg_t6)).setBackgroundResource(android.R.drawable.btn_default);
      ((ImageButton)BgDialog.this.findViewById(R.id.Pic)).setBackgroundResource(android.R.drawable.btn_default);
      ((ImageButton)BgDialog.this.findViewById(R.id.Paper)).setBackgroundResource(android.R.drawable.btn_default);
      ((ImageButton)BgDialog.this.findViewById(R.id.bg_t1)).setBackgroundResource(android.R.drawable.btn_default);
      ((ImageButton)BgDialog.this.findViewById(R.id.bg_t2)).setBackgroundResource(android.R.drawable.btn_default);
      ((ImageButton)BgDialog.this.findViewById(R.id.bg_t3)).setBackgroundResource(android.R.drawable.btn_default);
      ((ImageButton)BgDialog.this.findViewById(R.id.bg_t4)).setBackgroundResource(android.R.drawable.btn_default);
      ((ImageButton)BgDialog.this.findViewById(R.id.bg_t5)).setBackgroundResource(android.R.drawable.btn_default);
   }
   

   
   
   /**
    * Maps buttons to names: Empty is "/0", Pic "/1" and Paper "/2", all untiled, while bg_t1 to
    * bg_t5 give "/3" to "/7", tiled. Outside note mode the choice goes to Settings2.setBackground
    * and the method ends. In note mode an unchanged name returns early, so nothing is saved. Any
    * id without a case also returns without change.
    */
   public void doOK() {
	   switch(bgType) {
		case R.id.Empty:
			if (isNote) {
				if(!"/0".equals(NoteStore.state.note.bgName)) {
					NoteStore.state.note.bgName = "/0";
					NoteStore.state.note.bgTiled = false;
	            } else {
	               return;
	            }
	        } else {
	        	Settings2.setBackground(activity.getResources(), "/0", false);
	        	return;
	        }
			break;
		case R.id.Paper:
			if (isNote) {
	            if(!"/2".equals(NoteStore.state.note.bgName)) {
	               NoteStore.state.note.bgName = "/2";
	               NoteStore.state.note.bgTiled = false;
	            } else {
	               return;
	            }
	         } else {
	        	 Settings2.setBackground(activity.getResources(), "/2", false);
	        	 return;
	         }
			break;
		case R.id.Pic:
			if (isNote) {
	            if(!"/1".equals(NoteStore.state.note.bgName)) {
	               NoteStore.state.note.bgName = "/1";
	               NoteStore.state.note.bgTiled = false;
	            } else {
	               return;
	            }
	         } else {
	        	 Settings2.setBackground(activity.getResources(), "/1", false);
	        	 return;
	         }
			break;
		case R.id.bg_t1:
			if (isNote) {
	            if(!"/3".equals(NoteStore.state.note.bgName)) {
	               NoteStore.state.note.bgName = "/3";
	               NoteStore.state.note.bgTiled = true;
	            } else {
	               return;
	            }
	         } else {
	        	 Settings2.setBackground(activity.getResources(), "/3", true);
	        	 return;
	         }
			break;
		case R.id.bg_t2:
			if (isNote) {
	            if(!"/4".equals(NoteStore.state.note.bgName)) {
	               NoteStore.state.note.bgName = "/4";
	               NoteStore.state.note.bgTiled = true;
	            } else {
	               return;
	            }
	         } else {
	        	 Settings2.setBackground(activity.getResources(), "/4", true);
	        	 return;
	         }
			break;
		case R.id.bg_t3:
			if (isNote) {
	            if(!"/5".equals(NoteStore.state.note.bgName)) {
	               NoteStore.state.note.bgName = "/5";
	               NoteStore.state.note.bgTiled = true;
	            } else {
	               return;
	            }
	         } else {
	        	 Settings2.setBackground(activity.getResources(), "/5", true);
	        	 return;
	         }
			break;
		case R.id.bg_t4:
			if (isNote) {
	            if(!"/6".equals(NoteStore.state.note.bgName)) {
	               NoteStore.state.note.bgName = "/6";
	               NoteStore.state.note.bgTiled = true;
	            } else {
	               return;
	            }
	         } else {
	        	 Settings2.setBackground(activity.getResources(), "/6", true);
	        	 return;
	         }
			break;
		case R.id.bg_t5:
			if (isNote) {
	            if(!"/7".equals(NoteStore.state.note.bgName)) {
	               NoteStore.state.note.bgName = "/7";
	               NoteStore.state.note.bgTiled = true;
	            } else {
	               return;
	            }
	         } else {
	        	 Settings2.setBackground(activity.getResources(), "/7", true);
	        	 return;
	         }
			break;
	   default:
		return;
	   }
	   // A note whose new name equals the default background name stores null instead. For
	   // example, picking Paper while the default is "/2" leaves bgName null.
	   if (NoteStore.state.note.bgName.equals(Settings2.prefs.defaultBgName)) {
		   NoteStore.state.note.bgName = null;
	   }
	   ((FreeNote) activity).applyColors();
	   // If saving the note throws, the SD failure message is shown and NoteStore.save is skipped.
	   try {
		   ((FreeNote) activity).saveNote(true);
	   } catch(Exception e) {
		   ((FreeNote) activity).showSdFailure();
		   return;
	   }
	   NoteStore.save(NoteStore.state.note);
   }
   

   /**
    * Listeners are wired here rather than in the constructor. During inflation the constructor
    * runs before the child views are added, so findViewById would find nothing there.
    */
   @Override
	protected void onAttachedToWindow() {
	   ((ImageButton)this.findViewById(R.id.bg_t1)).setOnClickListener(bgClickListener);
	   ((ImageButton)this.findViewById(R.id.bg_t2)).setOnClickListener(bgClickListener);
	   ((ImageButton)this.findViewById(R.id.bg_t3)).setOnClickListener(bgClickListener);
	   ((ImageButton)this.findViewById(R.id.bg_t4)).setOnClickListener(bgClickListener);
	   ((ImageButton)this.findViewById(R.id.bg_t5)).setOnClickListener(bgClickListener);
	   Button tileBtn = (Button)BgDialog.this.findViewById(R.id.tileBtn);
       // The tile button's listener receives the button itself as well as the dialog.
       tileBtn.setOnClickListener(new TileClickListener(this, tileBtn));
       ((Button)BgDialog.this.findViewById(R.id.Empty)).setOnClickListener(bgClickListener);
       ((Button)BgDialog.this.findViewById(R.id.gallery)).setOnClickListener(bgClickListener);
       ((Button)BgDialog.this.findViewById(R.id.bg_t6)).setOnClickListener(bgClickListener);
       ((ImageButton)BgDialog.this.findViewById(R.id.Pic)).setOnClickListener(bgClickListener);
       ((ImageButton)BgDialog.this.findViewById(R.id.Paper)).setOnClickListener(bgClickListener);
	}

   /**
    * Chooses between note mode and default-background mode for doOK.
    */
   public void setIsNote(boolean isNote) {
	   this.isNote=isNote;
   }
}
