package app.monitor;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import billing.DonationBilling;
import com.bravetor.rsm.R;

/**
 * The donation check in front of the dashboards: true when the donation was bought; otherwise
 * the donation prompt shows and the caller goes no further.
 */
public abstract class DonateHelper {

    public static boolean promptDonate(Activity activity) {
        if (DonationBilling.isDonationPurchased()) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.donate_title)
                .setMessage(R.string.donate_message)
                .setPositiveButton(R.string.donate_ok, null)
                .show();
        return false;
    }
}
