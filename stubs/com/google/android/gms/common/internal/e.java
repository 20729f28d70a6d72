package com.google.android.gms.common.internal;

/**
 * Stand-in: the short name of the place service's argument checks.
 */
public final class e {

	/** Answers the reference, or throws NullPointerException with the message when it is null. */
	public static <T> T a(T reference, Object message) {
		if (reference == null)
			throw new NullPointerException(String.valueOf(message));
		return reference;
	}

	public static <T> T a(T reference) {
		if (reference == null)
			throw new NullPointerException();
		return reference;
	}
}
