// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of the map's
// status, either to a given status or to fit a box into view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /**
     * The status after this update. Fitting a box centres on it; the zoom stays, as there is no
     * rendered view here to fit it to.
     */
    MapStatus applyTo(MapStatus current) {
        if (status != null) {
            return status;
        }
        return new MapStatus(bounds.getCenter(), current == null ? 0f : current.zoom, bounds);
    }
}
