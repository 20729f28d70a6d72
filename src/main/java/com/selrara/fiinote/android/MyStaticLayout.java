/*
 * Extends StaticLayout with a factory that picks a construction path by SDK level, and with a line
 * breaker that drives hidden platform layout code through reflection. generate reads private
 * fields of Layout, StaticLayout and MeasuredText, measures style runs through addStyleRun,
 * chooses the break points itself, and hands each line to the private out method. The value that
 * out returns is kept in pendingLineTop and passed to the next out call, so lines must be emitted
 * in order. Reflection failures in the helpers are printed and skipped.
 */
package com.selrara.fiinote.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;

import com.selrara.fiinote.config.AppSettings;

import java.lang.reflect.Array;

public class MyStaticLayout
 extends StaticLayout {
	/**
	 * Hidden Layout values that generate copies in: the emoji factory and the code point range it
	 * handles.
	 */
	private Object emojiFactory;
	private int   minEmoji;
	private int   maxEmoji;

	private Class  staticLayoutClass;
	private Class  layoutClass;
	private Object measuredText;
	private Class  tabStopsClass = null;
	private TextPaint workPaint;
	/**
	 * Top of the next line to emit. generate resets it to 0, and each out call replaces it.
	 * LineHeightSpans that start in the current paragraph also receive it.
	 */
	int    pendingLineTop = 0;

	public              MyStaticLayout ( CharSequence source , int bufstart , int bufend , TextPaint paint , int outerwidth , Layout.Alignment align , float spacingmult , float spacingadd , boolean includepad ) {
		super ( source , bufstart , bufend , paint , outerwidth , align , spacingmult , spacingadd , includepad );
	}
	public              MyStaticLayout ( CharSequence source , int bufstart , int bufend , TextPaint paint , int outerwidth , Layout.Alignment align , float spacingmult , float spacingadd , boolean includepad , TextUtils.TruncateAt ellipsize , int ellipsizedWidth ) {
		super ( source , bufstart , bufend , paint , outerwidth , align , spacingmult , spacingadd , includepad , ellipsize , ellipsizedWidth );
	}
	public              MyStaticLayout ( CharSequence source , TextPaint paint , int outerwidth , Layout.Alignment align , float spacingmult , float spacingadd , boolean includepad ) {
		super ( source , paint , outerwidth , align , spacingmult , spacingadd , includepad );
	}
	/**
	 * Finds addStyleRun only among the methods declared on the given class, with exact parameter
	 * types. If the lookup or the call throws, the error is printed and fm keeps its earlier
	 * values.
	 */
	private static void InvokeAddStyleRun ( Class<?> staticLayoutbuilderclass , Object staticLayoutBuilderObject , Object[] params , Class... paramtypes ) {
		try {
			java.lang.reflect.Method addStyleRun = staticLayoutbuilderclass.getDeclaredMethod ( "addStyleRun" , paramtypes );
			addStyleRun.setAccessible ( true );
			addStyleRun.invoke ( staticLayoutBuilderObject , params );
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
	}
	private void InvokeOut ( Object[] params ) {
		// These 29 types must match the private out signature in order, because params is passed
		// to it positionally.
		Class[] paramtypes = { CharSequence.class , int.class , int.class , int.class , int.class , int.class , int.class , int.class , float.class , float.class , LineHeightSpan[].class , int[].class , Paint.FontMetricsInt.class , boolean.class , boolean.class , byte[].class , int.class , boolean.class , int.class , boolean.class , boolean.class , char[].class , float[].class , int.class , TextUtils.TruncateAt.class , float.class , float.class , TextPaint.class , boolean.class };
		try {
			java.lang.reflect.Method out = staticLayoutClass.getDeclaredMethod ( "out" , paramtypes );
			out.setAccessible ( true );
			// The Integer result is unboxed. If the call fails, pendingLineTop keeps its previous
			// value.
			pendingLineTop = (int) out.invoke ( this , params );
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
	}
	/**
	 * Returns true inside the listed ideographic, kana, Yi, small-form and fullwidth-digit ranges,
	 * and false for any other character. With strict false, the listed Hiragana and Katakana code
	 * points also return false.
	 */
	private static final boolean isBreakable ( char c , boolean strict ) {
		boolean ret = true;
		if ( c >= '\u2e80' && c <= '\u2fff' ) {//CJK Radicals Supplement ~ Ideographic Description Characters
		} else if ( c == '\u3000' ) {//IDEOGRAPHIC SPACE
		} else if ( c >= '\u3040' && c <= '\u309f' ) {//Hiragana
			if ( strict ) {
			} else {
				switch ( c ) {
				case '\u3041':
				case '\u3043':
				case '\u3045':
				case '\u3047':
				case '\u3049':
				case '\u3063':
				case '\u3083':
				case '\u3085':
				case '\u3087':
				case '\u308e':
				case '\u3095':
				case '\u3096':
				case '\u309b':
				case '\u309c':
				case '\u309d':
				case '\u309e':
					ret = false;
					break;
				}
			}
		} else if ( c >= '\u30a0' && c <= '\u30ff' ) {//Katakana
			if ( strict ) {
			} else {
				switch ( c ) {
				case '\u30a0':
				case '\u30a1':
				case '\u30a3':
				case '\u30a5':
				case '\u30a7':
				case '\u30a9':
				case '\u30c3':
				case '\u30e3':
				case '\u30e5':
				case '\u30e7':
				case '\u30ee':
				case '\u30f5':
				case '\u30f6':
				case '\u30fb':
				case '\u30fc':
				case '\u30fd':
				case '\u30fe':
					ret = false;
					break;
				}
			}
		} else if ( c >= '\u3400' && c <= '\u4db5' ) {//CJK Ideograp Extension A
		} else if ( c >= '\u4e00' && c <= '\u9fbb' ) {//CJK Unified Ideographs
		} else if ( c >= '\uf900' && c <= '\ufad9' ) {//CJK Compatibility Ideograp
		} else if ( c >= '\ua000' && c <= '\ua48f' ) {//Yi Syllables
		} else if ( c >= '\ua490' && c <= '\ua4cf' ) {//Yi Radicals
		} else if ( c >= '\ufe62' && c <= '\ufe66' ) {//Small Form Variants
		} else if ( c >= '\uff10' && c <= '\uff19' ) {//Fullwidth digits
		} else {
			ret = false;
		}
		return ret;
	}
	/**
	 * Rounds need up to the smallest 2^i - 12 for i from 4 to 31. For example, need 20 gives 20
	 * (i=5), and need 21 gives 52 (i=6). A need above every candidate is returned unchanged.
	 */
	public static       int idealByteArraySize ( int need ) {
		for ( int i = 4 ; i < 32 ; i++ )
			if ( need <= ( 1 << i ) - 12 ) {
				need = ( 1 << i ) - 12;
				break;
			}

		return need;
	}
	/**
	 * Rounds at four bytes per int. For example, need 3 becomes 12 bytes, which rounds to 20,
	 * giving 5.
	 */
	public static       int idealIntArraySize ( int need ) {
		return idealByteArraySize ( need * 4 ) / 4;
	}
	/**
	 * Returns null when the lookup or the call throws, or when the method returns nothing. The
	 * method must be declared on the given class itself.
	 */
	public static Object      invokeMethod ( Class<?> staticLayoutBuilderClass , Object staticLayoutBuilderObject , String name , Object[] params , Class... paramTypes ) {
		Object obj = null;
		try {
			java.lang.reflect.Method hyphenatedLastLineMethod = staticLayoutBuilderClass.getDeclaredMethod ( name , paramTypes );
			if ( hyphenatedLastLineMethod != null ) {
				hyphenatedLastLineMethod.setAccessible ( true );
				obj = hyphenatedLastLineMethod.invoke ( staticLayoutBuilderObject , params );
			}
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
		return obj;
	}
	/**
	 * From API 23 the public Builder is used, and autoTextDirection chooses first-strong detection
	 * or a fixed direction. Below Honeycomb the plain constructor is used, with no direction.
	 * Between these levels, right-to-left text first tries the hidden constructor that takes a
	 * TextDirectionHeuristic.
	 */
	@TargetApi ( Build.VERSION_CODES.M )
	public static final StaticLayout newStaticLayout ( CharSequence source , TextPaint paint , int outerwidth , Layout.Alignment align , float spacingmult , float spacingadd , boolean includepad , boolean rtl ) {
		StaticLayout sl = null;
		if ( Build.VERSION.SDK_INT >= 23 ) {
			StaticLayout.Builder builder = StaticLayout.Builder.obtain ( source , 0 , source.length () , paint , outerwidth ).setAlignment ( align ).setLineSpacing ( spacingadd , spacingmult ).setIncludePad ( includepad );
			if ( rtl ) {
				builder.setTextDirection ( ( AppSettings.getInstance ( (Context) null ).autoTextDirection ? TextDirectionHeuristics.FIRSTSTRONG_RTL : TextDirectionHeuristics.RTL ) );
			} else {
				builder.setTextDirection ( ( AppSettings.getInstance ( (Context) null ).autoTextDirection ? TextDirectionHeuristics.FIRSTSTRONG_LTR : TextDirectionHeuristics.LTR ) );
			}
			sl = builder.build ();
		} else if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			sl = new StaticLayout ( source , paint , outerwidth , align , spacingmult , spacingadd , includepad );
		} else {
			if ( rtl ) {
				try {
					Class<?> textDirectionHeuristicCls = Class.forName ( "android.text.StaticLayout" );
					java.lang.reflect.Constructor m = textDirectionHeuristicCls.getDeclaredConstructor ( CharSequence.class , TextPaint.class , int.class , Layout.Alignment.class , Class.forName ( "android.text.TextDirectionHeuristic" ) , float.class , float.class , boolean.class );
					Class<?> textDirectionHeuristic = Class.forName ( "android.text.TextDirectionHeuristics" );
					Object field = textDirectionHeuristic.getField ( rtl ? "FIRSTSTRONG_RTL" : "FIRSTSTRONG_LTR" ).get ( null );
					sl = (StaticLayout) m.newInstance ( source , paint , outerwidth , align , field , spacingmult , spacingadd , includepad );
					return sl;
				} catch ( Throwable t ) {
					// A failure that has a cause, on API levels from Jelly Bean up to but not
					// including P, returns this subclass. Any other failure falls through to the
					// plain constructor.
					if ( t.getCause () == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
						;
					else
						return new MyStaticLayout ( source , paint , outerwidth , align , spacingmult , spacingadd , includepad );
				}
			}
			// Left-to-right text also reaches this point. If the platform constructor throws, this
			// subclass is built from the same arguments.
			try {
				sl = new StaticLayout ( source , paint , outerwidth , align , spacingmult , spacingadd , includepad );
			} catch ( Exception e ) {
				sl = new MyStaticLayout ( source , paint , outerwidth , align , spacingmult , spacingadd , includepad );
			}
		}
		return sl;
	}
	public static Object      readFromField ( String fieldName , Class<?> cls , Object thisObject ) {
		Object objectToReturn = null;
		try {
			java.lang.reflect.Field f = cls.getDeclaredField ( fieldName );
			f.setAccessible ( true );
			objectToReturn = f.get ( thisObject );
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
		return objectToReturn;
	}
	/**
	 * Removes spans whose start equals their end, and keeps the rest in order. The array is copied
	 * only once the first empty span appears, so input with no empty spans comes back as the same
	 * array. For example, [a, empty b, c] gives [a, c].
	 */
	public static <T> T[]     removeEmptySpans ( T[] spans , Spanned spanned , Class<T> type ) {
		T[] copy = null;
		int count = 0;
		for ( int i = 0 ; i < spans.length ; i++ ) {
			T span = spans[i];
			if ( spanned.getSpanStart ( span ) == spanned.getSpanEnd ( span ) ) {
				if ( copy == null ) {
					copy = (T[]) Array.newInstance ( type , spans.length - 1 );
					System.arraycopy ( spans , 0 , copy , 0 , i );
					count = i;
				}
			} else {
				if ( copy != null ) {
					copy[count++] = span;
				}
			}
		}
		if ( copy != null ) {
			T[] result = (T[]) Array.newInstance ( type , count );
			System.arraycopy ( copy , 0 , result , 0 , count );
			return result;
		} else {
			return spans;
		}
	}
	public static void        writeField ( String fieldName , Class<?> cls , Object thisObject , Object valueToSet ) {
		try {
			java.lang.reflect.Field field = cls.getDeclaredField ( fieldName );
			field.setAccessible ( true );
			field.set ( thisObject , valueToSet );
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
	}
	/**
	 * Breaks the buffer into lines one paragraph at a time, using widths from the hidden
	 * MeasuredText. Each line ends at the last break opportunity that fits outerWidth. Failing
	 * that, it ends at the last fitting character, and failing that, after one character.
	 */
	public void               generate ( CharSequence source , int bufStart , int bufEnd , TextPaint paint , int outerWidth , TextDirectionHeuristic textDir , float spacingmult , float spacingadd , boolean includepad , boolean trackPad , float ellipsizedWidth , TextUtils.TruncateAt ellipsize ) {
		try {
			tabStopsClass = Class.forName ( "android.text.Layout$TabStops" );
			staticLayoutClass = Class.forName ( "android.text.StaticLayout" );
			layoutClass = Class.forName ( "android.text.Layout" );
		} catch ( ClassNotFoundException e ) {
			e.printStackTrace ();
		}
		// The line count is reset so that the out calls below append from the first line.
		writeField ( "mLineCount" , staticLayoutClass , this , 0 );
		workPaint = (TextPaint) readFromField ( "mWorkPaint" , layoutClass , this );
		emojiFactory = readFromField ( "EMOJI_FACTORY" , layoutClass , this );
		minEmoji = (Integer) readFromField ( "MIN_EMOJI" , layoutClass , this );
		maxEmoji = (Integer) readFromField ( "MAX_EMOJI" , layoutClass , this );
		measuredText = readFromField ( "mMeasured" , staticLayoutClass , this );
		pendingLineTop = 0;
		boolean needMultiply = spacingmult != 1 || spacingadd != 0;
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt ();
		int[] chooseHtv = null;
		Object measured = measuredText;
		Spanned spanned = null;
		if ( source instanceof Spanned ) {
			spanned = (Spanned) source;
		}
		int paraEnd;
		for ( int paraStart = bufStart ; paraStart <= bufEnd ; paraStart = paraEnd ) {
			// A paragraph runs up to and including the next newline, or to bufEnd if there is
			// none. The loop stops after the paragraph that ends at bufEnd.
			paraEnd = TextUtils.indexOf ( source , '\n' , paraStart , bufEnd );
			if ( paraEnd < 0 )
				paraEnd = bufEnd;
			else
				paraEnd++;
			getLineCount ();
			LineHeightSpan[] chooseHt = null;
			if ( spanned != null ) {
				// For each LineHeightSpan in the paragraph, chooseHtv records the top of the line
				// where that span begins. A span that starts before the paragraph gets an earlier
				// line's top, and one that starts inside it gets pendingLineTop. The array only
				// grows.
				chooseHt = (LineHeightSpan[]) invokeMethod ( layoutClass , this , "getParagraphSpans" , new Object[] { spanned , paraStart , paraEnd , LineHeightSpan.class } , Spanned.class , int.class , int.class , Class.class );
				if ( chooseHt.length != 0 ) {
					if ( chooseHtv == null || chooseHtv.length < chooseHt.length ) {
						int need = idealIntArraySize ( chooseHt.length );
						chooseHtv = new int[need];
					}
					int chooseHtvCount = chooseHt.length;
					for ( int k = 0 ; k < chooseHtvCount ; k++ ) {
						int o = spanned.getSpanStart ( chooseHt[k] );
						if ( o < paraStart ) {
							chooseHtv[k] = getLineTop ( getLineForOffset ( o ) );
						} else {
							chooseHtv[k] = pendingLineTop;
						}
					}
				}
			}
			Class measuredTextClass;
			try {
				measuredTextClass = Class.forName ( "android.text.MeasuredText" );
			} catch ( ClassNotFoundException e ) {
				e.printStackTrace ();
				return;
			}
			// Loads the paragraph into MeasuredText, then reads back its chars, widths, bidi
			// levels, direction and easy flag. Indices into these arrays are offsets from
			// paraStart.
			invokeMethod ( measuredTextClass , measured , "setPara" , new Object[] { source , paraStart , paraEnd , textDir } , CharSequence.class , int.class , int.class , TextDirectionHeuristic.class );
			char[] chs = (char[]) readFromField ( "mChars" , measuredTextClass , measured );
			float[] fws = (float[]) readFromField ( "mWidths" , measuredTextClass , measured );
			byte[] chd = (byte[]) readFromField ( "mLevels" , measuredTextClass , measured );
			int mDir = (Integer) readFromField ( "mDir" , measuredTextClass , measured );
			boolean mEasy = (Boolean) readFromField ( "mEasy" , measuredTextClass , measured );
			float width = 0;
			float w = 0;
			float fitWidth = 0;
			// ascent, descent, mTop and mBottom hold the extremes up to the break opportunity ok.
			// The fit values hold the extremes up to the fitting character fit. Ascent and top are
			// negative, so a smaller value means taller.
			int ascent = 0;
			int descent = 0;
			int mTop = 0;
			int mBottom = 0;
			int fitAscent = 0;
			int fitDescent = 0;
			int fitTop = 0;
			int fitBottom = 0;
			boolean hasTabOrEmoji = false;
			int tabSeen = 0;
			int spanEnd = paraStart;
			int fit = paraStart;
			int ok = paraStart;
			int here = paraStart;
			int next;
			for ( int spanStart = paraStart ; spanStart < paraEnd ; spanStart = next ) {
				// At each run boundary, addStyleRun measures the next run into fm. Unstyled text
				// is a single run up to paraEnd. Styled text is cut at each MetricAffectingSpan
				// transition, with empty spans dropped.
				if ( spanStart == spanEnd ) {
					if ( spanned == null ) {
						InvokeAddStyleRun ( measuredTextClass , measured , new Object[] { paint , paraEnd - spanStart , fm } , TextPaint.class , int.class , Paint.FontMetricsInt.class );
						spanEnd = paraEnd;
					} else {
						spanEnd = spanned.nextSpanTransition ( spanStart , paraEnd , MetricAffectingSpan.class );
						MetricAffectingSpan[] spans = (MetricAffectingSpan[]) removeEmptySpans ( spanned.getSpans ( spanStart , spanEnd , MetricAffectingSpan.class ) , spanned , MetricAffectingSpan.class );
						InvokeAddStyleRun ( measuredTextClass , measured , new Object[] { paint , spans , spanEnd - spanStart , fm } , TextPaint.class , MetricAffectingSpan[].class , int.class , Paint.FontMetricsInt.class );
					}
				}
				int ff_top = fm.top;
				int ff_bottom = fm.bottom;
				int ff_ascent = fm.ascent;
				int ff_descent = fm.descent;
				next = spanEnd;
				for ( int j = spanStart ; j < spanEnd ; j++ ) {
					char c = chs[j - paraStart];
					if ( c != '\n' ) {
						// Newlines add no width. A tab replaces the running width with
						// nextDefaultStop of that width and 20.
						if ( c == '\t' ) {
							if ( tabSeen == 0 ) {
								hasTabOrEmoji = true;
								tabSeen = 1;
							}
							width = (Float) invokeMethod ( tabStopsClass , null , "nextDefaultStop" , new Object[] { width , 20 } , float.class , int.class );
						} else if ( c >= '\uD800' && c <= '\uDFFF' && j + 1 < spanEnd ) {
							int emoji = Character.codePointAt ( chs , j - paraStart );
							if ( emoji < minEmoji || emoji > maxEmoji ) {
								width += fws[j - paraStart];
							} else {
								Bitmap bm = (Bitmap) invokeMethod ( emojiFactory.getClass () , emojiFactory , "getBitmapFromAndroidPua" , new Object[] { emoji } , int.class );
								if ( bm != null ) {
									Paint whichPaint;
									if ( spanned == null ) {
										whichPaint = paint;
									} else {
										whichPaint = workPaint;
									}
									float wid = (float) bm.getWidth ();
									float height = (float) bm.getHeight ();
									width += wid * -whichPaint.ascent () / height;
									hasTabOrEmoji = true;
									j++;
								} else {
									width += fws[j - paraStart];
								}
							}
						} else {
							width += fws[j - paraStart];
						}
					}
					if ( width <= outerWidth ) {
						fit = j + 1;
						if ( ff_top < fitTop )
							fitTop = ff_top;
						if ( ff_ascent < fitAscent )
							fitAscent = ff_ascent;
						if ( ff_descent > fitDescent )
							fitDescent = ff_descent;
						if ( ff_bottom > fitBottom )
							fitBottom = ff_bottom;
						// A break may follow a space or tab; a . , : or ; with no digit on either
						// side within the run; a / or - not followed by a digit; or a strictly
						// breakable CJK char followed by a loosely breakable one.
						if ( ( c == ' ' || c == '\t' || ( ( c == '.' || c == ',' || c == ':' || c == ';' ) && ( j - 1 < here || !Character.isDigit ( chs[j - 1 - paraStart] ) ) && ( j + 1 >= spanEnd || !Character.isDigit ( chs[j + 1 - paraStart] ) ) ) || ( ( c == '/' || c == '-' ) && ( j + 1 >= spanEnd || !Character.isDigit ( chs[j + 1 - paraStart] ) ) ) || ( c >= '\u2E80' && isBreakable ( c , true ) && j + 1 < spanEnd && isBreakable ( chs[j + 1 - paraStart] , false ) ) ) ) {
							ok = j + 1;
							if ( fitTop < mTop )
								mTop = fitTop;
							if ( fitAscent < ascent )
								ascent = fitAscent;
							if ( fitDescent > descent )
								descent = fitDescent;
							if ( fitBottom > mBottom )
								mBottom = fitBottom;
							fitWidth = width;
							w = width;
						} else {
							fitWidth = width;
						}
					} else {
						// On overflow the line breaks at ok, pulling trailing spaces onto it, with
						// width w. Otherwise it breaks at fit, or forces one char using the run
						// metrics. For example, with outerWidth 100 and 30-wide chars in "ab cd",
						// 'c' reaches 120, so the line is "ab " at width 90 and 'c' is measured
						// again.
						boolean moreChars = j + 1 < spanEnd;
						float lineWidth;
						if ( ok != here ) {
							if ( c == ' ' ) {
								fit = j + 1;
							} else {
								fit = ok;
							}
							while ( fit < spanEnd && chs[fit - paraStart] == ' ' ) {
								fit++;
							}
							lineWidth = w;
						} else if ( fit != here ) {
							descent = fitDescent;
							lineWidth = fitWidth;
							mBottom = fitBottom;
							mTop = fitTop;
							ascent = fitAscent;
						} else {
							ascent = fm.ascent;
							descent = fm.descent;
							mTop = fm.top;
							mBottom = fm.bottom;
							lineWidth = fws[here - paraStart];
							fit = here + 1;
						}
						InvokeOut ( new Object[] { source , here , fit , ascent , descent , mTop , mBottom , pendingLineTop , spacingmult , spacingadd , chooseHt , chooseHtv , fm , hasTabOrEmoji , needMultiply , chd , mDir , mEasy , bufEnd , includepad , trackPad , chs , fws , paraStart , ellipsize , ellipsizedWidth , lineWidth , paint , moreChars } );

						// If the break lies before this run, next moves back to fit. Otherwise the
						// loop's increment resumes j at fit. All metrics and the width restart
						// from zero.
						if ( fit < spanStart ) {
							j = fit;
							next = fit;
						} else {
							j = fit - 1;
						}
						fitBottom = 0;
						fitTop = 0;
						fitDescent = 0;
						fitAscent = 0;
						mBottom = 0;
						mTop = 0;
						descent = 0;
						ascent = 0;
						ok = fit;
						here = fit;
						width = 0;
					}
					if ( getLineCount () >= 2147483647 )
						break;
				}
			}
			// Text after the last break becomes the paragraph's final line. If all four fit
			// metrics are still zero, the paint's metrics are used. The last argument is true
			// unless this paragraph ends the buffer.
			if ( paraEnd != here && getLineCount () < 2147483647 ) {
				if ( ( fitTop | fitBottom | fitDescent | fitAscent ) == 0 ) {
					paint.getFontMetricsInt ( fm );
					fitTop = fm.top;
					fitBottom = fm.bottom;
					fitAscent = fm.ascent;
					fitDescent = fm.descent;
				}
				InvokeOut ( new Object[] { source , here , paraEnd , fitAscent , fitDescent , fitTop , fitBottom , pendingLineTop , spacingmult , spacingadd , chooseHt , chooseHtv , fm , hasTabOrEmoji , needMultiply , chd , mDir , mEasy , bufEnd , includepad , trackPad , chs , fws , paraStart , ellipsize , ellipsizedWidth , width , paint , paraEnd != bufEnd } );
			}
			if ( paraEnd == bufEnd )
				break;
		}
		// An empty buffer, or one that ends in a newline, gets one more empty line at bufEnd. That
		// line uses the paint metrics, direction 1, easy layout and no line-height spans.
		if ( ( bufEnd == bufStart || source.charAt ( bufEnd - 1 ) == '\n' ) && getLineCount () < 2147483647 ) {
			paint.getFontMetricsInt ( fm );
			InvokeOut ( new Object[] { source , bufEnd , bufEnd , fm.ascent , fm.descent , fm.top , fm.bottom , pendingLineTop , spacingmult , spacingadd , null , null , fm , false , needMultiply , null , 1 , true , bufEnd , includepad , trackPad , null , null , bufStart , ellipsize , ellipsizedWidth , 0 , paint , false } );
		}
	}
}
