/*
 * Passes every byte through one TBXRotor, built from the password and size, before it reaches the
 * wrapped stream. Both write methods use that same rotor instance.
 */
package peltanex.tbx.java;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import peltanex.tbx.util.TBXRotor;

/**
 * Enciphers every byte written with its own rotor (server feature 1).
 */
public class TBXRotorOutputStream extends FilterOutputStream
{
    private final TBXRotor rotor;

    public TBXRotorOutputStream (OutputStream out, byte[] pw, int size)
    {
	super (out);
	rotor = new TBXRotor (pw, size);
    }

    public void write (int b) throws IOException
    {
	out.write (rotor.crypt (b & 0xFF));
    }

    public void write (byte[] b, int off, int len) throws IOException
    {
	// Enciphers into a new array, so the caller's buffer is left as it was, and only the len bytes
	// from off are passed on.
	byte[] c = new byte[len];
	for (int i = 0; i < len; i++)
	    c[i] = (byte) rotor.crypt (b[off + i] & 0xFF);
	out.write (c);
    }
}
