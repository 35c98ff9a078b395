/*
 * Holds one route review with iv_head, name, time, an int startNumer and content, and passes it
 * through a Parcel in a fixed field order.
 */
package com.garranix.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 描述: 用户点评数据实体.
 */
public class Line_detail_tourists_evaluation_Item implements Parcelable {

	public String iv_head;
	public String name;
	public String time;
	public int startNumer;
	public String content;

	public Line_detail_tourists_evaluation_Item(String iv_head, String name,
			String time, int startNumer, String content) {
		super();
		this.iv_head = iv_head;
		this.name = name;
		this.time = time;
		this.startNumer = startNumer;
		this.content = content;
	}

	/**
	 * Needed by createFromParcel, which fills the fields after creating an empty instance.
	 */
	public Line_detail_tourists_evaluation_Item() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must mirror createFromParcel: three strings, then the int, then content.
		// A mismatch shifts every later value into the wrong field.
		dest.writeString(iv_head);
		dest.writeString(name);
		dest.writeString(time);
		dest.writeInt(startNumer);
		dest.writeString(content);
	}
	
	/**
	 * The platform looks this up by its exact public static name.
	 */
	public static final Parcelable.Creator<Line_detail_tourists_evaluation_Item> CREATOR = new Parcelable.Creator<Line_detail_tourists_evaluation_Item>() {

		@Override
		public Line_detail_tourists_evaluation_Item createFromParcel(
				Parcel source) {
			Line_detail_tourists_evaluation_Item result = new Line_detail_tourists_evaluation_Item();
			result.iv_head=source.readString();
			result.name=source.readString();
			result.time=source.readString();
			result.startNumer=source.readInt();
			result.content=source.readString();
			return result;
		}

		@Override
		public Line_detail_tourists_evaluation_Item[] newArray(int size) {
			return new Line_detail_tourists_evaluation_Item[size];
		}

	};
}
