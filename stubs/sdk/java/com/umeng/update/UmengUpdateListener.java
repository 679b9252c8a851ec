// Replacement for Umeng update (retired, no registry serves it): the answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * updateStatus: 0 a newer version (updateInfo holds it), 1 none, 3 no answer from the server.
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
