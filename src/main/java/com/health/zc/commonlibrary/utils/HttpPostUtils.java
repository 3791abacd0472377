package com.health.zc.commonlibrary.utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts form fields and files (field name to file path) to a url as multipart/form-data;
 * connPost tells whether the server answered 200. It blocks, so it runs off the main thread.
 */
public class HttpPostUtils {
    private final String url;
    private final Map<String, String> formParams;
    private final Map<String, String> files;

    public HttpPostUtils(String url, Map<String, String> formParams, Map<String, String> files) {
        this.url = url;
        this.formParams = formParams;
        this.files = files;
    }

    public boolean connPost() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (formParams != null) {
            for (Map.Entry<String, String> e : formParams.entrySet()) body.addFormDataPart(e.getKey(), e.getValue());
        }
        if (files != null) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                File file = new File(e.getValue());
                body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            return response.code() == 200;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
