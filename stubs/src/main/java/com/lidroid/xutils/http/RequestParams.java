// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's callers.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Parameters are kept form-encoded (UTF-8); a null value is sent as a bare name, as xUtils did. */
public class RequestParams {
    private final StringBuilder query = new StringBuilder();
    private final StringBuilder body = new StringBuilder();
    private final List<HeaderItem> headers = new ArrayList<>();

    public static class HeaderItem {
        public final String name;
        public final String value;

        HeaderItem(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public void addHeader(String name, String value) {
        headers.add(new HeaderItem(name, value));
    }

    public List<HeaderItem> getHeaders() {
        return headers;
    }

    public void addQueryStringParameter(String name, String value) {
        append(query, name, value);
    }

    public void addBodyParameter(String name, String value) {
        append(body, name, value);
    }

    public String getQueryString() {
        return query.toString();
    }

    public String getBodyString() {
        return body.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        try {
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8"));
            if (value != null) {
                sb.append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
