/*
 * Round-trips each TB value type through its wire bytes and checks that the rotor streams invert
 * each other. values pairs a filled value with an empty one of the same type and width;
 * wireFormReadsBack loads the filled one's getInternalValue bytes into the empty one and compares
 * string forms, so two values count as equal when they print the same.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import peltanex.tbx.java.TBXRotorInputStream;
import peltanex.tbx.java.TBXRotorOutputStream;
import peltanex.tbx.types.*;
import peltanex.tbx.types.helpers.CharEncodingFactory;
import peltanex.tbx.types.helpers.TBObject;

class WireFormTest {

	/**
	 * bits has width 14 but only 10 digits set, bits2 width 30 with three digits, and bits3 no
	 * width and one bit added at index 2; each fresh partner has the same width.
	 */
	static Stream<Arguments> values() throws Exception {
		TBTimespan span = new TBTimespan();
		span.setString("-2021-03-04 05:06:07.008");
		TBBits bits = new TBBits(14), bits2 = new TBBits(30);
		bits.setString("1011001110");
		bits2.setString("101");
		TBBits bits3 = new TBBits();
		bits3.addSingleBit(2);
		// The non-ASCII TBChar and the TBVarchar are read back with a UTF-8 encoding.
		CharEncodingFactory utf8 = CharEncodingFactory.Utf8Encoder;
		return Stream.of(arguments(new TBInteger(-123456789), new TBInteger()),
				arguments(new TBBigint(Long.MIN_VALUE + 1), new TBBigint()),
				arguments(new TBSmallint((short) -1234), new TBSmallint()),
				arguments(new TBTinyint((byte) -100), new TBTinyint()),
				arguments(new TBNumeric(new BigDecimal("-12345.678")), new TBNumeric()),
				arguments(new TBChar("Grüße"), new TBChar(utf8)),
				arguments(new TBVarchar("longer than the terminator scan"), new TBVarchar(utf8)),
				arguments(new TBDatetime("2024-02-29", Types.DATE), new TBDatetime()),
				arguments(new TBDatetime("23:59:58", Types.TIME), new TBDatetime()),
				arguments(new TBDatetime("1999-12-31 23:59:58.123", Types.TIMESTAMP), new TBDatetime()),
				arguments(span, new TBTimespan()),
				arguments(new TBBool(true), new TBBool()),
				arguments(new TBBinchar(new byte[] { 0, -1, 127 }), new TBBinchar()),
				arguments(bits, new TBBits(14)), arguments(bits2, new TBBits(30)), arguments(bits3, new TBBits()),
				arguments(new TBFloat(-1.5e-7f), new TBFloat()),
				arguments(new TBDouble(Math.PI), new TBDouble()));
	}

	@ParameterizedTest
	@MethodSource("values")
	void wireFormReadsBack(TBObject value, TBObject fresh) throws Exception {
		fresh.setFromBytes(value.getInternalValue());
		assertEquals(value.getString(), fresh.getString());
	}

	@Test
	void rotorStreamsInvertEachOther() throws Exception {
		// Random(7) gives the same 3000 bytes on every run.
		byte[] key = new byte[16], data = new byte[3000];
		new Random(7).nextBytes(data);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		OutputStream out = new TBXRotorOutputStream(wire, key, 256);
		// 1000 bytes, then one through write(int), then 1999 more: 3000 in all, through both write
		// paths.
		out.write(data, 0, 1000);
		out.write(data[1000]);
		out.write(data, 1001, 1999);
		out.flush();
		// The encoded bytes must differ from the input.
		assertFalse(Arrays.equals(data, wire.toByteArray()));
		InputStream in = new TBXRotorInputStream(new ByteArrayInputStream(wire.toByteArray()), key, 256);
		byte[] back = new byte[3000];
		// Reads byte 0, skips bytes 1 to 9 and reads 10 to 2999; copying the skipped bytes from
		// data means the comparison checks that skip advanced exactly 9 bytes and that the rest
		// decodes.
		back[0] = (byte) in.read();
		in.skip(9);
		in.readNBytes(back, 10, 2990);
		System.arraycopy(data, 1, back, 1, 9);
		assertArrayEquals(data, back);
	}
}
