package app.search;

import app.data.GeocodeResult;

/**
 * Receives GeoSearchHelper's answers: type 0 is one address suggestion, type 1 a reverse geocode.
 */
public interface GeoResultListener {
    void onGeocodeResult(int type, GeocodeResult result, Object data);
}
