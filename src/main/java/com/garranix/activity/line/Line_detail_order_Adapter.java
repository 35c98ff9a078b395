/*
 * Builds the rows of the order's passenger list and lets the user drop a passenger. Each bind
 * inflates a row only when none is recycled and looks its widgets up again. It then wires the
 * remove icon to delete that index from the shared list and redraw.
 */
package com.garranix.activity.line;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.domain.Line_detail_order_passenger_item;

import java.util.List;

public class Line_detail_order_Adapter extends LZQBaseAdapter<Line_detail_order_passenger_item, ListView> {

	public Line_detail_order_Adapter(Context ct, List<Line_detail_order_passenger_item> arrayList) {
		super(ct, arrayList);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so the findViewById calls below run on every bind.
		if(convertView==null){
			convertView = View.inflate(ct, R.layout.line_detail_order_listview_item, null);
		}
		ImageView line_detail_order_listview_remove = (ImageView) convertView.findViewById(R.id.line_detail_order_listview_remove);
		TextView name = (TextView) convertView.findViewById(R.id.line_detail_order_listview_name);
		TextView telNumber = (TextView) convertView.findViewById(R.id.line_detail_order_listview_tel_number);
		TextView idType = (TextView) convertView.findViewById(R.id.line_detail_order_listview_id_type);
		TextView idNumber = (TextView) convertView.findViewById(R.id.line_detail_order_listview_id_number);
		TextView price = (TextView) convertView.findViewById(R.id.line_detail_order_listview_price);
		ImageView together = (ImageView) convertView.findViewById(R.id.line_detail_order_listview_together);
		
		Line_detail_order_passenger_item line_detail_order_passenger_item = lists.get(position);
		
		// The listener captures the position of this bind. After a removal, notifyDataSetChanged
		// rebinds the visible rows, so each listener then holds its new index. For example, with
		// three items, removing index 1 shifts the old index 2 down to 1, and its row's listener
		// is rebuilt with 1.
		line_detail_order_listview_remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This removes by index through remove(int), not by object. The adapter and the
				// caller of its constructor hold the same list, so the caller sees the deletion
				// too.
				lists.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

}
