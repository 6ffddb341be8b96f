/*
 * Exercises BLOB and CLOB values of BIG bytes or characters. One test writes them through each
 * JDBC setter form and reads every row back whole. The other stores one row and reads it back in
 * pieces, as whole values, streams, sub-ranges and position searches. Both tests use the same
 * seeded byte array and repeated text, and they compare the results against copies made on the
 * Java side.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class LobTest {

	/** more than one part read (523520 bytes) */
	static final int BIG = 600000;

	static Connection connect() throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		return DriverManager.getConnection(StandIn.url("lob"), "tbadmin", "");
	}

	static byte[] bytes() {
		byte[] b = new byte[BIG];
		// The fixed seed makes every call return the same bytes, so expected ranges can be
		// computed locally.
		new Random(1).nextBytes(b);
		return b;
	}

	@Test
	void writesEveryForm() throws Exception {
		byte[] bytes = bytes();
		// Each repetition is 5 characters, so BIG / 5 = 120000 repetitions give exactly BIG
		// characters. The é puts a non-ASCII character in every fifth position, while ascii is the
		// same length but all ASCII.
		String text = "abcdé".repeat(BIG / 5), ascii = "abcde".repeat(BIG / 5);
		try (Connection c = connect()) {
			c.createStatement().executeUpdate("create table lw (k integer, b blob, c clob)");
			Blob blob = c.createBlob();
			// Blob and Clob positions start at 1, so the first 10 items fill positions 1–10 and
			// the stream opened at 11 continues straight after them.
			blob.setBytes(1, Arrays.copyOf(bytes, 10));
			try (OutputStream o = blob.setBinaryStream(11)) {
				o.write(bytes, 10, BIG - 10);
			}
			Clob clob = c.createClob();
			clob.setString(1, text.substring(0, 10));
			try (Writer w = clob.setCharacterStream(11)) {
				w.write(text, 10, BIG - 10);
			}
			PreparedStatement ps = c.prepareStatement("insert into lw values (?, ?, ?)");
			ps.setInt(1, 1);
			ps.setBlob(2, blob);
			ps.setClob(3, clob);
			ps.executeUpdate();
			ps.setInt(1, 2);
			ps.setBinaryStream(2, new ByteArrayInputStream(bytes), BIG);
			ps.setCharacterStream(3, new StringReader(text), BIG);
			ps.executeUpdate();
			ps.setInt(1, 3);
			ps.setBytes(2, bytes);
			ps.setString(3, text);
			ps.executeUpdate();
			ps.setInt(1, 4);
			ps.setObject(2, bytes);
			ps.setObject(3, text);
			ps.executeUpdate();
			ps.setInt(1, 5);
			// Only column 3 is set for row 5. A PreparedStatement keeps parameter values until
			// they are replaced or cleared, so column 2 still holds the bytes from row 4, which
			// lets the loop below check bytes on every row.
			ps.setAsciiStream(3, new ByteArrayInputStream(ascii.getBytes(StandardCharsets.US_ASCII)), BIG);
			ps.executeUpdate();
			ps.setInt(1, 6);
			ps.setBlob(2, new ByteArrayInputStream(bytes));
			ps.setClob(3, new StringReader(text));
			ps.executeUpdate();
			ResultSet rs = c.createStatement().executeQuery("select b, c from lw order by k");
			for (int k = 1; k <= 6; k++) {
				assertTrue(rs.next());
				assertArrayEquals(bytes, rs.getBytes(1), "row " + k);
				assertEquals(k != 5 ? text : ascii, rs.getString(2));
			}
			rs.close();
		}
	}

	@Test
	void readsEveryForm() throws Exception {
		byte[] bytes = bytes();
		String text = "abcdé".repeat(BIG / 5);
		try (Connection c = connect()) {
			c.createStatement().executeUpdate("create table lr (b blob, c clob)");
			PreparedStatement ps = c.prepareStatement("insert into lr values (?, ?)");
			ps.setBytes(1, bytes);
			ps.setString(2, text);
			ps.executeUpdate();
			ResultSet rs = c.createStatement().executeQuery("select b, c from lr");
			assertTrue(rs.next());
			Blob b = rs.getBlob(1);
			assertEquals(BIG, b.length());
			assertArrayEquals(bytes, rs.getBytes(1));
			assertArrayEquals(bytes, rs.getBinaryStream(1).readAllBytes());
			// Position 590001 is 1-based, so it maps to array index 590000.
			assertArrayEquals(Arrays.copyOfRange(bytes, 590000, 590100), b.getBytes(590001, 100));
			assertArrayEquals(Arrays.copyOfRange(bytes, 100, 150), b.getBinaryStream(101, 50).readAllBytes());
			assertArrayEquals(Arrays.copyOfRange(bytes, 1000, 1020), b.getBinaryStream(1001, 20).readAllBytes());
			// BIG - 9 = 599991, which is index 599990 = BIG - 10. Asking for 100 bytes there must
			// return only the 10 that remain.
			assertArrayEquals(Arrays.copyOfRange(bytes, BIG - 10, BIG), b.getBytes(BIG - 9, 100));
			// Searching for the 8 bytes taken from index 590000 must report the 1-based position
			// 590001.
			assertEquals(590001, b.position(Arrays.copyOfRange(bytes, 590000, 590008), 1));
			Clob cl = rs.getClob(2);
			assertEquals(BIG, cl.length());
			assertEquals(text, rs.getString(2));
			Reader r = rs.getCharacterStream(2);
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			for (int n; (n = r.read(buf)) > 0;)
				sb.append(buf, 0, n);
			assertEquals(text, sb.toString());
			assertEquals(text.substring(500000, 530000), cl.getSubString(500001, 30000));
			// Starting at BIG - 4 leaves 5 characters, which is fewer than the 10 requested.
			assertEquals(text.substring(BIG - 5), cl.getSubString(BIG - 4, 10));
			r = cl.getCharacterStream(11, 20);
			sb.setLength(0);
			for (int n; (n = r.read(buf)) > 0;)
				sb.append(buf, 0, n);
			assertEquals(text.substring(10, 30), sb.toString());
			// Index 500000 is a multiple of 5, so it holds 'a', and the first é after it is at
			// index 500004, followed by "abc". That gives the 1-based position 500005.
			assertEquals(500005, cl.position("éabc", 500001));
			rs.close();
		}
	}
}
