/*
 * Tink key manager for AES-SIV deterministic AEAD keys. The constructor binds the AesSivKey proto
 * class to one factory that turns a validated key into an AesSiv primitive. keyFactory creates
 * random keys from an AesSivKeyFormat, while parseKey and validateKey read stored keys and check
 * their version and size. Registry sends keys carrying the getKeyType URL here, and the
 * registration block registers an instance with new key creation allowed.
 */
package crypto.aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyTypeManager;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;

import com.google.crypto.tink.proto.AesSivKey;
import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.proto.KeyData;

import com.google.crypto.tink.subtle.AesSiv;
import com.google.crypto.tink.subtle.Random;
import com.google.crypto.tink.subtle.Validators;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

public final class AesSivKeyManager extends KeyTypeManager {
    /**
     * Produces only DeterministicAead, the class handed to super, which Tink matches against
     * primitive requests.
     */
    public static final class AesSivPrimitiveFactory extends KeyTypeManager.PrimitiveFactory {
        public AesSivPrimitiveFactory(Class cls) {
            super(cls);
        }

        @Override
        public final Object getPrimitive(Object keyProto) throws GeneralSecurityException {
            AesSivKey aesSivKey = (AesSivKey) keyProto;
            // The primitive is built from the same key value whose size validateKey requires to be
            // 64.
            return new AesSiv(aesSivKey.getKeyValue().toByteArray());
        }
    }

    public AesSivKeyManager() {
        super(AesSivKey.class, new AesSivPrimitiveFactory(DeterministicAead.class));
    }

    @Override
    public final String getKeyType() {
        // Must equal the type URL in stored KeyData for parsing and primitive creation to reach
        // this manager.
        return "type.googleapis.com/google.crypto.tink.AesSivKey";
    }

    @Override
    public final int getVersion() {
        // Keys are created and accepted at version 0 only.
        return 0;
    }

    @Override
    public final KeyTypeManager.KeyFactory<AesSivKeyFormat, AesSivKey> keyFactory() {
        // Builds new keys from a key format. validateKeyFormat checks the format first, so only a
        // size of 64 gets here.
        return new KeyTypeManager.KeyFactory(AesSivKeyFormat.class) {
            @Override
            public final MessageLite createKey(MessageLite formatProto) {
                AesSivKeyFormat keyFormat = (AesSivKeyFormat) formatProto;
                AesSivKey.Builder builder = AesSivKey.newBuilder();
                // With the size of 64 required by the format check, this draws 64 bytes from
                // Tink's secure random source.
                byte[] keyValue = Random.randBytes(keyFormat.getKeySize());
                builder.setKeyValue(ByteString.copyFrom(keyValue, 0, keyValue.length));
                // Stamping the manager's version lets new keys pass validateKey's version check.
                builder.setVersion(AesSivKeyManager.this.getVersion());
                return builder.build();
            }

            @Override
            public final MessageLite parseKeyFormat(ByteString data) throws InvalidProtocolBufferException {
                // Malformed bytes raise InvalidProtocolBufferException to the caller.
                return AesSivKeyFormat.parseFrom(data, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public final void validateKeyFormat(MessageLite formatProto) throws InvalidAlgorithmParameterException {
                AesSivKeyFormat keyFormat = (AesSivKeyFormat) formatProto;
                // Example: a format asking for 32 bytes fails here with "invalid key size: 32.
                // Valid keys must have 64 bytes."
                if (keyFormat.getKeySize() != 64) {
                    throw new InvalidAlgorithmParameterException("invalid key size: " + keyFormat.getKeySize() + ". Valid keys must have 64 bytes.");
                }
            }
        };
    }

    @Override
    public final KeyData.KeyMaterialType keyMaterialType() {
        // SYMMETRIC marks the key value as secret material used for both encryption and
        // decryption.
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public final AesSivKey parseKey(ByteString data) throws InvalidProtocolBufferException {
        return AesSivKey.parseFrom(data, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public final void validateKey(MessageLite keyProto) throws GeneralSecurityException {
        AesSivKey aesSivKey = (AesSivKey) keyProto;
        // Runs before the size check, so a key with a wrong version is refused even when its 64
        // bytes are right.
        Validators.validateVersion(aesSivKey.getVersion(), getVersion());
        // Checks the stored bytes, not a format, so keys parsed from storage are held to the same
        // 64 bytes as newly created ones.
        if (aesSivKey.getKeyValue().size() != 64) {
            throw new InvalidKeyException("invalid key size: " + aesSivKey.getKeyValue().size() + ". Valid keys must have 64 bytes.");
        }
    }
}
