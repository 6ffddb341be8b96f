/*
 * Keeps an ordered list of Md entries and moves it as a 4-byte count followed by each entry's own
 * encoding; logString prints the count and then every entry.
 */
package peltanex.tbx.stypes;

import java.util.Vector;

import peltanex.tbx.TBXConnectionIf;

/**
 * Defines the <tt>TBXML</tt> TBX type.
 * 
 */
public final class TBTypeMl extends Vector<TBTypeMd> implements TBType {

    private static final long serialVersionUID = -5987732794025947432L;

    /**
     * Default constructor.
     */
    public TBTypeMl() {
	// Initial capacity 0 with increment 1, so the backing array grows by one slot per added
	// element.
	super(0, 1);
    }

    /**
     * Adds all elements of listToAdd that are not yet contained.
     * 
     * @param listToAdd
     */
    public final void merge(TBTypeMl listToAdd) {
	for (int i = 0; i < listToAdd.size(); i++) {
	    // contains relies on equals, which neither TBTypeMd nor TBTypeH overrides, so only the
	    // very same instance counts as already present.
	    if (!contains(listToAdd.elementAt(i))) {
		addElement(listToAdd.elementAt(i));
	    }
	}
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	StringBuffer ret = new StringBuffer(100).append("Ml(").append(
		new TBTypeLo(size()).logString(con));
	for (int i = 0; i < size(); i++) {
	    ret.append(",").append(elementAt(i).logString(con));
	}
	return ret.append(")").toString();
    }

    public final void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	// Clearing first makes a reused list hold only the decoded entries; a count of zero or less
	// leaves it empty.
	removeAllElements();
	int count = in.readInt();
	TBTypeMd elem;
	for (int i = count; i > 0; i--) {
	    elem = new TBTypeMd();
	    elem.read(in, con);
	    addElement(elem);
	}
    }

    public final void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	out.writeInt(size());
	for (int i = 0; i < size(); i++) {
	    elementAt(i).write(out, con);
	}
    }
}
