/*
 * Shows a JSON array of specialties or districts as list rows, each with an icon read from the app
 * assets and a title. The Constants.Type given at construction picks the asset folder, the file
 * prefix and the JSON keys. setData swaps the array and refreshes the list; until setData is
 * called the list is empty.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorel.common.Constants;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAdapter extends BaseAdapter {
	JSONArray _data;
	Context _context;
	/**
	 * Only Constants.Type.Specialty is tested for; any other value takes the district keys and
	 * folder.
	 */
	Constants.Type _type;
	
	public ListAdapter(Context context, Constants.Type type) {
		_context = context;
		_type = type;
	}
	
	public void setData(JSONArray data) {
		_data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data != null ? _data.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		return _data != null ? _data.opt(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is, so each field below is set again for every position
		// that has an object.
		if(v == null) v = vi.inflate(R.layout.list_item, null);
		JSONObject jsonObject = _data.optJSONObject(position);
		if (jsonObject != null) {
			ImageView icon = (ImageView)v.findViewById(R.id.list_icon);
			TextView title = (TextView)v.findViewById(R.id.list_title);
			try {
			    InputStream in = ((Activity)_context).getAssets().open(new StringBuilder()
			    				.append(_type.equals(Constants.Type.Specialty)?"specialties/":"districts/")
			    				.append(_type.equals(Constants.Type.Specialty)?'s':'d').append(jsonObject.optString(_type.equals(Constants.Type.Specialty)?"spid":"district_id","1")).append("@2x.png").toString());
			    Drawable image = 
			    		Drawable.createFromStream(in, null);
			    in.close();
			    icon.setImageDrawable(image);
			} catch (IOException e) {
			    e.printStackTrace();
			    // A recycled row must not keep the previous entry's icon.
			    icon.setImageDrawable(null);
			}
			title.setText(jsonObject.optString(_type.equals(Constants.Type.Specialty)?"spn":"district_name",""));
			// The row's JSON object is stored as the view tag so it can be read back from the row.
			v.setTag(jsonObject);
		}
		return v;
	}

	
}
