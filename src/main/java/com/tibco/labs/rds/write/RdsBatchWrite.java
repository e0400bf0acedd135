package com.tibco.labs.rds.write;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.spark.sql.connector.distributions.Distribution;
import org.apache.spark.sql.connector.distributions.Distributions;
import org.apache.spark.sql.connector.expressions.Expression;
import org.apache.spark.sql.connector.expressions.Expressions;
import org.apache.spark.sql.connector.expressions.SortOrder;
import org.apache.spark.sql.connector.write.BatchWrite;
import org.apache.spark.sql.connector.write.DataWriterFactory;
import org.apache.spark.sql.connector.write.PhysicalWriteInfo;
import org.apache.spark.sql.connector.write.RequiresDistributionAndOrdering;
import org.apache.spark.sql.connector.write.WriterCommitMessage;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;

/**
 * Job-level side of the write. Spark brings all rows to one task, which writes the file in
 * RdsDataWriter.commit, so commit and abort have nothing to finish or undo.
 */
public class RdsBatchWrite implements BatchWrite, RequiresDistributionAndOrdering {
    private final Logger logger = Logger.getLogger(RdsBatchWrite.class.getName());
    private StructType schema;
    private CaseInsensitiveStringMap options;

    public RdsBatchWrite(StructType schema, CaseInsensitiveStringMap options) {
        this.schema = schema;
        this.options = options;
    }

    /** Every task writes the one file at rds.path, so all rows go to a single partition. */
    @Override
    public Distribution requiredDistribution() {
        return Distributions.clustered(new Expression[] {Expressions.literal(0)});
    }

    @Override
    public int requiredNumPartitions() {
        return 1;
    }

    @Override
    public SortOrder[] requiredOrdering() {
        return new SortOrder[0];
    }

    @Override
    public BatchWrite toBatch() {
        return this;
    }

    @Override
    public DataWriterFactory createBatchWriterFactory(PhysicalWriteInfo info) {
        logger.info("com.tibco.labs.rds.write.RdsBatchWrite.createBatchWriterFactory");
        Map<String, String> options = new HashMap<>(this.options);
        return new RdsDataWriterFactory(schema, options);
    }

    @Override
    public void commit(WriterCommitMessage[] messages) {
        // do nothing
    }

    @Override
    public void abort(WriterCommitMessage[] messages) {
        //do nothing
    }
}
