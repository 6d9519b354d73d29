package androidx.security.crypto;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Stands in for MasterKey of androidx.security:security-crypto: the library is served (1.1.0-alpha06),
 * but the real key lives in the Android keystore, a device facility that isn't here, so this one
 * holds no key: EncryptedSharedPreferences keeps its keysets in the clear.
 */
public final class MasterKey {
    public enum KeyScheme {
        AES256_GCM
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setKeyScheme(KeyScheme keyScheme) {
            return this;
        }

        public MasterKey build() throws GeneralSecurityException, IOException {
            return new MasterKey();
        }
    }
}
