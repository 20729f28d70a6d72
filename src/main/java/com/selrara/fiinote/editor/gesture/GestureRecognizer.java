/*
 * Records one touch stroke while gesture input is armed, matches it against the gesture library
 * and runs the action encoded in the best match's name. beginGesture arms recording only for a
 * FiiNoteBase host with a non-empty library. onTouchEvent adds sampled points to a static buffer,
 * and ACTION_UP marks the stroke finished. applyGesture must then be called before the next touch
 * event, because that event cancels the gesture and drops the points. Points move between the
 * static buffer and a static recycle pool, so every instance shares them.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.ArrayList;
import java.util.Collection;

public final class GestureRecognizer {
	
	final EditorHost host;
	/**
	 * True from beginGesture until cancelGesture; both recording and applyGesture require it.
	 */
	public boolean active;
	
	/**
	 * Set when a stroke ends normally; the next touch event then cancels, so each armed gesture
	 * covers only one stroke.
	 */
	private boolean suppressed;
	/**
	 * True from ACTION_DOWN until the stroke ends; moves, ups and cancels without a preceding down
	 * are ignored.
	 */
	private boolean tracking;
	/**
	 * Last recorded point, which the move threshold is measured from.
	 */
	private float lastX;
	private float lastY;
	
	// Points are reused between strokes through the recycle pool
	private static NodeList recyclePool = new NodeList();
	/**
	 * Points of the current stroke in touch order.
	 */
	private static NodeList strokeBuffer = new NodeList();
	
	public GestureRecognizer(EditorHost host) {
		this.host = host;
	}
	
	/**
	 * Reuses the pool's head point, or makes a new one when the pool is empty, then fills it and
	 * appends it to the stroke.
	 */
	private static void addPoint(float x, float y, long time) {
		TimedPoint point = (TimedPoint) recyclePool.head;
		if (point == null)
			point = new TimedPoint((byte) 0);
		else
			recyclePool.remove(point);
		
		point.pointX = x;
	    point.pointY = y;
	    point.timeStamp = time;
	    strokeBuffer.addLast(point);
	}

	/**
	 * A cancelled stroke disarms at once. A finished one only sets suppressed and keeps the points
	 * for applyGesture.
	 */
	private void finishStroke(boolean cancelled) {
		tracking = false;
		if(cancelled) {
			cancelGesture();
		}else if ((host instanceof FiiNoteBase) && active){
	    	 suppressed = true;
	     }
	}
	
	/**
	 * With an empty library it returns without arming and changes nothing. Otherwise it hands any
	 * leftover points to the pool and starts from an empty stroke.
	 */
	public final void beginGesture() {
	    if((host instanceof FiiNoteBase)) {
	    	Collection<String> entries = AppSettings.getGestureLibrary().getGestureEntries();
	    	if (entries.isEmpty()) return;
	    	this.suppressed = false;
	    	this.active = true;
	    	this.tracking = false;
	    	recyclePool.append(strokeBuffer);
	    	strokeBuffer.clear();
	    }
	}
	
	public final void onTouchEvent(MotionEvent event){
		if (host instanceof FiiNoteBase && active) {
			if (suppressed) {
				cancelGesture();
			}else {
				switch (event.getAction()){
				default:
					break;
				case MotionEvent.ACTION_DOWN:
					tracking = true;
					float downX = event.getX();
					float downY = event.getY();
					lastX = downX;
					lastY = downY;
					addPoint(downX, downY, event.getEventTime());
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(tracking) {
						float x = event.getX();
						float y = event.getY();
						float prevX = lastX;
						float prevY = lastY;
						float dx = Math.abs(x - prevX);
						float dy = Math.abs(y - prevY);
						// Small movements are skipped to keep the stroke sparse
						if (dx >= AppSettings.density2 * 3.0F || dy >= AppSettings.density2 * 3.0F) {
							lastX = x;
							lastY = y;
							addPoint(x, y, event.getEventTime());
						}
					}
					break;
					
				case MotionEvent.ACTION_CANCEL:
					if(tracking) finishStroke(true);
					break;
				
				case MotionEvent.ACTION_UP:
					if(tracking) finishStroke(false);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns true when a gesture action took over the input, false otherwise. insert is pending
	 * text: with text null it goes through the editor's menu handler, else it is put into text at
	 * pos. Most actions run only when text is null or pos is 0; in other cases only insert is
	 * placed and false is returned. When nothing matches, the block at the end places insert.
	 */
	public final boolean applyGesture(SpannableStringBuilder text, int pos,
			SpannableStringBuilder insert) {
		Prediction prediction;
		
		// A stroke needs at least two points.
		if ((host instanceof FiiNoteBase) && active && strokeBuffer.size >= 2) {
	    	ArrayList<GesturePoint> pointList = new ArrayList<>(strokeBuffer.size);
	    	for(TimedPoint point = (TimedPoint) strokeBuffer.head;point != null;point = (TimedPoint) point.next) {
	    		pointList.add(new GesturePoint(point.pointX, point.pointY, point.timeStamp));
	    	}
	    	GestureStroke stroke = new GestureStroke(pointList);
	    	// Shorter strokes are not recognized; e.g. with density2 of 2.0 the stroke must be at
	    	// least 240 long.
	    	if (stroke.length >= 120.0F * AppSettings.density2) {
	    		Gesture gesture = new Gesture();
	    	    gesture.addStroke(stroke);
	    	    ArrayList predictions = AppSettings.getGestureLibrary().recognize(gesture);
	    	    if ((predictions != null) && (!predictions.isEmpty())) {
	    	    	prediction = (Prediction) predictions.get(0);
	    	    	// Only the top prediction is used, and only when its score is above 3.1.
	    	    	if (prediction.score > 3.1D) {
	    	    		
	    	    		int action = GestureLabels.parseGestureCode(prediction.name);
	    	    		String txt = GestureLabels.parseGestureArg(prediction.name);
	    	    		int charCount = 0;
	    	    		// For actions up to 7 the argument is a count; a missing or non-numeric
	    	    		// argument leaves it 0, so undo or redo then runs zero times.
	    	    		if(action <= 7) {
	    	    			try {
	    	    				charCount = Integer.parseInt(txt);
	    	    			}catch(Exception err) {}
	    	    		}
	    	    		
	    	    		FiiSpannableStringBuilder spanned;
	    	    		// If createSpan throws, only the pending text is placed and the result is
	    	    		// false.
	    	    		try {
	    	    			spanned = GestureLabels.createSpan(action,txt,charCount);
	    	    		}catch(Exception err) {
							if(insert != null) {
								if(text == null) {
									host.getEditor().menuHandler.insert(insert,false,true);
								}else
									text.insert(pos, insert);
				            }
		    	    		return false;
	    	    		}
	    	    		// A non-null span is inserted; its second insert argument is whether the
	    	    		// span holds any FontScaleSpan. The editor path returns true and the text
	    	    		// path returns false.
	    	    		if(spanned != null) {
	    	    			if(text == null) {
	    	    	    		if(insert != null) {
	    	    	    		host.getEditor().menuHandler.insert(insert,false,true);
	    	    	    		host.getEditor().menuHandler.insert(spanned,spanned.getSpans(0, spanned.length(), FontScaleSpan.class).length > 0,true);
	    	    	    		}else
	    	    	    		host.getEditor().menuHandler.insert(spanned,spanned.getSpans(0, spanned.length(), FontScaleSpan.class).length > 0,true);
	    	    				((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
	    	    	    		return true;
	    	    			}else {
	    	    	    		text.insert(pos, spanned);
	    	    	    		((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
	    	    	    		return false;
	    	    			}
	    	    		}else if(action == 3) {
	    	    			if(text == null || pos == 0) {
                   	    		if(insert != null) {
                	    			host.getEditor().menuHandler.insert(insert,false,true);
                	    			host.getEditor().menuHandler.delete(charCount);
                	    		}else
                	    			host.getEditor().menuHandler.delete(charCount);
                   	    		((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
                   	    		return true;
	    	    			}else {
	    	    				if(insert != null)
	    	    					text.insert(pos, insert);
	    	    				return false;
	    	    			}
	    	    		}else if(action == 4) {
	    	    			if(text == null || pos == 0) {
	                   	    		if(insert != null) {
	                	    			host.getEditor().menuHandler.insert(insert,false,true);
                	    			host.getEditor().menuHandler.deleteLines(charCount);
	                	    		}else
	                	    			host.getEditor().menuHandler.deleteLines(charCount);
	                   	    		((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
	                   	    		return true;
		    	    			}else {
		    	    				if(insert != null)
		    	    					text.insert(pos, insert);
		    	    				return false;
							   }
	    	    		}else if(action == 16) {
	    	    			if(text == null || pos == 0) {
	    	    				if(insert != null)
	    	    					host.getEditor().menuHandler.insert(insert,false,true);
	    	    				host.getEditor().menuHandler.highlightLine();
	    	    				((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
		    	    			return true;
		    	    		}else {
		    	    				if(insert != null)
		    	    					text.insert(pos, insert);
		    	    				return false;
							   }
	    	    		}else if(action == 6) {
	    	    			// Undo and redo run charCount times whatever text and pos are, and
	    	    			// insert is not used on this path.
	    	    			for(int i = 0;i < charCount;i ++) {
	    	    				host.getSelectionManager().undo();
	    	    			}
	    	    			((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
		    	    		return true;
	    	    		}else if(action == 7) {
	    	    			for(int i = 0;i < charCount;i ++) {
	    	    				host.getSelectionManager().redo();
	    	    			}
	    	    			((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
		    	    		return true;
	    	    		}else if(action == 11) {
		                  	if(text == null || pos == 0) {
			                  	if(insert != null)
			                		host.getEditor().menuHandler.insert(insert,false,true);
			                	host.getEditor().menuHandler.selectAll();
			                	((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
			    	    	    return true;
		                   	}else{
	   	                 		if(insert != null){
	   	                 			text.insert(pos, insert);
	   	    	    	    	}
	   	    	    			return false;
	   	                   	 }
	    	    		
	    	    	    }else if(action == 10) {
	                  	  // Selects the caret's line: start is one past the last newline before p,
	                  	  // and end is the next newline from p or the text end. E.g. in "ab\ncd"
	                  	  // with p 4, start is 3 and end is 5.
	                  	  if(text == null || pos == 0) {
	                  	  		if(insert != null)
	                  			host.getEditor().menuHandler.insert(insert,false,true);
	                  	  		Editable e = host.getEditor().getText();
	                  	  		int p = host.getEditor().getSelectionStart(), end = TextUtils.indexOf(e, '\n', p);
	                  	  		host.getEditor().setSelection(TextUtils.lastIndexOf(e, '\n', p - 1) + 1, end == -1 ? e.length() : end);
			                    ((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);
			    	    	    return true;
	                   	  }else{
	                     		if(insert != null){
	                     			text.insert(pos, insert);
	                        	}
	                			return false;
	                      	 }
							}else if(action == 18) {
								// The argument holds "package;class;"
								int idx;
								String pkg = null,cls = null,act = null;
								// E.g. "p;c;" gives pkg "p" and cls "c". An empty package or class
								// leaves cls null, so the launch is skipped and only insert is
								// placed.
								idx = txt.indexOf(';');
								if(idx > 0) {
									pkg = txt.substring(0,idx);
									int end = txt.indexOf(';',idx+1);
									if(end > idx + 1) {
										cls = txt.substring(idx + 1,end);
									}
								}
								if(cls != null && (text == null || pos == 0)) {
									if(insert != null)
										host.getEditor().menuHandler.insert(insert,false,true);
									act = prediction.name;
									String pkg2 = pkg,cls2 = cls,act2 = act;
									// The launch goes through saveAndRun with the full gesture
									// name, so the runnable can show its description afterwards.
									CommonUtils.saveAndRun((Context) host,new LaunchAppRunnable(this,pkg2,cls2,act2),false);
									return true;
								}else {
									if(insert != null) {
										if(text == null)
											host.getEditor().menuHandler.insert(insert,false,true);
										else
											text.insert(pos, insert);
									}
									return false;
								}
							}else if(action == 14 && host instanceof FiiNote) {
								
								// Actions 14 and 15 run only for a FiiNote host; for any other
								// host the chain ends and the final block places the pending text.
								if(text == null || pos == 0) {
									String act1 = prediction.name;
									CommonUtils.saveAndRun((Context) host,new FiiNoteActionRunnable(this,act1),false);
									return true;
								}else {
									if(insert != null)
					                	text.insert(pos, insert);
									return false;
								}
								
							}else if(action == 15 && host instanceof FiiNote) {
								
								if(text == null || pos == 0) {
									((FiiNote)host).createNewNote(false);
									((FiiNoteBase)host).setSelection(((FiiNoteBase)host).gestureLabels.describe(prediction.name), 0);

									return true;
								}else {
									if(insert != null)
					                	text.insert(pos, insert);
									return false;
								}
	    	    		}
		        	}
		       	 }
		    }
		}
	    	
	    // Reached when no gesture qualified or the action code had no branch; the pending text is
	    // placed as usual.
	    if(insert != null) {
			if(text == null) {
				host.getEditor().menuHandler.insert(insert,false,true);
			}else
				text.insert(pos, insert);
        }
	    return false;
	}
		
	/**
	 * Disarms and returns the stroke's points to the pool; beginGesture must run again before more
	 * points are recorded.
	 */
	public final void cancelGesture() {
		active = false;
		tracking = false;
		recyclePool.append(strokeBuffer);
		strokeBuffer.clear();
	}

}
