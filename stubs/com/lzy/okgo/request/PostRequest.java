/*
 * Stand-in for OkGo's POST request (see com.lzy.okgo.OkGo): a JSON body (upJson) or form fields
 * and files (params, addFileParams, multipart), sent with OkHttp; the reply reaches the callback
 * on the main thread, then onFinish.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Unlike OkGo, where a body set by upJson is sent even if params were added, this stub sends the
 * JSON only when no form field or file was added. Otherwise the JSON is dropped, and the fields go
 * as a URL-encoded form, or as multipart when there are files or isMultipart(true) was set.
 */
public class PostRequest<T> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<File>> files = new LinkedHashMap<>();
    private String json;
    private boolean multipart;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> headers(String key, String value) {
        if (value != null) headers.set(key, value);
        return this;
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        this.files.computeIfAbsent(key, k -> new ArrayList<>()).addAll(files);
        return this;
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    private RequestBody body() {
        if (json != null && params.isEmpty() && files.isEmpty()) {
            return RequestBody.create(JSON, json);
        }
        if (!multipart && files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            return form.build();
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) form.addFormDataPart(e.getKey(), e.getValue());
        for (Map.Entry<String, List<File>> e : files.entrySet()) {
            for (File file : e.getValue()) {
                form.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        return form.build();
    }

    public void execute(StringCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).headers(headers.build()).post(body()).build();
        } catch (IllegalArgumentException e) {
            deliver(callback, null, e);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                try (okhttp3.Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    deliver(callback, text, r.isSuccessful() ? null : new IOException("HTTP " + r.code()));
                }
            }
        });
    }

    private static void deliver(StringCallback callback, String body, Throwable error) {
        OkGo.getInstance().getDelivery().post(() -> {
            try {
                if (error == null) {
                    callback.onSuccess(new Response<>(body));
                } else {
                    callback.onError(new Response<>(body));
                }
            } finally {
                callback.onFinish();
            }
        });
    }
}
