// Stand-in for Mojang's authlib (not served): the properties of a profile by name.
package com.mojang.authlib.properties;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

public class PropertyMap extends LinkedHashMap<String, Property> {

    /** The properties of that name, as authlib's multimap gives them. */
    public Collection<Property> get(String name) {
        Property property = super.get(name);
        return property == null ? Collections.emptyList() : Collections.singletonList(property);
    }
}
