/*
 * Stand-in support: the HTTPS server that the local stand-ins of the app's servers extend. Each one
 * runs on the loopback address with the same self-signed certificate for "localhost", kept below;
 * a machine that connects trusts it through certificate().
 */
package local;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class LocalHttps {
	private static final String KEYSTORE = "MIID8AIBAzCCA5oGCSqGSIb3DQEHAaCCA4sEggOHMIIDgzCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8GCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQf7Ja48Yls/DbTVZOZgSojc+/TGQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEBuQAPQeCfXSuusetGEhK8QEUF9/cauiXHXqBz9FoZKtxMOpla6Ix9hX44O0r/zxbsSxxIGoGycWDn6f3TXmLpzSozoDkigzUHbPf+0bkd8E2L2KZcacXjwNUZHU1A7cn0NFMUAwGwYJKoZIhvcNAQkUMQ4eDABzAGkAZwBuAGkAbjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MjUwNjU3MzQzMIICUQYJKoZIhvcNAQcGoIICQjCCAj4CAQAwggI3BgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFG0shbXBJtsieXQ4r3vKFXqBDIRaAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQk3+jf5GFAwf0OTGtWixFmYCCAcBuiMqEH67bLmzS6IwJzREF4xDS8C/+7NdlYge+reQicOn7k/+CegOhEU1xfxt2iaBYk/6IZ7EOd1+4Zny48hhwTG9UoW++QLnj4DZ7ZPcBxeSjyQaxO2m1YRRxI9Xh/Xrtj3wbJtmSuTPWlfuo8xpuTPbaokX+d+KSVWPBRmxtpHxZ3eeEk8lkxzJX3ednKDXveotQZNGiR333PC+OR8yPYJUk630SLWsLQkMhvetntp4Z8y5q/hdou9p7O2rB8Wa4Q1dZGF2G5DuqikOkCPcFJXiGByat/KvjKyUIPDTEh8U6ple1wepjSUjUrdntew9zH5f9GwPtdKbF7IMvSsqxILfr20emQO4njqaJHRVJ92WflgxdK9lqDU6T1gLebgvD2WbWxeuaRvmVgfR+Dg3UILPNhe9PGeLEcQLRwKfMfYT/1k89uUdoup0wVEBUDRM9JZ3nWz+Z3t1P0VZhwm7b1WnKMV4dog8K1If+hEUGOhuKCJ8H67KrM9bko7KDdkKqFNDfX6h80+pkBB02qg4GOaNx+kUj50CSznYValYtcDc6U0w7xio3o0Ea92K+6CZUubcVW9FbVGUhLaZQFeMLME0wMTANBglghkgBZQMEAgEFAAQgJnmLioaCjvDQs2wZ1ive0CA6mHgtHjLnGLsoZelk7igEFIe1DSIwcRbrt9qJ17Mno5+H4R3hAgInEA==";
	private static final char[] PASS = "standin".toCharArray();

	protected final HttpsServer server;

	/** An HTTPS server on localhost, not yet started; port 0 picks a free port. */
	protected LocalHttps(int port) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys(), PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
	}

	/** A stand-in served by another's server, on its host, as the app finds several servers on one host. */
	protected LocalHttps(LocalHttps host) {
		server = host.server;
	}

	private static KeyStore keys() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), PASS);
		return ks;
	}

	/** The host name with port, as the app's settings hold it. */
	public String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	/** The self-signed certificate, for the trust store of the machine that connects. */
	public Certificate certificate() throws Exception {
		return keys().getCertificate("signin");
	}

	public void stop() {
		server.stop(0);
	}
}
