package com.selrara.fiinote.config;

/** The shared paints under the name some views use; see Paints. */
public class SharedPaints extends Paints {
}
