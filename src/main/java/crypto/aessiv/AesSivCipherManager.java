package crypto.aessiv;

import X.l_2;
import X.m_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Wraps a whole primitive set as a single cipher. Decryption selects keys by ciphertext prefix.
 */
public final class AesSivCipherManager implements m_2 {
    public static final Logger logger = Logger.getLogger(AesSivCipherManager.class.getName());

    public static final class AesSivWrappedCipher implements X.c_2 {
        public l_2<X.c_2> primitiveSet;

        @Override
        public final byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
            l_2<X.c_2> primitives = this.primitiveSet;
            // Encryption goes only through the entry held in primitiveSet.b.
            return L.c_2.a(primitives.b.a(), primitives.b.a.a(plaintext, associatedData));
        }

        @Override
        public final byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
            // The first 5 bytes hold the key prefix; raw keys are tried on the whole input afterwards
            if (ciphertext.length > 5) {
                byte[] prefix = Arrays.copyOfRange(ciphertext, 0, 5);
                byte[] payload = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
                // Every key matching the prefix is tried in order and the first success is
                // returned. A failure is only logged, and the loop moves on.
                for (l_2.a_2<X.c_2> entry : this.primitiveSet.a(prefix)) {
                    try {
                        return entry.a.b(payload, associatedData);
                    } catch (GeneralSecurityException e) {
                        Logger logger = AesSivCipherManager.logger;
                        String message = String.valueOf(e.toString());
                        logger.info(message.length() != 0 ? "ciphertext prefix matches a key, but cannot decrypt: ".concat(message) : new String("ciphertext prefix matches a key, but cannot decrypt: "));
                    }
                }
            }
            // Raw entries get the full ciphertext, prefix bytes included. Their failures are
            // silent.
            for (l_2.a_2<X.c_2> rawEntry : this.primitiveSet.a(X.b_2.a)) {
                try {
                    return rawEntry.a.b(ciphertext, associatedData);
                } catch (GeneralSecurityException e) {
                }
            }
            // Reached when no candidate decrypts. The message is the same whatever the cause,
            // including an input of 5 bytes or fewer with no raw key.
            throw new GeneralSecurityException("decryption failed");
        }
    }

    public AesSivCipherManager() {
    }

    @Override
    public final Class<X.c_2> a() {
        // The wrapper exposes the same interface it wraps.
        return X.c_2.class;
    }

    @Override
    public final Class<X.c_2> b() {
        return X.c_2.class;
    }

    @Override
    public final X.c_2 c(l_2 primitiveSet) {
        // Each call creates a new wrapper bound to the given set.
        AesSivWrappedCipher aesSivWrappedCipher = new AesSivWrappedCipher();
        aesSivWrappedCipher.primitiveSet = primitiveSet;
        return aesSivWrappedCipher;
    }
}
