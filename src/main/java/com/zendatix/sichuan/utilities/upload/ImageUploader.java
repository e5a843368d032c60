package com.zendatix.sichuan.utilities.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * This class help us upload pictures to server as a multipart form.
 */
public class ImageUploader implements Uploader {
	/**
	 * @param url    http url for uploading the file
	 * @param paths  a list of Strings pointing to the files to be uploaded
	 * @param params extra form parameters, may be null
	 * @param callback a callback for reporting on the statement of the task
	 */
	@Override
	public synchronized void upload(@NonNull String url, @NonNull List<String> paths, @Nullable List<NameValuePair> params, @NonNull Callback.CommonCallback callback) {


		RequestParams requestParams = new RequestParams(url);
		requestParams.setMultipart(true);

		List<KeyValue> parts = new ArrayList<KeyValue>();//把文件加入到文件数组
		if(params!=null&&!params.isEmpty()){
			// Each extra parameter is sent as a text field holding its value's string form.
			for(int i=0;i<params.size();i++)
				parts.add(new KeyValue(params.get(i).getName(),String.valueOf(params.get(i).getValue())));
		}

		// All files share the field name "images"; a path that throws here is logged and skipped,
		// and the others are still sent.
		for (int i = 0; i < paths.size(); i++) {
			try {
				parts.add(new KeyValue("images", new File(paths.get(i))));
			} catch (Exception e) {
				Logger.logMessage("ImageUploader",e.getMessage());
			}
		}

		// A failure while building or posting is only logged; the callback is not told.
		try {
			MultipartBody body = new MultipartBody(parts, "UTF-8");
			body.setContentType("form-data");
			requestParams.setRequestBody(body);//设置RequestBody
			x.http().post(requestParams, callback);
		} catch (Exception e) {
			Logger.logMessage("ImageUploader",e.getMessage());
		}
	}

}
