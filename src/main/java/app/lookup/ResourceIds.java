/*
 * Exposes two view ids from the app's R class as constants.
 */
package app.lookup;

import com.bravetor.rsm.R;

public abstract class ResourceIds {

    public static final int aboutLinkId = R.id.aboutlink;
    public static final int executableId = R.id.executable;
}
