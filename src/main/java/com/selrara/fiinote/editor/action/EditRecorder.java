/*
 * Turns editor events into undo steps on the inherited stack. When a new event matches the current
 * step, it is folded into that step instead of being appended. A match means the same kind, the
 * same host getCursorPosition() value stored in the step's type, and a previous event that is
 * recent enough. Each record method follows one pattern: with no current step it clears the stack
 * and seeds it with a fresh step; otherwise it truncates everything after current, then merges or
 * appends. lastEditTime is the shared clock for the merge windows. onStateChanged runs whenever a
 * step is appended, so the host can refresh its history controls.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

/**
 * Records text and element editing operations for undo/redo.
 * Handles character insertions, deletions, span changes,
 * element canvas operations, and more.
 *
 * Extended from UndoManager with editor-specific recording methods.
 */
public final class EditRecorder extends com.selrara.fiinote.util.UndoManager
{
    /**
     * Text most recently copied out of the document before a replace or delete, including a piece
     * prepended to a growing delete step.
     */
    public FiiSpannableStringBuilder lastText;
    /** While set, a delete joins the last delete step whatever the time between them. */
    public boolean merging;
    /**
     * Wall-clock milliseconds of the last new or merged step. Merge checks compare the gap with
     * windows of 166, 500 or 1500 ms. A value of zero makes the gap far larger than any of those
     * windows.
     */
    private long lastEditTime;

    public EditRecorder(Context ctx)
    {
        super(ctx);
    }

    /**
     * Records a text change. mapAction 1 is an insert or replace and 2 is a delete. cursor..oldEnd
     * is the text being replaced and cursor..end is the text present after the change. The
     * replaced text is copied before the step is built, because the step keeps that copy.
     */
    private void recordReplace(int mapAction,int cursor,int end,FiiSpannableStringBuilder text,int oldEnd, boolean updateSpanForExist)
    {
        if (this.current == null)
        {
            FiiSpannableStringBuilder sp = null;
            // A pure insertion has an empty replaced range, so the step stores null instead of a
            // copy.
            if (cursor != oldEnd)
            {
                AppSettings.editorState.prepareCopy();
                sp = SpanUtils.copy(text, cursor,oldEnd, null,null,0);
                this.lastText = sp;
            }
            this.current = TextAction.create(mapAction,((EditorHost) context).getCursorPosition(), cursor, end, sp, updateSpanForExist);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        }// 同位置则合并
        else 
        {
            // Steps after current have been undone; once a new edit arrives they can no longer be
            // redone, so they are cut off before merging or appending.
            stack.truncateFrom(current.next);

            if (mapAction == 1)
            {
                // 合并
                if(this.current.kind==mapAction
                	&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()
                	&&System.currentTimeMillis()-this.lastEditTime<500)
                {
                	SpannableEditAction sea = (SpannableEditAction) (this.current);
                	// First case: the edit starts again at the step's start, stays inside its
                	// length, and replaces text that begins with the step's saved text; length
                	// becomes end - cursor. Second case: nothing is replaced and the insert lands
                	// at the step's tail. Example: with step start 10 and length 3, inserting one
                	// char at 13 gives cursor 13, oldEnd 13, end 14, so length becomes 4.
                	if(cursor==sea.start&&oldEnd>cursor&&oldEnd<=sea.start+sea.length&&(sea.text==null||TextUtils.substring(text, cursor,oldEnd).startsWith(sea.text.toString())))
                	{
                		sea.length = end - cursor;
                        this.lastEditTime = System.currentTimeMillis();
                        return;
                	}
                	else if(cursor >= oldEnd && cursor == sea.start + sea.length)
                	{
                		sea.length += (end - cursor);
                		this.lastEditTime = System.currentTimeMillis();
                		return;
                	}
                }

            }
            else if (mapAction == 2) 
            {
                // 合并
                if(this.current.kind==mapAction
                	&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()
                	&&(merging||System.currentTimeMillis()-this.lastEditTime<166))
                {
                	ReplaceTextAction sea = (ReplaceTextAction) (this.current);
                	// A delete joins only if it ends where the step's saved text starts, which
                	// happens in a leftward run of deletes. Example: with sea.end 10 and one saved
                	// char, deleting 8..9 gives end 9 == 10 - 1; the new char is put in front, and
                	// the next delete must then end at 8.
                	if(end==sea.end-sea.text.length())
                	{
                		FiiSpannableStringBuilder ssb = sea.text;
                		AppSettings.editorState.prepareCopy();
                		this.lastText = SpanUtils.copy(text, cursor,oldEnd, null,null,0);
                		ssb.insert(0, this.lastText);
                		this.lastEditTime = System.currentTimeMillis();
                        return;
                	}
                }

            }
            // No merge applied, so a new step starts and the time is reset for the next
            // comparison.
            this.lastEditTime = System.currentTimeMillis();
            FiiSpannableStringBuilder sp = null;
            if (cursor != oldEnd)
            {
                AppSettings.editorState.prepareCopy();
                sp = SpanUtils.copy(text, cursor,oldEnd, null,null,0);
                this.lastText = sp;
            }
            this.current = TextAction.create(mapAction,((EditorHost) context).getCursorPosition(), cursor, end, sp, updateSpanForExist);
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
        
    }

    /**
     * Folds every step after nodo, or the whole stack when nodo is null, into one CompositeAction.
     * The composite takes their place at the tail and becomes current. If there are no such steps,
     * nothing changes.
     */
    public void regroup(EditAction nodo)
    {
    	EditAction act = nodo==null?(EditAction)stack.head:(EditAction)nodo.next;
    	if(act!=null)
    	{
    		CompositeAction cm = new CompositeAction(act);
    		
    		EditAction following = act;
    		while((following= (EditAction)following.next)!=null)
    			cm.add(following);

    		// The steps are gathered into the composite first, because truncateFrom cuts them off
    		// the stack.
    		stack.truncateFrom(act);
    		current = cm;
    		stack.addLast(current);
    	}
    }
    
    /**
     * Writes each element's selected state into flags in list order. The array must have at least
     * as many slots as the element list has entries.
     */
    private static boolean[] captureFlags(boolean[] flags) 
    {
        int k = 0;
        Element ln = (Element)AppSettings.editorState.elements.head;
        while (ln != null) 
        {
            flags[k++] = ln.selected;
            ln = (Element)ln.next;
        }

        return flags;
    }

    public void recordMove(float transX,float transY)
    {
        if (this.current == null) 
        {
            this.current = new PanAction(transX,transY);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else
        {
            this.stack.truncateFrom(this.current.next);
        	
        	// Pans within 1500 ms of each other in the same mode add up in one step. Example:
        	// (5,0) followed by (3,2) leaves deltas (8,2).
        	if(current.kind==12&&((EditAction)current).type==((EditorHost)context).getCursorPosition()
        	   &&System.currentTimeMillis() - lastEditTime < 1500)
			{
        		((PanAction)current).deltaX += transX;
        		((PanAction)current).deltaY += transY;
        		lastEditTime = System.currentTimeMillis();
			}
			else
			{
				this.lastEditTime = System.currentTimeMillis();
		        this.current = new PanAction(transX,transY);
		        this.stack.addLast(this.current);
		        onStateChanged(true);
			}
        }
    }

    public void recordTransform(float scaleX,float skewY,float transX,float transY,float pivotX,float pivotY)
    {
        if (this.current == null) 
        {
            this.current = new TransformAction(scaleX,skewY,transX,transY,pivotX,pivotY);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else
        {
            this.stack.truncateFrom(this.current.next);
        	
        	// Only pure scale or skew changes around an identical pivot merge; any translation on
        	// either the stored or the new change starts a new step. Scale factors multiply and
        	// skew adds. Example: scales of 1.2 then 1.5 give 1.8.
        	if(current.kind==13&&((EditAction)current).type==((EditorHost)context).getCursorPosition()
        	   &&transX==0&&transY==0&&((TransformAction)current).transX==0 && ((TransformAction)current).transY==0
        	   &&((TransformAction)current).pivotX==pivotX&&((TransformAction)current).pivotY==pivotY
        	   &&System.currentTimeMillis() - lastEditTime < 1500)
			{
        		((TransformAction)current).scaleX *= scaleX;
        		((TransformAction)current).skewY += skewY;
        		lastEditTime = System.currentTimeMillis();
			}
			else
			{
				this.lastEditTime = System.currentTimeMillis();
		        this.current = new TransformAction(scaleX,skewY,transX,transY,pivotX,pivotY);
		        this.stack.addLast(this.current);
		        onStateChanged(true);
			}
        }
    }

    /**
     * Records pasted items as a RemoveItemsAction holding a count. Pastes within 500 ms in the
     * same mode add to that count; for example, 2 then 3 gives 5.
     */
    public void recordPaste(int count) 
    {
        if (this.current == null) 
        {
            this.current = new RemoveItemsAction(((EditorHost) context).getCursorPosition(), count);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else 
        {
            stack.truncateFrom(current.next);
            if (this.current.kind == 4&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()&&
            	System.currentTimeMillis() - lastEditTime < 500) 
            {
                ((RemoveItemsAction)this.current).count += count;
                this.lastEditTime = System.currentTimeMillis();
            } 
            else 
            {
                this.lastEditTime = System.currentTimeMillis();
                this.current = new RemoveItemsAction(((EditorHost) context).getCursorPosition(), count);
                this.stack.addLast(this.current);
                onStateChanged(true);
            }
        }
    }
    
    public void beforeChange(int oldStart,int oldLength,int newLength,FiiSpannableStringBuilder sps)
    {
        this.recordEdit(oldStart, oldLength, newLength,sps, false);
    }
    
    /**
     * Records text only while getCursorPosition() is 2, and marks the editor state dirty. Old text
     * with no new text becomes mapAction 2; every other case, including a replace, is mapAction 1.
     * Example: replacing 3 chars at 5 with 2 calls recordReplace(1, 5, 7, sps, 8).
     */
    public void recordEdit(int start,int oldLength,int newLength,FiiSpannableStringBuilder sps, boolean updateSpanForExist) 
    {
    	if(((EditorHost) context).getCursorPosition()==2)
    	{
            AppSettings.editorState.dirty = true;
	        if(oldLength>0)
	        {
		        if(newLength==0)
		        	this.recordReplace(2, start, start + oldLength,sps,start + oldLength,updateSpanForExist);
		        else 
		        	this.recordReplace(1, start, start + newLength,sps,start + oldLength,updateSpanForExist);
	        }
	        else this.recordReplace(1, start, start + newLength,sps,start + oldLength,updateSpanForExist);
    	}
    }

	public void recordSpan(int oldStart, int end,
			FiiSpannableStringBuilder sps) 
	{
        int mode = ((EditorHost) context).getCursorPosition();
        // Modes 0 and 6 are recorded as mode 2. Any other mode records nothing and leaves dirty
        // untouched.
        if(mode==0||mode==6)mode=2;
        
        if(mode==2)
        {
            AppSettings.editorState.dirty = true;
            
	        ((EditorHost) context).getStyleToolbar().updateAlignButton();
	        
	        if (this.current == null)
	        {
	            this.current = TextAction.create(3,
	            		mode, oldStart,end, sps, false);
	            this.stack.clear();
	            this.stack.addLast(this.current);
	            onStateChanged(true);
	        }// 同位置则合并
	        else 
	        {
	            stack.truncateFrom(current.next);
                // A repeated change on exactly the same range keeps the first step's spans and
                // only updates the time. Unlike the other merges, this one has no time window.
                if (this.current.kind == 3&&(((EditAction) this.current).type==mode)
                		&&oldStart==((SpanEditRecord) this.current).start
                		&&end==((SpanEditRecord) this.current).end)
                {
                	this.lastEditTime = System.currentTimeMillis();
                }
                else
                {
                	this.lastEditTime = System.currentTimeMillis();
                	this.current = TextAction.create(3,
                			mode, oldStart,end, sps,false);
                	this.stack.addLast(this.current);
                	onStateChanged(true);
                }
	        }
        }

	}

	public void recordStroke(Element element,float deltaX,float deltaY,float pivotX,float pivotY,float skewY)
	{
		if (this.current == null)
		{
		    // Each element transform is one NodeTransform entry inside a TransformGroupAction.
		    this.current = new TransformGroupAction(new NodeTransform(element,deltaX,deltaY,pivotX,pivotY,skewY));
		    this.stack.clear();
		    this.stack.addLast(this.current);
		    onStateChanged(true);
		} 
		else 
		{
		    stack.truncateFrom(current.next);
		    // Transforms within 1500 ms in the same mode add an entry instead of starting a step.
		    if (this.current.kind == 23&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()
		    	&&System.currentTimeMillis() - lastEditTime < 1500)
			{
        		((TransformGroupAction)current).transforms.add(new NodeTransform(element,deltaX,deltaY,pivotX,pivotY,skewY));
	            this.lastEditTime = System.currentTimeMillis();
			}
			else
			{
				this.lastEditTime = System.currentTimeMillis();
			    this.current = new TransformGroupAction(new NodeTransform(element,deltaX,deltaY,pivotX,pivotY,skewY));
			    this.stack.addLast(this.current);
			    onStateChanged(true);
			}
		}
	}
	
	public void recordRemove(Element element,int index) {
    	if (this.current == null)
        {
            this.current = new InsertItemsAction(((EditorHost) context).getCursorPosition(), element,index);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
        else 
        { 
            stack.truncateFrom(current.next);
            // Removals within 500 ms go into the same action, which keeps each element's index.
            if (this.current.kind == 5&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()
            		&&System.currentTimeMillis() - lastEditTime < 500)
            {
                ((InsertItemsAction)this.current).addItem(element,index);
                this.lastEditTime = System.currentTimeMillis();
            } 
            else
            {
                this.lastEditTime = System.currentTimeMillis();
                this.current = new InsertItemsAction(((EditorHost) context).getCursorPosition(), element,index);
                this.stack.addLast(this.current);
                onStateChanged(true);
            }
        }
	}
	
	public void recordPenStyle(Element panel, GroupElement group) 
    {
        if (this.current == null) 
        {
            // Pen style changes within 500 ms in the same mode add entries to one MultiItemAction
            // through addEntry.
            this.current = new MultiItemAction(context, ((EditorHost) context).getCursorPosition(), panel, group);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else 
        {
            stack.truncateFrom(current.next);
            if (this.current.kind == 6&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()
            	&&System.currentTimeMillis() - lastEditTime < 500) 
            {
                ((MultiItemAction)this.current).addEntry(context, panel, group);
                this.lastEditTime = System.currentTimeMillis();
            }
            else
            {
                this.lastEditTime = System.currentTimeMillis();
                this.current = new MultiItemAction(context, ((EditorHost) context).getCursorPosition(), panel, group);
                this.stack.addLast(this.current);
                onStateChanged(true);
            }
        }
    }

	/**
	 * Clears, reorders, ungroups and eraser passes never merge: each call appends a step of its
	 * own.
	 */
	public void recordClear(ElementLayer copyItemShapes) {
        if (this.current == null)
        {
            this.current = new ItemListAction(((EditorHost) context).getCursorPosition(), copyItemShapes);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
        else
        {
            this.stack.truncateFrom(current.next);
            this.current = new ItemListAction(((EditorHost) context).getCursorPosition(), copyItemShapes);
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
	}
	
	public void recordReorder(ElementLayer panel, boolean initStyle) 
    {
        if (this.current == null) 
        {
            this.current = new ReorderAction(((EditorHost) context).getCursorPosition(), panel,initStyle);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);   
        } 
        else 
        {
            this.stack.truncateFrom(current.next);
            this.current = new ReorderAction(((EditorHost) context).getCursorPosition(), panel, initStyle);
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
    }
	
    public void recordUngroup(GroupElement brushPanel,int oldStyle)
    {
    	if(this.current == null)
    	{
            this.current = new BatchApplyAction(brushPanel,oldStyle);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);   
    	}
    	else
    	{
            this.stack.truncateFrom(current.next);
            this.current = new BatchApplyAction(brushPanel,oldStyle);
            this.stack.addLast(this.current);
            onStateChanged(true);
    	}
    }

    public void recordEraser(ItemBox brushPanel) {
        if (this.current == null) 
        {
            this.current = new SwapFileAction(((EditorHost) context).getCursorPosition(), brushPanel);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);   
        } 
        else 
        {
            this.stack.truncateFrom(current.next);
            this.current = new SwapFileAction(((EditorHost) context).getCursorPosition(), brushPanel);
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
    }
    
	/** The next edit starts a step of its own instead of joining the last one. */
	public final void beginEdit() {
		this.lastEditTime = 0;
	}

	/** Drops the last step without undoing it. */
	public final void discardLast() {
		if (this.current != null) {
			UndoNode last = this.current;
			this.current = (UndoNode) last.prev;
			this.stack.remove(last);
			// onStateChanged receives false once no applied step is left.
			onStateChanged(this.current != null);
		}
	}

	/** Drops every step after the given one, which becomes the last applied step. */
	public final void dropAfter(EditAction action) {
		this.stack.truncateFrom(action.next);
		this.current = action;
		onStateChanged(true);
	}

	/**
	 * Appends a step built by the caller, with no merge check.
	 */
	public void recordAction(EditAction action) {
		if (this.current == null)
        {
            this.current = action;
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
        else
        {
            this.stack.truncateFrom(current.next);
            this.current = action;
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
	}
	
    /**
     * Group changes and group moves never merge; each call appends a new step.
     */
    public void recordGroup(LinkedList<IndexedItem> removed) 
    {
        if (this.current == null)
        {
            this.current = new DeleteElementsAction(((EditorHost) context).getCursorPosition(), removed);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else 
        {
            this.stack.truncateFrom(current.next);
            this.lastEditTime = System.currentTimeMillis();
            this.current = new DeleteElementsAction(((EditorHost) context).getCursorPosition(), removed);
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
    }

    public void recordGroupMove(LinkedList<Element> removed,float x,float y) 
    {
        if (this.current == null) 
        {
            this.current = new MoveItemsAction(((EditorHost) context).getCursorPosition(), x, y, removed);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);    
        } 
        else 
        {
            this.stack.truncateFrom(current.next);
            this.lastEditTime = System.currentTimeMillis();
            this.current = new MoveItemsAction(((EditorHost) context).getCursorPosition(), x, y, removed);
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
    }
    
    @Override
    protected void onStateChanged(boolean hasUndo) 
    {
        // Refreshes the history buttons and the title bar. Hosts that are not FiiNote get no
        // update.
        if (context instanceof FiiNote) {
        	((FiiNote) context).menuScroll.updateUndoRedo();
            ((FiiNote) context).refreshTitle();
        }
    }

	@Override
	public void redo() 
	{
        // Redo does nothing while the host reports isDirty.
        if (((EditorHost)context).isDirty()) return;
		super.redo();
	}

	public void recordLineBreak(int oldOpenLineMode) {
	    if (this.current == null) {
            this.current = new ModeAction(((EditorHost) context).getCursorPosition(), oldOpenLineMode);
	        this.stack.clear();
	        this.stack.addLast(this.current);
	        onStateChanged(true);
	    } // 同位置则合并
	    else {
	        stack.truncateFrom(current.next);
	        // Line mode changes within 500 ms keep the first step and its saved old mode; later
	        // old modes are not stored.
	        if (this.current.kind == 16&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()
	                &&System.currentTimeMillis() - lastEditTime < 500) 
	        {
	            this.lastEditTime = System.currentTimeMillis();
	        } else 
	        {
	            this.lastEditTime = System.currentTimeMillis();
                this.current = new ModeAction(((EditorHost) context).getCursorPosition(), oldOpenLineMode);
	            this.stack.addLast(this.current);
	            onStateChanged(true);
	        }
	    }
	}

	@Override
	public void undo() {
		if (((EditorHost)context).isDirty()) return;

        // A pending write area is committed before undoing, so its content is part of the state
        // the undo works on.
        if(((EditorHost)context).getEditor().writeSession.writeArea != null)
        	((EditorHost)context).getEditor().writeSession.writeArea.commit();
        
        // recordEdits is switched off while the base undo runs. Afterwards it is set back to its
        // earlier value, not to true.
        boolean lastflag = false;
        if(context instanceof FiiNote)
        {
            lastflag = ((FiiNote)context).recordEdits;
            ((FiiNote)context).recordEdits = false;
        }
        
        super.undo();

        if(context instanceof FiiNote)
        {
        	((FiiNote)context).recordEdits = lastflag;
        }
	}

	public void reset()
	{
		// Has the same effect as beginEdit.
		this.lastEditTime = 0;
	}

	public void snapshotSelection() {
        if (this.current == null)
        {
            // The array is sized to the current element count before captureFlags fills it.
            this.current = new ToggleFlagsAction(captureFlags( new boolean[AppSettings.editorState.elements.size]));
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } // 同位置则合并
        else 
        {
            stack.truncateFrom(current.next);
            // Snapshots within 500 ms merge only while the element count still equals the stored
            // array's length. A merge keeps the first snapshot.
            if (this.current.kind == 11&&((EditAction) this.current).type==((EditorHost) context).getCursorPosition()
            		&&((ToggleFlagsAction)this.current).flags != null && AppSettings.editorState.elements.size ==
                        ((ToggleFlagsAction)this.current).flags.length&&System.currentTimeMillis() - lastEditTime < 500)
            {
                this.lastEditTime = System.currentTimeMillis();
            } 
            else
            {
                this.lastEditTime = System.currentTimeMillis();
                this.current = new ToggleFlagsAction(captureFlags( new boolean[AppSettings.editorState.elements.size]));
                this.stack.addLast(this.current);
                onStateChanged(true);
            }
        }
	}

	public void recordTab() {
	    // A tab counts as a one-item paste, so it can join a paste step within 500 ms.
	    this.recordPaste(1);
	}

	/**
	 * recordLines, recordDelete and beginGroup never merge. Each builds a new step from the host's
	 * mode or from the current element list.
	 */
	public void recordLines() {
        if (this.current == null) 
        {
            this.current = new StackRestoreAction(((EditorHost) context).getCursorPosition());
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else 
        {
            stack.truncateFrom(current.next);
            this.current = new StackRestoreAction(((EditorHost) context).getCursorPosition());
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
	}

	public void recordDelete() {
        if (this.current == null) 
        {
            this.current = new StackSnapshotAction(((EditorHost) context).getCursorPosition());
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else 
        {
            stack.truncateFrom(current.next);
            this.current = new StackSnapshotAction(((EditorHost) context).getCursorPosition());
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
	}

	public void beginGroup() {
        if (this.current == null)
        {
            this.current = new RemoveItemsAction2(AppSettings.editorState.elements);
            this.stack.clear();
            this.stack.addLast(this.current);
            onStateChanged(true);
        } 
        else 
        {
            stack.truncateFrom(current.next);
            this.current = new RemoveItemsAction2(AppSettings.editorState.elements);
            this.stack.addLast(this.current);
            onStateChanged(true);
        }
	}

	/** Records a style change of the text between start and end, as recordSpan does. */
	public final void recordChange(int start, int end, FiiSpannableStringBuilder text)
	{
		recordSpan(start, end, text);
	}

	// The editor's element callers record under these names.

	public final void recordShift(LinkedList<Element> moved, float x, float y)
	{
		recordGroupMove(moved, x, y);
	}

	public final void recordScale(ImageElement element, float deltaX, float deltaY, float pivotX, float pivotY, float skewY)
	{
		recordStroke(element, deltaX, deltaY, pivotX, pivotY, skewY);
	}

	/**
	 * Overloads are picked by argument type. An ItemBox goes to recordEraser; an Element with a
	 * group goes to recordPenStyle, as the next overloads do.
	 */
	public final void record(ItemBox box)
	{
		recordEraser(box);
	}

	public final void recordChanges(LinkedList<IndexedItem> changed)
	{
		recordGroup(changed);
	}

	public final void record(Element element, GroupElement group)
	{
		recordPenStyle(element, group);
	}

	public final void addUndo(Element element, GroupElement group)
	{
		recordPenStyle(element, group);
	}

	public final void recordChange(Element element, GroupElement group)
	{
		recordPenStyle(element, group);
	}
}
