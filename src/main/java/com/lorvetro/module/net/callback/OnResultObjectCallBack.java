package com.lorvetro.module.net.callback;

public abstract class OnResultObjectCallBack<T> {
    public abstract void onSuccess(boolean success, int code, String msg, Object tag, T response);

    public abstract void onFailure(Object tag, Exception e);

    public abstract void onCompleted();
}
