/*
 * Builds and drives a bottom-sheet search dialog that offers hot keywords, a per-type search
 * history and live suggestions, and opens SearchResultActivity for the chosen keyword.
 * getSearchHotCategoryData fetches the hot keywords and then calls line_search_dialog, which wires
 * every view. Typing calls getSearchInstanceCategoryData, and its results replace the suggestion
 * list. History is stored in SharedPreferences as one comma-joined string per type, is copied into
 * the shared searchs list for display, and is cleared from that list when the dialog closes.
 * onResume_Refresh reloads that list and so depends on line_search_dialog having assigned the
 * views first.
 */
package com.garranix.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.garranix.R;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.HotSearch_Item;
import com.garranix.domain.Search_Instance_Item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchUtils {
	public Context ct;
	public int type;//1：路线2：领队3：视频4：格外
	private EditText leader_search_etSearch;
	/**
	 * Raw comma-joined history string most recently read for the current type; it is only replaced
	 * when type is 1 to 4, so any other type keeps whatever was read before (null at first).
	 */
	String leader_search_record;
	ArrayList<TextView> search_lists;//搜索热门的TextView
	private LeaderSearchAdapter leaderSearchAdapter;
	public List<String> searchs = new ArrayList<String>();//搜索历史list
	private TextView leader_search_lv_foot_clear;
	/**
	 * Kept as a field because the suggestion callback in getSearchInstanceCategoryData sets its
	 * adapter and click listener after the request returns.
	 */
	private ListView leader_search_lv_layout_2;
	
	/**
	 * type picks the preference key, the hint and the extra passed on, with 1 to 4 each mapped to
	 * its own history key in the branches below.
	 */
	public SearchUtils(Context ct,int type){
		this.ct = ct;
		this.type = type;
	}
	
	/*
	 *从网络获取搜索热门
	 */
	public void getSearchHotCategoryData(){
		// The progress dialog is reached through a static field on DialogUtils, and both callbacks
		// dismiss it, so it stays up until the request either succeeds or fails.
		DialogUtils.progressDialog(ct);
		String url = "https://api.travel-app.example//platform/hot_keywords";
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--"+responseInfo.result);
				HotSearch_Item hotSearch_Item = GsonUtils.jsonTobean(responseInfo.result, HotSearch_Item.class);
				// The search dialog opens only on success; a failed request shows the toast and no
				// dialog. A null data list is handled inside line_search_dialog by hiding the
				// hot-search title.
				line_search_dialog(hotSearch_Item.data, type);
				DialogUtils.progressDialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.progressDialog.dismiss();
				Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Inflates the dialog and attaches its listeners, and every search path here (IME search key,
	 * history tap, suggestion tap, hot-word tap) first records the keyword under the history key
	 * for type, then starts SearchResultActivity with extras keyword and type.
	 */
	public void line_search_dialog(List<String> hot_search,final int type){
		final Dialog line_search_dialog = new Dialog(ct,R.style.my_dialog);
		line_search_dialog.setContentView(R.layout.line_search);
		TextView line_city_hot_searc_t1_title = (TextView) line_search_dialog.findViewById(R.id.line_city_hot_searc_t1_title);
		final TextView line_search_cancel = (TextView) line_search_dialog.findViewById(R.id.line_search_cancel);
		TableLayout line_city_hot_search_tl = (TableLayout) line_search_dialog.findViewById(R.id.line_city_hot_search_tl);
		// Stored in a field rather than a local so the suggestion callback and onResume_Refresh
		// can reach the same EditText.
		leader_search_etSearch = (EditText) line_search_dialog.findViewById(R.id.line_search_etSearch);
		final ImageView leader_search_ivDeleteText = (ImageView) line_search_dialog.findViewById(R.id.line_search_ivDeleteText);
		ListView line_search_listview = (ListView) line_search_dialog.findViewById(R.id.line_search_listview);
		leader_search_lv_layout_2 = (ListView) line_search_dialog.findViewById(R.id.line_search_lv_layout_2);
		final LinearLayout leader_search_ll_layout_1 = (LinearLayout) line_search_dialog.findViewById(R.id.line_search_ll_layout_1);


		leader_search_etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action triggers a search; any other editor action just falls
				// through to return false.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					if(type == 1){
						String result_record = SharedPreferencesUtils.getString(ct, "line_search_record", "");
						// "".equals(null) is false, so both an empty and a null stored value fall
						// to the else branch, which saves the typed text as the sole entry.
						if(!"".equals(result_record) && result_record != null){
							// Worked example of the move-to-front update used by every branch:
							// stored "a,b,c" and typed "b" give [a,b,c], then removing b gives
							// [a,c], then inserting at 0 gives [b,a,c], which is saved as "b,a,c".
							// A keyword that itself contains a comma is split into separate
							// entries the next time it is read.
							String[] result_record_s = result_record.split(",");
							List<String> result_record_lists = new ArrayList<String>();
							if(result_record_s.length != 0){
								Collections.addAll(result_record_lists, result_record_s);
								if(result_record_lists.contains(leader_search_etSearch.getText().toString())){
									result_record_lists.remove(leader_search_etSearch.getText().toString());
								}
								result_record_lists.add(0, leader_search_etSearch.getText().toString());
								// Joins with commas and no trailing separator, so the saved value
								// splits back into exactly these entries.
								String save_str = "";
								for(int i = 0; i < result_record_lists.size(); i++){
									if(i == 0){
										save_str = result_record_lists.get(i);
									}else{
										save_str = save_str + "," + result_record_lists.get(i);
									}
								}
								SharedPreferencesUtils.saveString(ct, "line_search_record", save_str);
							}					
						}else{
							SharedPreferencesUtils.saveString(ct, "line_search_record", leader_search_etSearch.getText().toString());
						}
					}else if(type == 2){
						String result_record = SharedPreferencesUtils.getString(ct, "leader_search_record", "");
						if(!"".equals(result_record) && result_record != null){
							String[] result_record_s = result_record.split(",");
							List<String> result_record_lists = new ArrayList<String>();
							if(result_record_s.length != 0){
								Collections.addAll(result_record_lists, result_record_s);
								if(result_record_lists.contains(leader_search_etSearch.getText().toString())){
									result_record_lists.remove(leader_search_etSearch.getText().toString());
								}
								result_record_lists.add(0, leader_search_etSearch.getText().toString());
								String save_str = "";
								for(int i = 0; i < result_record_lists.size(); i++){
									if(i == 0){
										save_str = result_record_lists.get(i);
									}else{
										save_str = save_str + "," + result_record_lists.get(i);
									}
								}
								SharedPreferencesUtils.saveString(ct, "leader_search_record", save_str);
							}					
						}else{
							SharedPreferencesUtils.saveString(ct, "leader_search_record", leader_search_etSearch.getText().toString());
						}
					}else if(type == 3){
						String result_record = SharedPreferencesUtils.getString(ct, "screenage_search_record", "");
						if(!"".equals(result_record) && result_record != null){
							String[] result_record_s = result_record.split(",");
							List<String> result_record_lists = new ArrayList<String>();
							if(result_record_s.length != 0){
								Collections.addAll(result_record_lists, result_record_s);
								if(result_record_lists.contains(leader_search_etSearch.getText().toString())){
									result_record_lists.remove(leader_search_etSearch.getText().toString());
								}
								result_record_lists.add(0, leader_search_etSearch.getText().toString());
								String save_str = "";
								for(int i = 0; i < result_record_lists.size(); i++){
									if(i == 0){
										save_str = result_record_lists.get(i);
									}else{
										save_str = save_str + "," + result_record_lists.get(i);
									}
								}
								SharedPreferencesUtils.saveString(ct, "screenage_search_record", save_str);
							}					
						}else{
							SharedPreferencesUtils.saveString(ct, "screenage_search_record", leader_search_etSearch.getText().toString());
						}
					}else if(type == 4){
						String result_record = SharedPreferencesUtils.getString(ct, "gewai_search_record", "");
						if(!"".equals(result_record) && result_record != null){
							String[] result_record_s = result_record.split(",");
							List<String> result_record_lists = new ArrayList<String>();
							if(result_record_s.length != 0){
								Collections.addAll(result_record_lists, result_record_s);
								if(result_record_lists.contains(leader_search_etSearch.getText().toString())){
									result_record_lists.remove(leader_search_etSearch.getText().toString());
								}
								result_record_lists.add(0, leader_search_etSearch.getText().toString());
								String save_str = "";
								for(int i = 0; i < result_record_lists.size(); i++){
									if(i == 0){
										save_str = result_record_lists.get(i);
									}else{
										save_str = save_str + "," + result_record_lists.get(i);
									}
								}
								SharedPreferencesUtils.saveString(ct, "gewai_search_record", save_str);
							}					
						}else{
							SharedPreferencesUtils.saveString(ct, "gewai_search_record", leader_search_etSearch.getText().toString());
						}
					}
					// Launches even when type is outside 1 to 4, in which case no history was
					// written.
					Intent intent = new Intent(ct,SearchResultActivity.class);
					intent.putExtra("keyword", leader_search_etSearch.getText().toString());
					intent.putExtra("type", type);
					ct.startActivity(intent);
				}
				// Returning false reports the action as not consumed, so the keyboard's default
				// handling still runs.
				return false;
			}
		});

		// The footer carries the clear-history button; passing isSelectable false keeps footer
		// taps out of the item click listener, so positions there always index into searchs.
		View footView = View.inflate(ct, R.layout.line_search_foot, null);
		line_search_listview.addFooterView(footView, null, false);
		leader_search_lv_foot_clear = (TextView) footView.findViewById(R.id.line_search_lv_foot_clear);
		// Chooses the history key and hint for type; the loaded string is then split into searchs
		// below.
		if(type == 1){
			leader_search_record = SharedPreferencesUtils.getString(ct, "line_search_record", "");
			leader_search_etSearch.setHint("搜索路线");
		}else if(type == 2){
			leader_search_record = SharedPreferencesUtils.getString(ct, "leader_search_record", "");
			leader_search_etSearch.setHint("搜索领队");
		}else if(type == 3){
			leader_search_record = SharedPreferencesUtils.getString(ct, "screenage_search_record", "");
			leader_search_etSearch.setHint("搜索视频");
		}else if(type == 4){
			leader_search_record = SharedPreferencesUtils.getString(ct, "gewai_search_record", "");
			leader_search_etSearch.setHint("搜索格外");
		}
		// searchs is appended to, not reset, here; it is emptied by the cancel and dismiss
		// listeners, so reopening after a normal close does not duplicate entries. The clear
		// button stays in its layout-defined visibility when there is no history.
		if(leader_search_record != null && !"".equals(leader_search_record)){
			String[] leader_search_record_s = leader_search_record.split(",");
			if(leader_search_record_s.length != 0){
				for(String str:leader_search_record_s){
					searchs.add(str);
				}		
				leader_search_lv_foot_clear.setVisibility(View.VISIBLE);
			}
		}			
		leaderSearchAdapter = new LeaderSearchAdapter();
		line_search_listview.setAdapter(leaderSearchAdapter);
		line_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
				// The tapped history item is itself moved to the front using the same remove,
				// insert-at-0 and join steps as the IME branch, so repeating a search never adds a
				// second copy.
				final String str = searchs.get(position);
				if(type == 1){
					String result_record = SharedPreferencesUtils.getString(ct, "line_search_record", "");
					if(!"".equals(result_record) && result_record != null){
						String[] result_record_s = result_record.split(",");
						List<String> result_record_lists = new ArrayList<String>();
						if(result_record_s.length != 0){
							Collections.addAll(result_record_lists, result_record_s);
							if(result_record_lists.contains(str)){
								result_record_lists.remove(str);
							}
							result_record_lists.add(0, str);
							String save_str = "";
							for(int i = 0; i < result_record_lists.size(); i++){
								if(i == 0){
									save_str = result_record_lists.get(i);
								}else{
									save_str = save_str + "," + result_record_lists.get(i);
								}
							}
							SharedPreferencesUtils.saveString(ct, "line_search_record", save_str);
						}	
					}else{
						SharedPreferencesUtils.saveString(ct, "line_search_record", str);
					}
				}else if(type == 2){
					String result_record = SharedPreferencesUtils.getString(ct, "leader_search_record", "");
					if(!"".equals(result_record) && result_record != null){
						String[] result_record_s = result_record.split(",");
						List<String> result_record_lists = new ArrayList<String>();
						if(result_record_s.length != 0){
							Collections.addAll(result_record_lists, result_record_s);
							if(result_record_lists.contains(str)){
								result_record_lists.remove(str);
							}
							result_record_lists.add(0, str);
							String save_str = "";
							for(int i = 0; i < result_record_lists.size(); i++){
								if(i == 0){
									save_str = result_record_lists.get(i);
								}else{
									save_str = save_str + "," + result_record_lists.get(i);
								}
							}
							SharedPreferencesUtils.saveString(ct, "leader_search_record", save_str);
						}	
					}else{
						SharedPreferencesUtils.saveString(ct, "leader_search_record", str);
					}
				}else if(type == 3){
					String result_record = SharedPreferencesUtils.getString(ct, "screenage_search_record", "");
					if(!"".equals(result_record) && result_record != null){
						String[] result_record_s = result_record.split(",");
						List<String> result_record_lists = new ArrayList<String>();
						if(result_record_s.length != 0){
							Collections.addAll(result_record_lists, result_record_s);
							if(result_record_lists.contains(str)){
								result_record_lists.remove(str);
							}
							result_record_lists.add(0, str);
							String save_str = "";
							for(int i = 0; i < result_record_lists.size(); i++){
								if(i == 0){
									save_str = result_record_lists.get(i);
								}else{
									save_str = save_str + "," + result_record_lists.get(i);
								}
							}
							SharedPreferencesUtils.saveString(ct, "screenage_search_record", save_str);
						}	
					}else{
						SharedPreferencesUtils.saveString(ct, "screenage_search_record", str);
					}
				}else if(type == 4){
					String result_record = SharedPreferencesUtils.getString(ct, "gewai_search_record", "");
					if(!"".equals(result_record) && result_record != null){
						String[] result_record_s = result_record.split(",");
						List<String> result_record_lists = new ArrayList<String>();
						if(result_record_s.length != 0){
							Collections.addAll(result_record_lists, result_record_s);
							if(result_record_lists.contains(str)){
								result_record_lists.remove(str);
							}
							result_record_lists.add(0, str);
							String save_str = "";
							for(int i = 0; i < result_record_lists.size(); i++){
								if(i == 0){
									save_str = result_record_lists.get(i);
								}else{
									save_str = save_str + "," + result_record_lists.get(i);
								}
							}
							SharedPreferencesUtils.saveString(ct, "gewai_search_record", save_str);
						}	
					}else{
						SharedPreferencesUtils.saveString(ct, "gewai_search_record", str);
					}
				}

				Intent intent = new Intent(ct,SearchResultActivity.class);
				intent.putExtra("keyword", str);
				intent.putExtra("type", type);
				ct.startActivity(intent);
			}
		});

		// Each text change decides between the history panel (empty text) and the live suggestion
		// list (non-empty text).
		leader_search_etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String et_str = leader_search_etSearch.getText().toString();
				if(et_str != null && !"".equals(et_str)){
					leader_search_ivDeleteText.setVisibility(View.VISIBLE);
					leader_search_ll_layout_1.setVisibility(View.GONE);
					leader_search_lv_layout_2.setVisibility(View.VISIBLE);
					try {
						// The text is URL-encoded as UTF-8 before it goes into the query string;
						// Java always supports UTF-8, so the catch is not expected to run. Every
						// keystroke starts a new request, and each response that arrives replaces
						// the suggestion adapter.
						getSearchInstanceCategoryData(URLEncoder.encode(et_str,"utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					leader_search_ivDeleteText.setVisibility(View.GONE);
					leader_search_ll_layout_1.setVisibility(View.VISIBLE);
					leader_search_lv_layout_2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Clearing the text also fires onTextChanged with an empty string, which applies the same
		// panel switch again.
		leader_search_ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_searchs.clear();
				leader_search_etSearch.setText("");
				leader_search_lv_layout_2.setVisibility(ListView.GONE);
				leader_search_ll_layout_1.setVisibility(LinearLayout.VISIBLE);
			}
		});

		// Wipes the stored history for the current type, empties searchs and refreshes the adapter
		// so the list and the hidden clear button match the empty state.
		leader_search_lv_foot_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 1){
					SharedPreferencesUtils.saveString(ct, "line_search_record", "");
					leader_search_lv_foot_clear.setVisibility(TextView.GONE);
					searchs.clear();
					leaderSearchAdapter.notifyDataSetChanged();
				}else if(type == 2){
					SharedPreferencesUtils.saveString(ct, "leader_search_record", "");
					leader_search_lv_foot_clear.setVisibility(TextView.GONE);
					searchs.clear();
					leaderSearchAdapter.notifyDataSetChanged();
				}else if(type == 3){
					SharedPreferencesUtils.saveString(ct, "screenage_search_record", "");
					leader_search_lv_foot_clear.setVisibility(TextView.GONE);
					searchs.clear();
					leaderSearchAdapter.notifyDataSetChanged();
				}else if(type == 4){
					SharedPreferencesUtils.saveString(ct, "gewai_search_record", "");
					leader_search_lv_foot_clear.setVisibility(TextView.GONE);
					searchs.clear();
					leaderSearchAdapter.notifyDataSetChanged();
				}
			}
		});

		// Clears searchs here as well, and dismissing then triggers the dismiss listener, which
		// clears it a second time harmlessly.
		line_search_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchs.clear();
				line_search_dialog.dismiss();	
			}
		});

		// Covers closes that bypass the cancel button, such as the back key, so the next call to
		// line_search_dialog starts with an empty history list.
		line_search_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				searchs.clear();
			}
		});

		// A null hot list hides the section title and leaves the table empty.
		if(hot_search != null){
			setSearchHotData(line_city_hot_search_tl, hot_search);
		}else{
			line_city_hot_searc_t1_title.setVisibility(View.GONE);
		}

		// Window settings are applied before show so the dialog appears anchored to the bottom
		// with the given animation.
		Window window = line_search_dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation);
		line_search_dialog.show();
	}

	/*
	 *从网络获取搜索即时结果
	 */
	List<String> new_searchs = new ArrayList<String>();
	String search_str = "";
	/**
	 * Fetches suggestions for keyword, which the caller has already URL-encoded, and installs them
	 * in the second list.
	 */
	private void getSearchInstanceCategoryData(String keyword){
		String url = "https://api.travel-app.example//platform/search_instant";
		url = url+"?words="+keyword;
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--"+responseInfo.result);
				final Search_Instance_Item search_Instance_Item = GsonUtils.jsonTobean(responseInfo.result, Search_Instance_Item.class);
				// When the response has no data, the list keeps its previous adapter and click
				// listener unchanged.
				if(search_Instance_Item.data != null){
					leader_search_lv_layout_2.setAdapter(new LineSearchResultAdapter(search_Instance_Item.data));
					leader_search_lv_layout_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
							// The response object is captured as final, so a tap indexes into the
							// same list the adapter is showing.
							final String str = search_Instance_Item.data.get(position).keywords;	
							if(type == 1){
								String result_record = SharedPreferencesUtils.getString(ct, "line_search_record", "");
								if(!"".equals(result_record) && result_record != null){
									// Unlike the other paths, this appends the keyword to the end
									// of the stored string and leaves any earlier copy in place,
									// e.g. "a,b" plus "a" becomes "a,b,a".
									SharedPreferencesUtils.saveString(ct, "line_search_record", result_record+","+str);
								}else{
									SharedPreferencesUtils.saveString(ct, "line_search_record", str);
								}
							}else if(type == 2){
								String result_record = SharedPreferencesUtils.getString(ct, "leader_search_record", "");
								if(!"".equals(result_record) && result_record != null){
									SharedPreferencesUtils.saveString(ct, "leader_search_record", result_record+","+str);
								}else{
									SharedPreferencesUtils.saveString(ct, "leader_search_record", str);
								}
							}else if(type == 3){
								String result_record = SharedPreferencesUtils.getString(ct, "screenage_search_record", "");
								if(!"".equals(result_record) && result_record != null){
									SharedPreferencesUtils.saveString(ct, "screenage_search_record", result_record+","+str);
								}else{
									SharedPreferencesUtils.saveString(ct, "screenage_search_record", str);
								}
							}else if(type == 4){
								String result_record = SharedPreferencesUtils.getString(ct, "gewai_search_record", "");
								if(!"".equals(result_record) && result_record != null){
									SharedPreferencesUtils.saveString(ct, "gewai_search_record", result_record+","+str);
								}else{
									SharedPreferencesUtils.saveString(ct, "gewai_search_record", str);
								}
							}

							// Opens results with the suggestion's keywords field, not the typed
							// text.
							Intent intent = new Intent(ct,SearchResultActivity.class);
							intent.putExtra("keyword", str);
							intent.putExtra("type", type);
							ct.startActivity(intent);
						}
					});
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_LONG).show();
			}
		});
	}




	/*
	 * 用热搜词填充表格，每行4个
	 */
	public void setSearchHotData(TableLayout tableLayout,List<String> hotSearch){	
		// A fresh list of cells is created on every call and holds each TextView added to the
		// table.
		search_lists = new ArrayList<TextView>();

		TableRow tr =null;
		// Pads short lists to exactly four entries with empty strings so the single row has four
		// cells; e.g. two keywords get two blanks, and an empty list gets four. The padding is
		// added to the list passed in.
		if(hotSearch.size()<4){
			do{
				hotSearch.add("");
			}while(4-hotSearch.size()!=0);
		}

		// A new row starts at every index divisible by 4, so ten keywords give rows of 4, 4 and 2.
		for(int i=0;i<hotSearch.size();i++){
			if(i%4==0)
				tr = new TableRow(ct);

			final String str = hotSearch.get(i);

			TextView textView = new TextView(ct);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.textview_bg_un);
			textView.setSingleLine();
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Maps type to its history key; any value other than 2, 3 or 4 uses the type-1
					// key.
					String record = type == 2 ? "leader_search_record" : type == 3 ? "screenage_search_record" : type == 4 ? "gewai_search_record" : "line_search_record";
					String result_record = SharedPreferencesUtils.getString(ct, record, "");
					if(!"".equals(result_record) && result_record != null){
						String[] result_record_s = result_record.split(",");
						List<String> result_record_lists = new ArrayList<String>();
						if(result_record_s.length != 0){
							Collections.addAll(result_record_lists, result_record_s);
							if(result_record_lists.contains(str)){
								result_record_lists.remove(str);
							}
							result_record_lists.add(0, str);
							String save_str = "";
							for(int i = 0; i < result_record_lists.size(); i++){
								if(i == 0){
									save_str = result_record_lists.get(i);
								}else{
									save_str = save_str + "," + result_record_lists.get(i);
								}
							}
							SharedPreferencesUtils.saveString(ct, record, save_str);
						}					
					}else{
						SharedPreferencesUtils.saveString(ct, record, str);
					}

					Intent intent = new Intent(ct,SearchResultActivity.class);
					intent.putExtra("keyword", str);
					intent.putExtra("type", type);
					ct.startActivity(intent);
				}
			});
			// Height is given in dp and converted to pixels with dip2px, so the cells keep their
			// size across screen densities.
			textView.setWidth(1);
			textView.setHeight(CommonUtil.dip2px(ct, 43));
			textView.setTextColor(Color.parseColor("#ff696969"));
			textView.setText(hotSearch.get(i));
			// Padding blanks stay INVISIBLE rather than GONE, so they still take up space and the
			// real cells keep their width.
			if("".equals(hotSearch.get(i))) textView.setVisibility(View.INVISIBLE);
			search_lists.add(textView);
			tr.addView(textView);
			// A row is attached to the table right after its first cell; later cells join the same
			// row object, which is already in the table.
			if(i%4==0)
				tableLayout.addView(tr);
		}
	}

	/**
	 * Lists the current type's history straight from the shared searchs field, so any change to
	 * that list needs notifyDataSetChanged to show.
	 */
	class LeaderSearchAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return searchs.size();
		}
		@Override
		public Object getItem(int position) {
			return searchs.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses the recycled row view when the ListView supplies one and inflates a new one
			// only otherwise.
			if(convertView == null){
				view = View.inflate(ct, R.layout.line_search_lv_item, null);
			}else{
				view = convertView;
			}
			TextView line_search_lv_item_tv = (TextView) view.findViewById(R.id.line_search_lv_item_tv);
			line_search_lv_item_tv.setText(searchs.get(position));
			return view;
		}		
	}


	/**
	 * Shows the keywords field of each suggestion from one response; the adapter holds that
	 * response's list, and a new response gets a new adapter.
	 */
	class LineSearchResultAdapter extends BaseAdapter{
		List<Search_Instance_Item.Search_Instance> data;
		public LineSearchResultAdapter(List<Search_Instance_Item.Search_Instance> data){
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(convertView == null){
				view = View.inflate(ct, R.layout.line_search_lv_item, null);
			}else{
				view = convertView;
			}
			Search_Instance_Item.Search_Instance search_Instance = data.get(position);
			TextView line_search_lv_item_tv = (TextView) view.findViewById(R.id.line_search_lv_item_tv);
			line_search_lv_item_tv.setText(search_Instance.keywords);
			return view;
		}		
	}

	/**
	 * Reloads the history for type from preferences into searchs and refreshes the list, for
	 * example after a search in SearchResultActivity changed it. It uses views and the adapter set
	 * by line_search_dialog, so it must run only after that method.
	 */
	public void onResume_Refresh(int type){
		if(type == 1){
			leader_search_record = SharedPreferencesUtils.getString(ct, "line_search_record", "");
			leader_search_etSearch.setHint("搜索路线");
		}else if(type == 2){
			leader_search_record = SharedPreferencesUtils.getString(ct, "leader_search_record", "");
			leader_search_etSearch.setHint("搜索领队");
		}else if(type == 3){
			leader_search_record = SharedPreferencesUtils.getString(ct, "screenage_search_record", "");
			leader_search_etSearch.setHint("搜索视频");
		}else if(type == 4){
			leader_search_record = SharedPreferencesUtils.getString(ct, "gewai_search_record", "");
			leader_search_etSearch.setHint("搜索格外");
		}
		// Cleared before reloading so entries from the earlier load are not shown twice.
		searchs.clear();
		if(leader_search_record != null && !"".equals(leader_search_record)){
			String[] leader_search_record_s = leader_search_record.split(",");
			if(leader_search_record_s.length != 0){
				for(String str:leader_search_record_s){
					searchs.add(str);
				}		
				// Only shown here and never hidden here, so an empty history leaves the button in
				// whatever state it already had.
				leader_search_lv_foot_clear.setVisibility(View.VISIBLE);
			}
		}		

		leaderSearchAdapter.notifyDataSetChanged();
	}
}
