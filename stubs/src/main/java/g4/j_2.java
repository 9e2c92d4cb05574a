/*
 * Stand-in for g4.j_2, Google Play services' result callback under its shrunk name.
 */
package g4;

public interface j_2 {
    void a(i_2 result);
}
