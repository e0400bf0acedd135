// Stand-in for Renjin, which no registry here serves: the names of the attributes RdsDataWriter sets.
package org.renjin.sexp;

public final class Symbols {
    public static final String CLASS = "class";
    public static final String LEVELS = "levels";
    public static final String ROW_NAMES = "row.names";

    private Symbols() {
    }
}
