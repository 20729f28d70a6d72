package com.selrara.fiinote.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier
{
	// Captured at class load, before any code can install this class as the default
	private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public final boolean verify(String host, SSLSession session)
	{
		// Delegates to the default verifier captured at class load, so replacing the default later
		// does not change what this returns.
		return SYSTEM_VERIFIER.verify(host, session);
	} 
	
	@Override
	public final String toString()
	{
		return "ALLOW_ALL";
	}
}
