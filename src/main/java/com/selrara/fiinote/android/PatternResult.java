/*
 * Lists three outcomes of a pattern check.
 */
package com.selrara.fiinote.android;

public enum PatternResult 
{
    Correct,
    Animate,
    Wrong;
}
