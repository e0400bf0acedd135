// Stand-in for Renjin, which no registry here serves: R's character vector.
package org.renjin.sexp;

import java.util.List;
import java.util.Map;

public class StringVector extends Vector {
    StringVector(List<Object> values, Map<String, Vector> attributes) {
        super(STRSXP, values, attributes);
    }

    public static StringVector valueOf(String value) {
        return new StringArrayVector(value);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String[] toArray() {
        return values.toArray(new String[0]);
    }

    public String getElementAsString(int i) {
        return (String) values.get(i);
    }

    public static class Builder extends Vector.Builder {
        public Builder() {
            super(STRSXP);
        }

        public Builder add(String value) {
            values.add(value);
            return this;
        }

        public Builder set(int i, String value) {
            put(i, value);
            return this;
        }

        @Override
        public StringVector build() {
            return new StringVector(values, attributes);
        }
    }
}
