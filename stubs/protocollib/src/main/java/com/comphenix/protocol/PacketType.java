// Stand-in for ProtocolLib's packet types: the sign editor's two packets.
package com.comphenix.protocol;

public class PacketType {

    public static class Play {

        public static class Client {

            public static final PacketType UPDATE_SIGN = new PacketType();
        }

        public static class Server {

            public static final PacketType OPEN_SIGN_EDITOR = new PacketType();
        }
    }
}
