// Stand-in for Renjin, which no registry here serves: R's integer vector.
package org.renjin.sexp;

public class IntArrayVector {
    public static class Builder extends Vector.Builder {
        public Builder() {
            super(Vector.INTSXP);
        }

        /** Starts with n NA elements. */
        public Builder(int n) {
            this();
            while (n-- > 0) {
                addNA();
            }
        }

        public Builder add(int value) {
            values.add(value);
            return this;
        }

        public Builder set(int i, int value) {
            put(i, value);
            return this;
        }
    }
}
