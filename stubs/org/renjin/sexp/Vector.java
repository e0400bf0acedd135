// Stand-in for Renjin, which no registry here serves: an R vector as RDataWriter writes it.
package org.renjin.sexp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Vector {
    /** R's SEXPTYPE codes of the vectors written here. */
    public static final int LGLSXP = 10;
    public static final int INTSXP = 13;
    public static final int REALSXP = 14;
    public static final int STRSXP = 16;
    public static final int VECSXP = 19;

    /** One of the SEXPTYPE codes above. */
    public final int type;
    /** The elements; null stands for NA. */
    public final List<Object> values;
    public final Map<String, Vector> attributes;

    protected Vector(int type, List<Object> values, Map<String, Vector> attributes) {
        this.type = type;
        this.values = values;
        this.attributes = attributes;
    }

    public int length() {
        return values.size();
    }

    public static class Builder {
        final int type;
        final List<Object> values = new ArrayList<>();
        final Map<String, Vector> attributes = new LinkedHashMap<>();

        Builder(int type) {
            this.type = type;
        }

        public Builder setAttribute(String name, Vector value) {
            attributes.put(name, value);
            return this;
        }

        public Builder addNA() {
            values.add(null);
            return this;
        }

        /** Sets element i, growing the vector with NAs up to it. */
        void put(int i, Object value) {
            while (values.size() <= i) {
                values.add(null);
            }
            values.set(i, value);
        }

        public Vector build() {
            return new Vector(type, values, attributes);
        }
    }
}
