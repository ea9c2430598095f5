/*
 * Success callback whose failure handler does nothing unless overridden.
 */
package com.android.moneymiao.fortunecat.Util;

public abstract class NetWorkCallBack implements NetWorkCallBackSuccess{
    public void failCallBack(String errorMessage){}
}
