// Stand-in for squaremap's marker options (not served by any registry): the hover and click tooltips.
package xyz.jpenilla.squaremap.api.marker;

public record MarkerOptions(String hoverTooltip, String clickTooltip) {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String hoverTooltip, clickTooltip;

        public Builder hoverTooltip(String hoverTooltip) {
            this.hoverTooltip = hoverTooltip;
            return this;
        }

        public Builder clickTooltip(String clickTooltip) {
            this.clickTooltip = clickTooltip;
            return this;
        }

        public MarkerOptions build() {
            return new MarkerOptions(this.hoverTooltip, this.clickTooltip);
        }
    }
}
