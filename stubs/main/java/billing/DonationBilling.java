package billing;

/**
 * Stand-in for the store's billing service, which a host without the store lacks. It only says
 * whether the donation was bought: unpaid, always, for the app. Only test code, in this package
 * among the tests, may set it to paid.
 */
public final class DonationBilling {
    static boolean paid = false;

    private DonationBilling() {
    }

    public static boolean isDonationPurchased() {
        return paid;
    }
}
