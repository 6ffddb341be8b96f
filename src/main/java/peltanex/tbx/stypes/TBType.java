package peltanex.tbx.stypes;

import peltanex.tbx.TBStreamInterface;
import peltanex.tbx.TBXConnectionIf;

/**
 * PeltaNex abstract external runtime data type.
 */

public interface TBType extends TBStreamInterface
{
    /**
     * Text form of the value for protocol logs; it may depend on connection versions.
     */
    String logString(TBXConnectionIf con);
}
