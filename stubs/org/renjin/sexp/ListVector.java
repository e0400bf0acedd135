// Stand-in for Renjin, which no registry here serves: R's list.
package org.renjin.sexp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListVector extends Vector {
    ListVector(List<Object> values, Map<String, Vector> attributes) {
        super(VECSXP, values, attributes);
    }

    /** Builds a list whose element names become its first attribute, "names", as in R. */
    public static class NamedBuilder extends Vector.Builder {
        private final StringVector.Builder names = new StringVector.Builder();

        public NamedBuilder() {
            super(VECSXP);
        }

        public NamedBuilder add(String name, Vector value) {
            names.add(name);
            values.add(value);
            return this;
        }

        @Override
        public ListVector build() {
            Map<String, Vector> named = new LinkedHashMap<>();
            named.put("names", names.build());
            named.putAll(attributes);
            return new ListVector(values, named);
        }
    }
}
