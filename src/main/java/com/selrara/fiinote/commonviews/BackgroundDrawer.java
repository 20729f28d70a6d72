/*
 * Holds one background and paints it onto a canvas. A path starting with '/' selects a built-in
 * resource by its second character; any other path names an image file under the background
 * directory, decoded as a nine-patch when it ends in ".9.png". setBackground loads or reuses the
 * drawable and sets the tiled, stretched and hasContent flags. draw then sizes the drawable by
 * those flags (full bounds, aspect-keeping cover, or centered) and lays baseColor over it when
 * that color's alpha is mid-range. computeColor derives the opaque resolvedColor from the color
 * and path.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

public final class BackgroundDrawer {

	/**
	 * ARGB color. An alpha from 13 to 242 makes it a tint laid over the drawable, and when there
	 * is no content it is drawn opaque as the fill.
	 */
	public int baseColor;
	private Drawable drawable;
	/**
	 * Decoded from a background file and recycled by release; built-in resources leave it null.
	 */
	public Bitmap bitmap;
	/**
	 * When false, draw fills with baseColor made opaque and never touches drawable.
	 */
	public boolean hasContent;
	/**
	 * Source of the current drawable, kept only after a successful load. setBackground compares it
	 * to skip decoding the same file again.
	 */
	private String path;
	private int resolvedColor = 0xfff7f7f7;
	/**
	 * Either flag makes draw give the drawable the full target bounds; stretched is set for
	 * built-ins and valid nine-patches.
	 */
	private boolean tiled, stretched;
	
	public final int getResolvedColor(){
		return resolvedColor;
	}
	
	/**
	 * Same as resolveColor but uses the stored baseColor and path and honours lightTheme.
	 */
	public final int resolveColorFor(final boolean transparent,final boolean lightTheme){
		return computeColor(baseColor, path, transparent,lightTheme);
	}
	
	public static final int resolveColor(final int color,final String path,final boolean transparent){
		return computeColor(color, path, transparent,false);
	}
	
	// Picks an opaque color for the background, falling back to a per-theme default for built-in backgrounds
	private static final int computeColor(final int color,final String path,final boolean transparent,final boolean lightTheme){
		// Example: a null path with color 0x00123456 gives 0xFF123456; path "/3" with alpha 0
		// gives 0xfff6f4e5.
		int ret = Color.BLACK;
		if(path==null){
			ret=color | 0xFF000000;
		}else{
			// A mid-range alpha whose near-black result agrees with transparent keeps the caller's
			// color, made opaque.
			int alpha = (color >> 24) & 0xff;
			if ( alpha > 12 && alpha < 243 && CommonUtils.isNearBlack(color) == transparent) {
				ret=color | 0xFF000000;
			}else {
				int dc = 0;
				// Only built-in paths get a per-key default; file paths leave dc at 0.
				if(path!=null && path.charAt(0)=='/') {
					char m = path.charAt(1);
					if ( m == '1') {
						dc = lightTheme ? 0xffebdaa9 : 0xfffff2d7;
					} else if ( m == '2') {
						dc = lightTheme ? 0 : 0xffd3d7da;
					} else if ( m == '3') {
						dc = 0xfff6f4e5;
					} else if ( m == '4') {
						dc = 0xffd2aa79;
					} else if ( m == '5') {
						dc = 0xfff8f9f1;
					} else if ( m == '6') {
						dc = 0xfff9cde8;
					} else if ( m == '7') {
						dc = lightTheme ? 0 : 0xff306293;
					} else{
						dc = lightTheme ? 0xff74dade : 0xfff3f7de;
					}
				}
				
				// With lightTheme false, a zero default becomes light gray, or black when
				// transparent. With lightTheme true, a zero default ("/2", "/7" or a file path) is
				// returned as 0.
				if ( dc == 0 && !lightTheme) {
					ret =  !transparent?0xfff7f7f7:Color.BLACK;
				}else {
					ret= dc;
				}
			}
		}
		return ret;
	}
	
	public final void setBackground(Context context,int color,String path,int scale,int maxScreenSize,final boolean transparent) {
	    baseColor=color;
	    // Computed with lightTheme false, whichever branch runs below.
	    resolvedColor = computeColor(color, path, transparent, false);
		if(path==null){
			release();
			hasContent=false;
		}else if(path.charAt(0)=='/') {
			release();
			this.path=path;
			stretched=true;
			this.drawable=loadDrawable(context, path);
			hasContent=true;
		}else if(!path.equals(this.path)){
			release();
			final boolean ninepatch=path.toLowerCase().endsWith(".9.png");
			stretched=false; tiled=false;
			File file = new File(PathUtils.getBackgroundPath()+path);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			bitmap = decodeBitmap(file, opt, ninepatch, maxScreenSize);
			// path is recorded only on success, so a failed decode is tried again on the next
			// call.
			if(bitmap!=null){
				this.path=path;
				if(ninepatch){
					try{
						byte[] chunk=bitmap.getNinePatchChunk ();
						// If the chunk is missing or invalid, drawable stays null and the plain
						// bitmap path below is used.
						if(chunk!=null && NinePatch.isNinePatchChunk (chunk)){
							drawable=new NinePatchDrawable(bitmap, chunk,new Rect(),null);
							stretched=true;
						}
					}catch(Exception e){}
				}
				if(drawable==null){
					drawable = new RotatableBitmapDrawable(bitmap);
					// scale 1 repeats horizontally, 2 vertically, 3 both ways; other values leave
					// the image untiled, so draw covers or centers it.
					if(scale==1 || scale==3 || scale == 2){
						((RotatableBitmapDrawable) drawable).setTileModes(
							(scale==1 || scale==3)?Shader.TileMode.REPEAT:null, (scale==3 || scale==2)?Shader.TileMode.REPEAT:null);
						tiled=true;
					}
				}
				hasContent=true;
			}else{
				hasContent=false;
			}
		}else{
			// Same file as before: keep the decoded bitmap and only reapply the scale's tile
			// modes.
			if(drawable==null){
				release();
				hasContent=false;
			}else{
				// A nine-patch drawable is kept as it is; only plain bitmaps are retiled.
				if(drawable instanceof RotatableBitmapDrawable){
					if(scale==1 || scale==3 || scale == 2){
						((RotatableBitmapDrawable) drawable).setTileModes(
							(scale==1 || scale==3)?Shader.TileMode.REPEAT:null, (scale==3 || scale==2)?Shader.TileMode.REPEAT:null);
						tiled=true;
					}else{
						((RotatableBitmapDrawable) drawable).setTileModes(null,null);
						tiled=false;
					}
				}
				hasContent=true;
			}
		}
	}
	
	/**
	 * Nine-patches, and calls with maxScreenSize of 0 or less, decode at full size. Otherwise a
	 * bounds-only pass picks a power-of-two sample size.
	 */
	private static final Bitmap decodeBitmap(File file,BitmapFactory.Options opt,final boolean ninepatch,final int maxScreenSize){
		Bitmap bitmap = null;
		String ap = file.getAbsolutePath();
        try{
    		if(!ninepatch&&maxScreenSize>0){
    			opt.inJustDecodeBounds = true;
    			BitmapFactory.decodeFile(ap, opt);
    			// Example: 4000x3000 with max 1080: the first pass gives 2000x1500, too big, so ts
    			// becomes 2; the second gives 1000x750, which fits, so the file is decoded at
    			// 2000x1500.
    			int ts = 1, width = opt.outWidth,height = opt.outHeight;
    			// Grow the sample size until the halved image fits, at most 16
    			do {
    				width >>= 1;
    				height >>= 1;
    				if (width < maxScreenSize && height < maxScreenSize) {
    					break;
    				}
    				ts <<= 1;
    			} while (ts <= 8);
    			opt.inJustDecodeBounds = false;
    			opt.inSampleSize = ts;
    		}
    		// If the first decode throws (for example, out of memory), it retries with dithered
    		// RGB_565, which uses 2 bytes per pixel.
    		try{
    			bitmap=BitmapFactory.decodeFile(ap, opt);
    		}catch(Throwable e){
    			opt.inDither = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap=BitmapFactory.decodeFile(ap, opt);
    		}
        }catch(Throwable e){
        }
		// Null on any failure; setBackground then sets hasContent to false.
		return bitmap;
	}
	
	/**
	 * Returns null unless path starts with '/'. Only tiled value 3 sets repeat modes; the value 4
	 * keeps each resource's own tiling.
	 */
	public static final Drawable loadDrawable(Context context,String path){
		Drawable drawable=null;
		int tiled=0;
		if(path!=null && path.charAt(0)=='/') {
			char m = path.charAt(1);
			Resources res = context.getResources();
			if ( m == '1') {
				drawable = res.getDrawable(R.drawable.bg_pic);tiled=4;
			} else if ( m == '2') {
				drawable = res.getDrawable(R.drawable.bg_paper);tiled=4;
			} else if ( m == '3') {
				drawable = res.getDrawable(R.drawable.bg_t1);tiled=3;
			} else if ( m == '4') {
				drawable = res.getDrawable(R.drawable.bg_t2);tiled=3;
			} else if ( m == '5') {
				drawable = res.getDrawable(R.drawable.bg_t3);tiled=3;
			} else if ( m == '6') {
				drawable = res.getDrawable(R.drawable.bg_t4);tiled=3;
			} else if ( m == '7') {
				drawable = res.getDrawable(R.drawable.bg_blue);tiled=4;
			}else{
				drawable = res.getDrawable(R.drawable.bg_green);tiled=4;
			}
			drawable.setFilterBitmap(false);
			drawable.setDither(false);
			if (drawable instanceof BitmapDrawable) {
			    if(tiled==1||tiled==3||tiled==2){
                    ((BitmapDrawable) drawable).setTileModeXY((tiled==1||tiled==3)?Shader.TileMode.REPEAT:null, (tiled==3||tiled==2)?Shader.TileMode.REPEAT:null);
			    }
			}
		}
		return drawable;
	}
	
	/**
	 * Static variant: always stretches the drawable to the whole area, then applies the same
	 * mid-alpha tint as draw.
	 */
	public static void drawWithColor(Canvas canvas,int width,int height,Drawable drawable,int baseColor){
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        int alpha = (baseColor >> 24) & 0xff;
        if (alpha>12 && alpha<243) {
        	canvas.drawColor(baseColor);
        }
	}
	
	final RectF rect = new RectF();

	public final void draw(Canvas canvas, int width, int height) {
		// Painting and the fields it reads are guarded by the instance lock.
		synchronized (this) {
			if(hasContent){
				if(tiled||stretched){
					drawable.setBounds(0, 0, width, height);
				}else{
					final int w=drawable.getIntrinsicWidth(), h=drawable.getIntrinsicHeight();
					// Example of cover scaling: an 800x600 image (ratio 1.33) in 1080x1920 (0.56)
					// gives va = (1.33*1920-1080)/2 = 740, so the bounds run from -740 to 1820 at
					// full height.
					if (w < width || h < height) {
						// Scale to cover the area, keeping the aspect ratio
						float rt = (float) w / h;
						if (rt > (float) width / height) {
							int va = (int) ((rt * height - width) / 2);
							drawable.setBounds(-va, 0, width + va, height);
						} else {
							int va = (int) ((width / rt - height) / 2);
							drawable.setBounds(0, -va, width, height + va);
						}
					} else {
						// An image at least as large as the area is centered at its own size, e.g.
						// 2000x2000 in 1080x1920 gives (-460,-40,1540,1960).
						drawable.setBounds((width - w) / 2,
								(height - h) / 2, (w + width) / 2,
								(h + height) / 2);
					}
				}
				drawable.draw(canvas);
                int alpha = (baseColor >> 24) & 0xff;
                if (alpha>12 && alpha<243) {
                	canvas.drawColor(baseColor);
                }
			}else{
			    canvas.drawColor(baseColor| 0xFF000000);
			}
		}
	}

	public final void updateColor(boolean light) {
		// Passes light as the transparent argument, with lightTheme false.
		resolvedColor = computeColor(baseColor, path, light,false);
	}

	/**
	 * Clearing path forces the next setBackground with any file path to decode again; callers set
	 * hasContent themselves.
	 */
	private void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		path = null;
		drawable = null;
	}

	/**
	 * Returns false, and keeps the drawable, when there is no decoded bitmap, as with built-ins.
	 */
	public final boolean releaseBitmap(){
		if (bitmap != null) {
			release();
			hasContent=false;
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns -1 with no content or when tiled, and width when stretched. Otherwise it returns the
	 * width plus va from the cover case in draw, e.g. 1080+740 = 1820.
	 */
	public final  int adjustWidth(int width,int height){
		return hasContent?(tiled?-1:(stretched?width:(((float) drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight() > (float) width/height)?(width+(int) ((((float) drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight()) * height - width) / 2)):width))):-1;
	}
	
	/**
	 * The height counterpart of adjustWidth: height plus va when the image is taller than the
	 * area's ratio, else height.
	 */
	public final  int adjustHeight(int width,int height){
		return hasContent?(tiled?-1:(stretched?height:(((float) drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight() > (float) width/height)?height:(height+(int) ((width / (((float) drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight())) - height) / 2))))):-1;
	}
}
