// Stand-in (not part of the driver): the database server's side of the coman natives, which cannot
// be had here. libcoman (stubs/native/coman.c) hands each native call here: tbprint writes the bytes
// out, getclass/getjars find stored classes and jars in the folder of the setting coman.store
// (default target/coman-store), tbrequest serves the driver's requests with the stand-in server's
// session (StandInSession) in process, on the database coman.database (default coman) of the
// folder standin.dir, inside the caller's session: no Conn, no Login.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import peltanex.tbx.coman.TBXComanClassLoader;

public final class ComanHost {
	/** the loader stored classes are defined into (the host keeps it) */
	public static TBXComanClassLoader loader;
	/** where tbprint writes */
	public static OutputStream printed = new FileOutputStream(FileDescriptor.out);

	/** the stand-in server whose sessions serve tbrequest in this process; made when the library loads */
	private static final StandInServer server;
	static {
		try {
			server = new StandInServer(new File(System.getProperty("standin.dir", "target/standin-db")));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	private static final Map<Long, Set<Thread>> conversations = new ConcurrentHashMap<>();

	public static File store() {
		return new File(System.getProperty("coman.store", "target/coman-store"));
	}

	static void tbprint(byte[] buf, int count, long sp, long tp) throws IOException {
		printed.write(buf, 0, count);
		printed.flush();
	}

	static byte[] getclass(String name, long sp, long tp) throws IOException {
		File f = new File(store(), name.replace('.', '/') + ".class");
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	static byte[] getjars(String name, long sp, long tp) throws IOException {
		File[] jars = store().listFiles((d, n) -> n.endsWith(".jar"));
		if (jars == null)
			return null;
		Arrays.sort(jars);
		for (File jar : jars) {
			byte[] b = loader.loadClassFromJar(name, Files.readAllBytes(jar.toPath()));
			if (b != null)
				return b;
		}
		return null;
	}

	/** the conversation of one comm thread: requests come out of buffer, replies go back into it */
	static void tbrequest(Object thread, byte[] buffer, long sp, long tp) throws Exception {
		Set<Thread> session = conversations.computeIfAbsent(sp, k -> ConcurrentHashMap.newKeySet());
		session.add(Thread.currentThread());
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream in = new InputStream() {
			int pos, end;

			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				// wanting more of the request means the reply so far is complete: hand it over first
				while (pos == end) {
					handOver(thread, buffer, reply);
					pos = 0;
					end = readNative(thread);
				}
				if (end < 0)
					return -1; // the server ended the session
				len = Math.min(len, end - pos);
				System.arraycopy(buffer, pos, b, off, len);
				pos += len;
				return len;
			}
		};
		try {
			serve(in, reply);
			handOver(thread, buffer, reply);
		}
		finally {
			session.remove(Thread.currentThread());
		}
	}

	/** the server ends a session: its conversations still waiting for requests end */
	public static void endSession(long sp) {
		Set<Thread> threads = conversations.remove(sp);
		if (threads != null)
			threads.forEach(Thread::interrupt);
	}

	/** the stand-in server's session, inside the caller's database session: no Conn, no Login */
	static void serve(InputStream in, OutputStream out) throws Exception {
		new StandInSession(server, in, out, 0) {
			{
				engine = server.open(System.getProperty("coman.database", "coman"));
			}

			/** the coman channel has no rotor streams */
			protected void commvers() throws IOException, SQLException {
				DataInputStream i = this.in;
				DataOutputStream o = this.out;
				super.commvers();
				this.in = i;
				this.out = o;
			}
		}.run();
	}

	private static void handOver(Object thread, byte[] buffer, ByteArrayOutputStream reply) throws IOException {
		byte[] b = reply.toByteArray();
		reply.reset();
		for (int off = 0; off < b.length; off += buffer.length) {
			int len = Math.min(buffer.length, b.length - off);
			System.arraycopy(b, off, buffer, 0, len);
			writeNative(thread, len);
		}
	}

	static void tbcancel(boolean cancelTA, long sp, long tp) {
		// the stand-in server runs each request to its end: there is nothing to stop
	}

	private static native int readNative(Object thread) throws IOException;

	private static native void writeNative(Object thread, int len) throws IOException;
}
