/*
 * Stand-in for h3.a_2, the ad SDK's initialization status under its shrunk name.
 */
package h3;

public final class a_2 {
    @Override
    public String toString() {
        return "no ad adapters";
    }
}
