package com.a.a.a;

import com.a.a.k;
import com.a.a.m;

import java.io.UnsupportedEncodingException;

public class i extends k<String> {
    private final m.b_2<String> a;

    public i(int method, String url, m.b_2<String> listener,
                             m.a_2 listener2) {
        super(method, url, listener2);
        this.a = listener;
    }

    @Override
    protected m<String> a(
            com.a.a.i response) {
        String parsed;
        try {
            parsed = new String(response.b,
                    e.a((response.c)));
        } catch (UnsupportedEncodingException ex) {
            // fall back to the default charset
            parsed = new String(response.b);
        }

        return m.a(parsed, e.a(response));
    }

    @Override
    protected void b(String response) {
        c(response);
    }

    protected void c(String response) {
        a.a(response);
    }
}
