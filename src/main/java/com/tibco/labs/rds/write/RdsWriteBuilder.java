package com.tibco.labs.rds.write;

import java.util.logging.Logger;

import org.apache.spark.sql.connector.write.LogicalWriteInfo;
import org.apache.spark.sql.connector.write.SupportsTruncate;
import org.apache.spark.sql.connector.write.Write;
import org.apache.spark.sql.connector.write.WriteBuilder;

/**
 * Passes the incoming schema and the write options from LogicalWriteInfo on to the batch write.
 */
public class RdsWriteBuilder implements SupportsTruncate {

    private final Logger logger = Logger.getLogger(RdsWriteBuilder.class.getName());
    private LogicalWriteInfo logicalWriteInfo;

    public RdsWriteBuilder(LogicalWriteInfo logicalWriteInfo) {
        this.logicalWriteInfo = logicalWriteInfo;
    }

    /** The batch write also tells Spark how to partition the rows. */
    @Override
    public Write build() {
        return buildForBatch();
    }

    @Override
    public RdsBatchWrite buildForBatch() {
        logger.info("com.tibco.labs.rds.write.RdsWriteBuilder.buildForBatch");
        return new RdsBatchWrite(this.logicalWriteInfo.schema(), logicalWriteInfo.options());
    }

    /**
     * Save mode overwrite: the file at rds.path is created anew on every write anyway.
     */
    @Override
    public WriteBuilder truncate() {
        return this;
    }
}
