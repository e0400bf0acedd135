/*
 * Buffers one task's rows column by column in Renjin vector builders. On commit it turns them into
 * an R data.frame and serializes it, gzip-compressed, to the file named by the rds.path option.
 * The constructor fixes the columns from the schema; write is then called once per row, and commit
 * once at the end, because only commit builds the vectors and writes the file. Three lists share
 * one index per schema field, and a null builder marks a column of unsupported type that both
 * write and commit skip. String columns become R factors whose levels are the sorted distinct
 * values.
 */
package com.tibco.labs.rds.write;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.apache.spark.sql.catalyst.InternalRow;
import org.apache.spark.sql.connector.write.DataWriter;
import org.apache.spark.sql.connector.write.WriterCommitMessage;
import org.apache.spark.sql.types.BooleanType;
import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.DateType;
import org.apache.spark.sql.types.DoubleType;
import org.apache.spark.sql.types.FloatType;
import org.apache.spark.sql.types.IntegerType;
import org.apache.spark.sql.types.LongType;
import org.apache.spark.sql.types.StringType;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.types.TimestampType;
import org.renjin.primitives.vector.RowNamesVector;
import org.renjin.serialization.HeadlessWriteContext;
import org.renjin.serialization.RDataWriter;
import org.renjin.sexp.DoubleArrayVector;
import org.renjin.sexp.IntArrayVector;
import org.renjin.sexp.ListVector;
import org.renjin.sexp.LogicalArrayVector;
import org.renjin.sexp.StringArrayVector;
import org.renjin.sexp.StringVector;
import org.renjin.sexp.Symbols;
import org.renjin.sexp.Vector;

public class RdsDataWriter implements DataWriter<InternalRow> {

    private final Logger logger = Logger.getLogger(RdsDataWriter.class.getName());
    /**
     * One builder per schema field, in field order, or null where the type has no R mapping; its
     * indices match columnNames and columnTypes.
     */
    private List<Vector.Builder> columns = new ArrayList<>();
    private List<String> columnNames = new ArrayList<>();
    private List<DataType> columnTypes = new ArrayList<>();
    private Map<String, String> options;
    /**
     * Rows written so far, counted even when every column is skipped; it becomes the data.frame's
     * row count.
     */
    private int nrow = 0;
    private final int SECONDS_PER_DAY = 86400;
    /**
     * Spark timestamps count microseconds since the epoch, while R's POSIXct counts seconds. The
     * long division drops the fraction, so 1,700,000,000,500,000 microseconds is stored as
     * 1,700,000,000 seconds.
     */
    private final int MICROS_PER_SECOND = 1000000;

    public RdsDataWriter(StructType schema, Map<String, String> options) {
        logger.info("com.tibco.labs.rds.write.RdsDataWriter constructor");
        this.options = options;

        for (StructField field : schema.fields()) {
            String name = field.name();
            DataType type = field.dataType();

            // Spark's 32-bit int fits R's integer vector directly.
            if (type instanceof IntegerType) {
                columns.add(new IntArrayVector.Builder());
            } else if (type instanceof LongType) {
                // R has no 64-bit integer: a bigint becomes a double, exact up to 2^53.
                columns.add(new DoubleArrayVector.Builder());
            } else if (type instanceof FloatType) {
                // Widened to double, since R vectors have no single-precision type.
                columns.add(new DoubleArrayVector.Builder());
            } else if (type instanceof DoubleType) {
                columns.add(new DoubleArrayVector.Builder());
            } else if (type instanceof StringType) {
                // Collected as plain strings here and turned into a factor in commit.
                columns.add(new StringVector.Builder());
            } else if (type instanceof BooleanType) {
                columns.add(new LogicalArrayVector.Builder());
            } else if (type instanceof DateType) {
                // R's Date class holds days since 1970-01-01 in a double, the same day count Spark
                // keeps for a date, so write copies it unchanged.
                Vector.Builder builder = new DoubleArrayVector.Builder();
                builder.setAttribute(Symbols.CLASS, new StringArrayVector("Date"));
                columns.add(builder);
            } else if (type instanceof TimestampType) {
                Vector.Builder builder = new DoubleArrayVector.Builder();
                // Both class names are set so that R treats the seconds-since-epoch doubles as
                // date-times.
                builder.setAttribute(Symbols.CLASS, new StringArrayVector("POSIXct", "POSIXt"));
                columns.add(builder);
            } else {
                // No builder: the column is left out of the data.frame.
                logger.severe("Unsupported type : " + type);
                columns.add(null);
            }
            columnNames.add(name);
            columnTypes.add(type);
        }
    }

    @Override
    public void write(InternalRow record) throws IOException {
        // Iterates by schema position, so the row's ordinals must line up with the schema given to
        // the constructor.
        int len = columnTypes.size();
        for (int i = 0; i < len; i++) {
            if (columns.get(i) == null) {
                continue;
            }
            // A null cell still adds an NA, so every supported column gains exactly one entry per
            // row and all columns end up nrow long.
            if (record.isNullAt(i)) {
                columns.get(i).addNA();
            } else {
                DataType type = columnTypes.get(i);
                // Each branch casts to the builder class the constructor chose for the same type.
                if (type instanceof IntegerType) {
                    ((IntArrayVector.Builder) columns.get(i)).add(record.getInt(i));
                } else if (type instanceof LongType) {
                    ((DoubleArrayVector.Builder) columns.get(i)).add(record.getLong(i));
                } else if (type instanceof FloatType) {
                    ((DoubleArrayVector.Builder) columns.get(i)).add(record.getFloat(i));
                } else if (type instanceof DoubleType) {
                    ((DoubleArrayVector.Builder) columns.get(i)).add(record.getDouble(i));
                } else if (type instanceof StringType) {
                    ((StringVector.Builder) columns.get(i)).add(record.getString(i));
                } else if (type instanceof BooleanType) {
                    ((LogicalArrayVector.Builder) columns.get(i)).add(record.getBoolean(i));
                } else if (type instanceof DateType) {
                    // dates are stored as days since the epoch in an int
                    ((DoubleArrayVector.Builder) columns.get(i)).add(record.getInt(i));
                } else if (type instanceof TimestampType) {
                    ((DoubleArrayVector.Builder) columns.get(i)).add(record.getLong(i) / MICROS_PER_SECOND);
                } else {
                    logger.severe("Unsupported type : " + type);
                }
            }
        }
        nrow++;
    }

    @Override
    public WriterCommitMessage commit() throws IOException {

        logger.info("com.tibco.labs.rds.write.RdsDataWriter.commit");
        // A named list whose entries become the data.frame columns, in schema order.
        ListVector.NamedBuilder builder = new ListVector.NamedBuilder();
        int len = columns.size();

        for (int i = 0; i < len; i++) {
            if (columns.get(i) == null) {
                continue;
            }
            Vector vector;
            DataType type = columnTypes.get(i);

            // Strings go through buildFactor, so R reads the column as a factor; the literal "NA"
            // also counts as missing there.
            if (type instanceof StringType) {
                vector = columns.get(i).build();
                Set<String> naStrings = new HashSet<>();
                naStrings.add("NA");
                vector = buildFactor((StringVector) vector, naStrings);
            } else {
                vector = columns.get(i).build();
            }
            builder.add(columnNames.get(i), vector);
        }
        // The class and row.names attributes make R treat the list as a data.frame;
        // RowNamesVector(nrow) numbers the rows 1 to nrow.
        builder.setAttribute(Symbols.CLASS, StringVector.valueOf("data.frame"));
        builder.setAttribute(Symbols.ROW_NAMES, new RowNamesVector(nrow));
        // Every writer of this dataset uses the same path, which is why RdsBatchWrite asks for one
        // partition.
        String filepath = options.get("rds.path");
        logger.info("Writing to : " + filepath);
        // Creates the file, or overwrites an existing one. Closed in order writer, gzip, file, so
        // the gzip trailer is flushed before the file closes, and closed on a failure too.
        try (FileOutputStream fos = new FileOutputStream(filepath);
                GZIPOutputStream zos = new GZIPOutputStream(fos)) {
            // Writes R's serialization format into the gzip stream, the layout that R's readRDS
            // reads back.
            RDataWriter writer = new RDataWriter(HeadlessWriteContext.INSTANCE, zos);
            ListVector dataframe = builder.build();
            writer.serialize(dataframe);
            logger.info("Done writing.");
            writer.close();
        }
        // No commit message is needed, because RdsBatchWrite.commit ignores the messages.
        return null;
    }

    /**
     * Encodes strings as an R factor: integer codes starting at 1 that index a sorted levels
     * vector. For the column b, a, b the levels are a, b and the codes are 2, 1, 2.
     */
    private Vector buildFactor(StringVector stringVector, Set<String> naStrings) {
        String[] strings = stringVector.toArray();
        // Nulls are dropped before the levels are collected, but a blank or literal "NA" string
        // still becomes a level.
        String[] unique = Arrays.stream(strings).filter(Objects::nonNull).distinct().toArray(String[]::new);
        // Natural String order, so uppercase sorts before lowercase: B precedes a.
        Arrays.sort(unique);
        Map<String, Integer> codes = new HashMap<>();
        StringVector.Builder levels = StringVector.newBuilder();

        for (int i = 0; i < unique.length; i++) {
            // R factor codes are 1-based, hence i + 1.
            codes.put(unique[i], i + 1);
            levels.set(i, unique[i]);
        }

        // Presized to the column length; each position is then set by index.
        IntArrayVector.Builder factor = new IntArrayVector.Builder(stringVector.length());

        for (int i = 0; i != stringVector.length(); ++i) {
            String element = stringVector.getElementAsString(i);
            // Values that isNa reports as missing are never set, so their positions get no level
            // code.
            if (!isNa(element, naStrings)) {
                factor.set(i, codes.get(element));
            }
        }

        // The factor class plus the levels attribute let R show each code as its string.
        factor.setAttribute(Symbols.CLASS, StringVector.valueOf("factor"));
        factor.setAttribute(Symbols.LEVELS, levels.build());
        return factor.build();
    }

    private boolean isNa(String string, Set<String> naStrings) {
        // Null, empty or whitespace-only strings, and any entry of naStrings, count as missing.
        return string == null || string.trim().length() == 0 || naStrings.contains(string);
    }

    /**
     * Nothing to undo: no file is opened before commit, and the buffered columns exist only in
     * memory.
     */
    @Override
    public void abort() throws IOException {
    }

    @Override
    public void close() throws IOException {
    }
}
