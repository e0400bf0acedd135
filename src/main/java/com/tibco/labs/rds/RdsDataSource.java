/*
 * Spark's entry point for this write-only source. inferSchema offers an empty schema, and getTable
 * wraps the schema and options Spark passes into an RdsTable, which leads on to RdsWriteBuilder,
 * RdsBatchWrite and the per-task RdsDataWriter that writes the file.
 */
package com.tibco.labs.rds;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.spark.sql.connector.catalog.Table;
import org.apache.spark.sql.connector.catalog.TableProvider;
import org.apache.spark.sql.connector.expressions.Transform;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;

public class RdsDataSource implements TableProvider {

    private final Logger logger = Logger.getLogger(RdsDataSource.class.getName());
    @Override
    public StructType inferSchema(CaseInsensitiveStringMap options) {
        logger.info("com.tibco.labs.rds.RdsDataSource.inferSchema");
        // Empty, because the table accepts any schema and the writer takes its columns from the
        // data being written.
        return new StructType();
    }

    @Override
    public Table getTable(StructType schema, Transform[] partitioning, Map<String, String> properties) {
        logger.info("com.tibco.labs.rds.RdsDataSource.getTable");
        logger.info("Properties :" + properties.toString());
        return new RdsTable(schema, properties);
    }
}
