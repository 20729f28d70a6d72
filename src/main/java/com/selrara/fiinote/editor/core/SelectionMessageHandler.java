/*
 * Handles message 1 for the current selection and ignores every other message code. arg1 of
 * Integer.MIN_VALUE acts on the selected element; any other arg1 is passed with arg2 and obj to
 * the owner's handleTouchAt. A type 5 element, or a type 12 element whose timestamp shifted right
 * by 44 is zero, gets a segment from shapeRecognizer and three handles beside it, or with arg2 1
 * or 2 becomes a guide. Runs of type 1 or 2 strokes go through the recognizer, with a rectangle or
 * straight line as fallbacks. arg2 0 only previews the result and places handles; other values
 * commit it with undo history. Every exception is caught and dropped.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.ElementUtils;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.TimedPath;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.action.IndexedItem;
import com.selrara.fiinote.shape.FittedLine;
import com.selrara.fiinote.shape.ShapeRecognizer;
import com.selrara.fiinote.shape.ShapeSnapper;

import java.util.LinkedList;

final class SelectionMessageHandler extends Handler
{
	
	/**
	 * Handle positions, shapeRecognizer, tapCount, handleMode and the view all live on the owner
	 * and are written here for drawing and later touches.
	 */
	final EditorTouchHandler owner;
	
	SelectionMessageHandler(EditorTouchHandler editorTouchHandler)
	{
		super();
		owner= editorTouchHandler;
	}
	
	@Override
	public final void handleMessage (Message msg)
	{		
		// Nothing runs once the host is finishing.
		if(owner.host.isFinishing())
			return;
		
		try
		{
			switch(msg.what)
			{
			case 1:	
				// Skipped while the host is dirty or no note is open.
				if(owner.host.isDirty() || AppSettings.currentNote==null)
					return;
				
				if (msg.arg1==Integer.MIN_VALUE)
				{
					if (AppSettings.currentNote.selection.element!=null)
					{
						Element el = (Element)AppSettings.currentNote.selection.element;
						
						int pos=owner.host.getSelectionEnd();
						
						float scale = AppSettings.currentNote.getScale(pos);
						
						// 25 dp converted to note units by dividing by note scale and view zoom;
						// density 2, scale 1 and zoom 2 gives 25.
						float minLen = 25.0F*AppSettings.density/scale/owner.view.zoom;
						
						float miny,maxy,minx,maxx;
						
						float handleDistance,handleSizeH,handleSizeW;
						
						// The count is cleared so each message starts a fresh recognition; the
						// stroke branch relies on it starting at 0.
						owner.shapeRecognizer.count=0;
						
						//是一个形状?
						if ((el.type==12 && ((TimedPath)el).timestamp>>44==0) || el.type==5)
						{
							if (owner.tapCount<=1)
							{
								if (msg.arg2==0)
								{
									owner.activeHandle=null;
									// A zero handleMode means no handles are placed for the shape.
									owner.handleMode=owner.shapeRecognizer.addLineSegment((PathShape)el,minLen);
									
									if(owner.handleMode!=0)
									{
										float x=((PathShape)el).points[((PathShape)el).pointCount-3];
										float y=((PathShape)el).points[((PathShape)el).pointCount-2];
										
										// These distances from the anchor point to each edge of
										// the bounds decide on which side the handles go.
										float diffx1=x-el.bounds.left;
										float diffx2=-x+el.bounds.right;
										float diffy1=y-el.bounds.top;
										float diffy2=-y+el.bounds.bottom;
										
										// A 3 dp gap and a 17 dp handle size, converted to note
										// units in the same way as minLen.
										handleDistance=3*AppSettings.density/owner.view.zoom/scale;
										handleSizeW=handleSizeH=17*AppSettings.density/owner.view.zoom/scale;
										// The clamp limits come from the scroll position and note
										// offset; maxx and maxy add the host's getSelectionEnd and
										// getTextLength, scaled down to note units.
										minx=owner.view.getScrollX()/scale-AppSettings.currentNote.getOffsetX()*AppSettings.density;
										maxx=minx+owner.host.getSelectionEnd()/owner.view.zoom/scale;
										miny=owner.view.getScrollY()/scale+AppSettings.currentNote.getOffsetY();
										maxy=miny+owner.host.getTextLength()/owner.view.zoom/scale;
										
										// -Float.MAX_VALUE marks a handle coordinate as unset.
										owner.handle1X=owner.handle2X=owner.handle1Y=owner.handle2Y=owner.handle3X=owner.handle3Y=-Float.MAX_VALUE;
										
										// When the point lies nearer the top or bottom than either
										// side, the handles form a column beyond that nearer edge.
										// For bottom 100, gap 3 and size 17, they land at 120, 160
										// and 200. Only handle 1 is clamped to the limits.
										if (Math.min(diffx1,diffx2)>Math.min(diffy1,diffy2))
										{
											owner.handle2X=owner.handle1X=x;
											
											if (diffy1>diffy2)
											{
												owner.handle1Y=el.bounds.bottom+handleDistance+handleSizeH;
												if(owner.handle1Y>maxy-handleSizeH)
													owner.handle1Y=maxy-handleSizeH;
												owner.handle2Y=owner.handle1Y+handleSizeH+handleSizeH+handleDistance+handleDistance;
												owner.handle3Y=owner.handle2Y+handleSizeH+handleSizeH+handleDistance+handleDistance;
											
											}
											else
											{
												owner.handle1Y=el.bounds.top-handleDistance-handleSizeH;
												
												if(owner.handle1Y<miny+handleSizeH)
													owner.handle1Y=miny+handleSizeH;
												
												owner.handle2Y=owner.handle1Y-handleSizeH-handleSizeH-handleDistance-handleDistance;
												owner.handle3Y=owner.handle2Y-handleSizeH-handleSizeH-handleDistance-handleDistance;
											}
										}
										else
										{
											owner.handle2Y=owner.handle1Y=y;
											
											if (diffx1>diffx2)
											{
												owner.handle1X=el.bounds.right+handleDistance+handleSizeW;
												
												if(owner.handle1X>maxx-handleSizeW)
													owner.handle1X=maxx-handleSizeW;
												owner.handle2X=owner.handle1X+handleSizeW+handleSizeW+handleDistance+handleDistance;
												owner.handle3X=owner.handle2X+handleSizeW+handleSizeW+handleDistance+handleDistance;
											}
											else
											{
												owner.handle1X=el.bounds.left-handleDistance-handleSizeW;
												
												if(owner.handle1X<minx+handleSizeW)
													owner.handle1X=minx+handleSizeW;
												
												owner.handle2X=owner.handle1X-handleSizeW-handleSizeW-handleDistance-handleDistance;
												owner.handle3X=owner.handle2X-handleSizeW-handleSizeW-handleDistance-handleDistance;
											}
										}
										
										owner.view.invalidate();
									}
								}
								else if (msg.arg2==1 || msg.arg2==2)
								{
									// obj is the adjust type: 1 takes a Y guide from the anchor's
									// y and 2 an X guide from its x. arg2 picks guide 1 or 2.
									if (msg.obj instanceof Integer)
									{
										int ajustType=(Integer)msg.obj;
										
										// The removal is recorded for undo at selection index
										// minus one before persistShape runs on the element.
										owner.host.getUndoManager().recordRemove(el,AppSettings.currentNote.selection.index-1);
										
										EditorTouchHandler.persistShape(el);
										
										if (ajustType==1)
										{
											if (msg.arg2==1)
												owner.view.guides.setGuideY1(((PathShape)el).points[((PathShape)el).pointCount-2]);
											else
												owner.view.guides.setGuideY2(((PathShape)el).points[((PathShape)el).pointCount-2]);
										}
										else if (ajustType==2)
										{
											if (msg.arg2==1)
												owner.view.guides.setGuideX1(((PathShape)el).points[((PathShape)el).pointCount-3]);
											else
												owner.view.guides.setGuideX2(((PathShape)el).points[((PathShape)el).pointCount-3]);
										}
										
										// Selection, canvas and guide visibility are all refreshed
										// after the guide changes.
										AppSettings.currentNote.selection.update(AppSettings.currentNote);
										owner.refreshCanvas();
										owner.view.guides.setGuidesVisible(true);
									}
								}
							}
						}
						else if (el.type==1 || el.type==2)
						{
							// obj must be the Boolean free-angle flag; any other obj leaves stroke
							// selections untouched.
							if (msg.obj instanceof Boolean)
							{
								int i=0,strokeCount=0;
								Element p=el;
								// ids[k] holds the recognizer's count after stroke k was added.
								int[] ids=new int[owner.shapeRecognizer.segments.length];
								
								// The walk follows next through consecutive type 1 or 2 strokes
								// and stops at the first one addStroke rejects. p ends at the
								// first element not taken in.
								while (p!=null && (p.type==1 || p.type==2))
								{
									if (!owner.shapeRecognizer.addStroke((PathShape)p, minLen))
										break;
									else 
									{
										ids[strokeCount]=owner.shapeRecognizer.count;
										strokeCount++;
										p=(Element) p.next;
									}
								}
								
								PathShape shape=null;
								
								if (owner.shapeRecognizer.count>0)
								{
									shape=owner.shapeRecognizer.recognize((PathShape)el, minLen);
									
									if (shape!=null)
									{
										// Finds the stroke whose count equals the shape's
										// sourceId; with no match the shape is dropped. ids
										// {1,3,4} and sourceId 3 gives i=1, so the shape covers
										// two strokes.
										while(i<strokeCount)
										{
											if (ids[i]!=shape.sourceId)
												i++;
											else
												break;
										}
										
										if (i==strokeCount)
											shape=null;
									}
										
								}
								
								// With no shape, work continues only for tapCount 1 on a type 1
								// element. With a shape it continues only when tapCount is at most
								// i+1, so i=1 allows 1 or 2.
								if (shape==null ? owner.tapCount!=1 || el.type!=1 : i+1<owner.tapCount)
									return;
								
								// arg2 0 previews the result: the candidate becomes activeHandle
								// and handles are placed, and el itself is only read.
								if (msg.arg2==0)
								{
									if (shape==null)
									{
										shape=ShapeSnapper.recognizeRectangle((PathShape)el, 2.0F*minLen);
										
										if (shape==null)
										{
											// The straight-line fallback needs the recognizer's
											// count after the first stroke to be exactly 1.
											if (ids[0]!=1)
												return;
											
											PathShape source=(PathShape)el;
											boolean freeAngle=(Boolean)msg.obj;
											FittedLine line=owner.shapeRecognizer.segments[0];
											
											// too short to become a straight line
											if (Math.abs(line.endX-line.startX)+Math.abs(line.endY-line.startY)<2.0F*minLen)
												return;
											
											// A separate four-value shape is built from the
											// source's first and last points, so the preview
											// leaves the source as it was.
											shape=ShapeRecognizer.allocShape(source, 4);
											shape.type=2;
											shape.points[0]=source.points[0];
											shape.points[1]=source.points[1];
											shape.points[2]=source.points[source.pointCount-2];
											shape.points[3]=source.points[source.pointCount-1];
											
											// snap nearly horizontal or vertical lines to the axis
											if (!freeAngle)
											{
												// 0.0873 rad is 5° and 1.4835 rad is 85°. Near
												// horizontal, the end y copies the start y; near
												// vertical, the end x copies the start x.
												if (Math.abs(line.angle)<0.08726646F)
												{
													line.angle=0.0F;
													shape.points[3]=shape.points[1];
												}
												else if (Math.abs(line.angle)>1.4835298667338233)
												{
													line.angle=(float) (line.angle>0.0F ? 1.5707963267948966 : -1.5707963267948966);
													shape.points[2]=shape.points[0];
												}
											}
											
											// sourceId 1 is what the commit branch tests to treat
											// the shape as the selected element itself rather than
											// as a replacement for merged strokes.
											shape.sourceId=1;
										}
									}
									
									owner.extraFlag=(Boolean)msg.obj;
									owner.activeHandle=shape;
									owner.handleMode=0;
									
									// Here the anchor is the last point, read at pointCount-2 and
									// pointCount-1.
									float x=((PathShape)el).points[((PathShape)el).pointCount-2];
									float y=((PathShape)el).points[((PathShape)el).pointCount-1];
									float diffx1=x-el.bounds.left;
									float diffx2=-x+el.bounds.right;
									float diffy1=y-el.bounds.top;
									float diffy2=-y+el.bounds.bottom;
									
									// For an axis line, handles 2 and 3 share handle 1's cross
									// coordinate. Otherwise that coordinate stays
									// -Float.MAX_VALUE.
									boolean isAxisLine = ElementUtils.isHorizontalLine(shape) || ElementUtils.isVerticalLine(shape);
									
									handleDistance=3*AppSettings.density/owner.view.zoom/scale;
									handleSizeW=handleSizeH=17*AppSettings.density/owner.view.zoom/scale;
									minx=owner.view.getScrollX()/scale-AppSettings.currentNote.getOffsetX()*AppSettings.density;
									maxx=minx+owner.host.getSelectionEnd()/owner.view.zoom/scale;
									miny=owner.view.getScrollY()/scale+AppSettings.currentNote.getOffsetY();
									maxy=miny+owner.host.getTextLength()/owner.view.zoom/scale;
									
									owner.handle1X=owner.handle2X=owner.handle1Y=owner.handle2Y=owner.handle3X=owner.handle3Y=-Float.MAX_VALUE;
									
									if (Math.min(diffx1,diffx2)>Math.min(diffy1,diffy2))
									{
										owner.handle1X=x;
										
										if (isAxisLine)
											owner.handle2X=owner.handle3X=owner.handle1X;
										
										if (diffy1>diffy2)
										{
											owner.handle1Y=el.bounds.bottom+handleDistance+handleSizeH;
											if(owner.handle1Y>maxy-handleSizeH)
												owner.handle1Y=maxy-handleSizeH;
											owner.handle2Y=owner.handle1Y+handleSizeH+handleSizeH+handleDistance+handleDistance;
											owner.handle3Y=owner.handle2Y+handleSizeH+handleSizeH+handleDistance+handleDistance;
										}	
										else
										{
											owner.handle1Y=el.bounds.top-handleDistance-handleSizeH;
											
											if(owner.handle1Y<miny+handleSizeH)
												owner.handle1Y=miny+handleSizeH;
											
											owner.handle2Y=owner.handle1Y-handleSizeH-handleSizeH-handleDistance-handleDistance;
											owner.handle3Y=owner.handle2Y-handleSizeH-handleSizeH-handleDistance-handleDistance;
										}
									}
									else
									{
										owner.handle1Y=y;
										
										if (isAxisLine)
											owner.handle2Y=owner.handle3Y=owner.handle1Y;
										
										if (diffx1>diffx2)
										{
											owner.handle1X=el.bounds.right+handleDistance+handleSizeW;
											
											if(owner.handle1X>maxx-handleSizeW)
												owner.handle1X=maxx-handleSizeW;
											owner.handle2X=owner.handle1X+handleSizeW+handleSizeW+handleDistance+handleDistance;
											owner.handle3X=owner.handle2X+handleSizeW+handleSizeW+handleDistance+handleDistance;
										}
										else
										{
											owner.handle1X=el.bounds.left-handleDistance-handleSizeW;
											
											if(owner.handle1X<minx+handleSizeW)
												owner.handle1X=minx+handleSizeW;

											owner.handle2X=owner.handle1X-handleSizeW-handleSizeW-handleDistance-handleDistance;
											owner.handle3X=owner.handle2X-handleSizeW-handleSizeW-handleDistance-handleDistance;
										}
									}
									
									owner.view.invalidate();
								}
								else
								{
									// history stays null unless a rectangle snap or a stroke merge
									// happens, and only then does the page-flip run.
									LinkedList<IndexedItem> history=null;
									
									if (shape==null)
									{
										// Taken before snapToRectangle runs; it becomes the
										// history entry at index 0 if the snap succeeds.
										PathShape original=(PathShape)el.create(null,null,null);
										
										if (ShapeSnapper.snapToRectangle((FiiNoteBase)owner.host, (PathShape)el, 2.0F*minLen))
										{
											shape=(PathShape)el;
											history=new LinkedList<IndexedItem>();
											history.addLast(new IndexedItem(original,0));
										}
										else
										{
											if (ids[0]!=1)
												return;
											
											FiiNoteBase base=(FiiNoteBase)owner.host;
											PathShape source=(PathShape)el;
											boolean freeAngle=(Boolean)msg.obj;
											FittedLine line=owner.shapeRecognizer.segments[0];
											
											// too short to become a straight line
											if (Math.abs(line.endX-line.startX)+Math.abs(line.endY-line.startY)<minLen*2.0F)
												return;
											
											// The change recorder gets the source before it is
											// rewritten in place as a line: values 2 and 3 take
											// the last point and pointCount becomes 4.
											base.changeRecorder.record(source, null);
											source.type=2;
											source.points[2]=source.points[source.pointCount-2];
											source.points[3]=source.points[source.pointCount-1];
											source.pointCount=4;
											
											// snap nearly horizontal or vertical lines to the axis
											if (!freeAngle)
											{
												if (Math.abs(line.angle)<0.08726646F)
												{
													line.angle=0.0F;
													source.points[3]=source.points[1];
												}
												else if (Math.abs(line.angle)>1.4835298667338233)
												{
													line.angle=(float) (line.angle>0.0F ? 1.5707963267948966 : -1.5707963267948966);
													source.points[2]=source.points[0];
												}
											}
											
											source.sourceId=1;
											
											shape=(PathShape)el;
										}
									}
									
									// The grid step is 29.2 dp times defGrid/4, so density 2 and
									// defGrid 4 gives 58.4. Zoom times note scale and the X offset
									// in pixels are passed along.
									EditorTouchHandler.snapPoints(
											(Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(shape.type),
											shape.points, shape.pointCount, 29.2F * AppSettings.density * AppSettings.getInstance((Context) null).defGrid / 4.0F, owner.view.zoom*scale, AppSettings.currentNote.getOffsetX()*AppSettings.density);
									
									// With arg2 2 or 3, a single-stroke line that is still
									// selected becomes guide 1 or 2 and the method returns early
									// without the page-flip. The end y sets a Y guide and the end
									// x an X guide.
									if ((msg.arg2==2 || msg.arg2==3) && shape.sourceId==1 && shape==AppSettings.currentNote.selection.element && shape instanceof PathShape)
									{
										shape.refresh();
										
										owner.host.getUndoManager().recordRemove(shape, AppSettings.currentNote.selection.index-1);
										
										EditorTouchHandler.persistShape(shape);
										
										if (ElementUtils.isHorizontalLine(shape))
										{
											if (msg.arg2==2)
												owner.view.guides.setGuideY1(shape.points[3]);
											else
												owner.view.guides.setGuideY2(shape.points[3]);
										}
										else if (ElementUtils.isVerticalLine(shape))
										{
											if (msg.arg2==2)
												owner.view.guides.setGuideX1(shape.points[2]);
											else
												owner.view.guides.setGuideX2(shape.points[2]);
										}
										
										AppSettings.currentNote.selection.update(AppSettings.currentNote);
										owner.refreshCanvas();
										owner.view.guides.setGuidesVisible(true);
										return;
									}
									
									// Merged strokes are walked from the selection toward p, at
									// most i+1 of them. Each is added to the front of history at
									// selection index minus one and then persisted.
									if (shape.sourceId!=1)
									{
										history=new LinkedList<IndexedItem>();

										Element current=(Element) AppSettings.currentNote.selection.element;
										
										// remove the strokes that were merged into the recognized shape
										while (current!=p)
										{
											Element following=(Element) current.next;
											
											history.addFirst(new IndexedItem(current,AppSettings.currentNote.selection.index-1));
											
											EditorTouchHandler.persistShape(current);
											
											if (i==0)
												break;
											
											i--;
											
											current=following;
										}
										
										owner.host.getUndoManager().recordChanges(history);
										
										// The shape is refreshed before it is added to the layer
										// and made the selection.
										shape.refresh();
										
										// The shape takes the strokes' place at the end of the layer, where undo looks for it.
										AppSettings.currentNote.layer.add(shape);
										AppSettings.currentNote.selection.setElement(shape);
									}
									else
									{
										shape.refresh();
									}
								
									AppSettings.currentNote.selection.update(AppSettings.currentNote);
									owner.refreshCanvas();
									owner.view.guides.setGuidesVisible(true);
									
									// The page-flip is centred on the shape's bounds and uses half
									// of animationSize.
									if (history!=null)
										owner.view.pageDecorator.startPageFlip(shape,history,shape.bounds.centerX(),shape.bounds.centerY(), AppSettings.animationSize / 2, 600, true,true);
								}
							}
						}
					}
				}
				else
					owner.handleTouchAt(msg.arg1,msg.arg2,(Element)msg.obj,true,false);
			
			// Only message code 1 is handled; any other code falls out of the switch.
			break;
			
			}
		}
		catch(Exception exc)
		{
		}
	}

}
