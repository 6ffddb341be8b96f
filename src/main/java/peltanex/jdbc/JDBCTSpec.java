/*
 * Holds an immutable type specification for the TSpec interface. The constructor takes ints and
 * stores five of them as shorts, and the getters return the stored values unchanged. Narrowing
 * keeps only the low 16 bits, so a precision of 70000 is stored as 4464. The type code stays an
 * int.
 */
package peltanex.jdbc;

import peltanex.tbx.types.helpers.TSpec;

/**
 * Implementation of the {@link peltanex.tbx.types.helpers.TSpec}.
 *
 */
class JDBCTSpec implements TSpec {
	
	private final short mLowf;
	private final short mHighf;
	private final short mPrecision;
	private final short mScale;
	private final short mStrPrec;
	private final int mType;
	
	public JDBCTSpec(
				int aType,
				int aLowf, 
				int aHighf, 
				int aPrecision, 
				int aScale, 
				int aStrPrec) {
		mType = aType;
		mLowf = (short)aLowf;
		mHighf = (short)aHighf;
		mPrecision = (short)aPrecision;
		mScale = (short)aScale;
		mStrPrec = (short)aStrPrec;
	}

	/** {@inheritDoc}*/
	public short getLowf() {
		return mLowf;
	}

	/** {@inheritDoc}*/
	public short getHighf() {
		return mHighf;
	}

	/** {@inheritDoc}*/
	public short getPrecision() {
		return mPrecision;
	}

	/** {@inheritDoc}*/
	public short getScale() {
		return mScale;
	}

	/** {@inheritDoc}*/
	public short getStrPrec() {
		return mStrPrec;
	}

	/** {@inheritDoc}*/
	public int getType() {
		return mType;
	}
}
