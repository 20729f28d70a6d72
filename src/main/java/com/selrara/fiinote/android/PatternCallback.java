/*
 * Receives pattern events: an encoded string, the drawn cell list, and a string that did not
 * match.
 */
package com.selrara.fiinote.android;

import java.util.List;

public interface PatternCallback 
{
	void onPatternEncoded(String patternString);
    void onPatternDrawn(List<PatternCell> pattern);
    void onPatternMismatch(String patternString);
}
