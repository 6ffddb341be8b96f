package peltanex.tbx.types.helpers;

/**
 * Type specification belonging to a type code: the qualifier fields of DATETIME and TIMESPAN, the
 * precision and scale of NUMERIC and the length of the string-like types.
 */
public interface TSpec
{
	short getLowf();

	short getHighf();

	short getPrecision();

	short getScale();

	short getStrPrec();

	int getType();
}
