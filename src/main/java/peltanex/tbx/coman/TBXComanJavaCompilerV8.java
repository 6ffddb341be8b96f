package peltanex.tbx.coman;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.JavaFileObject.Kind;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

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

		// The JDK's compiler reads the source through openSource and hands the class file of name
		// to writeClass; class files of other (nested) classes are dropped.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///" + name.replace('.', '/') + ".java"), Kind.SOURCE) {
			public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
				return new String(cv8.openSource(toUri().getPath()).readAllBytes(), StandardCharsets.UTF_8);
			}
		};
		JavaFileManager files = new ForwardingJavaFileManager<JavaFileManager>(javac.getStandardFileManager(null, null, null)) {
			public JavaFileObject getJavaFileForOutput(Location location, String className, Kind kind, FileObject sibling) {
				return new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + kind.extension), kind) {
					public OutputStream openOutputStream() {
						return new ByteArrayOutputStream() {
							public void close() throws IOException {
								if (className.equals(name))
									cv8.writeClass(toByteArray());
							}
						};
					}
				};
			}
		};
		StringWriter errors = new StringWriter();
		try {
			if (!javac.getTask(errors, files, null, List.of(debug ? "-g" : "-g:none"), null, List.of(source)).call())
				throw new Exception(errors.toString());
		} finally {
			files.close();
		}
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
