/*
 * Shows collected clips two to a row. Each element of the outer list is one row holding one or two
 * clips, drawn into the left and right halves of screenage_item2. Tapping a half shows a progress
 * dialog and fetches that clip's detail by id. On status 1 it opens the detail activity with the
 * raw JSON and a compressed snapshot of the tapped thumbnail. The dialog is dismissed in both the
 * success and the failure callback.
 */
package com.garranix.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.screenage.Screenage_detail_Activity;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.MyCollect_Screenage_Item;
import com.garranix.domain.Screenage_detail_Item;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyCollect_screenage_Adapter extends BaseAdapter {
	private Context ct;
	/**
	 * Rows of clips: each inner list holds the left clip at index 0 and, when there is one, the
	 * right clip at index 1. The constructor stores the caller's list itself, so later changes to
	 * it show on the next bind.
	 */
	ArrayList<ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>> arrayList;

	public MyCollect_screenage_Adapter(Context ct, ArrayList<ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>> arrayList) {
		super();
		this.ct = ct;
		this.arrayList = arrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.screenage_item2, null);
		}
		LinearLayout screenage_lv_ll_left = (LinearLayout) convertView.findViewById(R.id.screenage_lv_ll_left);
		ImageView screenage_lv_left_image = (ImageView) convertView.findViewById(R.id.screenage_lv_left_image);
		TextView screenage_lv_left_tv = (TextView) convertView.findViewById(R.id.screenage_lv_left_tv);
		LinearLayout screenage_lv_ll_right = (LinearLayout) convertView.findViewById(R.id.screenage_lv_ll_right);
		ImageView screenage_lv_right_image = (ImageView) convertView.findViewById(R.id.screenage_lv_right_image);
		TextView screenage_lv_right_tv = (TextView) convertView.findViewById(R.id.screenage_lv_right_tv);
		// list.get(0) is called without a size check, so every inner list needs at least one
		// element, or this throws. The list is final so that the click listeners can read it.
		final List<MyCollect_Screenage_Item.MyCollect_Screenage> list = arrayList.get(position);
		if (list.get(0) != null) {
			MyApplication.getInstance().imageLoader.displayImage(list.get(0).cover + "&w=320&h=320",
					screenage_lv_left_image, MyApplication.getInstance().options,
					MyApplication.getInstance().animateFirstListener);
			screenage_lv_left_tv.setText(list.get(0).title);

			// A new listener is set on each bind, so a recycled row opens the clip that is at this
			// position now.
			screenage_lv_ll_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					DialogUtils.progressDialog(ct);
					// The clip id is appended to the clips endpoint to form the detail request
					// path.
					String path = "https://api.roadtrip.example//clips/" + list.get(0).id;
					LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d("response--" + responseInfo.result);

							Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result,
									Screenage_detail_Item.class);
							// Only status 1 navigates. Any other status just closes the dialog
							// below.
							if (mScreenage_detail_Item.status == 1) {
								Intent intent = new Intent(ct, Screenage_detail_Activity.class);
								intent.putExtra("responseInfo", responseInfo.result);
								// v is the tapped left half, so the thumbnail is found inside it.
								// Its drawing cache holds the image as it is currently displayed.
								ImageView img_view = (ImageView) v.findViewById(R.id.screenage_lv_left_image);
								img_view.buildDrawingCache();
								Bitmap bmp = img_view.getDrawingCache();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Quality 10 out of 100 gives up image quality to get a small byte
								// array, which is carried in the Intent next to the JSON.
								bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
								byte[] bitmapByte = baos.toByteArray();
								intent.putExtra("bitmap", bitmapByte);
								ct.startActivity(intent);
							}
							// DialogUtils.progressDialog is a static field, set by the
							// progressDialog(ct) call made at the start of the click.
							DialogUtils.progressDialog.dismiss();

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog.dismiss();
						}
					});

				}
			});
		}
		// The right clip is drawn only when the row has exactly two entries and index 1 is not
		// null. Otherwise the else branch hides the right half.
		if (list.size() == 2 && list.get(1) != null) {
			MyApplication.getInstance().imageLoader.displayImage(list.get(1).cover + "&w=320&h=320",
					screenage_lv_right_image, MyApplication.getInstance().options,
					MyApplication.getInstance().animateFirstListener);
			screenage_lv_right_tv.setText(list.get(1).title);
			// a recycled row may have had its right half hidden
			screenage_lv_ll_right.setVisibility(View.VISIBLE);
			screenage_lv_ll_right.setClickable(true);
			// This follows the same flow as the left half, but uses the clip at index 1 and the
			// right thumbnail.
			screenage_lv_ll_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					DialogUtils.progressDialog(ct);
					String path = "https://api.roadtrip.example//clips/" + list.get(1).id;
					LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d("response--" + responseInfo.result);

							Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result,
									Screenage_detail_Item.class);
							if (mScreenage_detail_Item.status == 1) {
								Intent intent = new Intent(ct, Screenage_detail_Activity.class);
								intent.putExtra("responseInfo", responseInfo.result);
								ImageView img_view = (ImageView) v.findViewById(R.id.screenage_lv_right_image);
								img_view.buildDrawingCache();
								Bitmap bmp = img_view.getDrawingCache();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
								byte[] bitmapByte = baos.toByteArray();
								intent.putExtra("bitmap", bitmapByte);
								ct.startActivity(intent);
							}
							DialogUtils.progressDialog.dismiss();

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog.dismiss();
						}
					});

				}
			});
		} else {
			// INVISIBLE keeps the half's space in the layout. A listener from an earlier bind
			// stays attached, so clicks are turned off as well.
			screenage_lv_ll_right.setVisibility(View.INVISIBLE);
			screenage_lv_ll_right.setClickable(false);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// This counts rows, not clips, so 5 clips in rows of two give a count of 3.
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
