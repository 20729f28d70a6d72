/*
 * Holds one independent set of drawing tools per registry and resolves integer type codes to them;
 * the three static instances each own their own set. The constructor builds every tool, packs 26
 * of them into the tools array, fills its last six slots with ImageBrush instances and keeps four
 * extra tools outside the array. getTool turns a code into a tool, and applyColors pushes colour
 * preferences into every array slot.
 */
package com.selrara.fiinote.brush;

import android.content.Context;

import com.selrara.fiinote.colorpicker.BrushPrefs;

public final class BrushRegistry {
	public static final BrushRegistry DEFAULT_INSTANCE = new BrushRegistry();
	public static final BrushRegistry ALT_INSTANCE = new BrushRegistry();
	public static final BrushRegistry THIRD_INSTANCE = new BrushRegistry();

	public final Brush defaultTool;
	public final Brush brushTool;
	public final ShapeTool markerTool;
	public final Brush ovalTool;
	public final PressureBrush compositeTool;
	public final Brush arrowTool;
	public final Brush rectTool;
	public final Brush	textBoxTool;
	public final ImagePen freehandTool;
	public final Brush pinTool;
	public final Brush penTool;
	public final Brush polylineTool;
	public final Brush highlightTool;
	public final Brush dashedTool;
	public final Brush arcTool;
	public final Brush shadowTool;
	public final Brush mosaicTool;
	public final Brush stampTool;
	public final Brush sketchTool;
	public final EraserTool eraserTool;

	public final Brush[] tools;

	public final TextTool imageTool;
	public final GroupTool groupTool;
	public final PenTool selectionTool;
	public final EraserTool clearTool;
	
	public BrushRegistry(){
		 defaultTool = new PenTool(1,true);
		 brushTool = new ElementUtils();
		 markerTool = new RectangleTool(3);
		 ovalTool = new OvalTool();
		 compositeTool = new PressureBrush();
		 arrowTool = new SketchTool();
		 rectTool = new StrokeBrush();
		 textBoxTool = new GlowBrush();
		freehandTool = new ImagePen();
		 pinTool = new MarkerTool();
		penTool = new PenTool3();
		 polylineTool = new ShapeDragTool();
		 highlightTool = new ImageBrush(12, 0, 1.2f, 25, 15,true,0.81f);
		 dashedTool = new FrameStamp();
		 arcTool = new TriangleStamp();
		 shadowTool = new RotatingStamp();
		 mosaicTool = new BitmapStamp();
		stampTool = new DotPen();
		 sketchTool = new StampBrush();
		 eraserTool = new EraserTool(20);
		 
		 // Slot order defines the type codes, because getTool returns tools[type-1]. Slot 18 is
		 // penTool (code 19) and slot 15 is arcTool (code 16), so reordering this list changes
		 // which tool a stored code resolves to. The six null slots are filled by the loop at the
		 // end of the constructor, and applyColors dereferences every slot.
		 tools = new Brush[]{defaultTool,brushTool,markerTool,ovalTool,compositeTool,arrowTool,rectTool,
				textBoxTool,freehandTool,pinTool,polylineTool,highlightTool,dashedTool,shadowTool,stampTool,
				arcTool,mosaicTool,sketchTool,penTool,eraserTool,null,null,null,null,null,null};

		 imageTool = new TextTool();
		 groupTool = new GroupTool();
		 selectionTool = new PenTool(80,false);
		 clearTool = new EraserTool(81);
		 
		clearTool.setWidth(-1);

		float[] alphas = {0.84f,1.0f,0.3f,0.83f,0.79f,1.0f};
		// With 26 slots, tools.length+i-6 is 20+i. So i=0 fills slot 20 with an ImageBrush of code
		// 21 and alpha 0.84, and i=5 fills slot 25 with code 26 and alpha 1.0. Only the first gets
		// the true flag.
		for(int i=0;i<6;i++)
			tools[tools.length+i-6] = new ImageBrush(i+21, i+1, 8, 45, 22,i==0,alphas[i]);
	}

	public final DrawTool getTool(int type){
		// Codes 1 to 26 index the array directly, e.g. 4 gives tools[3], the OvalTool; 0,
		// negatives and codes above 26 go to the switch.
		if(type>0&&type<=26)
			return tools[type-1];
		
		switch (type) {
		case 40:
			return imageTool;
		case 75:
			return DrawTool.LINE_TOOL;
		case 61:
			return DrawTool.FREE_TOOL;
		case 60:
			return groupTool;
		case 80:
			return selectionTool;
		case 81:
			return clearTool;
		default:
			// Any code not listed, including 0, falls back to defaultTool, so this never returns
			// null.
			return defaultTool;
		}
	}

	public final void applyColors(Context ctx,BrushPrefs config){
		// Each tool receives its own type field, not its slot index, as the key for its
		// preferences.
		for (int i = 0; i < 26; i++)
				tools[i].applyConfig(tools[i].type, ctx, config);
	}
}
