// Stand-in for the event subscription of the event library GriefDefender ships.
package com.griefdefender.lib.kyori.event;

public interface EventSubscription {

    void unsubscribe();
}
