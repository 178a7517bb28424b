// Small replacement of a shrunk elliptic-curve library's type (the pre-computation callback),
// called members only; the arithmetic is handed on to BouncyCastle.
package u;

public interface x_2 {
    y_2 b(y_2 existing);
}
