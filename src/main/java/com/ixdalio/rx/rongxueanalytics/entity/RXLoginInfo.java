/*
 * ORMLite row for table rx_login_info; the database assigns id on insert.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 登录信息. */
@DatabaseTable(tableName = "rx_login_info")
public class RXLoginInfo {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String loginName;
    @DatabaseField
    private long loginTime;
}
