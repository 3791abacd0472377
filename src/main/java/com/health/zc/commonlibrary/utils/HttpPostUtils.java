/*
 * Built with the url, the fields and the files, then sent by one call to connPost, which writes
 * the whole body before reading the status. Parts go out in each map's iteration order, fields
 * before files; each part opens with the boundary line and ends with CRLF, and the body ends with
 * the boundary followed by "--". Any IOException, including a file that cannot be opened, makes
 * connPost log and return false, and the connection is disconnected either way.
 */
package com.health.zc.commonlibrary.utils;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * One multipart/form-data POST through HttpURLConnection: the form fields, then each file under its
 * field name (files maps field name to file path).
 */
public class HttpPostUtils {

    private static final String TAG = "HttpPostUtils";
    private final String url;
    private final Map<String, String> formParams;
    private final Map<String, String> files;

    public HttpPostUtils(String url, Map<String, String> formParams, Map<String, String> files) {
        this.url = url;
        this.formParams = formParams;
        this.files = files;
    }

    /** Sends the form; true when the server answers 200, false on another code or an error. */
    public boolean connPost() {
        // The boundary is "----" plus the 32 hex digits of a random UUID without its dashes, so it
        // is unlikely to occur inside a field or a file.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                if (formParams != null) {
                    for (Map.Entry<String, String> field : formParams.entrySet()) {
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                                + "\"\r\n\r\n" + field.getValue() + "\r\n");
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, String> file : files.entrySet()) {
                        File f = new File(file.getValue());
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                                + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                        try (InputStream in = new FileInputStream(f)) {
                            byte[] buffer = new byte[8192];
                            // The file is read in 8 KB chunks rather than loaded whole.
                            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                        }
                        write(out, "\r\n");
                    }
                }
                write(out, "--" + boundary + "--\r\n");
            }
            // The try block has already closed the body stream before the status is read.
            int code = conn.getResponseCode();
            Log.i(TAG, "connPost " + url + ": " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            LogUtils.e(TAG, "connPost " + url + " failed: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static void write(DataOutputStream out, String text) throws IOException {
        // Each text is written as UTF-8 bytes, so a field value or file name outside ASCII takes
        // several bytes per character.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
