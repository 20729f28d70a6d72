/*
 * Empty final class with no members; CalendarContainerSizer only constructs it.
 */
package com.selrara.fiinote.layout;

public final class CalendarTabletSizer {
}
