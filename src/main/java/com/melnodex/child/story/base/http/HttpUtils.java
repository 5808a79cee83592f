package com.melnodex.child.story.base.http;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Small blocking HTTP helpers: fire-and-forget GET (statistics), form POST and file download.
 */
public class HttpUtils {

    /**
     * GET whose answer is not needed; true when the server answered with success.
     */
    public static boolean sendGet(String url) {
        // A null result counts as a failure.
        HttpResult result = new HttpSession().get(url);
        return result != null && result.isSuccess();
    }

    /**
     * Form-encoded POST; null when the request failed.
     */
    public static HttpResponse doPost(String url, List<NameValuePair> params) {
        // Android's framework holds its own old org.apache.http.conn.ssl classes, so the
        // HttpClients of httpclient 4.5 fail there (NoSuchFieldError); the POST goes through
        // HttpURLConnection and its answer is handed back as an HttpResponse.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput(true) makes HttpURLConnection send a POST instead of its default GET.
            conn.setDoOutput(true);
            // With null params the body is empty and no Content-Type header is sent.
            UrlEncodedFormEntity form = params == null ? null : new UrlEncodedFormEntity(params, "UTF-8");
            if (form != null) {
                // Headers must be set before getOutputStream below opens the connection.
                conn.setRequestProperty("Content-Type", form.getContentType().getValue());
            }
            OutputStream out = conn.getOutputStream();
            if (form != null) {
                form.writeTo(out);
            }
            out.close();
            // The body is closed before the status is read, so the whole form is sent first.
            int code = conn.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
            // For 400 and above the body is only available on the error stream, because
            // getInputStream throws there. The stream stays open for the caller to read.
            response.setEntity(new InputStreamEntity(code >= 400 ? conn.getErrorStream() : conn.getInputStream()));
            return response;
        } catch (Exception e) {
            // Any failure gives null, so the caller cannot tell a bad address from a network
            // error.
            return null;
        }
    }

    /**
     * Saves url to path; with overwrite an existing file is replaced, otherwise it is kept and
     * counts as done.
     */
    public static boolean downloadFile(String url, String path, boolean overwrite, int connectTimeout, int readTimeout) {
        File file = new File(path);
        if (file.exists() && !overwrite) {
            // An existing file counts as done without any check of its content.
            return true;
        }
        HttpURLConnection conn = null;
        // The data goes to path + ".tmp" first, so a failed download never leaves a partial file
        // at path.
        File tmp = new File(path + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // Any status other than 200 returns false before any file is touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (tmp.getParentFile() != null) {
                tmp.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            // The old file is removed before the rename. A failed rename returns false and leaves
            // the data in the .tmp file.
            file.delete();
            return tmp.renameTo(file);
        } catch (Exception e) {
            // Timeouts and read or write errors land here, and the partial temp file is removed.
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
