package peltanex.tbx.coman;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
	This class holds a source and the class generated for it
	all IO-operations go to memory (via Byte...-Streams)
*/
public final class TBXComanJavaCompilerV8 {

	/** the source input, read by openSource
	*/
	private byte[]	rawsource;

	/** the class output, set by writeClass, returned by classForSource
	*/
	private byte[]	rawclass;


	public static byte[] classForSource(final String name, final byte rawsource[], final boolean debug) throws Throwable {
		TBXComanJavaCompilerV8 cv8 = new TBXComanJavaCompilerV8();
		cv8.rawsource = rawsource;
		cv8.rawclass = null;
		
		return(cv8.rawclass);
	}



	/**
	 * Replaces rawclass with a copy of classfile. The DataOutputStream adds no framing bytes.
	 */
	public void writeClass(byte[] classfile) throws IOException {
		ByteArrayOutputStream byteOutStream	= new ByteArrayOutputStream();
     	DataOutputStream out				= new DataOutputStream(byteOutStream);
		out.write(classfile);

		rawclass = byteOutStream.toByteArray();
	}

	/**
	 * The filename is ignored. Each call returns an independent stream starting at byte 0 of
	 * rawsource.
	 */
	public InputStream openSource(String filename) {
		return( new DataInputStream( new ByteArrayInputStream(rawsource)));
	}
	

}
