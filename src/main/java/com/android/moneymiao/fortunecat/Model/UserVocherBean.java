package com.android.moneymiao.fortunecat.Model;

/**
 * One of the user's vouchers with its state: 1 usable, 2 used, 3 expired, 4 voided, 5 in use.
 */
public class UserVocherBean {

    private int state;
    private VoucherBean voucher;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public VoucherBean getVoucher() {
        return voucher;
    }

    public void setVoucher(VoucherBean voucher) {
        this.voucher = voucher;
    }

    /**
     * The voucher itself: its value in yuan and its expiry time, date first.
     */
    public static class VoucherBean {

        private int value;
        private String expire_time;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }
    }
}
