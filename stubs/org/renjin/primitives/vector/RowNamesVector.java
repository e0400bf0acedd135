// Stand-in for Renjin, which no registry here serves: R's compact row names c(NA, -n) of n rows.
package org.renjin.primitives.vector;

import java.util.Arrays;
import java.util.Map;

import org.renjin.sexp.Vector;

public class RowNamesVector extends Vector {
    public RowNamesVector(int n) {
        super(INTSXP, Arrays.asList(null, -n), Map.of());
    }
}
