package com.selrara.fiinote.util;

import com.selrara.fiinote.config.AppSettings;

/** The settings under the name the handwriting pad uses; see AppSettings. */
public class AppConfig extends AppSettings {
	/** The page the pad writes into, or -1. */
	public static int activePage = -1;
	/** The smallest share of the pad's height that an embedded line may take. */
	public static float minEmbedRatio = 0.3f;
}
