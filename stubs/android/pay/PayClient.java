// Stand-in for a payment service: answers unpaid unless a test's own call sets it to paid.
package pay;

import android.content.Context;

/**
 * pay answers at once whether the order was paid: false unless a test called setPaid(true). The
 * order and amount of the last request are kept for tests.
 */
public final class PayClient {

    private static boolean paid;
    private static String lastOrderSn;
    private static double lastAmount;

    private PayClient() {
    }

    public static synchronized boolean pay(Context context, String orderSn, double amount) {
        lastOrderSn = orderSn;
        lastAmount = amount;
        return paid;
    }

    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    public static synchronized void reset() {
        paid = false;
        lastOrderSn = null;
        lastAmount = 0;
    }

    /** The order number of the last pay request, or null. */
    public static synchronized String lastOrderSn() {
        return lastOrderSn;
    }

    /** The amount of the last pay request. */
    public static synchronized double lastAmount() {
        return lastAmount;
    }
}
