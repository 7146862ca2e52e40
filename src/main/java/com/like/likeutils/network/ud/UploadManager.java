/*
 * Sends a batch of multipart POST uploads through xUtils and reports when the whole batch is done.
 * Callers build UploadInfo objects with getUploadInfo, queue them with addUploadInfo, set a
 * listener, then call start, which sends every queued task at once. Each request's callback sorts
 * its task into the success or error list and counts it as finished. When that count reaches the
 * batch size, the listener gets onAllFinished and finish empties all state so a new batch can
 * start. cancelAll bumps a batch number that each callback checks, so replies from a cancelled
 * batch change nothing.
 */
package com.like.likeutils.network.ud;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 文件上传类，支持批量上传
 * 注意：先调用addUploadInfo方法添加UploadInfo，再调用start方法
 */

public class UploadManager {
    //成功的任务列表
    private List<UploadInfo> mSuccessTasks;
    //失败的任务列表
    private List<UploadInfo> mErrorTasks;
    //所有的任务列表
    private List<UploadInfo> mAllTasks;
    //正在上传标志位
    private boolean mIsUploading;
    //上传回调监听
    private UploadListener mListener;
    //上传完毕任务的个数
    private int mUploadFinishedCount = 0;
    //批次号，cancelAll后旧批次请求的回调不再计入
    private int mBatch = 0;

    private UploadManager() {
        mIsUploading = false;
        mSuccessTasks = new ArrayList<>();
        mErrorTasks = new ArrayList<>();
        mAllTasks = new ArrayList<>();
    }

    /**
     * The constructor is private, so each manager with its own lists comes from here.
     */
    public static UploadManager newInstance() {
        return new UploadManager();
    }

    /**
     * 添加上传任务
     */
    public void addUploadInfo(UploadInfo uploadInfo) {
        mAllTasks.add(uploadInfo);
    }

    /**
     * 设置监听
     */
    public void setUploadListener(UploadListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 创建空的UploadInfo
     */
    public UploadInfo getUploadInfo() {
        return new UploadInfo();
    }

    /**
     * 创建带url的UploadInfo
     */
    public UploadInfo getUploadInfo(String url) {
        return new UploadInfo(url);
    }

    /**
     * 创建带url、tag的UploadInfo
     */
    public UploadInfo getUploadInfo(String url, Object tag) {
        return new UploadInfo(url, tag);
    }

    /**
     * 是否有任务
     */
    public boolean hasTasks() {
        return mAllTasks.size() != 0;
    }

    public void start() {
        // While a batch is running, further calls do nothing, so a queue cannot be sent twice.
        if (!mIsUploading) {
            mIsUploading = true;
            // An empty queue reports completion at once with empty lists and a true flag, then
            // resets; the loop below then runs zero times.
            if (mAllTasks.size() == 0) {
                if (mListener != null) {
                    // These lists are the manager's own and finish clears them as soon as the
                    // callback returns, so a listener that keeps them must copy them.
                    mListener.onAllFinished(mSuccessTasks, mErrorTasks, mErrorTasks.size() == 0);
                }
                finish();
            }
            for (int i = 0; i < mAllTasks.size(); i++) {
                final UploadInfo uploadInfo = mAllTasks.get(i);
                // allCount and finalI are captured per task; with three tasks, the third
                // onFinished to arrive, from whichever task, makes the count equal 3.
                final int allCount = mAllTasks.size();
                final int finalI = i;
                // The captured batch lets a callback detect a cancelAll made after its request
                // went out: start runs with mBatch 0, cancelAll makes it 1, and each old callback
                // compares 0 with 1 and returns.
                final int batch = mBatch;

                ProgressListener progressListener = new ProgressListener() {
                    /**
                     * 成功的父类方法
                     */
                    @Override
                    public void onSuccess(String result) {
                        if (batch != mBatch) return;
                        uploadInfo.result = result;
                        mSuccessTasks.add(uploadInfo);
                    }

                    /**
                     * 失败的父类方法
                     */
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (batch != mBatch) return;
                        uploadInfo.ex = ex;
                        mErrorTasks.add(uploadInfo);
                    }

                    /**
                     * 单个任务结束，全部结束时回调并重置状态
                     */
                    @Override
                    public void onFinished() {
                        if (batch != mBatch) return;
                        // Only onFinished counts, so a task counts whether it succeeded or failed.
                        mUploadFinishedCount++;
                        if (mUploadFinishedCount == allCount) {
                            if (mListener != null) {
                                mListener.onAllFinished(mSuccessTasks, mErrorTasks, mErrorTasks.size() == 0);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onLoading(long total, long progress, boolean isDownloading) {
                        if (batch == mBatch && mListener != null) {
                            // finalI is the task's queue position, so the listener can tell which
                            // upload the byte counts belong to.
                            mListener.onLoading(finalI, allCount, total, progress);
                        }
                    }
                };

                upload(uploadInfo.headers, uploadInfo.url, progressListener, uploadInfo.params);
            }
        }
    }

    private void finish() {
        // Clearing the running flag here is what lets start accept a new batch.
        mUploadFinishedCount = 0;
        mSuccessTasks.clear();
        mErrorTasks.clear();
        mAllTasks.clear();
        mIsUploading = false;
    }

    /**
     * 取消上传，只重置状态，不会中断已发出的请求；这些请求的回调被忽略
     */
    public void cancelAll() {
        // Incrementing before clearing makes late callbacks of old requests fail their batch
        // check, so they cannot touch the lists or count of a later batch.
        mBatch++;
        finish();
    }

    /**
     * 上传
     */
    public void upload(Map<String, String> headers, String url, Callback.CommonCallback<String> callBack, Map<String, Object> params) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setMultipart(true);

        // Headers may be null; params may not, since its key set is read unconditionally.
        if (headers != null) {
            Set<String> headerkeys = headers.keySet();
            for (String key : headerkeys) {
                requestParams.addHeader(key, headers.get(key));
            }
        }

        Set<String> keys = params.keySet();
        for (String key : keys) {
            // Each value must be a File, sent as a file part, or a String, sent as a text part;
            // any other type fails the String cast.
            if (params.get(key) instanceof File) {
                requestParams.addBodyParameter(key, (File) params.get(key));
            } else {
                requestParams.addBodyParameter(key, (String) params.get(key));
            }
        }

        x.http().post(requestParams, callBack);
    }

    /**
     * Holds one request and its outcome: result on success or ex on failure. Because it is a
     * non-static inner class, it is created through a manager's getUploadInfo methods. The setters
     * return this so calls can be chained.
     */
    public class UploadInfo {
        //请求参数
        public Map<String, Object> params = new HashMap<>();
        //请求头
        public Map<String, String> headers = new HashMap<>();
        //用于绑定具体项，方便更新界面
        public Object tag = "";
        //请求的url
        public String url;
        //成功的返回结果
        public String result;
        //错误异常
        public Throwable ex;

        public UploadInfo() {
        }

        public UploadInfo(String url) {
            this();
            this.url = url;
        }

        public UploadInfo(String url, Object tag) {
            this(url);
            this.tag = tag;
        }

        public UploadInfo setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * 添加请求参数
         *
         * @param key   键
         * @param param 值，可以是字符串、File
         */
        public UploadInfo addParam(String key, Object param) {
            params.put(key, param);
            return this;
        }

        /**
         * 添加请求头
         */
        public UploadInfo addReqHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }
    }
}
