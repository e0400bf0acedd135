package com.tibco.labs.rds.write;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.spark.sql.connector.write.BatchWrite;
import org.apache.spark.sql.connector.write.DataWriterFactory;
import org.apache.spark.sql.connector.write.PhysicalWriteInfo;
import org.apache.spark.sql.connector.write.WriterCommitMessage;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;

/**
 * Job-level side of the write. Each task writes its own file in RdsDataWriter.commit, so commit
 * and abort have nothing to finish or undo.
 */
public class RdsBatchWrite implements BatchWrite {
    private final Logger logger = Logger.getLogger(RdsBatchWrite.class.getName());
    private StructType schema;
    private CaseInsensitiveStringMap options;

    public RdsBatchWrite(StructType schema, CaseInsensitiveStringMap options) {
        this.schema = schema;
        this.options = options;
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
