// Replacement for Umeng update: the newest version as the API server replacement's /app/version.json gives it.
package com.umeng.update;

public class UpdateResponse {
    public int versionCode;
    public String versionName;
    public String updateLog;
    public String url;
}
