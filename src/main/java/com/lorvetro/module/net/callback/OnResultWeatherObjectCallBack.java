package com.lorvetro.module.net.callback;

public abstract class OnResultWeatherObjectCallBack<T> extends OnResultObjectCallBack<T> {
}
