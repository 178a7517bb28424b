// Small replacement of a shrunk elliptic-curve library's type (a curve), called members only;
// wraps BouncyCastle's ECCurve.
package u;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public final class i_2 {
    public final ECCurve c;

    public i_2(ECCurve c) {
        this.c = c;
    }

    /** Normalizes points[off, off+len) in place, each z scaled by iso when given. */
    public void p(s_2[] points, int off, int len, n_2 iso) {
        ECPoint[] ps = new ECPoint[points.length];
        for (int i = off; i < off + len; i++) {
            ps[i] = points[i].p;
        }
        c.normalizeAll(ps, off, len, iso == null ? null : iso.e);
        for (int i = off; i < off + len; i++) {
            points[i] = new s_2(ps[i]);
        }
    }

    /** A lookup table of the first len points. */
    public l_2 b(s_2[] points, int len) {
        ECPoint[] ps = new ECPoint[len];
        for (int i = 0; i < len; i++) {
            ps[i] = points[i].p;
        }
        return new l_2(c.createCacheSafeLookupTable(ps, 0, len));
    }
}
