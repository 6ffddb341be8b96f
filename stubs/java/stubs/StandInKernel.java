// Stand-in (not part of the driver): the database server's in-process kernel behind
// jdbc:peltanex:file: URLs, which cannot be had here. libpeltanex (stubs/native/peltanex.c) hands
// the four natives of TBXJavaConnection here. Each kernel is a session of the stand-in server
// (StandInSession), serving the same protocol as over TCP: in this process over a pipe pair, on the
// databases of the folder standin.dir (default target/standin-db); or, with the environment
// variable STANDIN_PORT, a session of the stand-in server running on that port of this machine.
package stubs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInKernel {

	private record Kernel(InputStream in, OutputStream out) {}

	private static final Map<Long, Kernel> kernels = new ConcurrentHashMap<>();
	private static StandInServer server; // its port stays unused
	private static long last;

	/** TbMonoTbKernelOpen: a new kernel session, its handle */
	static synchronized long open() throws IOException {
		long k = ++last;
		String port = System.getenv("STANDIN_PORT");
		if (port != null) {
			Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port));
			kernels.put(k, new Kernel(s.getInputStream(), s.getOutputStream()));
			return k;
		}
		if (server == null)
			server = new StandInServer(new File(System.getProperty("standin.dir", "target/standin-db")));
		Pipe requests = Pipe.open(), replies = Pipe.open();
		Thread t = new Thread(new StandInSession(server, Channels.newInputStream(requests.source()),
			Channels.newOutputStream(replies.sink()), (int) k) {
			public void run() {
				super.run();
				shut(requests.source(), replies.sink());
			}
		}, "stand-in kernel " + k);
		t.setDaemon(true);
		t.start();
		kernels.put(k, new Kernel(Channels.newInputStream(replies.source()), Channels.newOutputStream(requests.sink())));
		return k;
	}

	/** TbMonoTbKernelSend: one whole request; false on success */
	static boolean send(long k, int count, byte[] buf) {
		try {
			kernels.get(k).out.write(buf, 0, count);
			return false;
		}
		catch (IOException e) {
			return true;
		}
	}

	/** TbMonoTbKernelRecv: waits for reply bytes, at most count into buf; their number, -1 at the end */
	static int recv(long k, int count, byte[] buf) {
		Kernel kernel = kernels.get(k);
		try {
			return kernel == null ? -1 : kernel.in.read(buf, 0, count);
		}
		catch (IOException e) {
			return -1;
		}
	}

	/** TbMonoTbKernelClose */
	static void close(long k) {
		Kernel kernel = kernels.remove(k);
		if (kernel != null)
			shut(kernel.out, kernel.in);
	}

	private static void shut(Closeable... all) {
		for (Closeable c : all)
			try {
				c.close();
			}
			catch (IOException e) {
				// already gone
			}
	}
}
