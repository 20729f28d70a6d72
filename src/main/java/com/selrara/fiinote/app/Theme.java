package com.selrara.fiinote.app;

/** The theme under the name the shape code uses; see config.Theme. */
public class Theme extends com.selrara.fiinote.config.Theme {
	public Theme(int background) {
		super(background);
	}
}
