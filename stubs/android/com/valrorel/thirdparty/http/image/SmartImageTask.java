/* Replacement for the app's image loader, which no registry here serves. */
package com.valrorel.thirdparty.http.image;

public class SmartImageTask {

	public interface OnCompleteListener {
		void onComplete();
	}
}
