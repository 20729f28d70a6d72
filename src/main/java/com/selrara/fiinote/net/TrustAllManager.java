/*
 * X509TrustManager whose server check defers entirely to the platform's default trust manager,
 * which it looks up again on every call. Client certificates pass with no check.
 */
package com.selrara.fiinote.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager{
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType){} 
	
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// Any rejection from the system manager propagates as a CertificateException, so the
		// connection is refused exactly as the platform would refuse it.
		systemTrustManager().checkServerTrusted(chain, authType);
	} 
	
	@Override
	public final X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}

	// The platform's trust manager backed by the system key store
	private static X509TrustManager systemTrustManager() throws CertificateException
	{
		try
		{
			// A null KeyStore makes the factory use the system's default trust store. The first
			// X509 manager found is returned.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for(TrustManager manager : factory.getTrustManagers())
			{
				if(manager instanceof X509TrustManager) return (X509TrustManager) manager;
			}
		}
		catch(GeneralSecurityException e)
		{
			// Factory errors are wrapped so that the method throws only CertificateException.
			throw new CertificateException(e);
		}
		throw new CertificateException("No system trust manager");
	}
}
