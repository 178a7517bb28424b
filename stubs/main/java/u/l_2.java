// Small replacement of a shrunk elliptic-curve library's type (a cache-safe point lookup table),
// called members only; wraps BouncyCastle's ECLookupTable.
package u;

import org.bouncycastle.math.ec.ECLookupTable;

public final class l_2 {
    public final ECLookupTable t;

    public l_2(ECLookupTable t) {
        this.t = t;
    }

    /** Number of entries. */
    public int f() {
        return t.getSize();
    }
}
