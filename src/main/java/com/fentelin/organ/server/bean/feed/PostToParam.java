/*
 * Carries list and circle context between circle and topic screens, passed through an Android
 * Parcel or a shallow clone. setPostToParam copies identity, browse count and circle fields from a
 * Feeds, and overwrites circle id, name and type only when the topic supplies them. writeToParcel
 * and the Parcel constructor must use the same fields in the same order and types, because a
 * Parcel carries no field names. A new field has to be added to both together.
 */
package com.fentelin.organ.server.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 在圈子和话题的页面之间传的参数。type 是列表类型（0 圈子，97 收藏，98 我的话题，99 搜索）；
 * mediaType 0 图片，1 视频，3 相册，4 文字。
 */
public class PostToParam implements Parcelable, Cloneable {
    public int type;
    public long tid;
    public String guid;
    public int count;
    public String name;
    public int circleType;
    public long circleId;
    public int height;
    public int mediaType;
    public long commentUID;
    public int attentionType;
    // 圈子现在的描述、logo 和封面，编辑圈子时带上
    public String description;
    public String circlePhoto;
    public String circleBg;

    public PostToParam() {
    }

    public PostToParam(int type, long circleId, String name) {
        this.type = type;
        this.circleId = circleId;
        this.name = name;
    }

    /**
     * A null feeds leaves every field unchanged; circle_id 0 or a null circle_name keeps the
     * values set by the constructor.
     */
    public void setPostToParam(Feeds feeds) {
        if (feeds == null) {
            return;
        }
        tid = feeds.tid;
        guid = feeds.guid;
        count = feeds.browsecount;
        if (feeds.circle_id > 0) {
            circleId = feeds.circle_id;
        }
        if (feeds.circle_name != null) {
            name = feeds.circle_name;
        }
        if (feeds.ext_circle != null) {
            circleType = feeds.ext_circle.circle_type;
        }
    }

    @Override
    public PostToParam clone() {
        try {
            return (PostToParam) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(tid);
        dest.writeString(guid);
        dest.writeInt(count);
        dest.writeString(name);
        dest.writeInt(circleType);
        dest.writeLong(circleId);
        dest.writeInt(height);
        dest.writeInt(mediaType);
        dest.writeLong(commentUID);
        dest.writeInt(attentionType);
        dest.writeString(description);
        dest.writeString(circlePhoto);
        dest.writeString(circleBg);
    }

    protected PostToParam(Parcel in) {
        type = in.readInt();
        tid = in.readLong();
        guid = in.readString();
        count = in.readInt();
        name = in.readString();
        circleType = in.readInt();
        circleId = in.readLong();
        height = in.readInt();
        mediaType = in.readInt();
        commentUID = in.readLong();
        attentionType = in.readInt();
        description = in.readString();
        circlePhoto = in.readString();
        circleBg = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild single instances and arrays, through the
     * protected Parcel constructor.
     */
    public static final Creator<PostToParam> CREATOR = new Creator<PostToParam>() {
        @Override
        public PostToParam createFromParcel(Parcel source) {
            return new PostToParam(source);
        }

        @Override
        public PostToParam[] newArray(int size) {
            return new PostToParam[size];
        }
    };
}
