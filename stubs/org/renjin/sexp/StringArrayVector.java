// Stand-in for Renjin, which no registry here serves: a character vector of given strings.
package org.renjin.sexp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class StringArrayVector extends StringVector {
    public StringArrayVector(String... values) {
        super(new ArrayList<>(Arrays.asList(values)), new LinkedHashMap<>());
    }
}
