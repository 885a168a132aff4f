// Stand-in for Pl3xMap's marker options (not served by any registry): the tooltip.
package net.pl3x.map.core.markers.option;

public record Options(Tooltip tooltip) {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Tooltip tooltip;

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Options build() {
            return new Options(this.tooltip);
        }
    }
}
