/*
 * Holds a text range's style spans as an undo step that swaps state each time it is applied.
 * applyTo first collects the spans now on window between start and end, clipped and turned into
 * offsets from start. It then rebuilds the range from its plain text plus the stored spans and
 * hands that to SpanUtils.restore. Finally the collected spans replace the stored ones, so
 * applying the step again brings back the earlier styling. modify runs the same swap.
 */
package com.selrara.fiinote.editor.action;

import android.text.NoCopySpan;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.AlignmentStyle;
import com.selrara.fiinote.text.BaseReplacementSpan;
import com.selrara.fiinote.text.SerializableStyle;
import com.selrara.fiinote.text.SpanRange;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.HashSet;

public final class SpanEditRecord extends TextAction
{
    /**
     * Window range the step covers. Stored offsets in spanStarts and spanEnds are relative to
     * start.
     */
    protected int start;
    protected int end;

    private SerializableStyle[] spans;
    private int[] spanStarts;
    private int[] spanEnds;
    
    public SpanEditRecord(int p_WindowStart, SerializableStyle[] spans, int[] p_SpanStarts, int[] p_SpanEnds, int p_Start, int p_End)
    {
        super(3,p_WindowStart);
        this.start = p_Start;
        this.end = p_End;
        this.spans = spans;
        this.spanStarts = p_SpanStarts;
        this.spanEnds = p_SpanEnds;
    } 

    @Override 
    protected void applyTo(EditorHost p_Let,FiiSpannableStringBuilder window)
    {
        // An empty range has nothing to swap, and the stored spans stay unchanged.
        if(start==end)
        {
            return;
        }

        SerializableStyle[] thestyles = window.getSpans(start, end, SerializableStyle.class);
        NodeList spanStarts = null;
        HashSet<Integer> replacementStars = null;
        NodeList replacements = null;
        NodeList alis = null;
        
        // Walking backwards while adding each range at the front keeps the lists in getSpans
        // order.
        for (int i = thestyles.length - 1; i >= 0; i--)
        {
            SerializableStyle span = thestyles[i];

            if (span instanceof NoCopySpan) 
            {
                continue;
            }

            int s = window.getSpanStart(span);
            // A span no longer attached to window reports start -1.
            if(s==-1)
            {
            	continue;
            }
            else if( span instanceof AlignmentStyle)
            {
                int e = window.getSpanEnd(span);
            	if(s>= e)
            	{
            		continue;
            	}
                if(alis==null)
                {
                	alis = new NodeList();
                }
                SpanRange sp = new SpanRange(span,s,e);
                alis.addFirst(sp);
            }
            else if(span instanceof BaseReplacementSpan)
            {
                // A replacement span is treated as covering one character, and only one is kept
                // per start position.
                int e = s+1;
                if(replacementStars==null)
                {
                	replacementStars = new HashSet<Integer>();
                }
                if(!replacementStars.add(s))
                {
                	continue;
                }
                if(replacements==null)
                {
                	replacements = new NodeList();
                }
                SpanRange sp = new SpanRange(span,s,e);
                replacements.addFirst(sp);
            }
            else
            {
                int e = window.getSpanEnd(span);
            	if(s>= e)
            	{
            		continue;
            	}

            	boolean addspan = true;
                if(spanStarts==null)
                	spanStarts = new NodeList();
                else
                {
                    boolean insideStart = false;
                    boolean insideEnds = false;
                    
                    // Clip the range against collected ranges of the same code;
                    // a second pass runs only if it both covers and overlaps them.
                    outter:
                    for(int j=0;j<2;j++)
                    {
                    	SpanRange sp = (SpanRange)spanStarts.head;
                    	while(sp!=null)
                    	{
	                		if(sp.span.getCode()==span.getCode())
	                		{
	                    		// Ranges with the same code are clipped against kept ones.
	                    		// Example: with [4,8) already kept, [5,7) is dropped, [2,6) is cut
	                    		// to [2,4) and [6,10) to [8,10).
	                    		if(s>= sp.start && e<= sp.end)
	                    		{
	                    			addspan =false;
	                    			break;
	                    		}
	                    		else if(s< sp.start && e> sp.end)
	                    		{
	                    			insideStart = true;
	                    		}
	                    		else if(s< sp.start && e> sp.start)
	                    		{
	                    			e = sp.start;
	                    			insideEnds = true;
	                    		}
	                    		else if(s< sp.end && e> sp.end)
	                    		{
	                    			s = sp.end;
	                    			insideEnds = true;
	                    		}
	                		}
	                		sp = (SpanRange)sp.next;
                    	}

                		if(!addspan||!(insideStart&&insideEnds))
                			break outter;
            		}
                }

                if (addspan)
                {
                	SpanRange sp = new SpanRange(span,s,e);
            		spanStarts.addFirst(sp);
                }
            }
        }

        // Alignment ranges are placed ahead of the other style ranges.
        if(alis!=null)
        	if (spanStarts != null)
        		spanStarts.prepend(alis);
        	else spanStarts = alis;

        // srSize counts every candidate, but ranges outside the window are skipped below. Trailing
        // slots can therefore stay null, and the null check on spans passes over them on the next
        // apply.
        int srSize = replacements!=null?replacements.size:0;
        
        if(spanStarts!=null)
        	srSize += spanStarts.size;
        
        int[] myspanStarts = new int[srSize];
        int[] myspanEnds = new int[srSize];
        SerializableStyle[] myspans = new SerializableStyle[srSize];
        
        int index = 0;
        if (replacements != null)
        {
    		SpanRange sp = (SpanRange)replacements.head;
    		while(sp!=null)
    		{
            	int s = sp.start - start;
            	// Example: with start 10 and end 20, a replacement at 25 gives s 15, outside 0..9,
            	// so it is skipped.
            	if (s < 0 || s >= end - start)
            	{
            		sp = (SpanRange)sp.next;
            		continue;
            	}
    			myspanStarts[index] = s;
            	s++;
    			myspanEnds[index] = s;
    			AppSettings.editorState.prepareCopy();
    			myspans[index] = sp.span.copy();
    			index++;
            	
    			sp = (SpanRange)sp.next;
    		}
        }

        if (spanStarts != null)
        {
    		SpanRange sp = (SpanRange)spanStarts.head;
    		while(sp!=null)
    		{
            	int s = sp.start - start;
            	int e = sp.end - start;
            	// Other ranges are clamped to the window. Example: with start 10 and end 20,
            	// [8,14) becomes [0,4).
            	if(s<0)s= 0;
            	if(e>end - start)e = end - start;
            	
            	if ((s) < (end - start) && e > 0&&s< e)
            	{
                	try
                	{
        				myspanStarts[index] = s;
        				myspanEnds[index] = e;
        				AppSettings.editorState.prepareCopy();
        				myspans[index] = sp.span.copy();
        				index++;
        				
                	}
                	catch(Exception e1)
                	{
                	}
            	}
    			sp = (SpanRange)sp.next;
    		}
        }

        FiiSpannableStringBuilder mytext = new FiiSpannableStringBuilder(TextUtils.substring(window, start, end));

        for (int i = 0; i < spans.length; i++)
        {
        	if(spans[i]!=null)
        	{
        		 // Stored offsets are clamped into 0..end-start in place. A span that fails to set
        		 // is skipped.
        		 if(this.spanStarts[i]<0)this.spanStarts[i]=0;
                 if(spanEnds[i]>end - start) spanEnds[i] = end - start;
                 if(this.spanStarts[i]<=spanEnds[i])
                 {
		            try
		            {
		            	mytext.setSpan(spans[i], this.spanStarts[i], spanEnds[i], spans[i].getTypeId());
		            }
		            catch(Exception e)
		            {
		            	continue;
		            }
                 }
        	}
        }

        SpanUtils.restore(p_Let, window, start, end, mytext);

        // The spans that were on the window become the stored state, so the next apply undoes this
        // one.
        spans = myspans;
        this.spanStarts = myspanStarts;
        spanEnds = myspanEnds;
    } 

    @Override
    protected void modify(EditorHost p_Let,FiiSpannableStringBuilder window)
    { 
        applyTo(p_Let,window);
    }
}
