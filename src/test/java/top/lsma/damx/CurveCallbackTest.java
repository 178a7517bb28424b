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
import org.bouncycastle.math.ec.ECPointMap;
import org.bouncycastle.math.ec.FixedPointPreCompInfo;
import org.bouncycastle.math.ec.ScaleXPointMap;
import org.bouncycastle.math.ec.endo.ECEndomorphism;
import org.bouncycastle.math.ec.endo.EndoPreCompInfo;
import org.bouncycastle.math.ec.endo.GLVEndomorphism;
import org.junit.Test;

public class CurveCallbackTest {
    private static final X9ECParameters K1 = CustomNamedCurves.getByName("secp256k1");
    private static final ECCurve CURVE = K1.getCurve();
    private static final ECPoint P = K1.getG().multiply(BigInteger.valueOf(12345));

    @Test
    public void combTableHoldsSumsOfBasePointsAndIsKeptOnSecondCall() {
        HomeListBuilder cb = new HomeListBuilder(CURVE, P, 2);
        FixedPointPreCompInfo info = (FixedPointPreCompInfo) cb.precompute(null);
        // 256-bit order: width 6, spacing 43, 64 entries
        assertEquals(6, info.getWidth());
        assertEquals(64, info.getLookupTable().getSize());
        ECPoint[] base = new ECPoint[6];
        for (int j = 0; j < 6; j++) {
            base[j] = P.multiply(BigInteger.ONE.shiftLeft(43 * j));
        }
        assertEquals(base[0].subtract(base[1]).normalize(), info.getOffset());
        for (int i = 0; i < 64; i++) {
            ECPoint want = base[0];
            for (int j = 0; j < 6; j++) {
                if ((i >> j & 1) != 0) {
                    want = want.add(base[j]);
                }
            }
            assertEquals("entry " + i, want.normalize(), info.getLookupTable().lookup(i));
        }
        assertSame(info, cb.precompute(info));
        // A table with too few entries is built again
        FixedPointPreCompInfo small = new FixedPointPreCompInfo();
        small.setWidth(5);
        small.setLookupTable(CURVE.createCacheSafeLookupTable(new ECPoint[] {P}, 0, 1));
        assertNotSame(small, cb.precompute(small));
    }

    @Test
    public void mappedPointIsScaledAndCacheKeptOnlyForSameEndomorphism() {
        BigInteger beta = new BigInteger("7ae96a2b657c07106e64479eac3434e99cf0497512f58995c1396c28719501ee", 16);
        ECEndomorphism endo = endomorphism(beta);
        ECPoint q = P.normalize();
        HomeListBuilder cb = new HomeListBuilder(endo, q, 3);
        EndoPreCompInfo cache = (EndoPreCompInfo) cb.precompute(null);
        assertSame(endo, cache.getEndomorphism());
        ECPoint want = ((GLVEndomorphism) CURVE.getEndomorphism()).getPointMap().map(q);
        assertEquals(want, cache.getMappedPoint());
        assertSame(cache, cb.precompute(cache));
        // Another endomorphism object with the same scale, or an empty cache, gives a new cache
        ECEndomorphism other = endomorphism(beta);
        EndoPreCompInfo fresh = (EndoPreCompInfo) new HomeListBuilder(other, q, 3).precompute(cache);
        assertNotSame(cache, fresh);
        assertSame(other, fresh.getEndomorphism());
        cache.setMappedPoint(null);
        assertNotSame(cache, cb.precompute(cache));
    }

    private static ECEndomorphism endomorphism(BigInteger beta) {
        ScaleXPointMap map = new ScaleXPointMap(CURVE.fromBigInteger(beta));
        return new ECEndomorphism() {
            public ECPointMap getPointMap() {
                return map;
            }

            public boolean hasEfficientPointMap() {
                return true;
            }
        };
    }
}
