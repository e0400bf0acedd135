/*
 * A table that Spark writes to in batch. It advertises batch write, any-schema and truncate
 * support, and hands each write's LogicalWriteInfo to a new RdsWriteBuilder. The columns actually
 * written come from that LogicalWriteInfo, not from the schema passed to the constructor.
 */
package com.tibco.labs.rds;

import com.tibco.labs.rds.write.RdsWriteBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.spark.sql.connector.catalog.SupportsWrite;
import org.apache.spark.sql.connector.catalog.TableCapability;
import org.apache.spark.sql.connector.write.LogicalWriteInfo;
import org.apache.spark.sql.connector.write.WriteBuilder;
import org.apache.spark.sql.types.StructType;

public class RdsTable implements SupportsWrite {
    private final Logger logger = Logger.getLogger(RdsTable.class.getName());
    private final StructType schema;
    private final Map<String, String> properties;
    /**
     * Built on the first capabilities() call and reused after that.
     */
    private Set<TableCapability> capabilities;

    public RdsTable(StructType schema, Map<String, String> properties) {
        this.schema = schema;
        this.properties = properties;
    }

    @Override
    public WriteBuilder newWriteBuilder(LogicalWriteInfo info) {
        logger.info("com.tibco.labs.rds.RdsTable.newWriteBuilder");
        // Copied only for the log line; the builder receives info itself, with its options and
        // schema.
        Map<String, String> properties = new HashMap<>(info.options());
        logger.info("LogicalWriteInfo : " + properties.toString());
        // The builder turns this into an RdsBatchWrite that asks Spark for a single partition.
        return new RdsWriteBuilder(info);
    }

    @Override
    public String name() {
        return "com.tibco.labs.rds.RdsTable";
    }

    @Override
    public StructType schema() {
        logger.info("com.tibco.labs.rds.RdsTable.schema");
        // An empty schema; with ACCEPT_ANY_SCHEMA, Spark does not check the written columns
        // against it.
        return new StructType();
    }

    @Override
    public Set<TableCapability> capabilities() {
        logger.info("com.tibco.labs.rds.RdsTable.capabilities");
        if (capabilities == null) {
            this.capabilities = new HashSet<>();
            this.capabilities.add(TableCapability.BATCH_WRITE);
            // Lets Spark write a DataFrame whose columns differ from schema(), which is empty.
            this.capabilities.add(TableCapability.ACCEPT_ANY_SCHEMA);
            // Needed, together with RdsWriteBuilder.truncate, for Spark to accept overwrite-mode
            // saves.
            this.capabilities.add(TableCapability.TRUNCATE);
        }
        return capabilities;
    }
}
