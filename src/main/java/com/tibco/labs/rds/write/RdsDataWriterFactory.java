/*
 * Creates one RdsDataWriter per task with the schema and options copied by RdsBatchWrite. It
 * ignores the partition and task ids, so every writer targets the same rds.path file.
 */
package com.tibco.labs.rds.write;

import java.util.Map;

import org.apache.spark.sql.catalyst.InternalRow;
import org.apache.spark.sql.connector.write.DataWriter;
import org.apache.spark.sql.connector.write.DataWriterFactory;
import org.apache.spark.sql.types.StructType;

public class RdsDataWriterFactory implements DataWriterFactory {
    private Map<String, String> options;
    private StructType schema;

    public RdsDataWriterFactory(StructType schema, Map<String, String> options) {
        this.schema = schema;
        this.options = options;
    }

    @Override
    public DataWriter<InternalRow> createWriter(int partitionId, long taskId) {
        return new RdsDataWriter(schema, options);
    }
}
