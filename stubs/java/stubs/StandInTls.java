// Stand-in (not part of the driver): the stand-in server's TLS on the kernel socket, standing in for
// the database server's. Started with a key store, the server answers the Kernel request with the
// type bit that leads the client to the early Commvers, offers TLS there (feature 32) to a client
// that asks for it, and goes on over TLS on the same socket. Without a key store it offers no TLS.
//   -Dstandin.keystore=<PKCS12 file>   the server's key and certificate
//   -Dstandin.keystorepass=<password>  its password, default changeit
package stubs;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import peltanex.tbx.stypes.TBTypeUSh;

final class StandInTls {

	/** The server's TLS context from the key store setting, or null without one. */
	static SSLContext context() throws IOException {
		String ks = System.getProperty("standin.keystore");
		try {
			return ks == null ? null : TlsEcho.context(ks, System.getProperty("standin.keystorepass", "changeit"));
		}
		catch (Exception e) {
			throw new IOException(e);
		}
	}

	private final SSLContext context;
	private final Socket socket;
	/** the Kernel reply led to the early Commvers, not yet answered */
	boolean early;

	StandInTls(SSLContext context, Socket socket) {
		this.context = context;
		this.socket = socket;
	}

	/** The Kernel reply's type: bit 30, the early Commvers. */
	int kernelType() {
		early = true;
		return 0x40000000;
	}

	/**
	 * Answers the early Commvers (entries v[1..5]): feature 32 (entry 5, bit 0) when the client asks
	 * for TLS, and then takes the session over TLS on the same socket.
	 */
	void commvers(StandInSession s, int[] v) throws IOException, SQLException {
		early = false;
		int tls = v[5] & 1;
		s.reply(new TBTypeUSh(5), new TBTypeUSh(v[1]), new TBTypeUSh(v[2]), new TBTypeUSh(0), new TBTypeUSh(0), new TBTypeUSh(tls));
		if (tls == 0)
			return;
		SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
		ssl.setUseClientMode(false);
		try {
			ssl.startHandshake();
		}
		catch (SSLHandshakeException e) { // the client refused the certificate and went away
			throw new SocketException(e.getMessage());
		}
		s.restream(ssl.getInputStream(), ssl.getOutputStream());
	}
}
