/*
 * Creates a KeyGenParameterSpec.Builder for a key alias and purpose flags, leaving every other
 * setting to the caller.
 */
package app.monitor;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeystoreSpecs {

    public static KeyGenParameterSpec.Builder builder(String keyName, int purpose) {
        return new KeyGenParameterSpec.Builder(keyName, purpose);
    }
}
