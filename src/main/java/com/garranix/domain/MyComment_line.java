/*
 * Holds one of the user's route reviews, with two contents and two rates kept as strings, and
 * passes it through a Parcel. The eight strings are written and read in one fixed order, so
 * writeToParcel and CREATOR must always change together.
 */
package com.garranix.domain;

import android.os.Parcel;
import android.os.Parcelable;

/*

 * 类描述：我的点评
 */
public class MyComment_line implements Parcelable{

	public String pubtime;
	public String review_content1;
	public String review_content2;
	public String review_id;
	public String review_rate1;
	public String review_rate2;
	public String rid;
	public String route_title;
	
	/**
	 * Used by createFromParcel, which sets the fields one by one after construction.
	 */
	public MyComment_line() {
	}

	public MyComment_line( String pubtime,
			String review_content1, String review_content2, String review_id,
			String review_rate1, String review_rate2, String rid, String route_title) {
		super();
		this.pubtime = pubtime;
		this.review_content1 = review_content1;
		this.review_content2 = review_content2;
		this.review_id = review_id;
		this.review_rate1 = review_rate1;
		this.review_rate2 = review_rate2;
		this.rid = rid;
		this.route_title = route_title;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order is pubtime, both contents, review_id, both rates, rid, then route_title, and
		// the reader follows the same sequence. Because every field is a string, a mismatch would
		// not throw; values would simply land in the wrong fields.
		dest.writeString(pubtime);
		dest.writeString(review_content1);
		dest.writeString(review_content2);
		dest.writeString(review_id);
		dest.writeString(review_rate1);
		dest.writeString(review_rate2);
		dest.writeString(rid);
		dest.writeString(route_title);

	}

	public static final Parcelable.Creator<MyComment_line> CREATOR = new Parcelable.Creator<MyComment_line>() {

		@Override
		public MyComment_line createFromParcel(
				Parcel source) {
			MyComment_line result = new MyComment_line();
			result.pubtime=source.readString();
			result.review_content1=source.readString();
			result.review_content2=source.readString();
			result.review_id=source.readString();
			result.review_rate1=source.readString();
			result.review_rate2=source.readString();
			result.rid=source.readString();
			result.route_title=source.readString();
			return result;
		}

		@Override
		public MyComment_line[] newArray(int size) {
			return new MyComment_line[size];
		}

	};

}
