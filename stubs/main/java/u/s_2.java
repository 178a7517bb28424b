// Small replacement of a shrunk elliptic-curve library's type (a curve point), called members
// only; wraps BouncyCastle's ECPoint and hands the arithmetic on to it.
package u;

import org.bouncycastle.math.ec.ECPoint;

public final class s_2 {
    public final ECPoint p;

    public s_2(ECPoint p) {
        this.p = p;
    }

    /** This point doubled e times. */
    public s_2 w(int e) {
        return new s_2(p.timesPow2(e));
    }

    public s_2 u(s_2 b) {
        return new s_2(p.subtract(b.p));
    }

    public s_2 a(s_2 b) {
        return new s_2(p.add(b.p));
    }

    /** The x coordinate scaled (the GLV endomorphism's point map). */
    public s_2 s(n_2 scale) {
        return new s_2(p.scaleX(scale.e));
    }
}
