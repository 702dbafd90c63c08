package com.a.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class i extends Request<String> {
    private final Response.Listener<String> a;

    public i(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener listener2) {
        super(method, url, listener2);
        this.a = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset((response.headers)));
        } catch (UnsupportedEncodingException ex) {
            // fall back to the default charset
            parsed = new String(response.data);
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        c(response);
    }

    protected void c(String response) {
        a.onResponse(response);
    }
}
