/*
 * Stand-in for the database server's native code (the "host"), which drives
 * peltanex.tbx.java.TBXSSLSocket through JNI: NewObject "(Ljava/lang/String;I)V", then
 * write "([BI)I", read "([BI)I" and close "()I". JNI ignores Java access rules, hence the
 * reflective call of the protected constructor. Trust comes from the JVM's javax.net.ssl.* settings.
 */
package stubs;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

import peltanex.tbx.java.TBXSSLSocket;

public final class TlsHost
{
	/** Sends text to host:port over TBXSSLSocket and returns what comes back, or null on a failure. */
	public static String roundTrip(String host, int port, String text) throws Exception
	{
		Constructor<TBXSSLSocket> c = TBXSSLSocket.class.getDeclaredConstructor(String.class, int.class);
		c.setAccessible(true);
		TBXSSLSocket s = c.newInstance(host, port);
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] buf = new byte[4096];
		int n = s.write(data, data.length) == 0 ? s.read(buf, buf.length) : -1;
		s.close();
		return n < 0 ? null : new String(buf, 0, n, StandardCharsets.UTF_8);
	}

	/** args: a PKCS12 key store (password changeit) for a TlsEcho on this machine, and a text to send it */
	public static void main(String[] args) throws Exception
	{
		try (TlsEcho echo = new TlsEcho(args[0], "changeit")) {
			System.out.println(roundTrip("localhost", echo.getPort(), args[1]));
		}
	}
}
