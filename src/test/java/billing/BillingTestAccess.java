package billing;

/** Lets tests set the billing stand-in to paid or unpaid. */
public final class BillingTestAccess {
    public static void setPaid(boolean value) {
        DonationBilling.paid = value;
    }
}
