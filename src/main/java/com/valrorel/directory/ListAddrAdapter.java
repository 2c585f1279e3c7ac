/*
 * Lists address entries held in a JSON array, one numbered row each with venue and address, plus
 * phone, mtr and opening-hours lines that are optional. setData replaces the array and triggers a
 * redraw. Rows are recycled, and each optional line shows only when its key holds a non-empty
 * value that is not null.
 */
package com.valrorel.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAddrAdapter extends BaseAdapter {
	JSONArray _data;
	Context _context;
	
	public ListAddrAdapter(Context context) {
		_context = context;
	}
	
	public void setData(JSONArray data) {
		_data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data != null?_data.length():0;
	}

	@Override
	public Object getItem(int position) {
		return _data != null?_data.opt(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Views handed back by the list are reused, which is why each optional section below sets
		// its visibility in both branches; otherwise a shown or hidden state would carry over from
		// an earlier row.
		if(v == null) v = vi.inflate(R.layout.doc_addr_item, null);
		JSONObject jsonObject = _data.optJSONObject(position);
		if (jsonObject != null) {
			View mtr_layout = v.findViewById(R.id.pin_mtr_layout);
			View opening_layout = v.findViewById(R.id.pin_opening_layout);
			View tel_layout = v.findViewById(R.id.pin_tel_layout);
			
			TextView id = (TextView)v.findViewById(R.id.pin_number);
			TextView venue = (TextView)v.findViewById(R.id.pin_venue);
			TextView addr = (TextView)v.findViewById(R.id.pin_addr);
			TextView tel = (TextView)v.findViewById(R.id.pin_tel);
			TextView mtr = (TextView)v.findViewById(R.id.pin_mtr);
			TextView opening = (TextView)v.findViewById(R.id.pin_opening);
			
			// isNull is true for a missing key or a JSON null, and the length check then drops
			// empty strings, so only real values show the line.
			if (!jsonObject.isNull("ct")&&jsonObject.optString("ct").length() > 0){
				tel_layout.setVisibility(View.VISIBLE);
				tel.setText(jsonObject.optString("ct"));
			}else{
				tel_layout.setVisibility(View.GONE);
			}
			if (!jsonObject.isNull("mtrn")&&jsonObject.optString("mtrn").length() > 0){
				mtr_layout.setVisibility(View.VISIBLE);
				mtr.setText(jsonObject.optString("mtrn"));
			}else{
				mtr_layout.setVisibility(View.GONE);
			}
			if (!jsonObject.isNull("open")&&jsonObject.optString("open").length() > 0){
				opening_layout.setVisibility(View.VISIBLE);
				opening.setText(jsonObject.optString("open"));
			}else{
				opening_layout.setVisibility(View.GONE);
			}

			// Numbering starts at 1: position 0 shows "1" and position 4 shows "5".
			id.setText(Integer.toString(position + 1));
			venue.setText(jsonObject.optString("ptn"));
			addr.setText(jsonObject.optString("ptadd"));
			v.setTag(jsonObject);
		}
		return v;
	}

	
}
