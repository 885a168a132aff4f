// Stand-in for Mojang's authlib (not served): the properties of a profile by name.
package com.mojang.authlib.properties;

import java.util.LinkedHashMap;

public class PropertyMap extends LinkedHashMap<String, Property> {
}
