/*
 * Declares a final class with no members, so it holds nothing and does nothing.
 */
package com.selrara.fiinote.layout;

public final class EmptyLayoutAdjuster {
}
