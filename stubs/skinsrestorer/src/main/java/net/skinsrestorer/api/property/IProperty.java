// Stand-in for SkinsRestorer's skin property: the texture value PlayerWarps reads.
package net.skinsrestorer.api.property;

public interface IProperty {

    String getValue();
}
