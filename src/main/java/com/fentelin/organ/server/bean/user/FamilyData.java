/*
 * Member data that Android can pass between components in a Parcel. writeToParcel flattens eight
 * fields, and the Parcel constructor, reached through CREATOR, rebuilds them in the same order.
 */
package com.fentelin.organ.server.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宝宝圈里的一位亲属
 */
public class FamilyData implements Parcelable {
    public int attentionType;
    public String relname;
    public String gxName;
    public long circleId;
    public long uid;
    public long babyid;
    public int gxid;
    public long memberId;
    // 话题数，只来自 getFamilyData，不随 Parcel 传递
    public int topiccount;

    public FamilyData() {
    }

    /**
     * Reads must follow writeToParcel's order and types exactly, because swapping two lines would
     * shift every later value. topiccount is not read, so it comes back as 0.
     */
    protected FamilyData(Parcel in) {
        attentionType = in.readInt();
        relname = in.readString();
        gxName = in.readString();
        circleId = in.readLong();
        uid = in.readLong();
        babyid = in.readLong();
        gxid = in.readInt();
        memberId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attentionType);
        dest.writeString(relname);
        dest.writeString(gxName);
        dest.writeLong(circleId);
        dest.writeLong(uid);
        dest.writeLong(babyid);
        dest.writeInt(gxid);
        dest.writeLong(memberId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its exact name when it rebuilds instances from a Parcel.
     */
    public static final Creator<FamilyData> CREATOR = new Creator<FamilyData>() {
        @Override
        public FamilyData createFromParcel(Parcel in) {
            return new FamilyData(in);
        }

        @Override
        public FamilyData[] newArray(int size) {
            return new FamilyData[size];
        }
    };
}
