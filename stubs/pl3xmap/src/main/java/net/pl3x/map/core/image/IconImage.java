// Stand-in for Pl3xMap's icon image (not served by any registry): an image under a key.
package net.pl3x.map.core.image;

import net.pl3x.map.core.Keyed;

import java.awt.image.BufferedImage;

public class IconImage extends Keyed {

    private final BufferedImage image;
    private final String type;

    public IconImage(String key, BufferedImage image, String type) {
        super(key);
        this.image = image;
        this.type = type;
    }

    @Override
    public String toString() {
        return getKey() + " " + this.image.getWidth() + "x" + this.image.getHeight() + " " + this.type;
    }
}
