/*
 * Stand-in: a TLS echo server on the loopback interface. It stands in for the TLS peer that the
 * database server's native code reaches through peltanex.tbx.java.TBXSSLSocket, and sends back
 * every byte it reads. Started with a PKCS12 key store holding the server's key.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TlsEcho implements AutoCloseable
{
	private final ServerSocket server;

	public TlsEcho(String keyStore, String password) throws Exception
	{
		server = context(keyStore, password).getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "tls-echo");
		t.setDaemon(true);
		t.start();
	}

	/** A server-side TLS context with the key of a PKCS12 key store (also used by the stand-in server). */
	static SSLContext context(String keyStore, String password) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	private void serve()
	{
		try {
			for (;;) {
				Socket s = server.accept();
				try (s) {
					s.getInputStream().transferTo(s.getOutputStream());
				} catch (IOException e) {
					// the peer went away; serve the next one
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	@Override
	public void close() throws IOException
	{
		server.close();
	}
}
