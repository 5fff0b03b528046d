/*
 * Adapts Retrofit's Callback into two simpler callbacks: onResponse with just the body, or
 * onFailure with an int code and a user-facing Chinese message. Bodies from HTTP 200 and 201 are
 * further checked for a server status field. Other HTTP codes map to fixed messages, and transport
 * exceptions map to the local codes 505 to 508.
 */
package com.ixdalio.rx.network.callback;

import android.util.Log;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.BaseResp;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RxCallback<T> implements Callback<T> {
    private static final int TIME_OUT_EXCEPTION = 505;
    private static final int CONNECT_EXCEPTION = 506;
    private static final int RUNTIME_EXCEPTION = 507;
    private static final int UNKNOWN_HOST_EXCEPTION = 508;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Switches on the raw HTTP status. For example, 502 and 503 share the 500 message, and any
        // unlisted code such as 401 gets the generic message with the code appended.
        switch (response.raw().code()) {
            case 200:
            case 201:
                T body = response.body();
                // A body counts as success only when its status is 0. A BaseModel failure appends
                // the status to the message, e.g. "xxx(3)", while a BaseResp failure passes the
                // message unchanged. A null body matches neither instanceof, so it reaches the
                // last branch, where requireNonNull throws.
                if (body instanceof BaseModel) {
                    BaseModel base = (BaseModel) body;
                    if (base.getStatus() == 0) {
                        onResponse(Objects.requireNonNull(body));
                    } else {
                        onFailure(base.getStatus(), base.getMessage() + "(" + base.getStatus() + ")");
                    }
                } else if (body instanceof BaseResp) {
                    BaseResp base = (BaseResp) body;
                    if (base.getStatus() == 0) {
                        onResponse(body);
                    } else {
                        onFailure(base.getStatus(), base.getMessage());
                    }
                } else {
                    onResponse(Objects.requireNonNull(body));
                }
                break;
            case 404:
                onFailure(response.raw().code(), "没有找到对应的接口(" + response.raw().code() + ")");
                break;
            case 500:
                onFailure(response.raw().code(), "服务器出问题了,请稍后再试(" + response.raw().code() + ")");
                break;
            case 503:
            case 502:
                onFailure(response.raw().code(), "服务器出问题了,请稍后再试(" + response.raw().code() + ")");
                break;
            case 504:
                onFailure(response.raw().code(), "服务器连接超时(" + response.raw().code() + ")");
                break;
            default:
                onFailure(response.raw().code(), "大概是出错了吧(" + response.raw().code() + ")");
                break;
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The checks run in order. Any other throwable, including a plain IOException, reuses code
        // 508 with the generic server message. The throwable's message is logged only after the
        // subclass has been notified.
        if (t instanceof SocketTimeoutException) {
            onFailure(TIME_OUT_EXCEPTION, "与服务器连接超时,请检查网络(" + TIME_OUT_EXCEPTION + ")");
        } else if (t instanceof ConnectException) {
            onFailure(CONNECT_EXCEPTION, "与服务器连接出问题了,请稍后再试(" + CONNECT_EXCEPTION + ")");
        } else if (t instanceof RuntimeException) {
            onFailure(RUNTIME_EXCEPTION, "服务器可能出现了异常(" + RUNTIME_EXCEPTION + ")");
        } else if (t instanceof UnknownHostException) {
            onFailure(UNKNOWN_HOST_EXCEPTION, "无法连接到服务器,请检查网络(" + UNKNOWN_HOST_EXCEPTION + ")");
        } else {
            onFailure(UNKNOWN_HOST_EXCEPTION, "服务器可能出现了异常(" + UNKNOWN_HOST_EXCEPTION + ")");
        }
        Log.w("RxCallback", "onFailure : " + t.getMessage());
    }

    public abstract void onResponse(T body);

    public abstract void onFailure(int errorCode, String message);
}
