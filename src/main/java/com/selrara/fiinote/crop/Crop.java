/*
 * Lets the user choose a rectangle and a rotation for one image file and hands the choice back to
 * the calling activity. onCreate decodes the image through BitmapCache, records its size and fits
 * it into a screen box. CropView draws the image from those fields and the live crop rectangle.
 * onTouch edits that rectangle and the rotate listeners change the rotation. The Crop button, a
 * double tap or the quality menu item then clamps the committed rectangle to the image. The result
 * is one of three things: the original path is returned, a cropped copy is saved to a temporary
 * file, or the quality popup opens. onCreate and CropView.onDraw both lock BitmapCache.INSTANCE
 * while using it.
 */
package com.selrara.fiinote.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.android.AnchoredPopupWindow;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

public class Crop extends Activity implements View.OnTouchListener {

	/**
	 * Taps counted by onTouch toward a double tap; the count resets when a down comes more than
	 * 300 ms after lastTapTime.
	 */
	private int clickCount;
	private View menuButton;
    private View rotateLeftButton;
    private View rotateRightButton;
    private View cropButton;

    String sourceUrl;
    String sourceUrlTitle;
    boolean fitToWidth;
    
	/**
	 * Rotation passed in as CROP_ROTATION. applyCrop compares rotation with it to decide whether
	 * the original file can be returned unchanged, and the reset menu item restores it.
	 */
	int initialRotation;
	/**
	 * Current rotation in degrees. Every geometry computation swaps width and height for 90 and
	 * 270.
	 */
	protected int rotation;
	protected String cropPath;
    /**
     * Area in screen pixels that the image is fitted into; margin is added on the left and top.
     */
    int boxWidth;
	int boxHeight;
	/**
	 * Approximate pixel size of the file, rebuilt as decoded size times the sample size used by
	 * BitmapCache.
	 */
	int imageWidth;
	int imageHeight;
	
	/**
	 * ScaleMatrix
	 */
	 Matrix imageMatrix = new Matrix();
	/**
	 * RotateMatrix. for save.
	 */
	 Matrix rotateMatrix = new Matrix();

	 /**
	  * Screen pixels per image pixel. It is at most 1, so the image is shrunk to fit the box but
	  * never enlarged.
	  */
	 float fitScale = 1f;

	/**
	 * Pixels per dp, set in onCreate; touch slops and minimum sizes are multiples of it.
	 */
	private float density = 1f;
	protected float margin = 50;

	/**
	 * While true, CropView.onDraw paints only its background colour.
	 */
	protected boolean busy;

	/**
	 * Slider step from 0 to 15. Step 15 keeps full size; any other step q stands for 25 + 5q
	 * percent.
	 */
	int quality = 15;

	CropView cropView=null;
	float touchStartX = 0, touchStartY = 0;

	/**
	 * Which part the current touch drags: 0 top, 1 bottom, 2 left and 3 right edge; 4 the whole
	 * rectangle; 5 to 8 the top-left, top-right, bottom-left and bottom-right corners; -1 after a
	 * touch ends.
	 */
	private int dragMode = 0;

	private long lastTapTime = 0;

	/**
	 * Live crop rectangle in view pixels; during a drag, left may pass right or top may pass
	 * bottom.
	 */
	int cropLeft = 0, cropTop = 0, cropRight = 0, cropBottom = 0;
	/**
	 * Drag bounds checked in onTouch; ACTION_DOWN sets them to the full int range.
	 */
	int minY, maxY, minX, maxX;
	/**
	 * Committed rectangle, ordered after each touch ends; applyCrop and the save tasks read this
	 * one.
	 */
	int savedTop = 0, savedBottom = 0, savedLeft = 0, savedRight = 0;

	// Maps a scale percentage to a sub-sampling step of 1, 2 or 4.
	static int sampleStepForPercent(int percent) {
		// Uses integer division: percent 30 gives 3 and maps to 2, and percent 20 gives 5 and maps
		// to 4. Percent 0 throws ArithmeticException.
		int step = 100 / percent;
		return step < 4 ? step >= 2 ? 2 : 1 : 4;
	}
	
	/**
	 * Builds the label for the quality popup: the percentage plus the original size at full
	 * quality, or an estimated output size otherwise.
	 */
	final String describeSize(long originSize) {
		if (quality == 15) {
			return "100%" + "  " + CommonUtils.formatFileSize(originSize);
		}
		// Quality 5 gives 50 percent.
		final int percent = (25 + quality * 5);

		// Scales the size by percent^1.5 / 1000. At 50 percent, 1,000,000 bytes becomes about
		// 353,553; at 100 percent the factor is exactly 1.
		final long estimatedSize = (long) (originSize * percent
				* Math.sqrt(percent) / 1000);

		return percent + "%" + "  " + "~"
				+ CommonUtils.formatFileSize(estimatedSize);
	}
	
	/**
	 * Fits the rotated image into the box and resets both crop rectangles to cover the whole
	 * image, so rotating discards any crop made so far.
	 */
	final void fitImage(){
	    // For 90 and 270 the displayed width is the image height.
	    float w = (rotation == 0 || rotation == 180) ? imageWidth : imageHeight;
        float h = (rotation == 0 || rotation == 180) ? imageHeight : imageWidth;
        
        // Example: a 2000 x 1000 image in an 880 x 1620 box gives rx 2.27 and ry 0.62. fitScale is
        // therefore 1/2.27, about 0.44, and the image shows as 880 x 440.
        if (w > boxWidth || h > boxHeight) {
            float rx = w / boxWidth;
            float ry = h / boxHeight;

            if (rx > ry) {
                fitScale = 1 / rx;
            } else {
                fitScale = 1 / ry;
            }
        }else{
            fitScale=1.f;
        }
        
        w*=fitScale;
        h*=fitScale;

        // Centres the image inside the box, offset by margin. CropView.onDraw uses the same
        // offset, so the rectangle lines up with the drawn bitmap.
        cropLeft = (int) (margin + (boxWidth - w) / 2);
        cropTop = (int) (margin + (boxHeight - h) / 2);
        cropRight = (int) (cropLeft + w);
        cropBottom = (int) (cropTop + h);

        savedTop = cropTop;
        savedBottom = cropBottom;
        savedLeft = cropLeft;
        savedRight = cropRight;
	}
	
	/**
	 * Clamps the committed rectangle to the displayed image, then does one of three things. It
	 * returns the untouched original, closes when the rectangle is too small, or starts a save to
	 * a temporary file.
	 */
	final void applyCrop(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        final float w = (rotation == 0 || rotation == 180) ? imageWidth : imageHeight;
        final float h = (rotation == 0 || rotation == 180) ? imageHeight : imageWidth;

        // On-screen bounds of the whole image, computed as in fitImage.
        final float preferCropLeft = margin+(boxWidth - w*fitScale) / 2;
        final float preferCropTop = margin+(boxHeight - h*fitScale) / 2;
        final float preferCropRight = preferCropLeft + w*fitScale;
        final float preferCropBottom = preferCropTop + h*fitScale;
        
        // A rectangle dragged past the image is cut back to the image's edges.
        if (savedLeft < preferCropLeft) savedLeft = (int) preferCropLeft;
        if (savedTop < preferCropTop) savedTop = (int) preferCropTop;
        if (savedRight > preferCropRight) savedRight = (int) preferCropRight;
        if (savedBottom > preferCropBottom)savedBottom = (int) preferCropBottom;
        
        
        // A rectangle within 5 dp of every image edge counts as no crop and snaps to the full
        // image.
        if((savedLeft < preferCropLeft+density * 5 && savedTop < preferCropTop + density * 5 && savedRight > preferCropRight -density * 5 && savedBottom > preferCropBottom-density * 5)){

            savedLeft = (int) preferCropLeft;
            savedTop = (int) preferCropTop;
            savedRight = (int) preferCropRight;
            savedBottom = (int) preferCropBottom;
		
		
		// The original is returned only when quality is full and rotation is the one passed in.
		// The image must also be no wider than the screen, or width fitting must not have been
		// asked for. Otherwise a full-image selection still goes on to the save below.
		if(quality==15 && rotation==initialRotation && (w<=dm.widthPixels || !fitToWidth)){
			Intent intent = new Intent();
			intent.putExtra("CROP_PATH", cropPath);
			if(sourceUrl!=null){
			    intent.putExtra("CROP_URL", sourceUrl);
			    if(sourceUrlTitle!=null)intent.putExtra("CROP_URL_TITLE", sourceUrlTitle);
			}
			intent.putExtra("CROP_ROTATION", rotation);
			intent.putExtra("CROP_RESULT_PATH", cropPath);
			// CUSTOM_INT is copied through so the caller gets back its own value.
			if(getIntent().hasExtra("CUSTOM_INT"))intent.putExtra("CUSTOM_INT",getIntent().getIntExtra("CUSTOM_INT", -1));
			setResult(Activity.RESULT_OK,intent);
			finish();
			return;
		}
		}
		// A rectangle narrower or shorter than 5 dp closes the activity with the RESULT_CANCELED
		// set in onCreate.
		if(savedLeft > savedRight -density * 5||	savedTop > savedBottom - density * 5){
		    finish();
		    return;
        }
		
		// Without storage permission this returns without saving; the user must confirm again.
		if(!CommonUtils.requestStoragePermission(this))return;
		
		File tempFile = new File(Environment.getExternalStorageDirectory(),
				"fiinote_temp.jpg");
		new TaskProgressDialog<>(Crop.this, R.string.prompt_processing, -1,
				new CropSaveTask(this, w, dm, preferCropLeft, preferCropTop, tempFile)).show();
	}
	
	/**
	 * Opens a slider popup over the crop view that edits quality; originSize is the byte count the
	 * size label is estimated from.
	 */
	final void showQualityPopup(final long originSize){
		View popContent = ViewInflater.inflate(this,R.layout.hwclock_popup);
		final TextView tip = (TextView) popContent
				.findViewById(R.id.hw_write_speed_txt);
		SeekBar sb = (SeekBar) popContent.findViewById(R.id.hw_write_speed);
		// The range 0..15 matches the quality steps used by describeSize.
		sb.setMax(15);
		sb.setProgress(quality);
		// The label is set here because QualitySeekListener ignores the setProgress call above.
		tip.setText(describeSize(originSize));
		tip.setTextColor(Paints.colorFg);

		SeekBar.OnSeekBarChangeListener onChange = new QualitySeekListener(this, tip, originSize);
		sb.setOnSeekBarChangeListener(onChange);

		PopupWindow pop = new AnchoredPopupWindow(popContent,
				(int) (300 * AppSettings.density),
				(int) (100 * AppSettings.density), true);
		pop.setOutsideTouchable(true);

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		pop.showAtLocation(cropView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; a window feature cannot be requested once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		PathUtils.initDirs(this);
		setContentView(R.layout.crop);
		cropButton=findViewById(R.id.crop_button);
		menuButton=findViewById(R.id.menuBtn);
		rotateLeftButton=findViewById(R.id.rotate_button_l);
		rotateRightButton=findViewById(R.id.rotate_button_r);

		// Any early finish from here on reports RESULT_CANCELED.
		this.setResult(RESULT_CANCELED);
		Bundle intentInfo = getIntent().getExtras();
		if (intentInfo == null) {
			finish();
			return;
		}
		cropPath = intentInfo.getString("CROP_PATH");
		this.initialRotation=this.rotation = intentInfo.getInt("CROP_ROTATION");
		
		sourceUrl=intentInfo.getString("CROP_URL");
		sourceUrlTitle=intentInfo.getString("CROP_URL_TITLE");
		fitToWidth=intentInfo.getBoolean("FIT2WIDTH",false);

		cropView = (CropView) findViewById(R.id.cropview);
		registerForContextMenu(cropView);

		// Example with density 2 on a 1080 x 1920 screen: margin is 100, boxWidth 880 and
		// boxHeight 1620. That leaves 50 dp left and right, 50 dp above and 100 dp below.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				dm);
		margin = 50 * density;
		boxWidth = (int) (dm.widthPixels - 100 * density);
		boxHeight = (int) (dm.heightPixels - 100 * 1.5f * density);

		// Locks the same object as CropView.onDraw.
		synchronized (BitmapCache.INSTANCE) {
			
			File file=CommonUtils.toFile(cropPath);
			BitmapCache.INSTANCE.remove(file.getName());
			CachedBitmap cached=BitmapCache.INSTANCE.load(file, Math.max(boxWidth,boxHeight), AppSettings.getMaxBitmapSize(), null);
			// If the file cannot be decoded, an error toast is shown and the activity closes with
			// RESULT_CANCELED.
			if(cached==null){
			    Toast.makeText(this, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
                Log.d("FreeNote", "Crop is dead[decode null]");
			    finish();
			    return;
			}   
            // Multiplying by sampleSize restores the approximate pixel size of the file, which all
            // later scaling treats as the image size.
            imageWidth = cached.sampleSize*cached.bitmap.getWidth();
            imageHeight = cached.sampleSize*cached.bitmap.getHeight();
            fitImage();
		}

		// CROP_LOW picks a starting quality that shrinks the image toward screen size. Example: a
		// 4000 x 3000 image on a 1080 x 1920 screen gives min(27, 64) = 27 percent. Then (27 - 25)
		// / 5 + 1 = 1, which is clamped up to 2, i.e. 35 percent.
		if (!fitToWidth && intentInfo.getBoolean("CROP_LOW", false)) {
			if(imageWidth>0 && imageHeight>0){
				quality = Math.min(
						dm.widthPixels * 100 / imageWidth,
						dm.heightPixels * 100 / imageHeight);
				quality = (quality - 25) / 5 + 1;
				if (quality < 2)
					quality = 2;
				else if (quality > 15)
					quality = 15;
			}
		}

		cropView.setOnTouchListener(this);
		cropButton.setOnClickListener(new CropConfirmListener(this));
		
		rotateRightButton.setOnClickListener(new RotateRightListener(this));
		
		rotateLeftButton.setOnClickListener(new RotateLeftListener(this));
		
		menuButton.setOnClickListener(new CropMenuListener(this));
		
	}
	
	
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
         super.onCreateContextMenu(menu, v, menuInfo);
         // Clears anything the superclass added, leaving only item 2, reset, and item 3, quality.
         menu.clear();
         menu.add(0, 2, 0, R.string.reset);
         menu.add(0, 3, 0, R.string.quality);
     }
	 
	
	 @Override
	 public boolean onMenuItemSelected(int featureId, MenuItem item) {
	
	     switch (item.getItemId()) {
	
	     // Reset restores the passed-in rotation and the full-image rectangle.
	     case 2:
	    	 rotation=initialRotation;
			 fitImage();
             cropView.invalidate();
             return true;
	     // Quality first clamps and snaps the rectangle exactly as applyCrop does.
	     case 3:{
				final float w = (rotation == 0 || rotation == 180) ? imageWidth : imageHeight;
		        final float h = (rotation == 0 || rotation == 180) ? imageHeight : imageWidth;
		        
		        final float preferCropLeft = margin+(boxWidth - w*fitScale) / 2;
		        final float preferCropTop = margin+(boxHeight - h*fitScale) / 2;
		        final float preferCropRight = preferCropLeft + w*fitScale;
		        final float preferCropBottom = preferCropTop + h*fitScale;
				
		        if (savedLeft < preferCropLeft) savedLeft = (int) preferCropLeft;
		        if (savedTop < preferCropTop) savedTop = (int) preferCropTop;
		        if (savedRight > preferCropRight) savedRight = (int) preferCropRight;
		        if (savedBottom > preferCropBottom)savedBottom = (int) preferCropBottom;
		        
		        if (savedLeft < preferCropLeft + density * 5
						&& savedTop < preferCropTop + density * 5
						&& savedRight > preferCropRight - density
								* 5
						&& savedBottom > preferCropBottom - density * 5) {
		        	
					
					// With the full image selected, the popup estimates from the original file's
					// length.
					File origin = CommonUtils.toFile(cropPath);
					showQualityPopup(origin.length());
					
				} 
		        else if(!(savedLeft>savedRight-density * 5) && !(savedTop>savedBottom-density * 5)){
					if(!CommonUtils.requestStoragePermission(this)){
						return true;
					}
					File tempFile = new File(Environment.getExternalStorageDirectory(),
							"fiinote_temp.jpg");
					new TaskProgressDialog<>(Crop.this, R.string.prompt_processing, -1,new SaveCropTask(this,preferCropLeft,preferCropTop,tempFile)).show();
		        }
			}
			return true;
		}
	    return super.onContextItemSelected(item);
	 }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A down more than 300 ms after the first tap starts a new count; lastTapTime is 0
			// only before the first tap.
			if (lastTapTime != 0 && System.currentTimeMillis() - lastTapTime > 300) {
				clickCount = 0;
			}

			clickCount++;

			// Only the first tap of a sequence records the time, so the 300 ms window is measured
			// from it. A second down inside the window confirms the crop and skips hit testing.
			if (clickCount == 1) {
				lastTapTime = System.currentTimeMillis();
			} else {
				this.applyCrop();
				break;
			}

			int eventX = (int) x;
			int eventY = (int) y;

			// With these bounds the MOVE checks accept any point; the rectangle is limited to the
			// image only later, in applyCrop and the quality item.
			minX = minY = Integer.MIN_VALUE;
			maxX = maxY = Integer.MAX_VALUE;

			// Hit testing uses a 20 dp slop. It tests the edges first, excluding 20 dp near each
			// corner, then the interior, then the corners. If nothing matches, dragMode keeps its
			// earlier value, which is -1 after any finished touch.
			if (Math.abs(eventY - savedTop) <= 20 * density
					&& (eventX > savedLeft + 20 * density)
					&& (eventX < savedRight - 20 * density)) {
				dragMode = 0;
			} else if (Math.abs(eventY - savedBottom) <= 20 * density
					&& (eventX > savedLeft + 20 * density)
					&& (eventX < savedRight - 20 * density)) {
				dragMode = 1;
			} else if (Math.abs(eventX - savedLeft) <= 20 * density
					&& (eventY > savedTop + 20 * density)
					&& (eventY < savedBottom - 20 * density)) {
				dragMode = 2;
			} else if (Math.abs(eventX - savedRight) <= 20 * density
					&& (eventY > savedTop + 20 * density)
					&& (eventY < savedBottom - 20 * density)) {
				dragMode = 3;
			} else if (eventY - savedTop > 20 * density
					&& savedBottom - eventY > 20 * density
					&& eventX - savedLeft > 20 * density
					&& savedRight - eventX > 20 * density) {
				dragMode = 4;
			} else if (Math.abs(eventX - savedLeft) <= 20 * density
					&& Math.abs(eventY - savedTop) <= 20 * density) {
				dragMode = 5;
			} else if (Math.abs(eventX - savedRight) <= 20 * density
					&& Math.abs(eventY - savedTop) <= 20 * density) {
				dragMode = 6;
			} else if (Math.abs(eventX - savedLeft) <= 20 * density
					&& Math.abs(eventY - savedBottom) <= 20 * density) {
				dragMode = 7;
			} else if (Math.abs(eventX - savedRight) <= 20 * density
					&& Math.abs(eventY - savedBottom) <= 20 * density) {
				dragMode = 8;
			}

			touchStartX = x;
			touchStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			
			// Edges follow the finger directly and may cross the opposite edge; onDraw orders them
			// for drawing and ACTION_UP normalizes them.
			if (dragMode == 0) {
				if (y < minY || y > maxY) {
				} else {
					cropTop = (int) y;
				}
			} else if (dragMode == 1) {
				if (y < minY || y > maxY) {
				} else {
					cropBottom = (int) y;
				}
			} else if (dragMode == 2) {
				if (x < minX || x > maxX) {
				} else {
					cropLeft = (int) x;
				}
			} else if (dragMode == 3) {
				if (x < minX || x > maxX) {
				} else {
					cropRight = (int) x;
				}
			} else if (dragMode == 4) {
				// Moves the committed rectangle by the finger's offset from the down point.
				// Example: savedLeft 100, down at x 300, finger now at 340 gives left 140.
				float left = x - touchStartX + savedLeft;
				float top = y - touchStartY + savedTop;
				float right = x - touchStartX + savedRight;
				float bottom = y - touchStartY + savedBottom;

				if (left < minX || right > maxX || top < minY || bottom > maxY) {
				} else {
					cropLeft = (int) left;
					cropTop = (int) top;
					cropRight = (int) right;
					cropBottom = (int) bottom;
				}
			} else if (dragMode == 5) {
				if (x < minX || x > maxX || y < minY || y > maxY) {
				} else {
					cropLeft = (int) x;
					cropTop = (int) y;
				}
			} else if (dragMode == 6) {
				if (x < minX || x > maxX || y < minY || y > maxY) {
				} else {
					cropTop = (int) y;
					cropRight = (int) x;
				}
			} else if (dragMode == 7) {
				if (x < minX || x > maxX || y < minY || y > maxY) {
				} else {
					cropLeft = (int) x;
					cropBottom = (int) y;
				}
			} else if (dragMode == 8) {
				if (x < minX || x > maxX || y < minY || y > maxY) {
				} else {
					cropRight = (int) x;
					cropBottom = (int) y;
				}
			}

			cropView.invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Orders the rectangle so that left <= right and top <= bottom, then copies it back so
			// the live and committed rectangles agree.
			dragMode = -1;
			
			savedTop = Math.min(cropTop, cropBottom);
			savedBottom = Math.max(cropTop, cropBottom);
			savedLeft = Math.min(cropLeft, cropRight);
			savedRight = Math.max(cropLeft, cropRight);
			
			cropLeft=savedLeft;
			cropRight=savedRight;
			cropTop=savedTop;
			cropBottom=savedBottom;
			
			break;
		default:
			break;
		}
		// Consumes every event so the view keeps receiving MOVE and UP.
		return true;
	}

}
