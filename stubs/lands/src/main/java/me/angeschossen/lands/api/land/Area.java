// Stand-in for Lands' area: a part of a land.
package me.angeschossen.lands.api.land;

public interface Area {

    Land getLand();
}
