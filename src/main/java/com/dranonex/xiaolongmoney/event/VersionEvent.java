/*
 * Carries the version data that the home page parses and posts on the EventBus: a name, an integer
 * code in sum, a download url and release text. All four are set once in the constructor, and only
 * getters are exposed.
 */
package com.dranonex.xiaolongmoney.event;

/**
 * Latest app version from the home data: name, version code (sum), APK url and release notes.
 */
public class VersionEvent {
    private String version;
    private int sum;
    private String url;
    private String release;

    public VersionEvent(String version, int sum, String url, String release) {
        this.version = version;
        this.sum = sum;
        this.url = url;
        this.release = release;
    }

    public String getVersion() {
        return version;
    }

    public int getSum() {
        return sum;
    }

    public String getUrl() {
        return url;
    }

    public String getRelease() {
        return release;
    }
}
