/*
 * Edits a copy of the current picture brush in a dialog. The tool buttons and size slider change
 * the copy, and OK commits it to Theme.picLayer with a pen color and persists its size and type.
 * The color button hands over to the app's color picker. One dialog is tracked in a static field,
 * which showDialog sets and closing clears.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;

public class BrushDialog extends ScrollView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
   
   /**
    * Shared across instances; onClick cancels and clears it, and destroy clears it too.
    */
   private static AlertDialog dialog;
   private FreeNote app;
   private final View.OnClickListener toolClickListener = new ToolClickListener(this);
   SeekBar sizeBar;
   com.gartabex.freenote.draw.brush.Brush brush;
   
   public BrushDialog(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Works on a clone, so the active brush stays untouched until doOK assigns it.
      brush = Theme.picLayer.brush.clone();
   }

   public static void showDialog(final FreeNote ac) {
	   final BrushDialog bd = (BrushDialog)((LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.brush, null);
       bd.setApp(ac);	   
	   dialog = new AlertDialog.Builder(ac).setView(bd).setCancelable(true)
	    	.setOnCancelListener(new BrushCancelListener(bd)).create();
	   dialog.show();
   }
   
   public void destroy() {
	   dialog=null;
   }
   
   public boolean doOK() {
	   // type 112 is the eraser
	   if(brush.kind == 112 && (!app.picView.canErase())) {
		   Toast.makeText(app, R.string.prompt_cannot_erase, Toast.LENGTH_LONG).show();
		   return false;
	   }
		Theme.picLayer.brush = brush;
		// A stored pen color of exactly -16777216 gives the brush the theme foreground color
		// instead.
		if(Settings2.prefs.picPenColor == -16777216) {
			brush.setColor(Theme.fgColor);
		} else {
			brush.setColor(Settings2.prefs.picPenColor);
		}

	    // Size is stored rounded, so 4.6 becomes 5.
	    Settings2.setBrushSize((int) Math.round(brush.size));
	    Settings2.setBrushType(brush.kind);
	    ((ColorView)app.findViewById(R.id.colorview)).invalidate();
	    return true;
   }
   
   @Override
   protected void onAttachedToWindow() {
	   ((ImageButton)findViewById(R.id.Eraser)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.PenInk)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.Emboss)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.Sketch)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.Neon)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.Spray)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.Watercolor)).setOnClickListener(toolClickListener);

       ((ImageButton)findViewById(R.id.Circle)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.Rect)).setOnClickListener(toolClickListener);
       ((ImageButton)findViewById(R.id.Line)).setOnClickListener(toolClickListener);

       ((ImageButton)findViewById(R.id.Normal)).setOnClickListener(toolClickListener);
              
       sizeBar = (SeekBar)findViewById(R.id.sizePicker);
       sizeBar.setOnSeekBarChangeListener(this);
       // Slider steps are size*10/3, so size 6 shows 20; onProgressChanged maps back with *3/10,
       // giving 6.0.
       sizeBar.setProgress((int) (brush.size * 10 / 3));
       brush.apply();
       
       Button colorBtn = (Button)findViewById(R.id.color);
       colorBtn.setOnClickListener(this);
       colorBtn.setTextColor(Settings2.prefs.picPenColor);

		((Button)findViewById(R.id.okBtn)).setOnClickListener(this);
       
	   }

@Override
public void onClick(View v) {
		if(v.getId()==R.id.okBtn) {
			if (!doOK()) return;
	    } else if(v.getId()==R.id.color) {
	        app.pickColor();
	    }
	    // Reached after a successful OK or after opening the color picker; cancel also runs the
	    // BrushCancelListener.
	    if(dialog!=null) {
	    	dialog.cancel();
	        dialog = null;	
	    }
	    
}
@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// The fromUser check keeps the initial setProgress from rewriting the width.
	if (fromUser) brush.setWidth((progress * 3) / 10.0f); 
}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
}

	public void setApp(FreeNote app) {
		this.app = app;
	}
}
