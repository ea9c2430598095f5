/*
 * A data holder that groups three nested parts: a user's sell statistics, the user's nickname and
 * avatar, and the details of one trade. Each part is a static nested class, so it can be created
 * without an outer instance. It has no logic beyond getters and setters. The field names use
 * underscores, so any tool that maps by field name must use keys spelled the same way.
 */
package com.android.moneymiao.fortunecat.Model;

public class UserTradeBean {

    /**
     * Each of the three parts is null until its setter is called, so callers must check the
     * getters' results for null.
     */
    private UserTradeSummaryBean user_trade_summary;
    private UserInfoBean user_info;
    private TradeInfoBean trade_info;

    public UserTradeSummaryBean getUser_trade_summary() {
        return user_trade_summary;
    }

    public void setUser_trade_summary(UserTradeSummaryBean user_trade_summary) {
        this.user_trade_summary = user_trade_summary;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public TradeInfoBean getTrade_info() {
        return trade_info;
    }

    public void setTrade_info(TradeInfoBean trade_info) {
        this.trade_info = trade_info;
    }

    /**
     * Both counts default to 0 and nothing checks that sell_win_times is at most sell_times, so a
     * win rate such as 3 wins of 4 sells (0.75) must guard against a sell_times of 0.
     */
    public static class UserTradeSummaryBean {

        private int sell_times;
        private int sell_win_times;

        public int getSell_times() {
            return sell_times;
        }

        public void setSell_times(int sell_times) {
            this.sell_times = sell_times;
        }

        public int getSell_win_times() {
            return sell_win_times;
        }

        public void setSell_win_times(int sell_win_times) {
            this.sell_win_times = sell_win_times;
        }
    }

    public static class UserInfoBean {

        private String nick_name;
        private String avatar;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    public static class TradeInfoBean {

        /**
         * The time fields are kept as raw strings and are never parsed or checked here, so callers
         * that read them must handle any format, or null.
         */
        private String create_time;
        /**
         * A float keeps about seven significant digits, so a very precise yield arrives rounded.
         */
        private float yield;
        private int succ_num;
        private int succ_amount;
        private String stock;
        private String deal_time;
        private int type;

        public int getSucc_num() {
            return succ_num;
        }

        public void setSucc_num(int succ_num) {
            this.succ_num = succ_num;
        }

        public float getYield() {
            return yield;
        }

        public void setYield(float yield) {
            this.yield = yield;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getSucc_amount() {
            return succ_amount;
        }

        public void setSucc_amount(int succ_amount) {
            this.succ_amount = succ_amount;
        }

        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getDeal_time() {
            return deal_time;
        }

        public void setDeal_time(String deal_time) {
            this.deal_time = deal_time;
        }


    }
}
