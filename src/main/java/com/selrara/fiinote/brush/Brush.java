/*
 * Abstract base for stroke brushes: it holds each brush's width, colour, opacity, spread and style
 * settings, and four reusable paints that serve the rendering passes. drawElement paints a red
 * highlight along the element's path, and drawShape paints it in an opaque index colour for pixel
 * read-back. drawText lays a grey shadow under the text, and drawSelection clears pixels along the
 * path. Static helpers give toolbar icons, arrowheads, dash effects and stroke spacing.
 * applyConfig reloads colour, opacity and width from preferences and resets cachedKey to -1, while
 * subclasses supply sizing, attaching, hit tests and stroke drawing.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.PenStroke;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Random;

public abstract class Brush extends DrawTool{
	protected static final Random random=new Random();
	protected static final Object lock=new Object();
	/**
	 * getSpacing returns 0 when this is -1, and the constructor zeroes both spreads when it is 0.
	 */
	protected float width=10;
	
	public Paint basePaint = new  Paint();
	protected Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint erasePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	public final float rightSpread,leftSpread;
	public final boolean mirrored;
	private final boolean forceLayer;
	private final  boolean alphaBlend;
	protected int alpha;
	/**
	 * Starts at -1 and is set back to -1 whenever applyConfig reloads settings.
	 */
	protected int cachedKey;
	public final boolean solid;
	public final int styleFlags;
	protected int color;
	protected boolean active;
	public final boolean isActive(){
		return active;
	}
	protected Brush(int type,float leftSpread, float rightSpread,float width,int alpha,boolean mirrored, boolean forceLayer, boolean alphaBlend,boolean solid,int styleFlags){
		super(type);

		// A zero-width brush gets no spread on either side, whatever spread values were passed in.
		this.leftSpread=width==0?0:leftSpread;
		this.rightSpread=width==0?0:rightSpread;
		this.mirrored=mirrored;
		this.forceLayer=forceLayer;
		this.alphaBlend=alphaBlend;
		this.alpha=alpha;
		cachedKey=-1;
		this.width=width;
		this.solid=solid;
		this.styleFlags=styleFlags;

		basePaint.setStyle(Paint.Style.STROKE);
		basePaint.setStrokeJoin(Paint.Join.ROUND);  
		basePaint.setStrokeCap(Paint.Cap.ROUND);
		// drawShape's index colours must read back exact, and new Paint() antialiases since Android 12
		basePaint.setAntiAlias(false);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeJoin(Paint.Join.ROUND);  
		highlightPaint.setStrokeCap(Paint.Cap.ROUND);
		highlightPaint.setColor(0xffff0000);
		
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);  
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setColor(0x00000000);
		// SRC with a fully transparent colour replaces destination pixels instead of blending, so
		// strokes with this paint punch transparent holes.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setStrokeJoin(Paint.Join.ROUND);  
		shadowPaint.setStrokeCap(Paint.Cap.ROUND);
		// Half-transparent grey, drawn under text by drawText.
		shadowPaint.setColor(0x80808080);
	
	
	}


	/**
	 * Both tables have 26 entries, read at index type-1, so types 1 to 26 map straight across.
	 */
	private static final int[] blackIcons=new int[]{R.drawable.simple_b,R.drawable.huabi2_b,R.drawable.huabi3_b,R.drawable.huabi4_b,R.drawable.huabi5_b,R.drawable.huabi6_b,R.drawable.huabi7_b,R.drawable.huabi8_b,R.drawable.huabi9_b,R.drawable.huabi10_b,R.drawable.huabi11_b,R.drawable.huabi12_b,R.drawable.guo2,R.drawable.cao,R.drawable.huabi15,R.drawable.huabi16,R.drawable.shu1,R.drawable.ye5,R.drawable.huabi19_b,R.drawable.simple_b,R.drawable.huabi21_1_b,R.drawable.brush21_2_b,R.drawable.brush21_3_b,R.drawable.brush21_4_b,R.drawable.brush21_5_b,R.drawable.brush21_6_b};
	private static final int[] whiteIcons=new int[]{R.drawable.simple_w,R.drawable.huabi2_w,R.drawable.huabi3_w,R.drawable.huabi4_w,R.drawable.huabi5_w,R.drawable.huabi6_w,R.drawable.huabi7_w,R.drawable.huabi8_w,R.drawable . huabi9_w,R.drawable.huabi10_w,R.drawable.huabi11_w,R.drawable.huabi12_w,R.drawable.guo2,R.drawable.cao,R.drawable.huabi15,R.drawable.huabi16,R.drawable.shu1,R.drawable.ye5,R.drawable.huabi19_w,R.drawable.simple_w,R.drawable.huabi21_1_w,R.drawable.brush21_2_w,R.drawable.brush21_3_w,R.drawable.brush21_4_w,R.drawable.brush21_5_w,R.drawable.brush21_6_w};
	/**
	 * For example, type 3 reads index 2; LINE_TOOL's type gets its own icon, and any other type
	 * falls back to the simple icon.
	 */
	public static int getIcon(int type,boolean black){
		if(type>0&&type<=26){
			return black?blackIcons[type-1]:whiteIcons[type-1];
		}else if(type==LINE_TOOL.type){
			return black?R.drawable.fpt_b:R.drawable.fpt_w;
		}
		
		return black?R.drawable.simple_b:R.drawable.simple_w;
	}
	
	public static void addArrow(float w,float x1,float y1,float x2,float y2,Path indicator){
		// asin(0.5)*2 is 60 degrees, so each barb sits 30 degrees off the shaft.
		float angle = (float) Math.asin(0.5)*2;
		
		// With density 2 and w 2, the short length is 12 and each barb runs 24 pixels.
		float short_arrow_length=5*AppSettings.density+w;
		float arrow_length=short_arrow_length*10/5;
		float line_length=CommonUtils.hypotenuse(x1-x2,y1-y2);
		
		// A zero-length line has no direction and would divide by zero below.
		if(line_length==0)return;
		
		// (ax, ay) lies arrow_length back from the tip along the line; each barb end is that point
		// rotated about the tip by minus and plus 30 degrees.
		float ax = x2 - (x2 - x1) * arrow_length / line_length;
		float ay = y2 - (y2 - y1) * arrow_length / line_length;

		float point_x1 = (float) ((ax- x2) *Math.cos(-angle / 2)- (ay - y2)*Math.sin(-angle / 2) + x2);
		float point_y1 = (float) ((ax- x2)*Math.sin(-angle / 2)+ (ay - y2)*Math.cos(-angle / 2) + y2);
		float point_x2 = (float) ((ax - x2)*Math.cos(angle / 2)
				- (ay - y2)*Math.sin(angle / 2) + x2);
		float point_y2 = (float) ((ax - x2)*Math.sin(angle / 2)
				+ (ay - y2)*Math.cos(angle / 2) + y2);

	

		// Each barb is its own subpath from the tip, appended to indicator without resetting it.
		indicator.moveTo(x2, y2);
		indicator.lineTo(point_x1, point_y1);
		indicator.moveTo(x2, y2);
		indicator.lineTo(point_x2, point_y2);
	}
	
	public static void applyDashEffect(PathShape ann,Paint paint){
		// The lowest set bit among 1, 2 and 4 wins. Gaps grow with stroke width: with density 2,
		// width 4 and bit 1, dashes are 4 on and 6 off. With no bit set the effect is cleared,
		// since the paint is reused.
		if(1==(ann.styleFlags&1)){
			paint.setPathEffect(new DashPathEffect(new float[]{2*AppSettings.density,AppSettings.density+ann.strokeWidth},0));
		}else if(2==(ann.styleFlags&2)){
			paint.setPathEffect(new DashPathEffect(new float[]{12*AppSettings.density,6*AppSettings.density+ann.strokeWidth},0));
		}else if(4==(ann.styleFlags&4)){
			paint.setPathEffect(new DashPathEffect(new float[]{10*AppSettings.density+ann.strokeWidth, 4*AppSettings.density+ann.strokeWidth,1*AppSettings.density, 4*AppSettings.density+ann.strokeWidth},0));
		}else{
			paint.setPathEffect(null);
		}
	}   
	
	public float getStrokeWidth(Element ann){
		return getSize(ann)+AppSettings.density;
	}
	
	public abstract float getSize(Element e);
	
	public final int getCachedKey(){
		return cachedKey;
	}

	public abstract void attach(Element ann);
	/**获得动态笔触宽度*/
	public static int getSpacing(Element ann) {
		// Looks up the element's own type in the default registry, not this instance.
		DrawTool tool = BrushRegistry.DEFAULT_INSTANCE.getTool(ann.type);
		if(tool instanceof Brush){
			Brush b=(Brush) tool;
			if(b.width==-1)return 0;
			PathShape path_ann=(PathShape) ann;
			
			// && binds before ||, so the half-size rule applies to solid or white brushes, or when
			// none of flags 8, 16 and 32 is set. The cast comes before the shift: size 10.7 gives
			// (10>>1)+1 = 6.
			if(b.solid||b.color == 0xffffffff||8!=(path_ann.styleFlags&8)&&32!=(path_ann.styleFlags&32)&&16!=(path_ann.styleFlags&16))return ((int) b.getSize(path_ann)>>1)+1;
			
			// Otherwise the spacing is wide: size 10 at density 2 gives 25+1+20 = 46.
			return (int) (2.5f*b.getSize(path_ann)+1+10*AppSettings.density);
		
		}
		return 0;
	}
	public void applyConfig(int tabId,Context context,BrushPrefs prefs){
	
		// The current values serve as defaults when the preferences hold nothing for this tab.
		this.color=prefs.getLineStyle(tabId,color);
		this.alpha=prefs.getOpacity(tabId,alpha);
		
		this.width=prefs.getPaintSize(tabId,width);
	
		cachedKey=-1;
		
	}
	
	public abstract boolean isHitAt(Element e,float x,float y,int scanLine,float strokeWidth);
	public abstract boolean isInRegion(Element e,boolean single,float area_left,float area_top);
	public abstract boolean  isInArea(Element e,boolean single,float area_left,float area_top,int tool,Rect rect,Canvas compact_layer_canvas,Path indicatorPath,float strokeWidth);
	
	@Override
	public void drawElement(Context context, BrushRegistry b, Canvas c, Element me, Path path, float strokeWidth) {
		PathShape e=(PathShape) me;
		// The highlight is kept at least 10 (small selection area) or 20 density-scaled pixels wide on
		// screen. Dividing by the zoom keeps that on-screen width constant.
		float sw=Math.max(getStrokeWidth(me), (AppSettings.getInstance(null).narrowSelection?10:20)*AppSettings.density/strokeWidth);
		
		// For example, density 2, wide selection and zoom 2 give a floor of 20.
		highlightPaint.setStrokeWidth(sw);
		c.drawPath(e.path, highlightPaint);
	}
	/**绘制铅笔*/
	public abstract void drawStroke(Context context,BrushRegistry texture,Canvas canvas,int color,int min_alpha,int alpha,int tick,float flashAlpha,int collapse,Path indicatorPath);
	
	@Override
	public void drawShape(Context context, BrushRegistry b, Canvas c, Element me, Path path, int highlightType,float offset) {
		PathShape e=(PathShape) me;
		// Adding highlightType to opaque black puts the index in the low 24 bits, so a read-back
		// pixel minus 0xff000000 gives highlightType again; offset acts as a minimum width.
		basePaint.setColor(0xff000000 + highlightType);
		basePaint.setStrokeWidth(Math.max(getStrokeWidth(me),offset));
		c.drawPath(e.path, basePaint);
	}
	@Override
	public void drawText(Context context, BrushRegistry b, Canvas c, Element me, Path path, float zoomLevel,String input,String fontName,boolean bold,int align) {
		PathShape e=(PathShape) me;
		
		
		// The shadow is 5 density pixels wider on screen than the stroke and is drawn first, so
		// the text lands on top.
		shadowPaint.setStrokeWidth(getStrokeWidth(me)+5*AppSettings.density/zoomLevel);
		
		c.drawPath(((PathShape) e).path, shadowPaint);
		
		drawTextWithFlag(context, b, c, me, path,zoomLevel, input,fontName,bold,align,false);
	}
	@Override
	public void drawSelection(Context context,BrushRegistry b, Canvas c,Element me, Path path,float zoomLevel) {
		PathShape e=(PathShape) me;
		// The width uses drawElement's on-screen floor minus hitTolerance at the same zoom, and
		// the path is then cleared with erasePaint.
		erasePaint.setStrokeWidth(Math.max(getStrokeWidth(me), (AppSettings.getInstance(null).narrowSelection?10:20)*AppSettings.density/zoomLevel)-hitTolerance(zoomLevel));
		
		c.drawPath(e.path, erasePaint);
	}
	
	protected float scaleValue(float factor) {
		// Returns the factor unchanged.
		return factor;
	}
	public boolean isPattern(){
		return false;
	}
	
	/**命中检测*/
	@Override
	public boolean hitTest(Bitmap redpixels,Element e,float ox,float oy,int rw,int rh){
		
		PathShape ann=(PathShape) e;
		// pointCount counts floats, not points. The first point is tested once at least two floats
		// exist, then the last point.
		if(ann.pointCount>1&&isRedPixelAt(redpixels,ann.points[0], ann.points[1],ox,oy,rw,rh))return true;
		if(ann instanceof PenStroke){
			// Pen strokes store three floats per point, so the last x and y sit at pointCount-3
			// and pointCount-2; nine floats give indices 6 and 7. At least two points are needed.
			return ann.pointCount/3>1&&isRedPixelAt(redpixels,ann.points[ann.pointCount-3], ann.points[ann.pointCount-2],ox,oy,rw,rh);
		}
		return ann.pointCount/2>1&&isRedPixelAt(redpixels,ann.points[ann.pointCount-2], ann.points[ann.pointCount-1],ox,oy,rw,rh);
	}
	public final void setWidth(float newWidth) {
			this.width=newWidth;
	}
	
	public final int getAlpha(){
		return alpha;
	}
	public final int getColor() {
		return color; 
	}
	public final float getWidth() {
		return width;
	}

	public final boolean needsLayer(){
		// A forced layer always applies; otherwise only an alpha-blending brush below full opacity
		// needs one, e.g. alpha 128 with alphaBlend set.
		return forceLayer||(alphaBlend&&alpha!=255);
	}

}
