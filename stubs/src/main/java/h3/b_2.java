/*
 * Stand-in for h3.b_2, the ad SDK's initialization listener under its shrunk name.
 */
package h3;

public interface b_2 {
    void a(a_2 initializationStatus);
}
