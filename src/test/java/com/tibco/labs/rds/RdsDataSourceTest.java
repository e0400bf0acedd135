/*
 * Tests the RDS data source end to end: a local SparkSession writes the result of a SQL query
 * through the format to a temporary file, then an Rscript process reads the file with readRDS. The
 * R process compares what it read against an expected R expression. The tests need Rscript on the
 * PATH. The one session is shared by all tests, so every test depends on start having run first.
 */
package com.tibco.labs.rds;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.spark.sql.SparkSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes DataFrames through Spark by the format name and has R read the files back.
 */
public class RdsDataSourceTest {
    /**
     * Created once in start before any test runs, and stopped in stop after the last one.
     */
    private static SparkSession spark;

    /**
     * Gives each test a fresh directory, which is deleted after that test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        // A UTC session time zone fixes the epoch seconds of the timestamp literals, for example
        // 2020-01-02 03:04:05 becomes 1577934245.
        spark = SparkSession.builder().master("local[2]").config("spark.sql.session.timeZone", "UTC").getOrCreate();
    }

    @AfterClass
    public static void stop() {
        spark.stop();
    }

    private static void write(String query, String mode, File file) {
        // The format is named by its class, and rds.path is the file that gets written.
        spark.sql(query).write().format("com.tibco.labs.rds.RdsDataSource")
                .option("rds.path", file.getPath()).mode(mode).save();
    }

    /** Asserts that R's readRDS gives back a data.frame identical to the R expression expected. */
    private static void assertReadsAs(File file, String expected) throws IOException, InterruptedException {
        // dput prints x, so a failure message shows what R read; cat prints TRUE or FALSE last.
        // redirectErrorStream folds any R error into the same output.
        Process r = new ProcessBuilder("Rscript", "-e", "x <- readRDS('" + file.getPath() + "'); dput(x); cat(identical(x, "
                + expected + "))").redirectErrorStream(true).start();
        // Reading all of the output before waitFor keeps the child from blocking on a full pipe.
        String output = new String(r.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        r.waitFor();
        assertTrue(output, output.endsWith("TRUE"));
    }

    @Test
    public void writesEachTypeAsRReadsIt() throws Exception {
        File file = folder.newFile("types.rds");
        // Row two is all nulls, and the last two rows add the string levels ' ' and 'B'.
        write("select * from values"
                + " (1, 3000000000L, 1.5F, 2.25D, 'b', true, date'2020-01-02', timestamp'2020-01-02 03:04:05.9'),"
                + " (null, null, null, null, null, null, null, null),"
                + " (-3, -4L, 0.25F, -1D, 'NA', false, date'1969-12-31', timestamp'1970-01-01 00:00:01.5'),"
                + " (null, null, null, null, ' ', null, null, null),"
                + " (null, null, null, null, 'B', null, null, null)"
                + " as t(i, l, f, d, s, b, dt, ts)", "append", file);
        // A bigint becomes a double (3e9 is too large for an R integer). Timestamp fractions are
        // expected truncated: 05.9 gives …245 and 00:00:01.5 gives 1. Levels are expected in
        // code-point order: ' ', 'B', 'NA', 'b'.
        assertReadsAs(file, "data.frame(i = c(1L, NA, -3L, NA, NA), l = c(3e9, NA, -4, NA, NA),"
                + " f = c(1.5, NA, 0.25, NA, NA), d = c(2.25, NA, -1, NA, NA),"
                + " s = factor(c('b', NA, NA, NA, 'B'), levels = c(' ', 'B', 'NA', 'b')),"
                + " b = c(TRUE, NA, FALSE, NA, NA), dt = as.Date(c('2020-01-02', NA, '1969-12-31', NA, NA)),"
                + " ts = .POSIXct(c(1577934245, NA, 1, NA, NA)))");
    }

    @Test
    public void writesTheRowsOfEveryPartition() throws Exception {
        File file = folder.newFile("partitions.rds");
        // range(0, 3, 1, 3) makes three partitions of one row each, so all three rows appear only
        // if every partition is written.
        write("select 1 as a from range(0, 3, 1, 3)", "append", file);
        assertReadsAs(file, "data.frame(a = c(1L, 1L, 1L))");
    }

    @Test
    public void overwriteReplacesTheFile() throws Exception {
        File file = folder.newFile("overwritten.rds");
        // The second overwrite must drop the first write's three-row id column entirely.
        write("select * from range(3)", "overwrite", file);
        write("select 7 as a", "overwrite", file);
        assertReadsAs(file, "data.frame(a = 7L)");
    }

    @Test
    public void leavesOutAColumnOfAnUnsupportedType() throws Exception {
        File file = folder.newFile("unsupported.rds");
        // In Spark SQL, 1.5 is a decimal literal, and column b is expected to be absent.
        write("select 1 as a, 1.5 as b, 'x' as c", "append", file);
        assertReadsAs(file, "data.frame(a = 1L, c = factor('x'))");
    }
}
