// Stand-in for the payment (Alipay) service that the recharge screen hands a payment to. The real
// service cannot be had here, so this one takes no money and always answers unpaid.
package billing;

import android.content.Context;

/**
 * Payment service stand-in: every payment answers unpaid.
 */
public class PayService {

    public PayService(Context context) {
    }

    /**
     * Asks for a payment of the given amount in yuan; returns whether it was paid, here never.
     */
    public boolean pay(String amount) {
        return false;
    }
}
