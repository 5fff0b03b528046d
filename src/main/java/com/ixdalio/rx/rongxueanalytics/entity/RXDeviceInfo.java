/*
 * ORMLite row for table rx_device_info; the database assigns id on insert, and the other fields
 * are plain columns.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 设备信息. */
@DatabaseTable(tableName = "rx_device_info")
public class RXDeviceInfo {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String model;
    @DatabaseField
    private String osVersion;
    @DatabaseField
    private long time;
}
