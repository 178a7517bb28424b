// Small replacement of a shrunk elliptic-curve library's type (a GLV endomorphism with its point
// map b), called members only; the arithmetic is handed on to BouncyCastle.
package y;

public class b_2 {
    public final c_2 b;

    public b_2(c_2 b) {
        this.b = b;
    }
}
