package unnamed;

/** Stand-in for the SMS billing SDK's result callback, which PurchaseScreen implements. */
public interface Callback {
    void recordPurchase(String purchaseResult);

    void showPurchaseResult(int status, String message);
}
