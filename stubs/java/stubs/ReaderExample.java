// Stand-in (not part of the driver): the database server's part in reading an external JDBC source
// through peltanex.generic.JDBCReader (the server cannot be had here). On the source (args[0],
// default the stand-in server's database demo) it makes a table with a column of each type the
// reader takes, then makes the server's calls on a query over it: the column count (negated), each
// column's type and name, getNextTB until null, with the rows of each buffer decoded by the
// project's TBTuple, then getNextTBO on a second reader, and close. Run: see README.md.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import peltanex.generic.JDBCReader;
import peltanex.generic.Reader;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTspec;
import peltanex.tbx.tuple.TBTuple;

public final class ReaderExample {

	static final String QUERY = "select * from reader_demo order by i";

	/** the server's side of the connection the buffers are read with: UTF-8 text, IEEE floats */
	static final Wire WIRE = new Wire();
	static {
		WIRE.supportsIEEE = true;
	}

	public static void main(String[] args) throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		String url = args.length > 0 ? args[0] : "jdbc:peltanex:tcp://localhost:2024/demo";
		try (Connection c = DriverManager.getConnection(url, "tbadmin", ""); Statement s = c.createStatement()) {
			s.executeUpdate("drop table if exists reader_demo");
			s.executeUpdate("create table reader_demo (i integer, b bigint, s smallint, t tinyint, n numeric(10,2),"
				+ " d double, c char(5), v varchar(20), o bool, y binchar(*), dt datetime[yy:dd], tm datetime[hh:ss], ts datetime[yy:ms])");
			try (PreparedStatement p = c.prepareStatement("insert into reader_demo values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				Object[][] rows = { new Object[13], { -7, 9000000000L, (short) 300, (byte) 5, new BigDecimal("-12.30"), 1.5, "ab",
					"xyz", true, new byte[] { 10, 11 }, Date.valueOf("2024-02-03"), Time.valueOf("10:11:12"),
					Timestamp.valueOf("2024-02-03 10:11:12.345") } };
				for (Object[] row : rows) {
					for (int i = 0; i < row.length; i++)
						p.setObject(i + 1, row[i]);
					p.executeUpdate();
				}
			}
		}

		Reader r = new JDBCReader(url, "tbadmin", "", QUERY);
		TBTypeQd qd = descriptor(r);
		for (int i = 1; i <= qd.getFieldNo(); i++)
			System.out.print(qd.getLabelName(i) + "(" + qd.getFieldType(i) + ") ");
		System.out.println();
		for (byte[] buf; (buf = r.getNextTB()) != null;) {
			System.out.println("buffer of " + ByteBuffer.wrap(buf).getInt() + " rows:");
			for (TBTuple t : rows(buf, qd)) {
				StringBuilder line = new StringBuilder();
				for (int i = 1; i <= t.getColumnCount(); i++)
					line.append(t.getColumnValue(i).isNull() ? "NULL" : t.getColumnValue(i).getString()).append(" | ");
				System.out.println(line);
			}
		}
		r.close();

		r = new JDBCReader(url, "tbadmin", "", QUERY);
		System.out.println("getNextTBO:");
		for (Object[] row; (row = r.getNextTBO()) != null;)
			System.out.println(Arrays.deepToString(row));
		r.close();
	}

	/**
	 * The query descriptor (Qd) of the reader's columns, from getColumnCountTB, getColumnTypeTB and
	 * getColumnNameTB, read as it comes on the wire.
	 */
	public static TBTypeQd descriptor(Reader r) throws Exception {
		int n = -r.getColumnCountTB();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(0); // quid
		out.writeShort(1); // query type
		out.writeShort(0); // updatable
		out.writeShort(n);
		for (int i = 1; i <= n; i++) {
			out.writeShort(r.getColumnTypeTB(i));
			new TBTypeTspec(r.getColumnTypeTB(i)).write(out, WIRE);
			new TBTypeSt(r.getColumnNameTB(i)).write(out, WIRE);
		}
		TBTypeQd qd = new TBTypeQd();
		qd.read(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), WIRE);
		return qd;
	}

	/**
	 * The rows of one getNextTB buffer: the row count, then from byte 8 the data tuples, each as
	 * long as its end offset rounded up to 8 bytes.
	 */
	public static List<TBTuple> rows(byte[] buf, TBTypeQd qd) throws Exception {
		ByteBuffer bb = ByteBuffer.wrap(buf);
		List<TBTuple> rows = new ArrayList<>();
		for (int k = bb.getInt(0), at = 8; k > 0; k--) {
			rows.add(new TBTuple(qd, new DataInputStream(new ByteArrayInputStream(buf, at, buf.length - at)), WIRE, TBTuple.TYPE_SIMPLE));
			at += bb.getShort(at + 2 * qd.getFieldNo()) + 7 & ~7;
		}
		return rows;
	}
}
