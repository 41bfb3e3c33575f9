/* Stand-in for the Supersonic mediation SDK, which is not served: only the members the app calls, no network. */
package com.supersonic.mediationsdk.model;

public class Placement {

    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
