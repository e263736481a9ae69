package com.calberix.yrp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Reuses one static Toast, so repeated messages replace each other's text rather than queueing.
 */
public class ToastUtil {

	public static Toast toast = null;
	
	public static void showToast(Context context,String text) {
		if(toast ==null){
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	public static void cancelToast() {
		if(toast!=null){
			// Only drops the reference, so the next showToast builds a new Toast.
			toast = null;
		}
	}
}
