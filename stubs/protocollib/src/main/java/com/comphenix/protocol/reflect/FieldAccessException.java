// Stand-in for ProtocolLib's exception for a packet field that cannot be read or written.
package com.comphenix.protocol.reflect;

public class FieldAccessException extends RuntimeException {

    public FieldAccessException(String message) {
        super(message);
    }
}
