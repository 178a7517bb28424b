// Small replacement of a shrunk elliptic-curve library's type (fixed-point helpers), called
// members only; hands on to BouncyCastle's FixedPointUtil.
package u;

import org.bouncycastle.math.ec.FixedPointUtil;

public final class G_2 {
    /** Comb size: bit length of the curve's order, or its field size when the order is unknown. */
    public static int d(i_2 curve) {
        return FixedPointUtil.getCombSize(curve.c);
    }
}
