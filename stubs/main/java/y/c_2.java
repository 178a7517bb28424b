// Small replacement of a shrunk elliptic-curve library's type (the endomorphism's point map, which
// scales x by the field element b), called members only.
package y;

public class c_2 {
    public final Object b;

    public c_2(u.n_2 b) {
        this.b = b;
    }
}
