/*
 * A view that paints a preview of the current colour-picker choice. With no state set, it reads
 * the host's ColorPickerPanel, fills with the theme background or white, and draws either a text
 * label or a sample stroke that uses the selected brush, alpha, effect, size and style. Once
 * setState supplies a panel, its numeric mode chooses what is drawn underneath: the calendar page
 * style, the editor background and grid, a flat fill, or a brush stroke. A hex colour label is
 * drawn on top. Without state, the context is cast straight to EditorHost.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

public class ColorPreview extends View {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics(); 
    private ColorPickerPanel state;
    private final Context activity;
	
	public ColorPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // The base context is kept because onDraw casts it to EditorHost and loads strings from
	    // it.
	    activity = CommonUtils.getBaseContextIfThemed(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12*AppSettings.density);
        textPaint.setStyle(Paint.Style.FILL);
        // Metrics are read once for the fixed 12 dp size and reused for vertical centering.
        textPaint.getFontMetrics(fontMetrics);
	}

	
	public final void setState(ColorPickerPanel state) {
		this.state = state;
	}
	
	/**
	 * A scratch Path handed to drawStroke on every draw.
	 */
	private Path path = new Path();
		
	@Override
	protected void onDraw(Canvas canvas) {
        if(state == null){
            EditorHost fn = (EditorHost)activity;
            if(AppSettings.theme != null)
               canvas.drawColor(AppSettings.theme.getBackgroundColor());
            else
               canvas.drawColor(Color.WHITE);
            
            // resolveBrush gives -1 for an unknown id; the fallback to brush 1 is written back so
            // later draws agree.
            int ix = fn.getColorPicker().resolveBrush(fn.getColorPickerPanel().selectedPenId);        	
            if(ix == -1){
                ix = 1;
                fn.getColorPickerPanel().selectedPenId = 1;
            }

			// Index 75 shows a text label instead of a stroke.
			if (ix == 75) {
				textPaint.setColor(Paints.colorFg);
				// The baseline (height - descent - ascent) / 2 centres the text: with height 40,
				// ascent -11 and descent 3 it is 24, so the glyphs run from 13 to 27.
				canvas.drawText(activity.getString(R.string.fpt), getWidth() / 2, (getHeight()+(-fontMetrics.descent - fontMetrics.ascent)) / 2, textPaint);
			} else {
				Brush b = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(ix);
				b.drawStroke(activity, BrushRegistry.DEFAULT_INSTANCE, canvas, getWidth(), getHeight(),
						CommonUtils.withAlpha(fn.getColorPickerPanel().alpha, fn.getColorPickerPanel().selectedColor),
            			fn.getColorPickerPanel().effectOn ? CommonUtils.withAlpha(128, fn.getColorPickerPanel().selectedColor) : Color.TRANSPARENT,
						fn.getColorPickerPanel().size * AppSettings.density, fn.getColorPickerPanel().style, path);
			}
        }else {
        	int mode = state.mode;
        	int color = state.color;
        	if(state.activity instanceof CalendarActivity){
        		CalendarActivity ca = (CalendarActivity)state.activity;
        		ca.dayController.views.pageStyleRoot.onDraw(canvas);
        	}else if(state.activity instanceof FiiNote) {
				BgView backgroundView = ((FiiNote) state.activity).bgView;
				// Mode 10 writes the picked colour into the editor's shared background before
				// drawing it, so the preview shows the new tint.
				if (mode == 10) {
					backgroundView.background.baseColor = CommonUtils.withAlpha(state.alpha, state.color);
				}
        		if(mode != 15)
        			backgroundView.onDraw(canvas);
        		if((mode == 10 || mode == 11) && AppSettings.theme != null){
        			// Mode 11 draws the grid in the picked colour; mode 10 uses the dim colour
        			// when the pick's darkness differs from the theme's, and otherwise the
        			// theme-adjusted mid colour.
        			int selection = mode == 11  ? state.color : CommonUtils.isNearBlack(state.color) != AppSettings.theme.isDark() ? Paints.colorDim : AppSettings.theme.adjustColor(Paints.colorMid);
                    ((FiiNote) state.activity).editor.drawGrid(canvas, 0, 0, 0,0, 0.3f, selection, false);
        		}
        			
        			
        	}else if(mode == 12){
        		// A flat fill is reached only when the activity is neither the calendar nor the
        		// editor.
        		canvas.drawColor(CommonUtils.withAlpha(state.alpha, state.color));
        	}
        	
        	// toHexString gives eight digits only when the top hex digit is nonzero, so colours
        	// with a very low alpha draw no label and no stroke. Example: 0xFF3366CC becomes "#
        	// 3366CC".
        	String colorStr = Integer.toHexString(color).toUpperCase(); 
        	if(colorStr.length() == 8){
            	colorStr = "# " + colorStr.substring(2);
            	int ft;
            	if(mode == 3 || mode == 9 || mode == 13 || mode == 14 || mode == 0){
            		int index = -1;
            		if(state.activity instanceof EditorHost){
            			index = ((EditorHost)state.activity).getColorPicker().resolveBrush(state.brushId);
            		}else {
                        if(state.activity instanceof CalendarActivity){
                            index = ((CalendarActivity)state.activity).colorPalette.resolveBrush(state.brushId);
                        }
					}
            		if(index == -1){
                        index = 1;
                        state.brushId = 1;
                    }

            		if(index == 75){
            			colorStr = activity.getString(R.string.fpt);
            		}else {
            			Brush b;
            			// Mode 3 uses the resolved brush, 0 the default tool, 13 the marker, 14
            			// the polyline, and 9 the brush tool.
            			if(mode == 3) {
            				b = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(index);
	            		} else if(mode == 0) {
	            			b = BrushRegistry.DEFAULT_INSTANCE.defaultTool;
	            		} else if(mode == 13) {
	            			b = BrushRegistry.DEFAULT_INSTANCE.markerTool;
	            		} else if(mode == 14) {
	            			b = BrushRegistry.DEFAULT_INSTANCE.polylineTool;
	            		} else {
	            			b = BrushRegistry.DEFAULT_INSTANCE.brushTool;
	            		}
	            		// For markers and polylines, an alpha below 12.75 (5% of 255) draws opaque
	            		// black with no fill; otherwise the stroke is the opaque colour and the
	            		// fill uses the picked alpha.
	            		if(mode == 13 || mode == 14){
	            			b.drawStroke(activity, BrushRegistry.DEFAULT_INSTANCE, canvas,
	            					getWidth(), getHeight(),
	    							state.alpha < 12.75f ? Color.BLACK : CommonUtils.withAlpha(255, state.color),
	    	            			state.alpha < 12.75f ? Color.TRANSPARENT : CommonUtils.withAlpha(state.alpha, state.color),
	    	            			(mode == 0 ? (AppSettings.getInstance(null).boldWidth / 1.7f) : (state.density * state.size)) * AppSettings.density, state.lineStyleFlags, path);
	            		}else{
	            			// Mode 0 takes its width from the global bold width divided by 1.7,
	            			// the other modes from density times size, and both are then scaled by
	            			// screen density.
	            			b.drawStroke(activity, BrushRegistry.DEFAULT_INSTANCE, canvas,
	            					getWidth(), getHeight(),
	    							CommonUtils.withAlpha(state.alpha, state.color),
	    	            			state.fillEnabled ? CommonUtils.withAlpha(128, state.color) : Color.TRANSPARENT,
	    	            			(mode == 0 ? (AppSettings.getInstance(null).boldWidth / 1.7f) : (state.density * state.size)) * AppSettings.density, state.lineStyleFlags, path);
	            		} 
            		}
            	}
            	
                // Modes 4 and 5 put a rectangle of the colour at alpha 0xC0 behind the label, as
                // wide as the text and one line high.
                if(mode == 5 || mode == 4){
	            	float width = textPaint.measureText(colorStr);
	                textPaint.setColor((color & 0x00FFFFFF) | 0xc0000000);
	                canvas.drawRect((getWidth() - width) / 2, (getHeight() - (fontMetrics.descent - fontMetrics.ascent)) / 2,
	                		(width+getWidth()) / 2, (getHeight() + (fontMetrics.descent - fontMetrics.ascent)) / 2, textPaint);
	                if(mode == 4){
	                	// Mode 4 picks white or black text by the colour's darkness.
	                	ft = CommonUtils.isDarkColor(color) ? Color.WHITE : Color.BLACK;
	                }else{
	                	ft = CommonUtils.isNearBlack(color) ? AppSettings.getInstance(null).lightTextColor : Paints.colorFg;
	                }
                }else if(mode == 3 || mode == 9 || mode == 0) {
                    // Stroke modes draw the label in the foreground colour faded to alpha 0x55.
                    ft = ((Paints.colorFg) & 0x00FFFFFF) | 0x55000000;
                } else if (mode != 15 && mode != 1 && mode != 2) {
                	if (mode == 10 || mode == 12) {
                		ft = CommonUtils.isNearBlack(color) ? AppSettings.getInstance(null).lightTextColor : Paints.colorFg;
					} else {
						ft = Paints.colorFg;
					}
                } else{
                	// Modes 1, 2 and 15 draw the label in the picked colour itself.
                	ft = color;
                }

            	textPaint.setColor(ft);
	            canvas.drawText(colorStr, getWidth() / 2, (getHeight()+(-fontMetrics.descent - fontMetrics.ascent)) / 2, textPaint);
            } 
        }
	}
}
