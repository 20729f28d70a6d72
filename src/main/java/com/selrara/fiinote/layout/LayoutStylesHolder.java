/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.selrara.fiinote.layout;

public final class LayoutStylesHolder {}
