package peltanex.tbx.java;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import peltanex.tbx.util.TBXRotor;

/**
 * Deciphers every byte read with its own rotor, the counterpart of TBXRotorOutputStream.
 */
public class TBXRotorInputStream extends FilterInputStream
{
    private final TBXRotor rotor;

    public TBXRotorInputStream (InputStream in, byte[] pw, int size)
    {
	super (in);
	rotor = new TBXRotor (pw, size);
    }

    public int read () throws IOException
    {
	int c = in.read ();
	return c < 0 ? c : rotor.crypt (c);
    }

    public int read (byte[] b, int off, int len) throws IOException
    {
	int n = in.read (b, off, len);
	for (int i = off; i < off + n; i++)
	    b[i] = (byte) rotor.crypt (b[i] & 0xFF);
	return n;
    }

    public long skip (long n) throws IOException
    {
	// the rotor has to see the skipped bytes as well
	long k = 0;
	while (k < n && read () >= 0)
	    k++;
	return k;
    }
}
