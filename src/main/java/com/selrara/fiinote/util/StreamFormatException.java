/*
 * IOException subtype with no fields or message of its own, so callers can catch it apart from
 * other IOExceptions.
 */
package com.selrara.fiinote.util;

import java.io.IOException;

public final class StreamFormatException extends IOException {
}
