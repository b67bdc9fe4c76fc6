/*
 * Abstracts the HTTP transport. execute sends a request with a method, parameters and optional
 * headers and reports through RequestHandler; get returns a response directly.
 */
package com.qihoo.sdk.ureport.network;

import java.util.List;
import java.util.Map;

public interface QHttpClient {
    void execute(String url, String method, List<NameValuePair> params, RequestHandler requestHandler);
    
    void execute(String url, String method, List<NameValuePair> params, RequestHandler requestHandler, Map<String, String> headers);
    
    QResponse get(String url);
    
    public static interface RequestHandler {
        void onFinish(QResponse response, String message);
        void onFail(QResponse response, String message);
    }
}
