/*
 * ORMLite row for table rx_page, one per completed page visit, with start and end times in
 * milliseconds; id is assigned on insert.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 一次页面访问: 页面名、所在Activity、进入和离开的时间(毫秒). */
@DatabaseTable(tableName = "rx_page")
public class RXPage {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String pageName;
    @DatabaseField
    private String activityName;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;

    /**
     * ORMLite uses this to create objects when it reads rows.
     */
    public RXPage() {
    }

    /**
     * The visit length is endTime minus startTime; for example, 4000 - 1000 = 3000 ms.
     */
    public RXPage(String pageName, String activityName, long startTime, long endTime) {
        this.pageName = pageName;
        this.activityName = activityName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Integer getId() { return id; }
    public String getPageName() { return pageName; }
    public String getActivityName() { return activityName; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
}
