/*
 * Passes every write straight to the communication thread channel it wraps; flush and close both
 * only flush that channel, so this stream never closes the channel itself.
 */
package peltanex.tbx.coman;

import java.io.IOException;
import java.io.OutputStream;

/**
 *	output stream handing the requests over to the communication thread
 */

public final class TBXComanOutputStream extends OutputStream {

	private TBXComanCommThread	channel;

	public TBXComanOutputStream(TBXComanCommThread channel) {
		this.channel = channel;
	}

	public void write(int b) throws IOException {
		channel.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		channel.write(b, off, len);
	}

	public void flush() throws IOException {
		channel.flush();
	}

	public void close() throws IOException {
		channel.flush();
	}
}
