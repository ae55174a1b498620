/*
 * Sends requests to the SNS platforms over HttpURLConnection and returns the response body as
 * UTF-8 text, or raw bytes for downloads. get, post and postWithFile build and send the request,
 * then hand the connection to read, which sets timeouts, picks the normal or error stream by
 * status and always disconnects. query and encode build the form body used by post.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The HTTP calls to the SNS platforms: GET, form POST and multipart POST with one file.
 */
public class MFSnsHttpUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static String encode(String value) {
        try {
            // A null value is sent as an empty string; UTF-8 is always supported, so the exception
            // branch is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins encoded pairs in the map's iteration order; for an ordered map {q: "a b", n: "1"} this
     * gives q=a+b&n=1.
     */
    static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    static String post(String url, Map<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(query(params).getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    static String postWithFile(String url, Map<String, String> params, String fileField, File file) throws IOException {
        // A boundary from the current time; each part starts with --boundary and the body ends
        // with --boundary--.
        String boundary = "----mfsns" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each text field becomes its own part, written before the single file part.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        // The file is streamed in 8 KB chunks rather than loaded whole.
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Status below 400 reads the body, otherwise the error body, so read returns the text
            // of 4xx and 5xx answers instead of throwing; a null error stream gives an empty
            // string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return new String(data.toByteArray(), "UTF-8");
        } finally {
            // Runs even when reading throws, so the connection is released on every path.
            connection.disconnect();
        }
    }

    static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Unlike read, download accepts only 200; any other status raises IOException naming
            // the code and the URL.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
