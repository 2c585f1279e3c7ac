/* Replacement for the app's image loader, which no registry here serves: fetches the URL with the
 * async HTTP client, decodes the bytes into its bitmap, then tells the listener. */
package com.valrorel.thirdparty.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SmartImageView extends ImageView {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String imageUrl, final SmartImageTask.OnCompleteListener listener) {
		client.get(imageUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
				if (bitmap == null) return;
				setImageBitmap(bitmap);
				if (listener != null) listener.onComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		});
	}
}
