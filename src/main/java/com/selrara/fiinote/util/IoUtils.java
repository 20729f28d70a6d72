package com.selrara.fiinote.util;

/** The file helpers under the name the widget uses; see CommonUtils. */
public class IoUtils extends CommonUtils {
}
