package peltanex.tbx.coman;

import java.io.OutputStream;

/*
 *	output stream whose output is sent to the server via tbprint
 *	if not redirected, the output is discarded
 */

public final class TBXComanPrintStream extends OutputStream {

	/**
	 *	defines the size of the byte-array buf
	 */

	private static int	bufsize	= 512;

	/**
	 *	<CODE>true</CODE>, if output is redirected
	 */

	private boolean		redirect;

	/**
	 *	array to save the input bytes
	 */

	private	byte[]		buf;

	/**
	 *	index for buf
	 */

	private	int			count;
	
	/**
	 *  pointer to stack 
	 */
	
	private Long							pStackPtr = null;	

	/**
	 *  pointer to Thread 
	 */
	
	private Long							pThreadPtr = null;


	/**
	 *	stores the redirect-status for further use
	 *
	 *	@param	redirect	<CODE>true</CODE>, if output is redirected
	 */

	public TBXComanPrintStream(boolean redirect, Long pStackPtr, Long pThreadPtr) {
		this.redirect			= redirect;
		this.pStackPtr			= pStackPtr;
		this.pThreadPtr			= pThreadPtr;
		
		// buf exists only when redirecting. write, flush and close never touch it otherwise, so
		// output is dropped.
		if (redirect) {
			buf					= new byte[bufsize];
			count				= 0;
		}
	}

	/**
	 *	writes a byte to the buffer
	 *	if buffer is full, or a newline-character (LF) is written, buffer content
	 *	is sent to the server
	 *
	 *	@param	b	byte to be written
	 */

	public void write(int b) {
		if (redirect) {
			buf[count++]		= (byte) (b & 0xff);
			// Sends at 512 bytes or after an LF. The newline is part of the chunk that is sent.
			if ((count == bufsize) || (b == '\n')) {
				flush();
				count			= 0;
			}
		}
	}


	/**
	 *	sends the current buffer-content to the server
	 *	the number of bytes send depends on the global variable count
	 */

	public void flush() {
		if (redirect) {
			
			// The overload depends on which pointers are known. Without a stack pointer the thread
			// pointer is not used.
			if(pStackPtr != null) 
				if(pThreadPtr != null)
					tbprint(buf, count, pStackPtr.longValue(), pThreadPtr.longValue());
				else
					tbprint(buf, count, pStackPtr.longValue());
			else	
				tbprint(buf, count);
				
			count				= 0;
		}
	}

	public void close() {
		if (redirect) {
			// Skips the native call when nothing is pending.
			if (count > 0) {
				flush();
			}
		}
	}


	/**
	 *	sends the message to the server
	 *	implemented in the tbx interface library
	 *
	 *	@param	buf		array to be send
	 *	@param	count	length of data in buf
	 */

	private final native void tbprint(byte buf[], int count);
	private final native void tbprint(byte buf[], int count, long Ptr);
	private final native void tbprint(byte buf[], int count, long StackPtr, long ThreadPtr);

}
