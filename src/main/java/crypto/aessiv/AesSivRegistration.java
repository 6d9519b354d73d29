package crypto.aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.Registry;

import java.security.GeneralSecurityException;
import java.util.HashMap;

/**
 * The static block runs once, on first use of the class, and registers the key manager and then
 * the wrapper.
 */
public final class AesSivRegistration {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Checks the primitive factories for duplicates before registering the key manager and wrapper
        AesSivKeyManager.AesSivPrimitiveFactory[] factories = {new AesSivKeyManager.AesSivPrimitiveFactory(DeterministicAead.class)};
        HashMap map = new HashMap<>();
        AesSivKeyManager.AesSivPrimitiveFactory factory = factories[0];
        // The factory's class is private in Tink, so the class it was built with stands in for it.
        boolean containsKey = map.containsKey(DeterministicAead.class);
        Class primitiveClass = DeterministicAead.class;
        if (containsKey) {
            throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive "
                    + primitiveClass.getCanonicalName());
        }
        // The map is keyed by primitive class, so a second factory for the same class would be
        // rejected.
        map.put(primitiveClass, factory);
        try {
            Registry.registerKeyManager(new AesSivKeyManager(), true);
            Registry.registerPrimitiveWrapper(new AesSivCipherManager());
        } catch (GeneralSecurityException e) {
            // A failed registration surfaces as ExceptionInInitializerError. Later uses of the
            // class then fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }
}
