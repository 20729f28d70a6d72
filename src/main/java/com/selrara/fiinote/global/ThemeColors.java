package com.selrara.fiinote.global;

import com.selrara.fiinote.config.Theme;

/** The theme's colours under the name the search window uses; see config.Theme. */
public class ThemeColors extends Theme {
	public ThemeColors(int background) {
		super(background);
	}
}
