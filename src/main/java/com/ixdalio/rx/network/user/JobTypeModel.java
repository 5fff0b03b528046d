/*
 * Holds the body of the craft-list response: inherited status fields plus a data wrapper with a
 * page of job types and a total count. The wrapper and each JobType implement Parcelable so they
 * can be passed between Android components. In both, the constructor reads fields in exactly the
 * order writeToParcel writes them: rows then total, and id, name, parentId.
 */
package com.ixdalio.rx.network.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdalio.rx.network.BaseModel;

import java.util.List;

/**
 * 工作模型，这里是专门用于工种接口使用
 */

public class JobTypeModel extends BaseModel {

    /**
     * 数据包裹
     */
    public static class JobTypeModelWrapper implements Parcelable {
        public static final Parcelable.Creator<JobTypeModelWrapper> CREATOR = new Parcelable.Creator<JobTypeModelWrapper>() {
            @Override
            public JobTypeModelWrapper createFromParcel(Parcel source) {
                return new JobTypeModelWrapper(source);
            }

            @Override
            public JobTypeModelWrapper[] newArray(int size) {
                return new JobTypeModelWrapper[size];
            }
        };

        public List<JobType> getRows() {
            return rows;
        }

        private List<JobType> rows;

        public long getTotal() {
            return total;
        }

        private long total;

        protected JobTypeModelWrapper(Parcel in) {
            // Reading the list with JobType.CREATOR must come before the total, mirroring
            // writeTypedList followed by writeLong.
            rows = in.createTypedArrayList(JobType.CREATOR);
            total = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(rows);
            dest.writeLong(total);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * 工种
     */
    public static class JobType implements Parcelable {
        public static final Creator<JobType> CREATOR = new Creator<JobType>() {
            @Override
            public JobType createFromParcel(Parcel in) {
                return new JobType(in);
            }

            @Override
            public JobType[] newArray(int size) {
                return new JobType[size];
            }
        };

        /**
         * Reads id, name and parentId in the same order writeToParcel writes them; changing either
         * order breaks the round trip.
         */
        protected JobType(Parcel in) {
            id = in.readString();
            name = in.readString();
            parentId = in.readString();
        }

        public String id;
        public String name;
        public String parentId;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(parentId);
        }
    }

    /**
     * Filled from the response body; requestJobType hands this model on only when the status is 0.
     */
    public JobTypeModelWrapper data;  // 数据
}
