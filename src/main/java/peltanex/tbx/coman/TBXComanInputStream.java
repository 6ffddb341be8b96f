package peltanex.tbx.coman;

import java.io.IOException;
import java.io.InputStream;

/**
 *	input stream reading the replies handed over by the communication thread
 */

public final class TBXComanInputStream extends InputStream {

	private TBXComanCommThread	channel;

	public TBXComanInputStream(TBXComanCommThread channel) {
		this.channel = channel;
	}

	public int read() throws IOException {
		// The channel's read() has no bounds check, so a single byte goes through read(b,off,len),
		// which returns only once the byte is there: the channel has no end of stream.
		byte[] b = new byte[1];
		read(b, 0, 1);
		return b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// The channel returns 0 while no reply is handed over yet; it waits before returning.
		int n;
		while ((n = channel.read(b, off, len)) == 0 && len > 0);
		return n;
	}

	public void close() throws IOException {
		channel.flush();
	}
}
