package crypto.aessiv;

import X.f_2;

import com.google.crypto.tink.shaded.protobuf.P_2;
import com.google.crypto.tink.shaded.protobuf.h_2;
import com.google.crypto.tink.shaded.protobuf.o_2;
import com.google.crypto.tink.shaded.protobuf.w_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

import e0.p_2;
import e0.q_2;
import e0.y_2;

import f0.d_2;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Key manager for AES-SIV keys. Both new and stored keys must be exactly 64 bytes, which AES-SIV
 * uses as two 256-bit AES keys.
 */
public final class AesSivKeyManager extends f_2 {
    public static final class AesSivPrimitiveFactory extends f_2.b_2 {
        public AesSivPrimitiveFactory(Class cls) {
            super(cls);
        }

        @Override
        public final Object a(Object keyProto) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            p_2 aesSivKey = (p_2) keyProto;
            // The primitive is built from the same key value whose size f requires to be 64.
            return new d_2(aesSivKey.w().q());
        }
    }

    public AesSivKeyManager() {
        super(p_2.class, new AesSivPrimitiveFactory(X.c_2.class));
    }

    @Override
    public final String a() {
        // Stored keysets must name this exact type URL to be handled here.
        return "type.googleapis.com/google.crypto.tink.AesSivKey";
    }

    @Override
    public final f_2.a_2<q_2, p_2> c() {
        // Builds new keys from a key format. c checks the format first, so only a size of 64 gets
        // here.
        return new f_2.a_2(q_2.class) {
            @Override
            public final P_2 a(P_2 formatProto) {
                q_2 keyFormat = (q_2) formatProto;
                w_2.a_2 builder = p_2.y();
                // The new key bytes come from the format's size value.
                byte[] keyValue = f0.p_2.a(keyFormat.v());
                builder.j();
                p_2.v((p_2) builder.b, h_2.j(keyValue, 0, keyValue.length));
                AesSivKeyManager.this.getClass();
                builder.j();
                p_2.u((p_2) builder.b);
                return (p_2) builder.h();
            }

            @Override
            public final P_2 b(h_2 data) throws z_2 {
                return q_2.x(data, o_2.a());
            }

            @Override
            public final void c(P_2 formatProto) throws InvalidAlgorithmParameterException {
                q_2 keyFormat = (q_2) formatProto;
                // Any size other than 64 is rejected, including 32.
                if (keyFormat.v() != 64) {
                    throw new InvalidAlgorithmParameterException("invalid key size: " + keyFormat.v() + ". Valid keys must have 64 bytes.");
                }
            }
        };
    }

    @Override
    public final y_2.b_2 d() {
        // Marks the key material as symmetric.
        return y_2.b_2.SYMMETRIC;
    }

    @Override
    public final p_2 e(h_2 data) throws z_2 {
        return p_2.z(data, o_2.a());
    }

    @Override
    public final void f(P_2 keyProto) throws GeneralSecurityException {
        p_2 aesSivKey = (p_2) keyProto;
        f0.q_2.c(aesSivKey.x());
        // Stored keys follow the same 64-byte rule as formats, so a key with the wrong length
        // fails here rather than when the primitive is built.
        if (aesSivKey.w().size() != 64) {
            throw new InvalidKeyException("invalid key size: " + aesSivKey.w().size() + ". Valid keys must have 64 bytes.");
        }
    }
}
