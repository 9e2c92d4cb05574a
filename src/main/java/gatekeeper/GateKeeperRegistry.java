/*
 * Stores gate keepers for each app id as a map from name to GateKeeper, held inside a concurrent
 * map. setGateKeepers replaces an app's whole set with a freshly built map, and getGateKeepers
 * returns a new list copied from that map.
 */
package gatekeeper;

import a7.i_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GateKeeperRegistry {
    private final ConcurrentHashMap gateKeepersByApp = new ConcurrentHashMap();

    public final List getGateKeepers(String appId) {
        i_2.e(appId, "appId");
        // Returns null, not an empty list, for an app id that was never set.
        Map innerMap = (Map) this.gateKeepersByApp.get(appId);
        if (innerMap == null) {
            return null;
        }
        ArrayList destination = new ArrayList(innerMap.size());
        Iterator it = innerMap.entrySet().iterator();
        while (it.hasNext()) {
            Object obj = ((Map.Entry) it.next()).getValue();
            destination.add((GateKeeper) obj);
        }
        return destination;
    }

    public final void setGateKeepers(String appId, List gateKeeperList) {
        i_2.e(appId, "appId");
        i_2.e(gateKeeperList, "gateKeeperList");
        // The new inner map is filled completely and then installed with a single put, so a reader
        // sees either the old set or the new one. A later entry with the same name replaces an
        // earlier one, so the stored set can be smaller than the list.
        ConcurrentHashMap newInnerMap = new ConcurrentHashMap();
        Iterator it = gateKeeperList.iterator();
        while (it.hasNext()) {
            GateKeeper gateKeeper = (GateKeeper) it.next();
            newInnerMap.put(gateKeeper.getName(), gateKeeper);
        }
        this.gateKeepersByApp.put(appId, newInnerMap);
    }
}
