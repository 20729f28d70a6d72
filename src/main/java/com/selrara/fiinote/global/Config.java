package com.selrara.fiinote.global;

import com.selrara.fiinote.config.AppSettings;

/** The settings under the name the search window uses; see AppSettings. */
public class Config extends AppSettings {
	public static void addSearchHistory(String text) {
		addRecentSearch(text);
	}
}
