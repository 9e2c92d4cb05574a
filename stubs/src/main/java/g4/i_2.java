/*
 * Stand-in for g4.i_2, Google Play services' call result under its shrunk name; Status is one.
 */
package g4;

public interface i_2 {
}
