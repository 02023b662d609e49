/*
 * Holds two separate 672,000-byte buffers, each paired with its own fill count, plus a streamer
 * callback.
 */
package app.device;

public final class FrameBuffer {

    public final byte[] bufferA = new byte[672 * 1000];
    public int countA = 0;

    public final byte[] bufferB = new byte[672 * 1000];
    public int countB = 0;

    public UdpStreamer callback;
}
