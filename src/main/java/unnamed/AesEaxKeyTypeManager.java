/*
 * Handles keys of the AesEaxKey type URL. It validates key and key-format messages, builds new
 * keys from a format, parses both from bytes, and turns a validated key into a primitive object.
 * Both checks accept only 12- or 16-byte IVs.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class AesEaxKeyTypeManager extends gl2 {
    public AesEaxKeyTypeManager() {
        super(Transformer.class, hn2.class, jn2.class, "type.googleapis.com/google.crypto.tink.AesEaxKey");
    }

    @Override
    public final int e0() {
        return 0;
    }

    @Override
    public final so2.b i() {
        return so2.b.SYMMETRIC;
    }

    @Override
    public final void j(pu2 message) throws GeneralSecurityException {
        hn2 key = (hn2) message;
        br2.b(key.C(), 0);
        br2.a(key.J().size());
        // An 8-byte IV, for example, fails here even if the key bytes passed br2.a.
        if (key.K().C() != 12 && key.K().C() != 16) {
            throw new GeneralSecurityException("invalid IV size; acceptable values have 12 or 16 bytes");
        }
    }

    @Override
    public final void k(pu2 message) throws GeneralSecurityException {
        jn2 format = (jn2) message;
        br2.a(format.C());
        if (format.E().C() != 12 && format.E().C() != 16) {
            throw new GeneralSecurityException("invalid IV size; acceptable values have 12 or 16 bytes");
        }
    }

    @Override
    public final pu2 n(pu2 message) throws GeneralSecurityException {
        jn2 format = (jn2) message;
        hn2.a builder = hn2.L();
        // Key bytes come from yq2.c, sized by the format's C() value. The IV parameters are copied
        // from the format, and the version field is set to 0, matching the 0 that j checks.
        builder.t(vr2.A(yq2.c(format.C())));
        builder.u(format.E());
        builder.v(0);
        return (hn2) builder.p();
    }

    @Override
    public final pu2 p(vr2 bytes) {
        return hn2.I(bytes);
    }

    @Override
    public final pu2 q(vr2 bytes) {
        return jn2.D(bytes);
    }

    @Override
    public final Object l(pu2 message) throws GeneralSecurityException {
        hn2 key = (hn2) message;
        // The primitive is built from the raw key bytes and the IV size stored in the key's
        // parameters.
        return new up2(key.J().a(), key.K().C());
    }
}
