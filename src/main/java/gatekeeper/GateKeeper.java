/*
 * An immutable pair of a name and a flag with value equality. Two GateKeepers are equal only when
 * both name and value match, and hashCode combines the same two fields. GateKeeperRegistry keys
 * them by name.
 */
package gatekeeper;

import a7.i_2;

public final class GateKeeper {
    private final String name;
    private final boolean value;

    public GateKeeper(String name, boolean value) {
        i_2.e(name, "name");
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GateKeeper)) {
            return false;
        }
        GateKeeper gateKeeper = (GateKeeper) other;
        if (!i_2.a(this.name, gateKeeper.name)) {
            return false;
        }
        return this.value == gateKeeper.value;
    }

    @Override
    public int hashCode() {
        // For example, a name hash of 10 gives 311 with value true and 310 with value false.
        return (this.name.hashCode() * 31) + (this.value ? 1 : 0);
    }

    @Override
    public String toString() {
        return "GateKeeper(name=" + this.name + ", value=" + this.value + ")";
    }
}
