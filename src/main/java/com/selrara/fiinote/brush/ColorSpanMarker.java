/*
 * Marker interface that lets getSpans fetch both color span classes in one call.
 */
package com.selrara.fiinote.brush;

interface ColorSpanMarker {}
