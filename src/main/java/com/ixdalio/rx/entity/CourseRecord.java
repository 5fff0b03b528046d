/*
 * ORMLite maps each annotated field to a course_record column of the same name. RxDbHelp builds
 * its queries from those names ("courseId", "chapterId", "sectionId", "packageId", "create_time"),
 * so renaming a field renames its column and breaks those queries. Together, courseId, packageId,
 * chapterId and sectionId pick the row that RxDbHelp.save updates. The other fields are data
 * carried along with it.
 */
package com.ixdalio.rx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local study record of one course section (per package): where playback stopped and how much of
 * the section was watched ("NN%"). Kept by RxDbHelp.
 */
@DatabaseTable(tableName = "course_record")
public class CourseRecord {
    /**
     * The database assigns this on insert. RxDbHelp.save copies an existing row's id into a new
     * record so that update targets the stored row instead of inserting.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String courseId;
    @DatabaseField
    private String courseName;
    @DatabaseField
    private String courseLogo;
    @DatabaseField
    private String packageId;
    /**
     * This is one of the four lookup keys in RxDbHelp. A null here is matched with eq like any
     * other value.
     */
    @DatabaseField
    private String chapterId;
    @DatabaseField
    private String sectionId;
    @DatabaseField
    private String courseLength;
    @DatabaseField
    private float playPosition;
    @DatabaseField
    private String playProgress;
    /**
     * This is held as a string, so the newest-first order in RxDbHelp.getRecordById compares it as
     * text and not as a time.
     */
    @DatabaseField
    private String create_time;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }
    public String getCourseLogo() { return courseLogo; }
    public void setCourseLogo(String courseLogo) { this.courseLogo = courseLogo; }
    public String getPackageId() { return packageId; }
    public void setPackageId(String packageId) { this.packageId = packageId; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getSectionId() { return sectionId; }
    public void setSectionId(String sectionId) { this.sectionId = sectionId; }
    public String getCourseLength() { return courseLength; }
    public void setCourseLength(String courseLength) { this.courseLength = courseLength; }
    public float getPlayPosition() { return playPosition; }
    public void setPlayPosition(float playPosition) { this.playPosition = playPosition; }
    public String getPlayProgress() { return playProgress; }
    public void setPlayProgress(String playProgress) { this.playProgress = playProgress; }
    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }
}
