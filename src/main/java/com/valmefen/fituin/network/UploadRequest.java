/*
 * Builds the whole multipart body in memory inside getBody. The body holds one text part per entry
 * of params, then the file under fileField as image/jpeg, then the closing boundary. headers, when
 * given, replace Volley's defaults. progress is called once, after the body is complete, with done
 * equal to total. The answer's bytes are decoded with the charset named in its headers, UTF-8 when
 * none is named, and handed to the listener.
 */
package com.valmefen.fituin.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs one JPEG file and text fields as multipart/form-data; the answer is delivered as a string.
 */
public class UploadRequest extends Request<String> {

    /** Told how many bytes of the body are ready, out of the total. */
    public interface ProgressListener {
        void onProgress(long done, long total);
    }

    /**
     * The same string separates the parts in the body and is named in the content type, so both
     * must stay identical.
     */
    private static final String BOUNDARY = "----FituinBoundary7MA4YWxkTrZu0gW";

    private final Response.Listener<String> listener;
    private final File file;
    private final long fileLength;
    private final HashMap<String, String> params;
    private final HashMap<String, String> headers;
    private final String fileField;
    private final ProgressListener progress;

    public UploadRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
            File file, long fileLength, HashMap<String, String> params, HashMap<String, String> headers,
            String fileField, ProgressListener progress) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.file = file;
        this.fileLength = fileLength;
        this.params = params;
        this.headers = headers;
        this.fileField = fileField;
        this.progress = progress;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Given headers replace Volley's defaults entirely; they are not merged with them.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // fileLength only sets the starting capacity, plus 1024 bytes for the text parts, and the
        // stream grows if the file is larger. The cast requires the length to fit in an int.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) fileLength + 1024);
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each text part is a boundary line, a disposition naming the field, a content
                    // type, a blank line, then the value and CRLF. A null value is sent as empty
                    // text.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
                }
            }
            // The filename in the disposition is the file's own name on disk.
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file's bytes. The trailing "--" after the boundary marks
            // the last part.
            write(out, "\r\n--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // A read failure is rethrown as AuthFailureError, the only checked exception getBody
            // may declare, so Volley reports it to the error listener.
            throw new AuthFailureError("cannot read " + file, e);
        }
        if (progress != null) {
            // Called once, after the body is fully built and before it is sent, so it never
            // reports partial progress.
            progress.onProgress(out.size(), out.size());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws UnsupportedEncodingException {
        byte[] b = s.getBytes("UTF-8");
        out.write(b, 0, b.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is named. An
            // unsupported charset falls back to the platform default.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        // The cache headers are parsed so Volley can decide whether to cache the answer.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
