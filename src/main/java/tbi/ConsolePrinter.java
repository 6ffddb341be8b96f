package tbi;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;

import peltanex.tbx.types.TBDatetime;
import peltanex.tbx.types.TBNumeric;
import peltanex.tbx.types.TBTimespan;
import peltanex.tbx.types.helpers.TBObject;

public class ConsolePrinter {

	static boolean verbose = false;

	private static int colWidth = 24;

	private static final String Exc_tag = quote("SQLException: ");
	private static final String Upd_tag = quote("Update Count: ");

	private StringBuilder sb = null;
	private PrintWriter out = null;

	// create printer for output on a PrintStream (System.out, System.err)
	public ConsolePrinter(PrintStream out) {
		this.out = new PrintWriter(out);
	}

	// create printer for output on a PrintWriter
	public ConsolePrinter(PrintWriter out) {
		this.out = out;
	}

	/**
	 * Format update count as query result.
	 */
	public void processUpdateCount(int cnt) {

		writeln(String.format(",\n  %s %d", Upd_tag, cnt));

	}

	public void processQuery(String sql) {
	}

	/**
	 * Format result set as rows of query result.
	 * 
	 * @param rs
	 * @throws SQLException
	 */
	public void processResultSet(ResultSet rs) throws SQLException {

		ResultSetMetaData rsmd = rs.getMetaData();
		final int nrCols = rsmd.getColumnCount();
		int rownum = 0;

		processRowHeaders(rsmd, nrCols);

		while (rs.next()) {
			rownum++;
			processRow(rs, nrCols);
		}
		
		writeln("==<" + rownum + ">==============================");
	}

	/**
	 * Print the column labels framed by separator lines.
	 * 
	 * @param rsmd
	 * @param nrCols
	 * @throws SQLException
	 */
	public void processRowHeaders(ResultSetMetaData rsmd, int nrCols) throws SQLException {

		int ii, jj;

		// The rule is nrCols columns of colWidth plus a ", " between each pair. For example, 3
		// columns give 3*26-2 = 76 '=' characters.
		for (jj = nrCols * (colWidth + 2) - 2; jj > 0; jj--) {
			write("=");
		}
		writeln("");

		try {

			for (ii = 1; ii <= nrCols; ii++) {

				if (1 < ii)
					write(", ");

				Object val = rsmd.getColumnLabel(ii);

				String cell = printDbObject(val);

				write(cell);

				if (cell.length() < colWidth) {
					for (jj = colWidth - cell.length(); jj > 0; jj--) {
						write(" ");
					}
				} else if (ii < nrCols) {
					writeln("");
					for (jj = (colWidth + 2) * ii - 2; jj > 0; jj--) {
						write(" ");
					}
				}

			}

		} finally {

			writeln("");
			for (jj = nrCols * (colWidth + 2) - 2; jj > 0; jj--) {
				write("=");
			}
			writeln("");

		}

	}

	public void processRow(ResultSet rs, int nrCols) throws SQLException {

		try {
			for (int ii = 1; ii <= nrCols; ii++) {

				if (1 < ii)
					write(", ");

				// Requires the Peltanex driver's ResultSet; any other ResultSet fails the cast.
				Object val = ((peltanex.jdbc.ResultSet) rs).getTbObject(ii);

				String cell = printDbObject(val);

				write(cell);

				if (cell.length() < colWidth) {
					for (int jj = colWidth - cell.length(); jj > 0; jj--) {
						write(" ");
					}
				} else if (ii < nrCols) {
					writeln("");
					for (int jj = (colWidth + 2) * ii - 2; jj > 0; jj--) {
						write(" ");
					}
				}

			}
		}

		finally {

			writeln("");

		}

	}

	/**
	 * Format a database object as a display string.
	 * 
	 * @param oo
	 *            an object obtained from a
	 *            peltanex.jdbc.ResultSet.getTbObject(int) call
	 * @return formatted string
	 * @throws SQLException
	 */
	public String printDbObject(Object oo) throws SQLException {

		// A Java null prints "<>", while an SQL NULL inside a TBObject prints as an empty string,
		// so the two stay distinguishable.
		if (oo == null) {
			return "<>";

		} else if (oo instanceof TBObject) {

			TBObject tbo = (TBObject) oo;

			if (tbo.isNull())
				return "";

			switch (tbo.getTBType()) {

			case 8:
				return toString((TBDatetime) oo);
			case 9:
				return toString((TBTimespan) oo);

			case 12:
			case 13:
				return String.format("0x%s", oo.toString());

			case 14:
			case 30:
				return String.format("0b%s", oo.toString());

			case 34:
				return quote(oo.toString());

			default:
				return oo.toString();
			}

		} else if (oo instanceof Boolean || oo instanceof Byte
				|| oo instanceof Short || oo instanceof Integer
				|| oo instanceof Long || oo instanceof Float
				|| oo instanceof Double) {

			return oo.toString();

		} else if (oo instanceof BigDecimal) {

			return String.format("%s", toString(new TBNumeric((BigDecimal) oo)));

		} else if (oo instanceof Timestamp) {

			return String.format("%s", oo.toString());

		} else if (oo instanceof Date) {

			return String.format("%s", oo.toString());

		} else if (oo instanceof Time) {

			return String.format("%s", oo.toString());

		} else if (oo instanceof byte[]) {

			return String.format("0x%s", toString((byte[]) oo));

		} else {

			return quote(oo.toString());

		}
	}

	// ###### date and time format utilities ######

	static final String[] sep = { "", "-", "-", " ", ":", ":", "." };
	static final String[] seq = { "", " ", "-", " ", ":", ":", "." };
	static final String[] units = { "y", "mo", "d", "h", "mi", "s", "ms" };
	static final int[] prec = { 4, 2, 2, 2, 2, 2, 3 };

	/** max digits before comma (starting with MSB) */
	public static final int MAX_PREDOTS = 36;
	/** max digits after comma */
	public static final int MAX_POSDOTS = 34;

	private static final byte MASK = 0x7F;

	/**
	 * Fields are taken from the highest down to the lowest present. The arrays are indexed by 6 -
	 * ii, so YY (6) uses sep[0]="" and a 4-digit width. A YY..DD value prints as yyyy-mm-dd.
	 */
	private static String toString(TBDatetime value) {

		String s = "";
		int lo = value.getLowField();
		int hi = value.getHighField();
		for (int ii = hi; lo <= ii; ii--) {
			s += (ii != hi ? sep[6 - ii] : "");
			s += formatInt(value.getField(ii),
					prec[6 - ii]);
		}
		return s;
	}

	/**
	 * Convert a {@link TBTimespan} to a String.
	 * 
	 * @return string of the fields with unit suffixes, negative spans with a
	 *         leading minus sign.
	 */
	public static String toString(TBTimespan value) {
		// Sign 2 is printed as a leading minus. Only the highest field is left unpadded. The unit
		// of the first field in a group is appended after field 6, 5 or 4, or after the lowest
		// field. So hours..seconds 5, 7, 9 print as "5:07:09h".
		String unit = null;
		String s = (value.getSign() == 2) ? "-" : "";
		int lo = value.getLowField();
		int hi = value.getHighField();
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setMinimumIntegerDigits(1);
		for (int ii = hi; lo <= ii; ii--) {
			if (unit == null)
				unit = units[6 - ii];
			if (ii == hi) {
				s += value.getField(ii);
			} else {
				s += seq[6 - ii];
				nf.setMinimumIntegerDigits(prec[6 - ii]);
				s += nf.format(value.getField(ii));
			}
			if (6 == ii || 5 == ii
					|| 4 == ii || lo == ii) {
				s += unit;
				unit = null;
			}
		}
		return s;
	}

	private static final String[] digits = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9" };

	/*
	 * Indices for date and time field types
	 */
	public static final int YY = 6;
	public static final int MO = 5;
	public static final int DD = 4;
	public static final int HH = 3;
	public static final int MI = 2;
	public static final int SS = 1;
	public static final int MS = 0;

	// ###### end of date and time format utilities ######

	private static final int getPrec(byte[] bcd) {
		// Byte 0 holds the precision in its low 7 bits and the sign in its high bit; byte 1 holds
		// the scale.
		return bcd[0] & 0x7F;
	}

	private static final int getScale(byte[] bcd) {
		return bcd[1];
	}

	private static final int getSign(byte[] bcd) {
		// Negative only when the precision is nonzero, so zero never gets a minus.
		return ((0 != (bcd[0] & 0x7F)) && (0 != (bcd[0] & 0x80))) ? 1 : 0;
	}

	private static final int getDigit(byte[] bcd, int digit) {
		// Digits are numbered from 1 and packed two per byte from byte 2. Digit 1 is the high
		// nibble of byte 2 and digit 2 the low nibble. The digit numbered prec is the most
		// significant one.
		final int index = (digit + 3) / 2;
		return (digit % 2) == 0 ? bcd[index] & 0x0F : (bcd[index] & 0xF0) >> 4;
	}

	/**
	 * Convert a {@link TBNumeric} to a String.
	 * <p>
	 * Normal numbers are formatted without any exponent. Extreme numbers are
	 * formatted in mantissa and exponent format N[+-]exp where the mantissa is
	 * normalized to 1 digit before the comma.
	 * 
	 * @param tbn
	 *            TBNumeric object
	 * @return string representation of the TBNumeric object
	 * @see TBNumeric
	 */
	public static final String toString(TBNumeric tbn) throws SQLException {

		if (tbn.isNull())
			return null;

		final byte[] iv = tbn.getInternalValue();
		int prec = getPrec(iv);
		final int scal = getScale(iv);
		final int sign = getSign(iv);

		if (prec == 0)
			return "0";

		final StringBuilder b = new StringBuilder();
		int exp = 0; // value of exponent

		// positions of dots
		int predots = (prec - scal);
		int posdots = Math.max(scal, 0); /* >=0 only */
		boolean dotted = false;

		// Too many integer digits switch to one leading digit and a positive exponent. With
		// predots 40 that is "d.ddN+039".
		if (MAX_PREDOTS < predots) {
			exp = (predots - 1);
			predots = 1;
		}

		// With prec 3 and scale 40 this gives exp -38 and "1.23N-038".
		if (MAX_POSDOTS < posdots) {
			exp = -(1 + posdots - prec);
			posdots = prec - 1;
			predots = 1;
		}

		// sign
		if (1 == sign)
			b.append("-");

		// digits before comma
		if (predots <= 0) {
			b.append("0.");
			dotted = true;

			while (predots < 0) {
				b.append("0");
				predots++;
			}
		}

		// any digits
		while (prec > 0) {

			if (!dotted && predots == 0) {
				b.append(".");
				dotted = true;
			}
			b.append(digits[getDigit(iv, prec)]);
			prec--;
			predots--;
		}

		// trailing zeroes
		while (predots > 0) {
			b.append("0");
			predots--;
		}

		// exponent
		if (0 != exp) {
			b.append("N");
			b.append((exp > 0 ? "+" : "-") + formatInt(Math.abs(exp), 3));
		}

		return b.toString();
	}

	public static String toString(byte[] val) {

		// At most the first 1000 bytes are printed; longer arrays get "..." appended.
		final int limit = Math.min(val.length, 1000);

		final StringBuilder sb = new StringBuilder(2 * limit);
		for (int ii = 0; ii < limit; ii++) {
			// Adding 0x200 maps every signed byte into 0x180..0x27F, so there are always three hex
			// digits. Dropping the first leaves two: -1 becomes "ff" and 10 becomes "0a".
			sb.append(Integer.toHexString(val[ii] + 0x0200).substring(1));
		}

		if (limit < val.length) {
			sb.append("...");
		}
		return sb.toString();
	}

	private static String formatInt(int val, int digits) {

		// The sign goes before the padding: formatInt(-5, 3) is "-005".
		String s = Integer.toString(Math.abs(val));

		while (s.length() < digits) {
			s = "0" + s;
		}

		return val < 0 ? "-" + s : s;
	}

	public void processSQLException(SQLException ex) {

		String code = "";
		String probe1 = "Peltanex Server Error"; 
		String probe2 = "error report:\n";
		String mess = ex.getMessage();
		int pos = mess.indexOf(probe1);
		int pos2 = mess.indexOf(":", pos);
		// Keeps everything from "Peltanex Server Error" through the next colon as the code. The
		// pos >= 0 test also covers the probe being absent.
		if (pos >= 0 && pos < pos2) {
			code = mess.substring(pos, pos2 + 1);		
			mess = mess.substring(pos2 + 1);
		}
		
		pos = mess.indexOf(probe2);
		if (pos >= 0) {
			mess = mess.substring(pos + probe2.length());	
		}
		// The first remaining line is always dropped, whether or not the report marker was found.
		pos2 = mess.indexOf("\n");
		if (pos2 >= 0) {
			mess = mess.substring(pos2 + 1);
		}
		
		writeln(String.format(",\n  %s : %s", Exc_tag, quote(code + " " + mess)));
		
	}

	private void write(String s) {
		if (null != sb) {
			sb.append(s);
		}
		if (null != out) {
			out.print(s);
		}
	}

	private void writeln(String s) {
		write(s);
		write("\n");
		// Flushing per line makes output appear even though the wrapped PrintWriter is not
		// auto-flushing.
		if (null != out) {
			out.flush();
		}
	}
	
	public static String quote(String s) {
		// The backslash is escaped first so that the backslashes added by later replacements are
		// not doubled.
		return s.replace("\\", "\\\\").replace("\b", "\\b").replace("\f", "\\f")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
				.replace("\"", "\\\"");
	}

}
