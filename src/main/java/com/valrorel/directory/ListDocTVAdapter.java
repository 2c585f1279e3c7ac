/*
 * Lists TV entries from a JSON array, each with a title, an intro, a presenter line and a
 * thumbnail fetched from the CDN host passed to setData. Rows are recycled, and the image loads
 * asynchronously through SmartImageView; when loading completes, the thumbnail is resized and
 * cropped.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorel.common.Util;
import com.valrorel.thirdparty.http.image.SmartImageTask;
import com.valrorel.thirdparty.http.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDocTVAdapter extends BaseAdapter {
	JSONArray _data;
	Context _context;
	String _cdn;
	
	public ListDocTVAdapter(Context context) {
		_context = context;
	}
	
	/**
	 * cdn is kept so that getView can build the thumbnail URLs from it.
	 */
	public void setData(JSONArray data, String cdn) {
		_data = data;
		_cdn = cdn;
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
		if(v == null) v = vi.inflate(R.layout.doc_tv_item, null);
		JSONObject jsonObject = _data.optJSONObject(position);
		
		((TextView)v.findViewById(R.id.tv_title)).setText(jsonObject.optString("question_title",null));
		((TextView)v.findViewById(R.id.tv_intro)).setText(jsonObject.optString("question_intro",null));
		((TextView)v.findViewById(R.id.tv_presenter)).setText(String.format(((Activity)_context).getString(R.string.tv_presented_by), jsonObject.optString("doctor_name",null)));
		final SmartImageView tv_thumbnail = (SmartImageView)v.findViewById(R.id.tv_thumbnail);
		// Clears the bitmap a recycled row may still show while the new thumbnail loads.
		tv_thumbnail.setImageBitmap(null);
		tv_thumbnail.setImageUrl(String.format("http://%s/%s", _cdn, jsonObject.optString("thumb","")), new SmartImageTask.OnCompleteListener() {
			
			@Override
			public void onComplete() {
				// Once the image has loaded, the thumbnail fills the row width at a height from
				// Util.dpToPx(184), with 4 on each side, cropped to the centre.
				RelativeLayout.LayoutParams Lp =  new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(184));
				Lp.setMargins(Util.dpToPx(4), Util.dpToPx(4), Util.dpToPx(4), Util.dpToPx(4));
				tv_thumbnail.setLayoutParams(Lp);
				tv_thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		});
		v.setTag(jsonObject);
		return v;
	}

	
}
