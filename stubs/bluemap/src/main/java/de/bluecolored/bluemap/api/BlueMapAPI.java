// Stand-in for BlueMap's API (not served by any registry): the maps, handed to listeners once BlueMap is enabled.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class BlueMapAPI {

    private static BlueMapAPI instance;
    private static final List<Consumer<BlueMapAPI>> listeners = new ArrayList<>();
    private final List<BlueMapMap> maps = new ArrayList<>();

    public static void onEnable(Consumer<BlueMapAPI> listener) {
        listeners.add(listener);
        if (instance != null) listener.accept(instance);
    }

    /** Called by the plug-in once its maps are set up. */
    public static void enable(BlueMapAPI api) {
        instance = api;
        listeners.forEach(listener -> listener.accept(api));
    }

    public Collection<BlueMapMap> getMaps() {
        return this.maps;
    }
}
