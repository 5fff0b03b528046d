/*
 * Holds the course/info answer and lets a course travel between Android components as a Parcel.
 * CourseModel is the course itself. It nests ChapterModel lists, which nest SectionModel lists,
 * and for packages it also holds a list of further CourseModels. Each Parcelable writes its fields
 * in a fixed order, and its Parcel constructor, called through CREATOR, reads them back in exactly
 * that order. None of the nested classes has setters, and their only constructor reads a Parcel.
 */
package com.ixdalio.rx.network.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdalio.rx.network.BaseModel;

import java.util.List;

/**
 * Answer of course/info: {status, message, course}. A course of type "package" holds its courses,
 * the others ("s_c_c", "m_c_c", "m_e_c") hold chapters of sections. JSON keys are the field names.
 */
public class CourseInfoModel extends BaseModel {
    private CourseModel course;

    public CourseModel getCourse() { return course; }

    /**
     * A single course node, Parcelable so it can be put whole into an Intent or Bundle together
     * with its chapters and sub-courses.
     */
    public static class CourseModel implements Parcelable {
        private String id;
        private String name;
        private String imageUrl;
        private String type;
        private String preview;
        private String studyId;
        private String resourceId;
        private String studyApplymentStatus;
        private String studyApplymentVerifyTime;
        private String studyApplymentVerifyMessage;
        private boolean isFavor;
        private boolean isBuy;
        private boolean isShowBuy;
        private int res_count;
        private String testHours;
        private String teacher;
        private int relatedCount;
        private String desc;
        private int plays;
        private int expiryDate;
        private String userExpiryDate;
        private String currentPrice;
        private double progressPercent;
        private List<ChapterModel> chapters;
        /**
         * Self-referencing list: each entry is a full CourseModel, so parcelling recurses through
         * the whole tree.
         */
        private List<CourseModel> courses;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getImageUrl() { return imageUrl; }
        public String getType() { return type; }
        public String getPreview() { return preview; }
        public String getStudyId() { return studyId; }
        public String getResourceId() { return resourceId; }
        public String getStudyApplymentStatus() { return studyApplymentStatus; }
        public String getStudyApplymentVerifyTime() { return studyApplymentVerifyTime; }
        public String getStudyApplymentVerifyMessage() { return studyApplymentVerifyMessage; }
        public boolean isFavor() { return isFavor; }
        public boolean isBuy() { return isBuy; }
        public boolean isShowBuy() { return isShowBuy; }
        public int getRes_count() { return res_count; }
        public String getTestHours() { return testHours; }
        public String getTeacher() { return teacher; }
        public int getRelatedCount() { return relatedCount; }
        public String getDesc() { return desc; }
        public int getPlays() { return plays; }
        public int getExpiryDate() { return expiryDate; }
        public String getUserExpiryDate() { return userExpiryDate; }
        public String getCurrentPrice() { return currentPrice; }
        public double getProgressPercent() { return progressPercent; }
        public List<ChapterModel> getChapters() { return chapters; }
        public List<CourseModel> getCourses() { return courses; }

        /**
         * Reads the fields in the same order writeToParcel writes them; swapping any two reads
         * shifts every value after them, so reading name before id would swap the two strings.
         */
        protected CourseModel(Parcel in) {
            id = in.readString();
            name = in.readString();
            imageUrl = in.readString();
            type = in.readString();
            preview = in.readString();
            studyId = in.readString();
            resourceId = in.readString();
            studyApplymentStatus = in.readString();
            studyApplymentVerifyTime = in.readString();
            studyApplymentVerifyMessage = in.readString();
            // Each boolean comes back from one byte, where any nonzero byte gives true, so the 1
            // written for true restores it.
            isFavor = in.readByte() != 0;
            isBuy = in.readByte() != 0;
            isShowBuy = in.readByte() != 0;
            res_count = in.readInt();
            testHours = in.readString();
            teacher = in.readString();
            relatedCount = in.readInt();
            desc = in.readString();
            plays = in.readInt();
            expiryDate = in.readInt();
            userExpiryDate = in.readString();
            currentPrice = in.readString();
            progressPercent = in.readDouble();
            // createTypedArrayList returns null when a null list was written, so a course without
            // chapters keeps chapters null after the trip.
            chapters = in.createTypedArrayList(ChapterModel.CREATOR);
            // Uses this class's own CREATOR, so nested package courses are rebuilt recursively
            // with their own chapters.
            courses = in.createTypedArrayList(CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(imageUrl);
            dest.writeString(type);
            dest.writeString(preview);
            dest.writeString(studyId);
            dest.writeString(resourceId);
            dest.writeString(studyApplymentStatus);
            dest.writeString(studyApplymentVerifyTime);
            dest.writeString(studyApplymentVerifyMessage);
            dest.writeByte((byte) (isFavor ? 1 : 0));
            dest.writeByte((byte) (isBuy ? 1 : 0));
            dest.writeByte((byte) (isShowBuy ? 1 : 0));
            dest.writeInt(res_count);
            dest.writeString(testHours);
            dest.writeString(teacher);
            dest.writeInt(relatedCount);
            dest.writeString(desc);
            dest.writeInt(plays);
            dest.writeInt(expiryDate);
            dest.writeString(userExpiryDate);
            dest.writeString(currentPrice);
            dest.writeDouble(progressPercent);
            // writeTypedList calls each element's writeToParcel in turn; a null list is recorded
            // as such, so the reader can restore null.
            dest.writeTypedList(chapters);
            dest.writeTypedList(courses);
        }

        @Override
        public int describeContents() { return 0; }

        /**
         * Android looks for this public static field named CREATOR to rebuild CourseModel objects;
         * newArray serves typed arrays.
         */
        public static final Creator<CourseModel> CREATOR = new Creator<CourseModel>() {
            @Override
            public CourseModel createFromParcel(Parcel in) { return new CourseModel(in); }

            @Override
            public CourseModel[] newArray(int size) { return new CourseModel[size]; }
        };
    }

    /**
     * One chapter: its id, name and ordered sections, parcelled in that order.
     */
    public static class ChapterModel implements Parcelable {
        private String id;
        private String name;
        private List<SectionModel> sections;

        public String getId() { return id; }
        public String getName() { return name; }
        public List<SectionModel> getSections() { return sections; }

        /**
         * Reads id, name and then the section list, matching writeToParcel below.
         */
        protected ChapterModel(Parcel in) {
            id = in.readString();
            name = in.readString();
            // Sections are rebuilt through SectionModel.CREATOR, and a null list that was written
            // stays null.
            sections = in.createTypedArrayList(SectionModel.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeTypedList(sections);
        }

        @Override
        public int describeContents() { return 0; }

        /**
         * Rebuilds ChapterModel objects from a Parcel when Android unparcels them.
         */
        public static final Creator<ChapterModel> CREATOR = new Creator<ChapterModel>() {
            @Override
            public ChapterModel createFromParcel(Parcel in) { return new ChapterModel(in); }

            @Override
            public ChapterModel[] newArray(int size) { return new ChapterModel[size]; }
        };
    }

    /** studyStatus "已学完" means learnt; studyTime is the resume point, duration in seconds. */
    public static class SectionModel implements Parcelable {
        private String id;
        private String name;
        private String video;
        private boolean isFreePlay;
        private String studyStatus;
        /**
         * studyTime is a double while duration is an int, so the Parcel uses readDouble and
         * readInt for them respectively.
         */
        private double studyTime;
        private int duration;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getVideo() { return video; }
        public boolean isFreePlay() { return isFreePlay; }
        public String getStudyStatus() { return studyStatus; }
        public double getStudyTime() { return studyTime; }
        public int getDuration() { return duration; }

        /**
         * Reads id, name, video, the free-play byte, status, study time and duration, the same
         * order writeToParcel uses.
         */
        protected SectionModel(Parcel in) {
            id = in.readString();
            name = in.readString();
            video = in.readString();
            // A nonzero byte means the section is free to play; the writer stores 1 or 0.
            isFreePlay = in.readByte() != 0;
            studyStatus = in.readString();
            studyTime = in.readDouble();
            duration = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(video);
            dest.writeByte((byte) (isFreePlay ? 1 : 0));
            dest.writeString(studyStatus);
            dest.writeDouble(studyTime);
            dest.writeInt(duration);
        }

        @Override
        public int describeContents() { return 0; }

        /**
         * Rebuilds SectionModel objects; ChapterModel's constructor passes it to
         * createTypedArrayList.
         */
        public static final Creator<SectionModel> CREATOR = new Creator<SectionModel>() {
            @Override
            public SectionModel createFromParcel(Parcel in) { return new SectionModel(in); }

            @Override
            public SectionModel[] newArray(int size) { return new SectionModel[size]; }
        };
    }
}
