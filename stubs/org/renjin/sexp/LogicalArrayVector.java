// Stand-in for Renjin, which no registry here serves: R's logical vector, stored as 1 and 0.
package org.renjin.sexp;

public class LogicalArrayVector {
    public static class Builder extends Vector.Builder {
        public Builder() {
            super(Vector.LGLSXP);
        }

        public Builder add(boolean value) {
            values.add(value ? 1 : 0);
            return this;
        }
    }
}
