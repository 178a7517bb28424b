// Small replacement of a shrunk elliptic-curve library's type (a field element), called members
// only; wraps BouncyCastle's ECFieldElement.
package u;

import org.bouncycastle.math.ec.ECFieldElement;

public final class n_2 {
    public final ECFieldElement e;

    public n_2(ECFieldElement e) {
        this.e = e;
    }
}
