/*
 * Writes the given certificate into a temporary PKCS12 file and points the JVM's default SSL trust
 * store properties at it. forget clears them again.
 */
package host;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

/** The machine trusts a local stand-in server's certificate, as it would a real server's. */
public final class TrustStore {
	private TrustStore() {
	}

	public static void trust(Certificate certificate) throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		// Loading with null input creates an empty store.
		trust.load(null, null);
		trust.setCertificateEntry("standin", certificate);
		File store = File.createTempFile("trust", ".p12");
		try (FileOutputStream out = new FileOutputStream(store)) {
			trust.store(out, "trust".toCharArray());
		}
		// These properties are read when the default SSL context is first built, so this call
		// should come before any HTTPS use.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "trust");
	}

	public static void forget() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}
}
