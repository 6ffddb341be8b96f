package peltanex.tbx.types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.BlobStream;

/**
 * Implementation of the binary large object data type.
 * <p>
 * This class is a subclass of TBLob and holds an object of
 * type 13.
 */
public class TBBlob
        extends TBLob
        implements Blob {

    /**
     * Instantiate a new <code>TBBlob</code> for a connection <code>con</code>
     * and a quid <code>quid</code>
     *
     * @param con  connection
     * @param quid quid
     */
    public TBBlob(TBXConnectionIf con, int quid) {
        // A binary large object carries type code 13.
        super(13, con, quid);
    }

    /**
     * @see peltanex.tbx.types.helpers.TBObject#getBinaryStream()
     */
    public final InputStream getBinaryStream() throws SQLException {
        if (isNull()) {
            return null;
        } else {
            return this.value.getCopy();
        }
    }

    /**
     * @see java.sql.Blob#getBinaryStream(long, long)
     */
    public InputStream getBinaryStream(long pos, long length)
            throws SQLException {
        if (isNull()) {
            return null;
        } else {
            BlobStream aCopy = this.value.getCopy();
            try {
                aCopy.skip(pos - 1);
            } catch (IOException e) {
                throw new SQLException(e.getMessage());
            }
            return new BlobStream(aCopy, length, (byte) 0);
        }
    }

    /**
     * @see java.sql.Blob#getBytes(long, int)
     */
    public final byte[] getBytes(long pos, int length)
            throws SQLException {
        if (isNull()) {
            return null;
        } else {
            try {
                return this.value.getCopy().getByteArray(pos, length);
            } catch (Exception ex) {
                throw TBException.getSQLException(30012,
                        new String[]{TBTypeProperties.getTBTypeName(getTBType()), ex.getMessage()});
            }
        }
    }

    /**
     * @see java.sql.Blob#length()
     */
    public final long length()
            throws SQLException {
        return this.value.getLength();
    }

    /**
     * @see java.sql.Blob#position(java.sql.Blob, long)
     */
    public final long position(Blob pattern, long start)
            throws SQLException {
        byte[] b = pattern.getBytes(1, (int) pattern.length());
        return position(b, start);
    }

    /**
     * @see java.sql.Blob#position(byte[], long)
     */
    public final long position(byte[] pattern, long start)
            throws SQLException {
        // JDBC blob positions are 1-based, so start must be at least 1.
        if (start < 1) {
            throw new IndexOutOfBoundsException();
        }
        // Takes everything from start to the end, i.e. size - start + 1 bytes, e.g. size 10 and
        // start 3 give 8 bytes.
        byte[] b = getBytes(start, this.value.getSize() - (int) start + 1);
        int j = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == pattern[j]) {
                j++;
                if (j == pattern.length) {
                    // Converts back to a 1-based position. For example, with start 3 and a 2-byte
                    // pattern matched at b[2..3], i = 3 and j = 2 give 5.
                    return i - j + start + 1;
                }
            } else {
                // restart the search one byte after the start of the partial match
                i -= j;
                j = 0;
            }
        }
        return -1;
    }

    /**
     * @see java.sql.Blob#setBinaryStream(long)
     */
    public final OutputStream setBinaryStream(final long pos)
            throws SQLException {
        // The bytes written go in from pos on when the stream is closed.
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                try {
                    setBytes(pos, toByteArray());
                } catch (SQLException e) {
                    throw new IOException(e.getMessage());
                }
            }
        };
    }

    /**
     * @see java.sql.Blob#setBytes(long, byte[])
     */
    public final int setBytes(long pos, byte[] bytes) throws SQLException {
        // The offset is 0-based, so 0 means from the first byte of bytes.
        return setBytes(pos, bytes, 0, bytes.length);
    }

    /**
     * @see java.sql.Blob#setBytes(long, byte[], int, int)
     */
    public final int setBytes(long pos, byte[] bytes, int offset, int len)
            throws SQLException {
        // pos is 1-based, hence the -1. Writing past the current end grows the blob.
        byte[] b = isNull() ? new byte[0] : getBytes();
        b = Arrays.copyOf(b, Math.max(b.length, (int) pos - 1 + len));
        System.arraycopy(bytes, offset, b, (int) pos - 1, len);
        this.value = new BlobStream(b, this.type);
        return len;
    }

    /**
     * @see java.sql.Blob#truncate(long)
     */
    public final void truncate(long len)
            throws SQLException {
        // Truncating to a greater length throws. The same length keeps all bytes.
        if (len > this.value.getSize()) {
            throw new IndexOutOfBoundsException();
        }
        this.value = new BlobStream(getBytes(1, (int) len), this.type);
    }

    /**
     * @see peltanex.tbx.types.helpers.TBObject#getBlob()
     */
    public final Blob getBlob()
            throws SQLException {
        // Returns this object itself, so changes made through the Blob interface alter this value.
        return this;
    }

    /**
     * @see peltanex.tbx.types.helpers.TBObject#getBytes()
     */
    public final byte[] getBytes()
            throws SQLException {
        if (isNull()) {
            return null;
        } else {
            try {
                return this.value.getCopy().getByteArray();
            } catch (IOException ex) {
                throw TBException.getSQLException(30012,
                        new String[]{TBTypeProperties.getTBTypeName(getTBType()), ex.getMessage()});
            }
        }
    }

    /**
     * @see peltanex.tbx.types.helpers.TBObject#setBlob(java.sql.Blob)
     */
    public final void setBlob(Blob b)
            throws SQLException {
        this.value = new BlobStream(b.getBinaryStream(), (int) b.length(), this.type);
    }

    /**
     * @see peltanex.tbx.types.helpers.TBObject#setBinaryStream(java.io.InputStream, int)
     */
    public final void setBinaryStream(InputStream x, int length)
            throws SQLException {
        if (x == null) {
            this.setNull();
        } else {
            this.value = new BlobStream(x, length, (byte) 0);
        }
    }
}
