// Small replacement of a shrunk elliptic-curve library's type (endomorphism data kept for a point:
// the endomorphism a and the mapped point b), called members only.
package y;

public class a_2 implements u.y_2 {
    public b_2 a;
    public u.s_2 b;
}
