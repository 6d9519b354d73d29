/*
 * Combines a Tink PrimitiveSet of deterministic AEAD keys into one DeterministicAead. wrap stores
 * the set in a new AesSivWrappedCipher. Its encryption prepends the primary key's identifier to
 * the primary's ciphertext. Its decryption uses that 5-byte identifier to pick candidate keys,
 * then falls back to raw keys. Input and output primitive types are both DeterministicAead, and
 * the registration block passes an instance to Registry.registerPrimitiveWrapper.
 */
package crypto.aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.PrimitiveSet;
import com.google.crypto.tink.PrimitiveWrapper;
import com.google.crypto.tink.subtle.Bytes;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.logging.Logger;

public final class AesSivCipherManager implements PrimitiveWrapper {
    public static final Logger logger = Logger.getLogger(AesSivCipherManager.class.getName());

    /**
     * Both operations read the same set, so wrap must assign primitiveSet before either is called.
     */
    public static final class AesSivWrappedCipher implements DeterministicAead {
        public PrimitiveSet<DeterministicAead> primitiveSet;

        @Override
        public final byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
            PrimitiveSet<DeterministicAead> primitives = this.primitiveSet;
            // Encryption goes only through the primary entry of primitiveSet.
            return Bytes.concat(primitives.getPrimary().getIdentifier(), primitives.getPrimary().getPrimitive().encryptDeterministically(plaintext, associatedData));
        }

        @Override
        public final byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
            // The first 5 bytes hold the key prefix; raw keys are tried on the whole input afterwards
            if (ciphertext.length > 5) {
                byte[] prefix = Arrays.copyOfRange(ciphertext, 0, 5);
                byte[] payload = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
                // Example: for a 37-byte ciphertext, bytes 0 to 4 select the entries whose
                // identifier matches, and the other 32 bytes are decrypted; the first entry that
                // succeeds returns.
                for (PrimitiveSet.Entry<DeterministicAead> entry : this.primitiveSet.getPrimitive(prefix)) {
                    try {
                        return entry.getPrimitive().decryptDeterministically(payload, associatedData);
                    } catch (GeneralSecurityException e) {
                        // A key whose prefix matches but which fails is logged at info, and the
                        // search moves to the next match instead of stopping.
                        Logger logger = AesSivCipherManager.logger;
                        String message = String.valueOf(e.toString());
                        logger.info(message.length() != 0 ? "ciphertext prefix matches a key, but cannot decrypt: ".concat(message) : new String("ciphertext prefix matches a key, but cannot decrypt: "));
                    }
                }
            }
            // Raw entries carry no identifier, so they get the untouched ciphertext and their
            // failures are dropped silently. Input of 5 bytes or fewer reaches only this loop.
            for (PrimitiveSet.Entry<DeterministicAead> rawEntry : this.primitiveSet.getRawPrimitives()) {
                try {
                    return rawEntry.getPrimitive().decryptDeterministically(ciphertext, associatedData);
                } catch (GeneralSecurityException e) {
                }
            }
            // Reached when no prefixed or raw entry decrypts, including when the set holds no
            // matching or raw keys.
            throw new GeneralSecurityException("decryption failed");
        }
    }

    public AesSivCipherManager() {
    }

    @Override
    public final Class<DeterministicAead> getPrimitiveClass() {
        return DeterministicAead.class;
    }

    @Override
    public final Class<DeterministicAead> getInputPrimitiveClass() {
        return DeterministicAead.class;
    }

    @Override
    public final DeterministicAead wrap(PrimitiveSet primitiveSet) {
        AesSivWrappedCipher aesSivWrappedCipher = new AesSivWrappedCipher();
        aesSivWrappedCipher.primitiveSet = primitiveSet;
        return aesSivWrappedCipher;
    }
}
