package app.site;

import app.data.LocationInfo;
import app.data.SiteInfo;
import core.chat.ChatHelper;

/**
 * Tells whether a location lies inside a site's circle (coordinates are [longitude, latitude]).
 */
public class SiteMatcher {

    /** True when the location is inside the site; the location then takes the site's id, names and kind. */
    public static boolean matches(SiteInfo site, LocationInfo location) {
        if (site == null || location == null || site.coordinates == null || site.coordinates.length < 2)
            return false;
        double metres = ChatHelper.distance(location.latitude, location.longitude, site.coordinates[1], site.coordinates[0]);
        if (metres > site.radius)
            return false;
        location.areaid = site.id;
        location.alias = site.alias;
        location.rsite = site.rsite;
        location.addr = site.addr;
        return true;
    }
}
