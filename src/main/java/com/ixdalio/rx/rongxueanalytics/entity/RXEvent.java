/*
 * ORMLite row for table rx_event, written by RXAnalyties.onEvent with the time in milliseconds;
 * the database assigns id on insert.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 一个事件: 事件名、取值、触发的控件、所在Activity、时间(毫秒). */
@DatabaseTable(tableName = "rx_event")
public class RXEvent {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String eventName;
    @DatabaseField
    private String value;
    @DatabaseField
    private String viewName;
    @DatabaseField
    private String activityName;
    @DatabaseField
    private long time;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public RXEvent() {
    }

    /**
     * value or viewName may be null, depending on which onEvent variant records the event.
     */
    public RXEvent(String eventName, String value, String viewName, String activityName, long time) {
        this.eventName = eventName;
        this.value = value;
        this.viewName = viewName;
        this.activityName = activityName;
        this.time = time;
    }

    public Integer getId() { return id; }
    public String getEventName() { return eventName; }
    public String getValue() { return value; }
    public String getViewName() { return viewName; }
    public String getActivityName() { return activityName; }
    public long getTime() { return time; }
}
