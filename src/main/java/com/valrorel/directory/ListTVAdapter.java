/*
 * Lists TV entries ten per page from a JSON array, together with the total count and the CDN host
 * given to setData. When the total exceeds 10, an extra trailing row carries previous and next
 * buttons that send TV-specific pagination broadcasts; otherwise the rows are the entries alone.
 * The current TV page index comes from Singleton. Thumbnails load asynchronously and are resized
 * once loading completes.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorel.common.L;
import com.valrorel.common.Singleton;
import com.valrorel.common.Util;
import com.valrorel.thirdparty.http.image.SmartImageTask;
import com.valrorel.thirdparty.http.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTVAdapter extends BaseAdapter {
	JSONArray _data;
	Context _context;
	String _cdn;
	int _total;
	/**
	 * This is true only when total > 10, as with 11 results; 10 or fewer results show no footer
	 * row.
	 */
	boolean PagingEnabled;
	
	public ListTVAdapter(Context context) {
		_context = context;
	}
	
	public void setData(JSONArray data, int total, String cdn) {
		_data = data;
		_total = total;
		PagingEnabled = total > 10;
		_cdn = cdn;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The footer row is added only when paging is on: 10 entries give 10 rows, or 11 rows with
		// paging.
		return _data != null?_data.length()+(PagingEnabled?1:0):0;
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
		// A fresh row is inflated on each call, so the footer's changed layout params and
		// visibility never reach an entry row.
		v = vi.inflate(R.layout.doc_tv_item, null);
	
		JSONObject jsonObject = _data.optJSONObject(position);
		
		// The footer row has no object, because opt past the array end is null, so the position
		// test is what lets it through.
		if (jsonObject!=null || position == getCount()-1) {
			int pages = (int) Math.ceil(_total/10d);
			
			if (PagingEnabled && position == getCount()-1 && pages>1){
				// Footer
				vi.inflate(R.layout.result_footer, (ViewGroup)v.findViewById(R.id.footer));
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(44,_context)));
				v.findViewById(R.id.footer).setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.footer_button_right_title)).setText(String.format(((Activity)_context).getString(R.string.next_results), 10));
				v.findViewById(R.id.footer_button_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent("com.valrorel.directory.PAGINATION_TV_PREV");
						intent.putExtra("BUNDLE_KEY_TIMESTAMP" , System.currentTimeMillis());
						((Activity)_context).sendBroadcast(intent);				
					}
				});
				v.findViewById(R.id.footer_button_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent("com.valrorel.directory.PAGINATION_TV_NEXT");
						intent.putExtra("BUNDLE_KEY_TIMESTAMP" , System.currentTimeMillis());
						((Activity)_context).sendBroadcast(intent);
					}
				});
				// Previous shows past TV page index 0, and next shows while the index is below
				// pages - 1: 35 results make 4 pages, so index 3 hides next.
				v.findViewById(R.id.footer_button_left_layout).setVisibility(Singleton.instance().prefGetCurrentPaginationTV()>0?View.VISIBLE:View.GONE);
				v.findViewById(R.id.footer_button_right_layout).setVisibility((Math.ceil(_total/10d)-1)>Singleton.instance().prefGetCurrentPaginationTV()?View.VISIBLE:View.GONE);
			}else if (PagingEnabled && position == getCount()-1 && pages==1){
				// Blank
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(1,_context)));
				v.setVisibility(View.GONE);
			}else {
				// The entry layout contains the footer container, which is hidden here so that
				// only footer rows show it.
				v.findViewById(R.id.footer).setVisibility(View.GONE);
				
				((TextView)v.findViewById(R.id.tv_title)).setText(jsonObject.optString("question_title",null));
				((TextView)v.findViewById(R.id.tv_intro)).setText(jsonObject.optString("question_intro",null));
				((TextView)v.findViewById(R.id.tv_presenter)).setText(String.format(((Activity)_context).getString(R.string.tv_presented_by), jsonObject.optString("doctor_name",null)));
				final SmartImageView tv_thumbnail = (SmartImageView)v.findViewById(R.id.tv_thumbnail);
				tv_thumbnail.setImageUrl(String.format("http://%s/%s", _cdn, jsonObject.optString("question_thumb","")), new SmartImageTask.OnCompleteListener() {
					
					@Override
					public void onComplete() {
						// After loading, the thumbnail gets full width, a height from
						// Util.dpToPx(184), a margin of 4 on each side, and a centre crop.
						RelativeLayout.LayoutParams Lp =  new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(184));
						Lp.setMargins(Util.dpToPx(4), Util.dpToPx(4), Util.dpToPx(4), Util.dpToPx(4));
						tv_thumbnail.setLayoutParams(Lp);
						tv_thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				});
				v.setTag(jsonObject);
			}
		} else {
			L.l(this.getClass(), "return v;return v;");
		}
		return v;
	}

	
}
