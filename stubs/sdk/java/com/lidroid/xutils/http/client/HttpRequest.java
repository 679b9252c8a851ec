// Replacement for xUtils 2: the HTTP methods a request can use.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
