// Stand-in for Renjin, which no registry here serves: R's numeric vector.
package org.renjin.sexp;

public class DoubleArrayVector {
    public static class Builder extends Vector.Builder {
        public Builder() {
            super(Vector.REALSXP);
        }

        public Builder add(double value) {
            values.add(value);
            return this;
        }
    }
}
