/*
 * Stand-in for b3.b_2, the ad SDK's error under its shrunk name. The ad stand-in never fails.
 */
package b3;

public class b_2 {
}
