/*
 * Pages doctor search results ten at a time: each JSON object becomes a row with name and address,
 * and one extra trailing row carries previous and next buttons when the total spans more than one
 * page. setData takes the current page's array together with the total result count. The buttons
 * do not change the data themselves; they send broadcasts, leaving the receiver to load another
 * page and call setData again. Which buttons show depends on the current page index read from
 * Singleton.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrorel.common.Singleton;
import com.valrorel.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDocAdapter extends BaseAdapter {
	JSONArray _data;
	Context _context;
	int _total;
	
	public ListDocAdapter(Context context) {
		_context = context;
	}
	
	public void setData(JSONArray data, int total) {
		_data = data;
		_total = total;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// This is one more than the array length, for the trailing footer or blank row; an array
		// of 10 gives 11 rows.
		return _data != null?_data.length()+1:0;
	}

	@Override
	public Object getItem(int position) {
		// For the trailing row the position is past the array end, so opt yields null.
		return _data != null?_data.opt(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, ignoring any recycled view, so the layout params
		// and visibility set on footer and blank rows never carry over to a doctor row.
		v = vi.inflate(R.layout.result_item, null);
		JSONObject jsonObject = _data.optJSONObject(position);
		// Results are counted in pages of ten, rounded up: a total of 25 gives 3 pages, 10 gives
		// 1, and 0 gives 0.
		int pages = (int) Math.ceil(_total/10d);
		
		if (jsonObject != null || position == getCount()-1) {
			if (position == getCount()-1 && pages>1){
				// Footer
				vi.inflate(R.layout.result_footer, (ViewGroup)v.findViewById(R.id.footer));
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(44,_context)));
				v.findViewById(R.id.footer).setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.footer_button_right_title)).setText(String.format(((Activity)_context).getString(R.string.next_results), 10));
				v.findViewById(R.id.footer_button_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each broadcast carries only the send time under BUNDLE_KEY_TIMESTAMP; no
						// page number is sent.
						Intent intent = new Intent("com.valrorel.directory.PAGINATION_PREV");
						intent.putExtra("BUNDLE_KEY_TIMESTAMP" , System.currentTimeMillis());
						((Activity)_context).sendBroadcast(intent);				
					}
				});
				v.findViewById(R.id.footer_button_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent("com.valrorel.directory.PAGINATION_NEXT");
						intent.putExtra("BUNDLE_KEY_TIMESTAMP" , System.currentTimeMillis());
						((Activity)_context).sendBroadcast(intent);
					}
				});
				// Previous shows only past page index 0, and next shows while the index is below
				// pages - 1; with 25 results (3 pages), index 1 shows both and index 2 hides next.
				v.findViewById(R.id.footer_button_left_layout).setVisibility(Singleton.instance().prefGetCurrentPagination()>0?View.VISIBLE:View.GONE);
				v.findViewById(R.id.footer_button_right_layout).setVisibility((Math.ceil(_total/10d)-1)>Singleton.instance().prefGetCurrentPagination()?View.VISIBLE:View.GONE);
			} else if (position == getCount()-1 && pages<=1){
				// Blank
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(1,_context)));
				// With a single page, or none, the trailing row is shrunk to 1 dp and hidden so no
				// footer appears.
				v.setVisibility(View.GONE);
			} else {
				// Doctor
				TextView name = (TextView)v.findViewById(R.id.doctor_name);
				TextView addr = (TextView)v.findViewById(R.id.doctor_addr);
				
				name.setText(jsonObject.optString("drn"));
				addr.setText(jsonObject.optString("ptadd"));
				v.setTag(jsonObject);
			}
		}
		return v;
	}

	
}
