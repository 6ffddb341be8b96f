/*
 * Reads an external source through JDBCReader, which runs a query over this driver and hands the
 * rows to the server host. The test first fills a 300-row table in which every tenth row has
 * nulls. It reads the table twice: once as packed tuple buffers decoded with ReaderExample against
 * the reader's descriptor, and once as one Object[] per row. A third query with 40000-character
 * values checks how buffers are split when single rows are large.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import peltanex.generic.JDBCReader;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.tuple.TBTuple;
import stubs.ReaderExample;

/** The server host's reads of an external source through JDBCReader, here the stand-in over this driver. */
class ReaderTest {

	@Test
	void rowsComeBackInTupleBuffersAndObjects() throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		Timestamp ts = Timestamp.valueOf("2024-02-03 10:11:12.345");
		try (Connection c = DriverManager.getConnection(StandIn.url("r"), "tbadmin", "")) {
			c.createStatement().executeUpdate("create table rd (i integer, b bigint, d double, v varchar(200), ts datetime[yy:ms])");
			PreparedStatement p = c.prepareStatement("insert into rd values (?, ?, ?, ?, ?)");
			for (int i = 0; i < 300; i++) {
				p.setInt(1, i);
				// Every tenth row (i = 0, 10, 20, …) gets null in b, d and v, which is the pattern
				// the checks below rely on.
				p.setObject(2, i % 10 == 0 ? null : i * 10000000000L);
				p.setObject(3, i % 10 == 0 ? null : i / 4.0);
				// Each non-null v is about 155 characters, so the 300 rows cannot all fit in one
				// buffer.
				p.setString(4, i % 10 == 0 ? null : "v" + i + "x".repeat(150));
				p.setTimestamp(5, ts);
				p.executeUpdate();
			}
		}
		String sql = "select i, b, d, v, ts from rd order by i";
		JDBCReader r = new JDBCReader(StandIn.url("r"), "tbadmin", "", sql);
		TBTypeQd qd = ReaderExample.descriptor(r);
		assertEquals("B", qd.getLabelName(2));
		// The expected type code the descriptor gives for the bigint column.
		assertEquals(31, qd.getFieldType(2));
		List<TBTuple> rows = new ArrayList<>();
		int buffers = 0;
		// getNextTB returns null once the result is exhausted, and every buffer is decoded with
		// the descriptor read before the loop.
		for (byte[] buf; (buf = r.getNextTB()) != null; buffers++)
			rows.addAll(ReaderExample.rows(buf, qd));
		r.close();
		assertTrue(buffers > 1);
		assertEquals(300, rows.size());
		for (TBTuple t : new TBTuple[] { rows.get(0), rows.get(299) }) {
			int i = t.getColumnValue(1).getInt();
			assertEquals(i % 10 == 0, t.getColumnValue(2).isNull() && t.getColumnValue(3).isNull() && t.getColumnValue(4).isNull());
			assertEquals(ts, t.getColumnValue(5).getTimestamp());
		}
		// 299 × 10000000000 = 2990000000000.
		assertEquals(2990000000000L, rows.get(299).getColumnValue(2).getLong());
		// 299 / 4.0 = 74.75.
		assertEquals(74.75, rows.get(299).getColumnValue(3).getDouble());
		assertEquals("v299x", rows.get(299).getColumnValue(4).getString().substring(0, 5));

		r = new JDBCReader(StandIn.url("r"), "tbadmin", "", sql);
		int n = 0;
		for (Object[] row; (row = r.getNextTBO()) != null; n++)
			assertEquals(n % 10 == 0 ? null : n * 10000000000L, row[1]);
		r.close();
		assertEquals(300, n);

		// Each of the two rows carries a 40000-character value.
		r = new JDBCReader(StandIn.url("r"), "tbadmin", "", "select i, repeat('x', 40000) from rd where i < 2 order by i");
		qd = ReaderExample.descriptor(r);
		List<List<TBTuple>> longRows = new ArrayList<>();
		for (byte[] buf; (buf = r.getNextTB()) != null;)
			longRows.add(ReaderExample.rows(buf, qd));
		r.close();
		assertEquals(2, longRows.size()); // a buffer each, and no empty one
		assertEquals(1, longRows.get(1).get(0).getColumnValue(1).getInt());
		assertEquals(40000, longRows.get(1).get(0).getColumnValue(2).getString().length());
	}
}
