package com.tibco.labs.rds;

import org.apache.spark.sql.SparkSession;

/**
 * Runs the Spark SQL query given as the first argument in a local SparkSession and writes its
 * result to the rds file named by the second.
 */
public class RdsExample {

    public static void main(String[] args) {
        SparkSession spark = SparkSession.builder().master("local[*]").appName("RdsExample").getOrCreate();
        spark.sql(args[0]).write().format("com.tibco.labs.rds.RdsDataSource")
                .option("rds.path", args[1]).mode("append").save();
        spark.stop();
    }
}
