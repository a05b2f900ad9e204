/*
 * Describes one selectable module with id, type, name and description, and can be passed between
 * Android components as a Parcelable. Equality and hashing compare every field except isSelected,
 * so toggling selection does not change which module an object equals. writeToParcel and the
 * Parcel constructor must keep the same field order, since the Parcel is read back by position.
 */
package com.fentelin.base.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微应用
 */
public class AppModule implements Parcelable {
    public String f_desc;
    public int f_id;
    public String f_name;
    public int f_type;
    public String f_type_name;
    /**
     * Selection flag, left out of equals and hashCode; written to the Parcel as one byte, 1 for
     * true and 0 for false.
     */
    public boolean isSelected;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AppModule module = (AppModule) o;

        if (f_id != module.f_id)
            return false;
        if (f_type != module.f_type)
            return false;
        if (f_desc != null ? !f_desc.equals(module.f_desc) : module.f_desc != null)
            return false;
        if (f_name != null ? !f_name.equals(module.f_name) : module.f_name != null)
            return false;
        return !(f_type_name != null ? !f_type_name.equals(module.f_type_name) : module.f_type_name != null);

    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, with the usual multiplier of 31; a
        // null string contributes 0.
        int result = f_desc != null ? f_desc.hashCode() : 0;
        result = 31 * result + f_id;
        result = 31 * result + (f_name != null ? f_name.hashCode() : 0);
        result = 31 * result + f_type;
        result = 31 * result + (f_type_name != null ? f_type_name.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.f_desc);
        dest.writeInt(this.f_id);
        dest.writeString(this.f_name);
        dest.writeInt(this.f_type);
        dest.writeString(this.f_type_name);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
    }

    public AppModule() {
    }

    protected AppModule(Parcel in) {
        this.f_desc = in.readString();
        this.f_id = in.readInt();
        this.f_name = in.readString();
        this.f_type = in.readInt();
        this.f_type_name = in.readString();
        // Any non-zero byte reads back as selected.
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AppModule> CREATOR = new Parcelable.Creator<AppModule>() {
        public AppModule createFromParcel(Parcel source) {
            return new AppModule(source);
        }

        public AppModule[] newArray(int size) {
            return new AppModule[size];
        }
    };
}
