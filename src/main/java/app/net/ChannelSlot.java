package app.net;

import java.nio.channels.SocketChannel;

/**
 * Mutable holder pairing a socket channel with its priority and sequence.
 */
public class ChannelSlot {
    public SocketChannel channel;
    public int priority;
    public int sequence;

    public ChannelSlot(SocketChannel channel, int priority, int sequence) {
        this.channel = channel;
        this.priority = priority;
        this.sequence = sequence;
    }
}
