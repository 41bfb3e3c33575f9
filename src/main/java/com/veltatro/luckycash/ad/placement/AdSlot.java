/*
 * An immutable pair of a placement id and a unit id; loaders treat a null or empty unit id as an
 * immediate load failure.
 */
package com.veltatro.luckycash.ad.placement;

public class AdSlot {
    private String unitId;
    private int placementId;
    public AdSlot(int placementId, String unitId){
        this.placementId = placementId;
        this.unitId = unitId;
    }
    public String getUnitId() {
        return unitId;
    }

    public int getPlacementId() {
        return placementId;
    }
}
