/*
 * Holds one traveller's details and carries them between Android components through a Parcel,
 * writing and reading the fields in one fixed order.
 */
package com.garranix.domain;

import android.os.Parcel;
import android.os.Parcelable;

/*

 * 类描述：出行人详情实体类
 */
public class Line_detail_order_passenger_item implements Parcelable{

	
	/**
	 * Starts at 0 and is the first value written to and read from the parcel.
	 */
	public int check=0;
	public String apl_gender;
	public String apl_id;
	public String apl_id_no;
	public String apl_name;
	public String apl_phone;
	public String is_adult;
	public String my_price;
	public String my_price_declare;

	public Line_detail_order_passenger_item() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel exactly: the int first, then the eight strings.
		// Swapping two string writes would fail silently and put each value into the other's
		// field.
		dest.writeInt(check);
		dest.writeString(apl_gender);
		dest.writeString(apl_id);
		dest.writeString(apl_id_no);
		dest.writeString(apl_name);
		dest.writeString(apl_phone);
		dest.writeString(is_adult);
		dest.writeString(my_price);
		dest.writeString(my_price_declare);
	}

	/**
	 * The platform finds this field by its name, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<Line_detail_order_passenger_item> CREATOR = new Parcelable.Creator<Line_detail_order_passenger_item>() {

		@Override
		public Line_detail_order_passenger_item createFromParcel(
				Parcel source) {
			// Built with the empty constructor, then filled field by field in write order.
			Line_detail_order_passenger_item result = new Line_detail_order_passenger_item();
			result.check=source.readInt();
			result.apl_gender=source.readString();
			result.apl_id=source.readString();
			result.apl_id_no=source.readString();
			result.apl_name=source.readString();
			result.apl_phone=source.readString();
			result.is_adult=source.readString();
			result.my_price=source.readString();
			result.my_price_declare=source.readString();
			return result;
		}

		@Override
		public Line_detail_order_passenger_item[] newArray(int size) {
			return new Line_detail_order_passenger_item[size];
		}

	};
}
