package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app store's billing service (Google Play Billing is not served here, and a
 * billing service is not rebuilt): every purchase is answered, on the main thread, as not paid.
 * Only a test's own call to {@link #setPaidForTest} makes it answer paid.
 */
public final class BillingService {
    /** Told the outcome of one purchase. */
    public interface Listener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static volatile boolean paid = false;

    private BillingService() {
    }

    /** For tests only: whether later purchases are answered paid. */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public static void purchase(Activity activity, String productId, Listener listener) {
        boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(productId, answer));
    }
}
