package com.like.likeutils.network.ud;

import org.xutils.common.Callback;

/**
 * xUtils progress callback for uploads. Waiting, start and cancel are ignored; a subclass handles
 * the result, the progress and the end of the request.
 */
public abstract class ProgressListener implements Callback.ProgressCallback<String> {

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }
}
