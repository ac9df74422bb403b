/*
 * Builds a multipart/form-data POST body by hand over HttpURLConnection: text fields first, then
 * file parts, each opened by the boundary line, then the closing boundary. The reply body is read
 * whole and returned as a UTF-8 string, error replies included. Network and stream failures are
 * thrown to the caller.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads files (and text fields) to the image server as one multipart/form-data POST, and
 * answers with the server's reply.
 */
public class SocketHttpRequester {

    private static final String CRLF = "\r\n";

    public static String post(String path, Map<String, String> params, FormFile file) throws Exception {
        // Wraps the one file in an array; a null file gives a body with fields only.
        return post(path, params, new FormFile[]{file});
    }

    /**
     * Null entries of files are left out.
     */
    public static String post(String path, Map<String, String> params, FormFile[] files) throws Exception {
        // The time stamp makes the boundary differ per request; no part may contain this string.
        String boundary = "----SzappBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Each field part is the boundary line, a disposition with the field name, a blank
            // line, the value and CRLF. params must not be null.
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF + CRLF
                        + param.getValue() + CRLF).getBytes("UTF-8"));
            }
            for (FormFile file : files) {
                if (file == null) {
                    continue;
                }
                String contentType = file.getContentType() == null ? "application/octet-stream" : file.getContentType();
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + file.getFormName()
                        + "\"; filename=\"" + file.getFilename() + "\"" + CRLF
                        + "Content-Type: " + contentType + CRLF + CRLF).getBytes("UTF-8"));
                out.write(file.getData());
                out.write(CRLF.getBytes("UTF-8"));
            }
            // The two trailing dashes mark the end of the body.
            out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
            out.flush();
            out.close();
            // A status of 400 or more keeps its body on the error stream, which can be null; the
            // reply is then empty.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                in.close();
            }
            return reply.toString("UTF-8");
        } finally {
            // Runs on success and on exceptions alike, so the connection is released either way.
            conn.disconnect();
        }
    }
}
