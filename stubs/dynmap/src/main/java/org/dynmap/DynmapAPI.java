// Stand-in for dynmap's API (not served by any registry): the plug-in hands out its marker API.
package org.dynmap;

import org.dynmap.markers.MarkerAPI;

public interface DynmapAPI {

    MarkerAPI getMarkerAPI();
}
