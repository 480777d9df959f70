/*
 * code is the HTTP status, or ApiRequest.CODE_EXCEPTION when the request threw.
 */
package com.evrimex.base.util.net;

/**
 * 请求结果，回调在主线程
 */
public interface IApiListener {
    void onSuccess(String data);

    void onFailed(int code, String msg);
}
