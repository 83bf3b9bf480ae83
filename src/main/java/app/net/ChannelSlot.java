package app.net;

import java.nio.channels.SocketChannel;

/**
 * Mutable holder pairing a socket channel with the change to make (1 registers it, 2 changes
 * the interest ops of its key) and the interest ops.
 */
public class ChannelSlot {
    public SocketChannel channel;
    public int changeType;
    public int interestOps;

    public ChannelSlot(SocketChannel channel, int changeType, int interestOps) {
        this.channel = channel;
        this.changeType = changeType;
        this.interestOps = interestOps;
    }
}
