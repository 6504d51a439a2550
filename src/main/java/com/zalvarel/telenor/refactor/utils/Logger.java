/*
 * Writes info-level messages to the Android log under a fixed tag, and only when
 * Configurations.IS_DEBUGGING is true.
 */
package com.zalvarel.telenor.refactor.utils;

import android.util.Log;

import com.zalvarel.telenor.refactor.config.Configurations;

public class Logger {

	private final String TAG = "goonj_refactor";
	public Logger() {

	}
	
	public void printConsoleLog(String logMessage){
		if(Configurations.IS_DEBUGGING){
			Log.i(TAG, logMessage);
		}
	}

}
