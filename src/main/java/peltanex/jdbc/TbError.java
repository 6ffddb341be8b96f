/*
 * Three int constants, 0 to 2, declared with no behaviour.
 */
package peltanex.jdbc;

public final class TbError {
    public static final int E_NO_ERROR = 0;
    public static final int ABORTSIGNAL = 1;
    public static final int CONFUSION = 2;
}
