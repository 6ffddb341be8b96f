/*
 * Holds a datetime as a qualifier word plus seven field values, of which only the fields from
 * lowField to highField carry meaning. Values arrive from the wire through readValue or setBytes
 * as a 4-byte qualifier followed by up to seven 2-byte fields. They also arrive from Date, Time
 * and Timestamp objects through Calendar-based setters, or from text. getInternalValue writes the
 * same 18-byte layout back. Every Calendar use runs while holding the Calendar's lock, because the
 * default one is a single static instance. Text output walks the fields from high to low with
 * separators.
 */
package peltanex.tbx.types;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;

public class TBDatetime extends TBTimeBase implements Comparable<TBDatetime> {
	protected static final String DATESEPARATOR = "-";

	protected static final String TIMESEPARATOR = ":";

	protected static final String MILLISECSEPARATOR = ".";

	protected static final String DATETIMESEPARATOR = " ";

	/**
	 * One static Calendar shared by every instance and thread, which is why each method below
	 * synchronizes on the Calendar it uses.
	 */
	private static Calendar defaultCalendar = Calendar.getInstance();

	protected static final int LOWFMASK = 15;

	protected static final int HIGHFMASK = 240;

	/**
	 * Covers bits 8 to 11 (0xF00), the bits setSign writes.
	 */
	protected static final int SIGNMASK = 3840;

	/**
	 * Compares through getTimestamp, so date fields outside a value's range compare as the
	 * Calendar's cleared defaults.
	 */
	@Override
    public int compareTo(TBDatetime obj) {
		return getTimestamp().compareTo(obj.getTimestamp());
	}

	public TBDatetime() {
		calculateQualFields();
	}

	/**
	 * val must hold exactly seven entries; more raise error 21004 before any field is stored. A
	 * null val returns at once, leaving qual and the fields unset.
	 */
	public TBDatetime(int qual, short[] val) throws SQLException {
		if (val == null)
			return;
		this.qual = qual;
		calculateQualFields();
		if (val.length > 7) {
			throw TBException.getSQLException(21004);
		}
		this.value = new int[7];
		for (int i = 0; i < 7; i++) {
			// Masking with 0xFFFF reads each short as unsigned, so (short) -1 becomes 65535.
			this.value[i] = val[i] & 0xFFFF;
		}
	}

	public TBDatetime(byte[] attribute) throws SQLException {
		setBytes(attribute);
	}

	/**
	 * Reads at absolute offsets, so the buffer moves only at the end, by length bytes. Only
	 * (length - 4) / 2 fields are read, capped at 7: length 18 fills all seven, while length 10
	 * fills three and leaves the rest 0.
	 */
	@Override
	public void readValue(TBXConnectionIf con, ByteBuffer bb, int length)
			throws SQLException {
		this.qual = bb.getInt(bb.position());
		calculateQualFields();
		short[] val = new short[7];

		for (int i = 0; i < (length - 4) / 2 && i < 7; i++) {
			val[i] = bb.getShort(bb.position() + 4 + i * 2);
		}
		if (val.length > 7) {
			throw TBException.getSQLException(21004);
		}
		this.value = new int[7];
		for (int i = 0; i < 7; i++) {
			this.value[i] = val[i] & 0xFFFF;
		}
		bb.position(bb.position() + length);

	}

	/**
	 * Same layout as readValue, taken from the array starting at index 0.
	 */
	@Override
	public void setBytes(byte[] attribute) throws SQLException {
		this.qual = readInteger(attribute, 0);
		calculateQualFields();
		this.value = new int[7];
		short[] val = new short[7];
		for (int i = 0; i < (attribute.length - 4) / 2 && i < 7; i++) {
			val[i] = readShort(attribute, 4 + i * 2);
		}
		if (val.length > 7) {
			throw TBException.getSQLException(21004);
		}
		for (int i = 0; i < 7; i++) {
			this.value[i] = val[i] & 0xFFFF;
		}

	}

	/**
	 * Parses the literal according to javaType; an unknown type and any parse failure both end as
	 * error 30014 with the literal.
	 */
	public TBDatetime(String javaLiteral, int javaType) throws SQLException {
		try {
			switch (javaType) {
			case Types.DATE:
				Date d = Date.valueOf(javaLiteral);
				setDate(d);
				break;
			case Types.TIME:
				Time t = Time.valueOf(javaLiteral);
				setTime(t);
				break;
			case Types.TIMESTAMP:
				Timestamp ts = Timestamp.valueOf(javaLiteral);
				setTimestamp(ts);
				break;
			default:
				throw new Exception("unknown Type");
			}
		} catch (Exception ex) {
			throw TBException.getSQLException(30014,
					new String[] { javaLiteral });
		}
	}

	/**
	 * 4 bytes of qualifier plus 7 two-byte fields make 18 bytes; an SQL null gives an empty array.
	 */
	@Override
    public byte[] getInternalValue() throws SQLException {
		if (isNull()) {
			return new byte[0];
		}
		byte[] bytes = new byte[18];
		insertInteger(bytes, 0, getQual());
		short[] val = getShortVal();
		for (int i = 0; i < 7; i++) {
			insertShort(bytes, 4 + i * 2, val[i]);
		}
		return bytes;
	}

	@Override
    public int getTBType() {
		return 8;
	}

	/**
	 * -3841 is the complement of 0xF00, so the first step clears bits 8 to 11 and the second
	 * writes the low four bits of sign there, keeping every other qualifier bit.
	 */
	@Override
	protected void setSign(int sign) {
		this.qual &= -3841;
		this.qual |= (sign << 8 & 0xF00);
	}

	/**
	 * Inclusive on both ends.
	 */
	private final boolean isFieldContained(int field) {
		if (this.lowField <= field && this.highField >= field) {
			return true;
		}
		return false;
	}

	/**
	 * Narrows back to shorts, so a stored 65535 is written as (short) -1, undoing the unsigned
	 * read.
	 */
	private final short[] getShortVal() {
		short[] ret = new short[7];
		for (int i = 0; i < 7; i++) {
			ret[i] = (short) (this.value[i] & 0xFFFF);
		}
		return ret;
	}

	public String getString() {
		if (isNull()) {
			return null;
		}
		return toString();
	}

	/**
	 * Picks the parser by the separators present: a space means Timestamp, otherwise a colon means
	 * Time, otherwise a hyphen means Date. Text with none of them, including empty text, makes the
	 * value SQL null; a failed parse such as "-5" gives error 30034.
	 */
	public void setString(String x) throws SQLException {
		if (x == null)
			setNull();
		else {
			x = x.trim();
			try {
				if (x.indexOf(" ") >= 0) {
					setTimestamp(java.sql.Timestamp.valueOf(x));
				} else if (x.indexOf(":") >= 0) {
					setTime(java.sql.Time.valueOf(x));
				} else if (x.indexOf("-") >= 0) {
					setDate(java.sql.Date.valueOf(x));
				} else {
					setNull();
				}
			} catch (IllegalArgumentException ex) {
				throw TBException.getSQLException(30034,
						new String[] { x });
			}
		}
	}

	@Override
    public final void setDate(Date x) throws SQLException {
		setDate(x, defaultCalendar);
	}

	// field indices: 6 year, 5 month, 4 day, 3 hour, 2 minute, 1 second, 0 millisecond
	@Override
    public final void setDate(Date x, Calendar cal) throws SQLException {
		if (x == null) {
			setNull();
		} else {
			// Starting from a fresh array zeroes every field, so the time fields read back as 0;
			// only the year-to-day range 4 to 6 is marked.
			this.value = new int[7];
			synchronized (cal) {
				cal.setTime(x);
				setSign(0);
				setLowField(4);
				setHighField(6);
				setField(6, cal.get(Calendar.YEAR));
				// Calendar counts months from 0, while the stored month counts from 1.
				setField(5, cal
						.get(Calendar.MONTH) + 1);
				setField(4, cal
						.get(Calendar.DAY_OF_MONTH));
			}
		}
	}

	@Override
    public final void setTime(Time x) throws SQLException {
		setTime(x, defaultCalendar);
	}

	/**
	 * Keeps hour, minute and second only (range 1 to 3); the Time's milliseconds are dropped.
	 */
	@Override
    public final void setTime(Time x, Calendar cal) throws SQLException {
		if (x == null) {
			setNull();
		} else {
			this.value = new int[7];
			synchronized (cal) {
				cal.setTime(x);
				setSign(0);
				setLowField(1);
				setHighField(3);
				setField(3, cal
						.get(Calendar.HOUR_OF_DAY));
				setField(2, cal
						.get(Calendar.MINUTE));
				setField(1, cal
						.get(Calendar.SECOND));
			}
		}
	}

	@Override
    public final void setTimestamp(Timestamp x) throws SQLException {
		setTimestamp(x, defaultCalendar);
	}

	/**
	 * Fills the full range 0 to 6; MILLISECOND comes from the Calendar, so nanoseconds below a
	 * millisecond are lost.
	 */
	@Override
    public final void setTimestamp(Timestamp x, Calendar cal)
			throws SQLException {
		if (x == null) {
			setNull();
		} else {
			this.value = new int[7];
			synchronized (cal) {
				cal.setTime(x);
				setSign(0);
				setLowField(0);
				setHighField(6);
				setField(6, cal
						.get(Calendar.YEAR));
				setField(5, cal
						.get(Calendar.MONTH) + 1);
				setField(4, cal
						.get(Calendar.DAY_OF_MONTH));

				setField(3, cal
						.get(Calendar.HOUR_OF_DAY));
				setField(2, cal
						.get(Calendar.MINUTE));
				setField(1, cal
						.get(Calendar.SECOND));
				setField(0, cal
						.get(Calendar.MILLISECOND));
			}
		}
	}

	@Override
    public final Timestamp getTimestamp() {
		return getTimestamp(defaultCalendar);
	}

	/**
	 * Clearing first makes date fields outside the range fall back to the Calendar's cleared
	 * defaults. The four time fields are always set, and they read 0 when one of the setters here
	 * left them unused.
	 */
	@Override
    public final Timestamp getTimestamp(Calendar cal) {
		if (isNull()) {
			return null;
		}
		Timestamp timestamp;
		synchronized (cal) {
			cal.clear();
			if (isFieldContained(6)) {
				cal.set(Calendar.YEAR, getField(6));
			}
			if (isFieldContained(5)) {
				cal.set(Calendar.MONTH, getField(5) - 1);
			}
			if (isFieldContained(4)) {
				cal.set(Calendar.DAY_OF_MONTH, getField(4));
			}
			cal.set(Calendar.HOUR_OF_DAY, getField(3));
			cal.set(Calendar.MINUTE, getField(2));
			cal.set(Calendar.SECOND, getField(1));
			cal.set(Calendar.MILLISECOND, getField(0));
			timestamp = new Timestamp(cal.getTime().getTime());
		}
		return timestamp;
	}

	@Override
    public final Time getTime() throws SQLException {
		return getTime(defaultCalendar);
	}

	/**
	 * Pins the date part to the constants passed to cal.set and ignores the millisecond field.
	 */
	@Override
    public final Time getTime(Calendar cal) throws SQLException {
		if (isNull()) {
			return null;
		}
		Time time;

		synchronized (cal) {
			cal.clear();
			cal.set(1970, 0, 1, getField(3), 
					getField(2), 
					getField(1));
			
			time = new Time(cal.getTime().getTime());
		}
		return time;
	}

	@Override
    public final Date getDate() throws SQLException {
		return getDate(defaultCalendar);
	}

	/**
	 * A zero year, month or day falls back to 1970, January or 1, so a time-only value still gives
	 * a valid Date; the time fields are not used.
	 */
	@Override
    public final Date getDate(Calendar cal) throws SQLException {
		if (isNull()) {
			return null;
		}
		Date date;

		synchronized (cal) {
			cal.clear();
			cal.set(getField(6) == 0 ? 1970 : getField(6), 
					getField(5) == 0 ? 0 : getField(5) - 1, 
					getField(4) == 0 ? 1 : getField(4));
			date = new Date(cal.getTime().getTime());
		}
		return date;
	}

	/**
	 * The qualifier names the high field first and the low field second, and the result ends with
	 * a space after the closing parenthesis.
	 */
	public final String getTBLiteral() {
		String retVal = "DATETIME [";
		retVal = retVal + getFieldQual(this.highField);
		retVal = retVal + ":";
		retVal = retVal + getFieldQual(this.lowField);
		retVal = retVal + "] (";
		retVal = retVal + toString();
		retVal = retVal + ") ";

		return retVal;
	}

	/**
	 * Walks from the high field down to the low one. Each field after the first is preceded by
	 * sep[6 - i] and formatted with prec[6 - i], so a year-to-day value prints as year, month,
	 * day.
	 */
	@Override
    public String toString() {
		String s = "";

		int lo = getLowField();
		int hi = getHighField();

		for (int i = hi; lo <= i; i--) {
			s = s
					+ (i != hi ? sep[6 - i]
							: "") + formatInt(getField(i), prec[6 - i]);
		}
		return s;
	}
}
