// Stand-in for ProtocolLib's chat component wrapper: no packet of the stand-in holds chat components (see
// PacketContainer), so none is ever made.
package com.comphenix.protocol.wrappers;

public abstract class WrappedChatComponent {

    public abstract String getJson();
}
