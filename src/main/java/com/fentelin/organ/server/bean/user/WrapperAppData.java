/*
 * Parcelable holder that pairs a name and a list of AppModule with an int type, so it can be
 * passed between Android components. writeToParcel and the Parcel constructor must keep the same
 * field order (name, then list, then type), or reading will misalign. The list is written with
 * writeTypedList and rebuilt with AppModule.CREATOR, so a null list comes back as null.
 */
package com.fentelin.organ.server.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentelin.base.server.bean.AppModule;

import java.util.List;

public class WrapperAppData implements Parcelable {
	/**
	 * These are the named values for type, but setType and the constructor accept any int, and the
	 * no-arg constructor leaves type at 0.
	 */
	public static final int TYPE_DEFAULT = 1;

	public static final int TYPE_MORE = 2;

	private String name;

	private List<AppModule> appModule;

	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AppModule> getAppModule() {
		return appModule;
	}

	public void setAppModule(List<AppModule> appModule) {
		this.appModule = appModule;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public WrapperAppData() {

	}

	public WrapperAppData(String name, List<AppModule> appModule, int type) {
		this.name = name;
		this.appModule = appModule;
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeTypedList(this.appModule);
		dest.writeInt(this.type);
	}

	protected WrapperAppData(Parcel in) {
		this.name = in.readString();
		this.appModule = in.createTypedArrayList(AppModule.CREATOR);
		this.type = in.readInt();
	}

	public static final Parcelable.Creator<WrapperAppData> CREATOR = new Parcelable.Creator<WrapperAppData>() {
		public WrapperAppData createFromParcel(Parcel source) {
			return new WrapperAppData(source);
		}

		public WrapperAppData[] newArray(int size) {
			return new WrapperAppData[size];
		}
	};
}
