// Small replacement of a shrunk elliptic-curve library's type (pre-computed data kept for a point),
// called members only; the arithmetic is handed on to BouncyCastle.
package u;

public interface y_2 {
}
