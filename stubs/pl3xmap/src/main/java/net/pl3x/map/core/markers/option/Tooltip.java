// Stand-in for Pl3xMap's tooltip (not served by any registry): its text.
package net.pl3x.map.core.markers.option;

public record Tooltip(String content) {
}
