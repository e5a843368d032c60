package com.zendatix.sichuan.utilities.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.List;

import org.xutils.common.Callback;

/**
 * Sends local files to a URL; success or failure arrives through the callback, not as a return
 * value.
 */
public interface Uploader {
	/**
	 * @param url http url for uploading the file
	 * @param paths a list of paths pointing to the files to be uploaded
	 * @param params users that needs extra params provide params using this parameter
	 * @param callback a callback for reporting on the statement of the task
	 */
	void upload(@NonNull String url,@NonNull List<String> paths, @Nullable List<NameValuePair> params,@NonNull Callback.CommonCallback callback);

}
