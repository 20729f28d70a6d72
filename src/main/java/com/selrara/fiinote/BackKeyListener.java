/*
 * Empty final class with no fields, methods or behavior.
 */
package com.selrara.fiinote;

public final class BackKeyListener {}
