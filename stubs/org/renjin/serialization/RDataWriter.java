// Stand-in for Renjin, which no registry here serves: writes a vector in R's XDR serialization
// format, version 2, as readRDS reads it.
package org.renjin.serialization;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.renjin.sexp.Vector;

public class RDataWriter {
    private static final int LISTSXP = 2;
    private static final long NA_REAL = 0x7FF00000000007A2L;
    private final DataOutputStream out;
    /** Symbols written so far, by their 1-based reference index. */
    private final Map<String, Integer> symbols = new HashMap<>();

    public RDataWriter(HeadlessWriteContext context, OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void serialize(Vector vector) throws IOException {
        out.writeBytes("X\n");
        out.writeInt(2);
        out.writeInt(0x040202); // written by R 4.2.2
        out.writeInt(0x020300); // readable from R 2.3.0
        write(vector);
    }

    private void write(Vector vector) throws IOException {
        boolean hasAttributes = !vector.attributes.isEmpty();
        boolean isObject = vector.attributes.containsKey("class");
        out.writeInt(vector.type | (isObject ? 1 << 8 : 0) | (hasAttributes ? 1 << 9 : 0));
        out.writeInt(vector.length());
        for (Object value : vector.values) {
            if (vector.type == Vector.REALSXP) {
                out.writeLong(value == null ? NA_REAL : Double.doubleToRawLongBits((Double) value));
            } else if (vector.type == Vector.STRSXP) {
                writeString((String) value);
            } else if (vector.type == Vector.VECSXP) {
                write((Vector) value);
            } else {
                out.writeInt(value == null ? Integer.MIN_VALUE : (Integer) value);
            }
        }
        // Attributes follow as a pairlist of tagged cells, closed by R_NilValue.
        for (Map.Entry<String, Vector> attribute : vector.attributes.entrySet()) {
            out.writeInt(LISTSXP | 1 << 10);
            writeSymbol(attribute.getKey());
            write(attribute.getValue());
        }
        if (hasAttributes) {
            out.writeInt(254);
        }
    }

    /** A symbol already written is written again as a reference to its first writing. */
    private void writeSymbol(String name) throws IOException {
        Integer reference = symbols.get(name);
        if (reference != null) {
            out.writeInt(reference << 8 | 255);
        } else {
            symbols.put(name, symbols.size() + 1);
            out.writeInt(1);
            writeString(name);
        }
    }

    /** A CHARSXP, marked ASCII or UTF-8; NA has length -1. */
    private void writeString(String string) throws IOException {
        if (string == null) {
            out.writeInt(9);
            out.writeInt(-1);
            return;
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length == string.length() ? 0x40009 : 0x8009);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public void close() throws IOException {
        out.close();
    }
}
