/*
 * Help-centre group that can travel in an Android Parcel: a type name, a count and a list of
 * nested HelperArticle entries. writeToParcel sends the name, the count, then the list, and the
 * Parcel constructor reads them back in that order. The nested articles are themselves Parcelable,
 * so the list is rebuilt element by element through their own CREATOR. typenum is stored
 * separately and is not derived from typelist.size().
 */
package com.fentelin.organ.server.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HelperData implements Parcelable {


    /**
     * 类型名称
     */
    private String typename;
    /**
     * 数量
     */
    private int typenum;
    /**
     * May hold any number of articles; after unparcelling it is always a non-null ArrayList.
     */
    private List<HelperArticle> typelist;

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public int getTypenum() {
        return typenum;
    }

    public void setTypenum(int typenum) {
        this.typenum = typenum;
    }

    public List<HelperArticle> getTypelist() {
        return typelist;
    }

    public void setTypelist(List<HelperArticle> typelist) {
        this.typelist = typelist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, count, list is a contract with the Parcel constructor; reordering one
        // side without the other misreads every value that follows.
        dest.writeString(this.typename);
        dest.writeInt(this.typenum);
        // writeList records each element along with its class so the reader can find
        // HelperArticle's CREATOR.
        dest.writeList(this.typelist);
    }

    public HelperData() {
    }

    /**
     * Reads the fields positionally in the order writeToParcel wrote them.
     */
    protected HelperData(Parcel in) {
        this.typename = in.readString();
        this.typenum = in.readInt();
        // A fresh list is allocated before readList because readList appends into an existing list
        // rather than creating one.
        this.typelist = new ArrayList<HelperArticle>();
        // HelperArticle's class loader lets Parcel resolve the nested Parcelable class written by
        // writeList.
        in.readList(this.typelist, HelperArticle.class.getClassLoader());
    }

    public static final Parcelable.Creator<HelperData> CREATOR = new Parcelable.Creator<HelperData>() {
        @Override
        public HelperData createFromParcel(Parcel source) {
            return new HelperData(source);
        }

        @Override
        public HelperData[] newArray(int size) {
            return new HelperData[size];
        }
    };

    /**
     * Single help article (numeric id, title, url) that can be parcelled inside HelperData's list.
     */
    public static class HelperArticle implements Parcelable {

        private long aid;
        private String title;
        private String url;

        public long getAid() {
            return aid;
        }

        public void setAid(long aid) {
            this.aid = aid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // aid goes out as a long first; the constructor below must read a long first too, or
            // title and url are read from the wrong position.
            dest.writeLong(this.aid);
            dest.writeString(this.title);
            dest.writeString(this.url);
        }

        public HelperArticle() {
        }

        /**
         * Reads aid, title and url in exactly the order writeToParcel wrote them.
         */
        protected HelperArticle(Parcel in) {
            this.aid = in.readLong();
            this.title = in.readString();
            this.url = in.readString();
        }

        public static final Parcelable.Creator<HelperArticle> CREATOR = new Parcelable
                .Creator<HelperArticle>() {
            @Override
            public HelperArticle createFromParcel(Parcel source) {
                return new HelperArticle(source);
            }

            @Override
            public HelperArticle[] newArray(int size) {
                return new HelperArticle[size];
            }
        };
    }
}
