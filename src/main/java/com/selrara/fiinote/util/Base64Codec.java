package com.selrara.fiinote.util;

import android.util.Base64;

/** Base64 text for binary data kept in the note files and sent in requests. */
public final class Base64Codec {
	private Base64Codec() {
	}

	public static String encode(byte[] data) {
		return encode(data, false);
	}

	/** urlSafe uses '-' and '_' in place of '+' and '/'. */
	public static String encode(byte[] data, boolean urlSafe) {
		return Base64.encodeToString(data, Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0));
	}

	public static byte[] decode(String text) {
		return Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
	}
}
