/*
 * Checks the AES-SIV deterministic AEAD that Tink hands out once AesSivRegistration has been
 * touched. The primitive is the wrapped cipher class, and equal input and associated data seal to
 * equal bytes. Sealed bytes open again, and a changed byte fails with "decryption failed". A key
 * template asking for anything other than 64 bytes is refused when a keyset is generated.
 */
package crypto.aessiv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.daead.DeterministicAeadKeyTemplates;
import com.google.crypto.tink.proto.KeyTemplate;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public class AesSivTest {
    static {
        // Runs once, when the test class is initialized, so AesSivRegistration is read before any
        // keyset is generated.
        int registered = AesSivRegistration.DEFAULT_VALUE;
    }

    @Test
    public void registeredWrapperIsDeterministicDecryptsAndRejectsTampering() throws Exception {
        DeterministicAead cipher = KeysetHandle.generateNew(DeterministicAeadKeyTemplates.AES256_SIV)
                .getPrimitive(DeterministicAead.class);
        byte[] plain = "telephone1".getBytes(StandardCharsets.UTF_8);
        byte[] ad = "file".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = cipher.encryptDeterministically(plain, ad);
        assertEquals(AesSivCipherManager.AesSivWrappedCipher.class, cipher.getClass());
        assertArrayEquals(sealed, cipher.encryptDeterministically(plain, ad));
        assertArrayEquals(plain, cipher.decryptDeterministically(sealed, ad));
        // Flipping the low bit of the last byte changes the sealed bytes but keeps their length.
        sealed[sealed.length - 1] ^= 1;
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class,
                () -> cipher.decryptDeterministically(sealed, ad));
        assertEquals("decryption failed", e.getMessage());
    }

    @Test
    public void keySizeOtherThan64IsRejected() {
        KeyTemplate template = DeterministicAeadKeyTemplates.createAesSivKeyTemplate(32);
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> KeysetHandle.generateNew(template));
        assertEquals("invalid key size: 32. Valid keys must have 64 bytes.", e.getMessage());
    }
}
