package com.lzy.okgo.request;

// Replacement for OkGo's GetRequest: only holds the url that OkDownload fetches.

public class GetRequest<T> {
    /**
     * OkGo's GetRequest also takes headers and params and can execute itself.
     */
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
