/*
 * Stand-in for b3.k_2, the ad SDK's load error under its shrunk name. The ad stand-in never fails
 * to load.
 */
package b3;

public class k_2 extends b_2 {
}
