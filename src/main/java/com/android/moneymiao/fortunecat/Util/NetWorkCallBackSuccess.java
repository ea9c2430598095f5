/*
 * Contract for receiving a successful result as a string.
 */
package com.android.moneymiao.fortunecat.Util;

public interface NetWorkCallBackSuccess {
    void successCallBack(String successStr);
}
