/*
 * Writes each trace entry to the Android log at info level, under the given tag.
 */
package com.meltara.zh.sdk.im.transport;

import android.util.Log;

/**
 * 将跟踪信息输出到Android日志
 */
public class CinClientTracer extends CinTracer {

	public static final String TAG = CinClient.class.getSimpleName();

	@Override
	public void info(String tag, Object object) {
		Log.i(tag, object.toString());

	}

}
