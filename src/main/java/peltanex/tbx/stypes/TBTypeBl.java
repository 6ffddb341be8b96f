/*
 * Carries a binary value as length-prefixed TBTypeBu chunks ended by a zero-length chunk. A value
 * built from an InputStream is sent by write. A value built from an OutputStream has read copy
 * each chunk into that stream. Otherwise read gathers the chunks in memory for getValue. Stream
 * failures are thrown as ignore-on-requests exceptions only after the end chunk has been read or
 * written.
 */
package peltanex.tbx.stypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;

/**
 * Local representation of the PeltaNex external "Bl" type.
 */

public final class TBTypeBl implements TBType
{
    public final String logString(TBXConnectionIf con)
    {
   	    return "Bl()";
    }
	/* Attribute */

	private final OutputStream outStream;
	private InputStream inStream;

	/*=========================================================================*/
	/* Public methods                                                          */
	/*=========================================================================*/

	public TBTypeBl()
	{
		inStream = new ByteArrayInputStream( new byte[0] );
		outStream = null;
	}

	public  TBTypeBl( InputStream in )
	{
		inStream = in;
		outStream = null;
	}

	public  TBTypeBl( OutputStream out )
	{
		inStream = null;
		outStream = out;
	}


	public final InputStream getValue()
	{
		return inStream;
	}

	/**
	 * Reads the value from the stream in.
	 *
	 * @param in the <code>DataInput</code> stream to read the value
	 */
	public final void read (DataInput in, TBXConnectionIf con)
		throws IOException, SQLException
	{
		if ( outStream == null )
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			TBTypeBu buffer = new TBTypeBu();
			byte[] tmp;
	    
			do
			{
				// The zero-length end chunk ends the loop and adds nothing to bo.
				buffer.read( in, con );
				tmp = buffer.getValue();
				bo.write (tmp);
			} while ( tmp.length > 0);

			tmp = bo.toByteArray();
			inStream = new ByteArrayInputStream( tmp );
		}
		else
		{
			TBException aOutStreamException = null;
			TBTypeBu buffer = new TBTypeBu();
			do
			{
				buffer.read( in, con );
				// After the first write failure, chunks are still read up to the terminator but no
				// longer passed to outStream.
				if ( aOutStreamException == null ) {
					try {
						outStream.write( buffer.getValue() );
					} catch ( Exception ex ) {
						aOutStreamException = new TBException(1813, ex.getMessage());
					}
				}
			} while ( buffer.getValue().length > 0);
			
			try {
				outStream.flush();
			} catch ( Exception ex) {
				// A flush failure replaces any earlier write failure.
				aOutStreamException = new TBException(1813, ex.getMessage());
			}

			// Streamed values are not kept, so getValue returns null afterwards.
			inStream = null;
			if ( aOutStreamException != null ) {
				aOutStreamException.setIgnoreOnRequests();
				throw aOutStreamException;
			}
		}
	}


	/**
	 * Writes the value to the stream write.
	 *
	 * @param out the <code>DataOutput</code> stream to write the value
	 */
	public final void write (DataOutput out, TBXConnectionIf con)
		throws IOException, SQLException
	{
		// Chunks hold at most 4090 bytes; if each read fills tmp, 10000 bytes go out as 4090, 4090
		// and 1820, then the empty end chunk.
		byte[] tmp = new byte[4090];
		int read = 0;	
		if ( inStream == null )
			return;
		    
			TBException aInStreamException = null;
			try { 
				while ( aInStreamException == null  ) { 
				try {
					read = inStream.read( tmp, 0, 4090 );
				} catch ( Exception ex ) {
					aInStreamException = new TBException(1810, ex.getMessage());
					break;
				}
				
				if (read <= 0) break;
				new TBTypeBu(tmp, read).write( out, con );
			}
			} finally {
				// Runs even when reading the input fails, so the end chunk follows whatever was
				// sent.
				new TBTypeBu(new byte[0]).write( out, con ); /* end */
			}
			if ( aInStreamException != null ) {
				aInStreamException.setIgnoreOnRequests();
				throw aInStreamException;
			}	
	}

} /* end class TBTypeBl */
