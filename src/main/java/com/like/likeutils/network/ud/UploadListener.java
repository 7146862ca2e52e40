package com.like.likeutils.network.ud;

import java.util.List;

/**
 * 上传进度回调监听
 */

public interface UploadListener {
    /**
     * currentIndex is the zero-based position of the task in the batch; total and progress refer
     * to that task alone.
     */
    void onLoading(int currentIndex, int allCount, long total, long progress);

    /**
     * @param successTasks      成功的任务列表，可通过UploadInfo的tag绑定具体项去更新界面
     * @param errorTasks        失败的任务列表
     * @param isCompleteSuccess 如果为true说明全部成功
     */
    void onAllFinished(List<UploadManager.UploadInfo> successTasks, List<UploadManager.UploadInfo> errorTasks, boolean isCompleteSuccess);
}
