package crypto.aessiv;

import X.f_2;
import X.p_2;

import e0.J_2;

import java.security.GeneralSecurityException;
import java.util.Collections;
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
        f_2.b_2[] factories = {new AesSivKeyManager.AesSivPrimitiveFactory(X.c_2.class)};
        HashMap map = new HashMap<>();
        f_2.b_2 factory = factories[0];
        boolean containsKey = map.containsKey(factory.a);
        Class primitiveClass = factory.a;
        if (containsKey) {
            throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive "
                    + primitiveClass.getCanonicalName());
        }
        // The map is keyed by primitive class, so a second factory for the same class would be
        // rejected.
        map.put(primitiveClass, factory);
        Class firstPrimitiveClass = factories[0].a;
        Collections.unmodifiableMap(map);
        int i = J_2.CONFIG_NAME_FIELD_NUMBER;
        try {
            p_2.e(new AesSivKeyManager(), true);
            p_2.f(new AesSivCipherManager());
        } catch (GeneralSecurityException e) {
            // A failed registration surfaces as ExceptionInInitializerError. Later uses of the
            // class then fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }
}
