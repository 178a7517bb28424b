package top.lsma.damx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import app.ui.HomeListBuilder;
import java.math.BigInteger;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.endo.GLVEndomorphism;
import org.junit.Test;

public class CurveCallbackTest {
    private static final X9ECParameters K1 = CustomNamedCurves.getByName("secp256k1");
    private static final ECCurve CURVE = K1.getCurve();
    private static final ECPoint P = K1.getG().multiply(BigInteger.valueOf(12345));

    @Test
    public void combTableHoldsSumsOfBasePointsAndIsKeptOnSecondCall() {
        HomeListBuilder cb = new HomeListBuilder(new u.i_2(CURVE), new u.s_2(P), 2);
        u.u_2 info = (u.u_2) cb.b(null);
        // 256-bit order: width 6, spacing 43, 64 entries
        assertEquals(6, info.c);
        assertEquals(64, info.b.f());
        ECPoint[] base = new ECPoint[6];
        for (int j = 0; j < 6; j++) {
            base[j] = P.multiply(BigInteger.ONE.shiftLeft(43 * j));
        }
        assertEquals(base[0].subtract(base[1]).normalize(), info.a.p);
        for (int i = 0; i < 64; i++) {
            ECPoint want = base[0];
            for (int j = 0; j < 6; j++) {
                if ((i >> j & 1) != 0) {
                    want = want.add(base[j]);
                }
            }
            assertEquals("entry " + i, want.normalize(), info.b.t.lookup(i));
        }
        assertSame(info, cb.b(info));
        // A table with too few entries is built again
        u.u_2 small = new u.u_2();
        small.c = 5;
        small.b = new u.i_2(CURVE).b(new u.s_2[] {new u.s_2(P)}, 1);
        assertNotSame(small, cb.b(small));
    }

    @Test
    public void mappedPointIsScaledAndCacheKeptOnlyForSameEndomorphism() {
        BigInteger beta = new BigInteger("7ae96a2b657c07106e64479eac3434e99cf0497512f58995c1396c28719501ee", 16);
        y.b_2 endo = new y.b_2(new y.c_2(new u.n_2(CURVE.fromBigInteger(beta))));
        ECPoint q = P.normalize();
        HomeListBuilder cb = new HomeListBuilder(endo, new u.s_2(q), 3);
        y.a_2 cache = (y.a_2) cb.b(null);
        assertSame(endo, cache.a);
        ECPoint want = ((GLVEndomorphism) CURVE.getEndomorphism()).getPointMap().map(q);
        assertEquals(want, cache.b.p);
        assertSame(cache, cb.b(cache));
        // Another endomorphism object with the same scale, or an empty cache, gives a new cache
        y.b_2 other = new y.b_2(endo.b);
        y.a_2 fresh = (y.a_2) new HomeListBuilder(other, new u.s_2(q), 3).b(cache);
        assertNotSame(cache, fresh);
        assertSame(other, fresh.a);
        cache.b = null;
        assertNotSame(cache, cb.b(cache));
    }
}
