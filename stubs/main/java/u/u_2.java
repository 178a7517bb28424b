// Small replacement of a shrunk elliptic-curve library's type (fixed-point comb data: offset a,
// lookup table b, width c), called members only; the arithmetic is handed on to BouncyCastle.
package u;

public class u_2 implements y_2 {
    public s_2 a;
    public l_2 b;
    public int c;
}
