/*
 * Exposes one view id from the app's R class as a constant.
 */
package app.resid;

import com.bravetor.rsm.R;

public abstract class ResourceConstants {

    public static final int resId = R.id.certsCert;
}
