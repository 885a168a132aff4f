// Stand-in for Lands' kinds of land.
package me.angeschossen.lands.api.land.enums;

public enum LandType {
    PLAYER, ADMIN
}
