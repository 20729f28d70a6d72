/*
 * Extends the platform SpannableStringBuilder so that span and text watchers, and one line-height
 * span, live in private arrays instead of the general span store. setSpan wraps each watcher in an
 * ordered proxy, and getSpans hands layout and the editor those arrays directly, returning fixed
 * empty arrays for several paragraph kinds. Caches hold the selection offsets and the range of the
 * last replacement span looked up. replace and delete set editStart around the superclass edit,
 * which turns off the selection cache while the edit runs, then clear both caches. From API 24 the
 * watchers and line-height span are also registered with the superclass, and supergetSpans hides
 * them from Object queries.
 */
package com.selrara.fiinote.android;

import android.os.Build;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.ParagraphStyle;
import android.text.style.ReplacementSpan;
import android.text.style.TabStopSpan;
import android.text.style.WrapTogetherSpan;
import android.util.Log;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.text.AlignmentStyle;
import com.selrara.fiinote.text.BaseReplacementSpan;
import com.selrara.fiinote.text.SerializableStyle;

public class FiiSpannableStringBuilder extends SpannableStringBuilder
{
	/**
	 * -2 means "not cached"; it differs from the -1 the superclass reports for a missing span.
	 */
	private int cachedSelectionStart = -2;
	private int cachedSelectionEnd = -2;
	/**
	 * Set by getSpanStart for a replacement span so the next getSpanEnd on the same object can
	 * answer without a lookup.
	 */
	private Object lastSpan;
	private int lastSpanEnd;
	/**
	 * Start of the edit in progress, or -1 when no replace or delete is running; the selection
	 * cache is used only at -1.
	 */
	private int editStart = -1;
	/**
	 * Sorted by descending watcher index. setSpan, removeSpan, clearSpans and compact assign a new
	 * array on every change rather than altering this one, so an array getSpans has returned does
	 * not change afterwards.
	 */
	private SpanWatcher[] spanWatchers = new SpanWatcher[0];;
	private TextWatcher[] textWatchers = new TextWatcher[0];
	private LineHeightSpan[] lineHeightSpans = new LineHeightSpan[0];
	protected boolean locked = false;
	public int arg = 0;
	private int replaceErrorCount=0;
	/**
	 * When false, every overridden method passes straight to the superclass without touching the
	 * watcher arrays or caches.
	 */
	private boolean customSpansEnabled = true;

	public FiiSpannableStringBuilder()
	{
		this("");
	}

	public FiiSpannableStringBuilder(CharSequence text)
	{
		this(text, 0, text.length());
	}

	public FiiSpannableStringBuilder(CharSequence text, int start, int end)
	{
		super(text, start, end);
	}
	
	/**
	 * Returns src unchanged when obj, or another entry wrapping the same object, is found before
	 * the insertion point. Otherwise it returns a copy with obj placed before the first entry of
	 * lower index. Example: indices [5,3,1] with obj at 4 stops at i=1 and gives [5,4,3,1]. Each
	 * entry must be both a DelegatingWatcher and an OrderedWatcher, or the casts fail.
	 */
	private static SpanWatcher[] insertSpanWatcher(SpanWatcher[] src, OrderedWatcher obj)
	{
		int i;
		for (i = 0; i < src.length; i++)
		{
			if (src[i] == obj || ((DelegatingWatcher)src[i]).getWrapped() == obj.getWrapped())
				return src;
			if (((OrderedWatcher)src[i]).getIndex() < obj.getIndex())
				break;
		}
		SpanWatcher[] ret = new SpanWatcher[src.length + 1];
		if (src.length > 0)
		{
			if (i == 0)
				System.arraycopy(src, 0, ret, 1, src.length);
			else if (i == src.length)
				System.arraycopy(src, 0, ret, 0, src.length);
			else
			{
				System.arraycopy(src, 0, ret, 0, i);
				System.arraycopy(src, i, ret, i + 1, src.length - i);
			}
			ret[i] = (SpanWatcher)obj;
		}
		else
			ret[0] = (SpanWatcher)obj;
		return ret;
	}
	
	/**
	 * Same ordered, duplicate-aware insertion as insertSpanWatcher, applied to the text watcher
	 * array.
	 */
	private static TextWatcher[] insertTextWatcher(TextWatcher[] src, OrderedWatcher obj)
	{
		int i;
		for (i = 0; i < src.length; i++)
		{
			if (src[i] == obj || ((DelegatingWatcher)src[i]).getWrapped() == obj.getWrapped())
				return src;
			if (((OrderedWatcher)src[i]).getIndex() < obj.getIndex())
				break;
		}
		TextWatcher[] ret = new TextWatcher[src.length + 1];
		if (src.length > 0)
		{
			if (i == 0)
				System.arraycopy(src, 0, ret, 1, src.length);
			else if (i == src.length)
				System.arraycopy(src, 0, ret, 0, src.length);
			else
			{
				System.arraycopy(src, 0, ret, 0, i);
				System.arraycopy(src, i, ret, i + 1, src.length - i);
			}
			ret[i] = (TextWatcher)obj;
		}
		else
			ret[0] = (TextWatcher)obj;
		return ret;
	}
	
	/**
	 * Drops both caches so the next lookups go back to the superclass. Every edit and every change
	 * to an ordinary span calls this.
	 */
	final void resetSpanState()
	{
		lastSpan = null;
		cachedSelectionEnd = cachedSelectionStart = -2;
	}

	@Override
	public SpannableStringBuilder append(char text)
	{
		return append(String.valueOf(text));
	}

	@Override
	public SpannableStringBuilder append(CharSequence text)
	{
		int length = length();
		return replace(length, length, text, 0, text.length());
	}

	@Override
	public SpannableStringBuilder append(CharSequence text, int start, int end)
	{
		int length = length();
		return replace(length, length, text, start, end);
	}

	@Override
	public void clearSpans()
	{
		// Plain delegation when custom handling is off; the private arrays are left as they are.
		if (!customSpansEnabled)
		{
			try
			{
				super.clearSpans();
			}
			catch (Exception e)
			{
			}
			return;
		}
		// The private watcher and line-height arrays are emptied as well as the superclass store.
		resetSpanState();
		spanWatchers = new SpanWatcher[0];
		textWatchers = new TextWatcher[0];
		lineHeightSpans = new LineHeightSpan[0];
		try
		{
			super.clearSpans();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Removes every watcher and every span that is not a SerializableStyle, and also any
	 * NoCopySpan. The line-height array is not cleared here.
	 */
	public void compact()
	{
		spanWatchers = new SpanWatcher[0];
		textWatchers = new TextWatcher[0];
		resetSpanState();
		Object[] spans = getSpans(0, length(), Object.class);
		for (Object span : spans)
		{
			if (!(span instanceof SerializableStyle) || (span instanceof NoCopySpan))
				removeSpan(span);
		}
	}

	@Override
	public SpannableStringBuilder delete(int start, int end)
	{
		if (!customSpansEnabled)
		{
			try
			{
				return super.delete(start, end);
			}
			catch (Exception e)
			{
			}
			return this;
		}
		// Setting editStart switches off the selection cache while the superclass shifts spans;
		// the finally block clears it again even when the delete fails.
		editStart = start;
		resetSpanState();
		try
		{
			return super.delete(start, end);
		}
		catch (Exception e)
		{
		}
		finally
		{
			editStart = -1;
			resetSpanState();			
		}
		return this;
	}

	public LineHeightSpan getLineHeight()
	{
		return (lineHeightSpans == null || lineHeightSpans.length == 0) ? null : lineHeightSpans[0];
	}

	@Override
	public final int getSpanEnd(Object what)
	{
		// Answers from the one-character range cached by the last getSpanStart call on a
		// replacement span.
		if (lastSpan == what)
			return lastSpanEnd;
		int length = length();
		if (!customSpansEnabled)
		{
			// Watchers are reported as covering the whole text, which matches how they are
			// registered.
			if (what instanceof DelegatingWatcher)
				return length;
			int v = super.getSpanEnd(what);
			if (v > length)
				return length;
			return v;
		}
		if (what instanceof DelegatingWatcher)
			return length;
		int v = super.getSpanEnd(what);
		if (v > length)
			return length;
		return v;
	}

	@Override
	public final int getSpanFlags(Object what)
	{
		// Replacement spans and watchers always report exclusive-exclusive. A SerializableStyle
		// reports its type id as its flags, which subSequence relies on when copying spans.
		// Replacement spans are tested first, so this holds even if one is also a
		// SerializableStyle.
		if (what instanceof BaseReplacementSpan)
			return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		if (what instanceof SerializableStyle)
			return ((SerializableStyle)what).getTypeId();
		if (what instanceof DelegatingWatcher)
			return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		if (!customSpansEnabled)
			return super.getSpanFlags(what);
		return super.getSpanFlags(what);
	}

	@Override
	public final int getSpanStart(Object what)
	{
		int length = length();
		int v;
		if (what instanceof BaseReplacementSpan)
		{
			// A replacement span covers exactly one character. Its start is clamped to length-1,
			// and lastSpan/lastSpanEnd are set, so a start of 7 gives a cached end of 8.
			v = super.getSpanStart(what);
			if (v > length-1)
				v = length-1;
			lastSpan = what;
			lastSpanEnd = v + 1;
			return v;
		}
		if (!customSpansEnabled)
		{
			if (what instanceof DelegatingWatcher)
				return 0;
			v = super.getSpanStart(what);
			if (v > length)
				return length;
			return v;
		}
		if (what instanceof DelegatingWatcher)
			return 0;
		if (editStart == -1)
		{
			// Selection points are cached only outside an edit, and are clamped to the current
			// length; a clamp also updates the cache.
			if (what == Selection.SELECTION_START)
			{
				if (cachedSelectionStart == -2)
					cachedSelectionStart = super.getSpanStart(what);
				if (cachedSelectionStart > length)
					return cachedSelectionStart = length;
				return cachedSelectionStart;
			}
			else if (what == Selection.SELECTION_END)
			{
				if (cachedSelectionEnd == -2)
					cachedSelectionEnd = super.getSpanStart(what);
				if (cachedSelectionEnd > length)
					return cachedSelectionEnd = length;
				return cachedSelectionEnd;
			}
		}
		v = super.getSpanStart(what);
		if (v > length)
			return length;
		return v;
	}

	@Override
	public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind)
	{
		if (!customSpansEnabled)
			return supergetSpans(queryStart, queryEnd, kind);
		// Metric and replacement spans come from the store. Watcher and line-height queries get
		// the private arrays themselves, and line-background, leading-margin and tab-stop queries
		// always get empty arrays.
		if (kind == MetricAffectingSpan.class || kind == ReplacementSpan.class)
			return supergetSpans(queryStart, queryEnd, kind);
		else if (kind == LineHeightSpan.class)
			return (T[])lineHeightSpans;
		else if (kind == SpanWatcher.class)
			return (T[])spanWatchers;
		else if (kind == TextWatcher.class)
			return (T[])textWatchers;
		else if (kind == LineBackgroundSpan.class)
			return (T[])lineBackgroundSpans;
		else if (kind == WrapTogetherSpan.class)
		{
			// The single-element array is static and shared by every instance. This branch works
			// only if the stored line-height object is also a WrapTogetherSpan.
			if (lineHeightSpans.length > 0)
			{
				singleWrapTogetherSpan[0] = (WrapTogetherSpan)lineHeightSpans[0];
				return (T[])singleWrapTogetherSpan;
			}
			return (T[])wrapTogetherSpans;
		}
		else if (kind == LeadingMarginSpan.class)
			return (T[])leadingMarginSpans;
		else if (kind == TabStopSpan.class)
			return (T[])tabStopSpans;
		else if (ParagraphStyle.class.isAssignableFrom(kind))
		{
			// widen the query to whole paragraphs
			int v, l = length();
			// Widens the query to whole lines. With "ab\ncd\nef", a query of (4,4) becomes start 3
			// (after the newline at 2) and end 6 (after the newline at 5), covering "cd\n". An
			// empty range is first grown by one character so that a line can be found.
			if (l > 0)
			{
				if (queryStart > 0)
					queryStart = TextUtils.lastIndexOf(this, '\n', queryStart - 1) + 1;
				if (queryEnd == queryStart)
					queryEnd = queryStart + 1;
				v = TextUtils.indexOf(this, '\n', queryEnd - 1);
				if (v == -1)
					queryEnd = l;
				else
					queryEnd = v + 1;
			}			
		}
		return supergetSpans(queryStart, queryEnd, kind);
	}

	@Override
	public SpannableStringBuilder insert(int where, CharSequence tb)
	{
		return replace(where, where, tb, 0, tb.length());
	}

	@Override
	public SpannableStringBuilder insert(int where, CharSequence tb, int start, int end)
	{
		return replace(where, where, tb, start, end);
	}

	@Override
	public void removeSpan(Object what)
	{
		if (!customSpansEnabled)
		{
			try
			{
				super.removeSpan(what);
			}
			catch (Exception e)
			{
			}
			return;
		}
		// A watcher is removed from its array by identity or by the object its proxy wraps. An
		// object that is both kinds is removed from both arrays.
		if (what instanceof DelegatingWatcher || what instanceof SpanWatcher || what instanceof TextWatcher)
		{
			if (what instanceof LineHeightSpan)
			{
				if (this.lineHeightSpans.length > 0 && this.lineHeightSpans[0] == what)
					this.lineHeightSpans = new LineHeightSpan[0];
			}
			else
			{
				if (what instanceof SpanWatcher)
				{
					int i;
					SpanWatcher[] src = this.spanWatchers;
					for (i = 0; i < src.length; i++)
					{
						if (src[i] == what || ((DelegatingWatcher)src[i]).getWrapped() == what)
							break;
					}
					if (i != src.length)
					{
						SpanWatcher[] ret = new SpanWatcher[src.length - 1];
						if (i > 0)
							System.arraycopy(src, 0, ret, 0, i);
						if (src.length > i + 1)
							System.arraycopy(src, i + 1, ret, i, src.length - i - 1);
						this.spanWatchers = ret;
					}
				}
				if (what instanceof TextWatcher)
				{
					int i;
					TextWatcher[] src = this.textWatchers;
					for (i = 0; i < src.length; i++)
					{
						if (src[i] == what || ((DelegatingWatcher)src[i]).getWrapped() == what)
							break;
					}
					if (i != src.length)
					{
						TextWatcher[] ret = new TextWatcher[src.length - 1];
						if (i > 0)
							System.arraycopy(src, 0, ret, 0, i);
						if (src.length > i + 1)
							System.arraycopy(src, i + 1, ret, i, src.length - i - 1);
						this.textWatchers = ret;
					}
				}
			}
			// Before API 24 watchers are never put in the superclass store, so only there is the
			// superclass removal attempted.
			if (Build.VERSION.SDK_INT >= 24)
			{
				try
				{
					super.removeSpan(what);
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			resetSpanState();
			try
			{
				super.removeSpan(what);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public SpannableStringBuilder replace(int start, int end, CharSequence tb)
	{
		return replace(start, end, tb, 0, tb.length());
	}

	@Override
	public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend)
	{
		if (!customSpansEnabled)
		{
			try
			{
				return super.replace(start, end, tb, tbstart, tbend);
			}
			catch (Exception e)
			{
			}
			return this;
		}
		// Same editStart bracketing as delete.
		editStart = start;
		resetSpanState();
		try
		{
			return super.replace(start, end, tb, tbstart, tbend);
		}
		catch (Exception e)
		{
			// Failures are counted: the tenth resets the count and rethrows, and earlier ones are
			// logged and the builder is returned.
			replaceErrorCount++;
			if(replaceErrorCount==10)
			{
				replaceErrorCount=0;
				throw e;
			}
			Log.e("FreeNote", "replace err", e);
		}
		finally
		{
			editStart = -1;
			resetSpanState();
		}
		return this;
	}
	
	/**
	 * Snaps every paragraph style touching start..end to whole-line bounds and returns the
	 * alignment of the last AlignmentStyle met, ALIGN_NORMAL if none, or the default setting when
	 * the text is empty.
	 */
	public Layout.Alignment resetAlignment(int start, int end, boolean order)
	{
		int length = this.length();
		if (length == 0)
			return AppSettings.defaultAlignment;
		int v;
		// paragraphEnd is the offset just past the newline ending the line that contains end, or
		// the text length on the last line.
		v = TextUtils.indexOf(this, '\n', (end == start ? start + 1 : end) - 1);
		int paragraphEnd = v == -1 ? length : (v + 1);
		ParagraphStyle[] spans = getSpans(start, end, ParagraphStyle.class);
		Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
		boolean changed = false;
		for (int i = 0; i < spans.length; i++)
		{
			ParagraphStyle span = spans[i];
			int spanStart = getSpanStart(span);
			int spanEnd = getSpanEnd(span);
			// A span covering only a newline that ends a non-empty line is dropped.
			if (spanEnd == spanStart + 1 && charAt(spanStart) == '\n' && spanStart > 0 && charAt(spanStart - 1) != '\n')
			{
				this.removeSpan(span);
				continue;
			}
			int n_start = spanStart;
			// With a caret inside a line, a span starting at or after the caret is removed if it
			// ends within this line; otherwise its start moves to the next line.
			if (start == end && start > 0 && charAt(start - 1) != '\n' && spanStart >= start)
			{
				if (spanEnd <= paragraphEnd)
				{
					this.removeSpan(span);
					continue;
				}
				n_start = paragraphEnd;
			}
			if (n_start > 0)
				n_start = TextUtils.lastIndexOf(this, '\n', n_start - 1) + 1;
			v = spanEnd == n_start ? n_start + 1 : spanEnd;
			v = TextUtils.indexOf(this, '\n', v - 1);
			int n_end = v == -1 ? length : (v + 1);
			// Once one span is re-set, changed stays true, so every later span is re-set as well,
			// even when its bounds already fit.
			if (changed || spanStart != n_start || spanEnd != n_end)
			{
				changed = true;
				this.setSpan(span, n_start, n_end, getSpanFlags(span));
			}
			if (span instanceof AlignmentStyle)
				alignment = ((AlignmentStyle)span).alignment;
		}
		return alignment;
	}
	
	/**
	 * Null removes the stored line-height span; otherwise the array is replaced by the given span,
	 * unwrapped.
	 */
	public void setLineHeight(LineHeightSpan lineHeight)
	{
		if (lineHeight == null)
		{
			if (Build.VERSION.SDK_INT >= 24 && lineHeightSpans.length > 0)
				try
				{
					super.removeSpan(lineHeightSpans[0]);
				}
				catch (Exception e)
				{
				}
			lineHeightSpans = new LineHeightSpan[0];
		}
		else
		{
			lineHeightSpans = new LineHeightSpan[] { lineHeight };
			if (Build.VERSION.SDK_INT >= 24)
			{
				try
				{
					super.setSpan(lineHeight, 0, length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public void setLock(boolean locked)
	{
		this.locked = locked;
	}

	@Override
	public void setSpan(Object what, int start, int end, int flags)
	{
		if (!customSpansEnabled)
		{
			try
			{
				super.setSpan(what, start, end, flags);
			}
			catch (Exception e)
			{
			}
			return;
		}
		if (what instanceof LineHeightSpan)
		{
			// The line-height slot holds at most one span. Other line-height spans are wrapped in
			// an adapter, chosen by whether they take a density, and slot 0 is overwritten in
			// place.
			if (what instanceof DelegatingWatcher)
			{
				if (lineHeightSpans.length > 0)
					lineHeightSpans[0] = (LineHeightSpan)what;
				else
					lineHeightSpans = new LineHeightSpan[] { (LineHeightSpan)what };
			}
			else if (what instanceof LineHeightSpan.WithDensity)
			{
				if (lineHeightSpans.length > 0)
					lineHeightSpans[0] = new DensityLineHeightAdapter((LineHeightSpan.WithDensity)what);
				else
					lineHeightSpans = new LineHeightSpan[] { new DensityLineHeightAdapter((LineHeightSpan.WithDensity)what) };
			}
			else
			{
				if (lineHeightSpans.length > 0)
					lineHeightSpans[0] = new LineHeightAdapter((LineHeightSpan)what);
				else
					lineHeightSpans = new LineHeightSpan[] { new LineHeightAdapter((LineHeightSpan)what) };
			}
			if (Build.VERSION.SDK_INT >= 24)
			{
				try
				{
					super.setSpan(lineHeightSpans[0], 0, length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
				catch (Exception e)
				{
				}
			}
		}
		else if (what instanceof SpanWatcher || what instanceof TextWatcher)
		{
			if (what instanceof SpanWatcher && what instanceof TextWatcher)
			{
				// Unwrapped watchers are wrapped in a proxy that carries the SPAN_PRIORITY bits of
				// flags as its ordering index. Already-delegating watchers are attached to this
				// builder and inserted as they are.
				if (what instanceof DelegatingWatcher)
				{
					((DelegatingWatcher)what).attach(this);
					this.spanWatchers = insertSpanWatcher(this.spanWatchers, (OrderedWatcher)what);
					this.textWatchers = insertTextWatcher(this.textWatchers, (OrderedWatcher)what);
				}
				else
				{
					WatcherProxy proxy = new WatcherProxy(this, what, flags & Spanned.SPAN_PRIORITY);
					this.spanWatchers = insertSpanWatcher(this.spanWatchers, (OrderedWatcher)proxy);
					this.textWatchers = insertTextWatcher(this.textWatchers, (OrderedWatcher)proxy);
					what = proxy;
				}
				// If the same object was already registered, the insert kept the old entry. This
				// lookup swaps what for that stored entry, so the superclass receives the proxy
				// that is in the array.
				for (SpanWatcher obj : this.spanWatchers)
				{
					if (((OrderedWatcher)obj).getWrapped() == ((OrderedWatcher)what).getWrapped())
					{
						what = obj;
						break;
					}
				}
			}
			else if (what instanceof SpanWatcher)
			{
				if (what instanceof DelegatingWatcher)
				{
					((DelegatingWatcher)what).attach(this);
					this.spanWatchers = insertSpanWatcher(this.spanWatchers, (OrderedWatcher)what);
				}
				else
				{
					SpanWatcherProxy proxy = new SpanWatcherProxy(this, (SpanWatcher)what, flags & Spanned.SPAN_PRIORITY);
					this.spanWatchers = insertSpanWatcher(this.spanWatchers, (OrderedWatcher)proxy);
					what = proxy;
				}
				for (SpanWatcher obj : this.spanWatchers)
				{
					if (((OrderedWatcher)obj).getWrapped() == ((OrderedWatcher)what).getWrapped())
					{
						what = obj;
						break;
					}
				}
			}
			else if (what instanceof TextWatcher)
			{
				if (what instanceof DelegatingWatcher)
				{
					((DelegatingWatcher)what).attach(this);
					this.textWatchers = insertTextWatcher(this.textWatchers, (OrderedWatcher)what);
				}
				else
				{
					TextWatcherProxy proxy = new TextWatcherProxy(this, (TextWatcher)what, flags & Spanned.SPAN_PRIORITY);
					this.textWatchers = insertTextWatcher(this.textWatchers, (OrderedWatcher)proxy);
					what = proxy;
				}
				for (TextWatcher obj : this.textWatchers)
				{
					if (((OrderedWatcher)obj).getWrapped() == ((OrderedWatcher)what).getWrapped())
					{
						what = obj;
						break;
					}
				}
			}
			// From API 24 the watcher is also registered with the superclass over the whole text,
			// so the platform editing code can find it.
			if (Build.VERSION.SDK_INT >= 24)
			{
				try
				{
					super.setSpan(what, 0, length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
				catch (Exception e)
				{
				}
			}
		}
		else if (what instanceof WrapTogetherSpan)
		{
			// wrap-together spans are not stored
		}
		else
		{
			// Selection spans are points, so both caches take start. Any other span clears the
			// caches because it may affect lookups.
			if (what == Selection.SELECTION_START)
				cachedSelectionStart = start;
			else if (what == Selection.SELECTION_END)
				cachedSelectionEnd = start;
			else
				resetSpanState();
			try
			{
				super.setSpan(what, start, end, flags);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public CharSequence subSequence(int start, int end)
	{
		// The copy starts from plain text and then receives each span overlapping start..end,
		// apart from NoCopySpan, shifted by -start and clipped. For example, with start 10, a span
		// at 8..15 becomes 0..5.
		FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder(this.toString(), start, end);
		Object[] spans = getSpans(start, end, Object.class);
		for (int i = 0; i < spans.length; i++)
			if (!(spans[i] instanceof NoCopySpan))
			{
				int a = getSpanStart(spans[i]) - start;
				if (spans[i] instanceof BaseReplacementSpan)
				{
					// A replacement span is copied only when its single character falls inside the
					// range, using its type id as flags; it must also be a SerializableStyle.
					if (a >= 0 && a < end - start)
						try
						{
							ssb.setSpan((SerializableStyle)spans[i], a, a + 1, ((SerializableStyle)spans[i]).getTypeId());
						}
						catch (Exception e)
						{
						}
				}
				else
				{
					int b = getSpanEnd(spans[i]) - start;
					if (a < end - start && b > 0 && a < b)
					{
						int flags = getSpanFlags(spans[i]);
						try
						{
							ssb.setSpan(spans[i], Math.max(a, 0), Math.min(b, end - start), flags);
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		return ssb;
	}

	@SuppressWarnings("unchecked")
	public <T> T[] supergetSpans(int queryStart, int queryEnd, Class<T> kind)
	{
		T[] spans = super.getSpans(queryStart, queryEnd, kind);
		// From API 24 watchers sit in the superclass store, so Object queries filter out
		// NoCopySpan entries. Five spans, two of them NoCopySpan, give an array of three.
		if (Build.VERSION.SDK_INT >= 24 && kind == Object.class)
		{
			int count = 0;
			for (Object span : spans)
				if (span instanceof NoCopySpan)
					count++;
			if (count > 0)
			{
				T[] ret = (T[])new Object[spans.length - count];
				int i = 0;
				for (Object span : spans)
					if (!(span instanceof NoCopySpan))
						ret[i++] = (T)span;
				return ret;
			}
		}
		return spans;
	}

	private static final LineBackgroundSpan[] lineBackgroundSpans = new LineBackgroundSpan[0];
	private static final LeadingMarginSpan[] leadingMarginSpans = new LeadingMarginSpan[0];
	private static final TabStopSpan[] tabStopSpans = new TabStopSpan[0];
	private static final WrapTogetherSpan[] wrapTogetherSpans = new WrapTogetherSpan[0];
	private static final WrapTogetherSpan[] singleWrapTogetherSpan = new WrapTogetherSpan[1];
	static final Class composingTextClass;
	static final Class suggestionSpanClass;
	static{
		Class composingText=null;
		Class suggestionSpan=null;
		try {
			composingText = Class.forName("android.view.inputmethod.ComposingText");
		} catch (Exception e) {
		}
		composingTextClass=composingText;
		try {
			suggestionSpan = Class.forName("android.text.style.SuggestionSpan");
		} catch (Exception e) {
		}
		
		suggestionSpanClass=suggestionSpan;
	}

	
	/**
	 * Reports what to every span watcher as newly added at start..end, in descending index order,
	 * without changing any stored span.
	 */
	public void updateSpan(Object what,int start,int end)
	{
		for (SpanWatcher watcher : spanWatchers)
			watcher.onSpanAdded(this, what, start, end);
	}
}
