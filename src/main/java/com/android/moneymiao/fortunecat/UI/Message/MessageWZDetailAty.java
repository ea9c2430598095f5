package com.android.moneymiao.fortunecat.UI.Message;

import com.android.moneymiao.fortunecat.UI.Web.BaseWebAty;

/**
 * 玩转投资详情页
 */
public class MessageWZDetailAty extends BaseWebAty{
}
