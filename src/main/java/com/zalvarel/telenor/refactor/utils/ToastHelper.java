/*
 * Shows long-duration toasts using the Context handed to the constructor, which it keeps for every
 * later call.
 */
package com.zalvarel.telenor.refactor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	private Context mContext;

	public ToastHelper(Context context) {
		mContext = context;
	}


	public void showToast(String toastMessage) {
		Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG).show();
	}
}
