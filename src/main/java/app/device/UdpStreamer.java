/*
 * Streams frames over a socket link. A 50 ms timer calls poll, which retries the connection every
 * 20th tick while not streaming and otherwise sends whatever the callback returns for that tick.
 * Incoming bytes are copied into chunks and queued for a FrameReader thread, which updateState
 * starts when the link comes up and onLinkClosed stops. The reader cuts the byte stream into
 * 525-byte packets in frameAssembler, aligns them on an eight-byte pattern and groups them into
 * frames handed to a callback. The queue and its byte count are guarded by pendingChunks, and the
 * receiver reference by lock.
 */
package app.device;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class UdpStreamer extends DeviceLink {

    /**
     * Serializes creating and tearing down receiver between updateState and onLinkClosed.
     */
    public final Object lock = new Object();
    /**
     * Null while not streaming; a new thread is created each time streaming starts after a close.
     */
    public FrameReader receiver = null;
    public boolean started, streaming;
    public Timer timer;
    public SocketClient socket;
    public FrameBuffer frameAssembler;
    /**
     * Set by the models; the connect reads the one probe address, LinkManager.probeHost.
     */
    public static String host = "192.168.1.1";
    /**
     * Counts poll calls; it is reset only when startPolling replaces an existing timer.
     */
    public int tickCount;

    public UdpStreamer(BaseDevice session) {
        super(session);
    }

    @Override
    public void forwardData(SocketClient source, byte[] incoming, int size) {
        if ((this.frameAssembler != null) && (size > 0)) {
            // Copies only the first size bytes, so the queued chunk holds its own data apart from
            // incoming.
            byte[] packet = new byte[size];
            System.arraycopy(incoming, 0, packet, 0, size);
            FrameReader thread = this.receiver;
            if (thread != null) {
                boolean slowDown = false;
                synchronized (thread.pendingChunks) {
                    thread.pendingChunks.add(packet);
                    thread.pendingBytes += size;
                    // Past 84000 queued bytes the calling thread sleeps 10 ms after enqueuing so
                    // the reader can catch up; the chunk is still queued, not dropped.
                    if (thread.pendingBytes > 84000) {
                        slowDown = true;
                    }
                }
                // The sleep happens outside the synchronized block so the reader can keep
                // dequeuing meanwhile.
                if (slowDown) {
                    try {
                        Thread.sleep(10L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Renews the 5000 ms read timeout on every call, even when no assembler is set or size is
        // zero.
        socket.setReadTimeout(5000);
    }

    @Override
    public void onLinkClosed(SocketClient source) {
        // Once streaming is false, further close notifications do nothing.
        if (!streaming) return;
        streaming = false;
        Callback callback = this.callback;
        if (callback != null) {
            callback.setFlag(false);
        }
        synchronized (lock) {
            FrameReader cleanup = this.receiver;
            if (cleanup != null) {
                // Queued chunks are discarded and the reader is told to stop; it leaves its loop
                // after finishing any chunk it already holds.
                cleanup.pendingChunks.clear();
                cleanup.stopped = true;
                this.receiver = null;
            }
        }
    }

    @Override
    public void poll() {
        if (!this.started) return;
        // At 50 ms per tick, tick % 20 retries the connection about once a second while the link
        // is down.
        int tick = ++tickCount;
        if (!streaming) {
            if (tick % 20 == 0) {
                connectLinks();
            }
            return;
        }
        Callback call = this.callback;
        if (call == null) return;
        // A null from the callback means there is nothing to send this tick.
        byte[] data = call.read(tick);
        if (data == null) return;
        socket.send(data, 5000);
    }

    @Override
    public void connectLinks() {
        // The socket is created on first use and kept until closeLinks, so later calls reconnect
        // the same client.
        if (socket == null) {
            socket = new SocketClient(this);
        }
        // Connects only when the client is not already connected.
        if (!socket.isConnected()) {
            socket.connect(52001, 1000, probeHost);
        }
    }

    @Override
    public void closeLinks() {
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    @Override
    public boolean isConnected() {
        // Reports the streaming flag, which updateState sets and onLinkClosed clears, not the
        // socket's own state.
        return streaming;
    }

    @Override
    public void updateState(SocketClient client) {
        // Only the first call after a close takes effect.
        if (streaming) return;
        streaming = true;
        Callback cb = callback;
        if (cb != null) {
            cb.setFlag(true);
        }
        synchronized (lock) {
            // A reader is started only if none exists, so one thread consumes the queue at a time.
            if (receiver == null) {
                receiver = new FrameReader();
                receiver.setPriority(5);
                receiver.start();
            }
        }
        socket.setReadTimeout(5000);
    }

    @Override
    public void startPolling() {
        // Cancelling the old timer first keeps two timers from calling poll at once; tickCount
        // starts again from 0 in this case.
        if (timer != null) {
            timer.cancel();
            timer = null;
            tickCount = 0;
        }
        // After the links are closed, poll reconnects on tick 20, about one second after polling
        // starts.
        closeLinks();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                poll();
            }
        }, 0L, 50L);
        // started is set after scheduling, so a poll that runs before this line returns without
        // work.
        started = true;
    }

    @Override
    public void stopPolling() {
        // Clearing started first makes any later poll return at once, even one already queued by
        // the timer.
        started = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        closeLinks();
    }

    /**
     * Consumer thread that takes queued chunks in arrival order and assembles their bytes into
     * packets and frames in frameAssembler.
     */
    public final class FrameReader extends Thread {
        public final ArrayList<byte[]> pendingChunks;
        /**
         * Total bytes in the queue, updated under the pendingChunks lock by both producer and
         * consumer.
         */
        public int pendingBytes;
        public boolean stopped;

        public FrameReader() {
            pendingChunks = new ArrayList<>();
            pendingBytes = 0;
            stopped = false;
        }

        @Override
        public void run() {
            super.run();

            while (!stopped) {
                // This size check is not synchronized; the locked recheck below decides whether a
                // chunk is actually taken.
                while (pendingChunks.size() > 0) {
                    byte[] chunk = null;

                    synchronized (pendingChunks) {
                        if (pendingChunks.size() > 0) {
                            // Takes the oldest chunk so that bytes stay in arrival order.
                            chunk = pendingChunks.get(0);
                            pendingChunks.remove(0);
                            pendingBytes -= chunk.length;
                        }
                    }
                    if (chunk != null) {
                        FrameBuffer buffer = frameAssembler;
                        int offset = 0;
                        while (offset < chunk.length) {
                            // No free space means bufferA is full; the partial data in it is
                            // dropped by resetting countA.
                            int space = buffer.bufferA.length - buffer.countA;
                            if (space <= 0) {
                                buffer.countA = 0;
                                space = buffer.bufferA.length;
                            }
                            // Only a zero-length bufferA reaches this break.
                            if (space <= 0) {
                                break;
                            }
                            // Copies as much of the chunk as fits: with 700 bytes left and 400
                            // free, 400 are copied and the loop takes the rest later.
                            int n = Math.min(chunk.length - offset, space);
                            System.arraycopy(chunk, offset, buffer.bufferA, buffer.countA, n);
                            buffer.countA += n;
                            offset += n;
                            while (true) {
                                // Example: countA 600 gives a search limit of 600 - 525 - 8 = 67,
                                // so the pattern is only looked for at starts 0 to 66, leaving at
                                // least a full packet after any match.
                                if (buffer.countA > 525) {
                                    // look for the 8-byte sync marker and drop the bytes before it
                                    int limit = buffer.countA - 525 - 8;
                                    int j;
                                    for (j = 0; j < limit; ++j) {
                                        if (buffer.bufferA[j] == 90 && buffer.bufferA[j + 1] == -91 && buffer.bufferA[j + 2] == -1 && buffer.bufferA[j + 3] == 0 && buffer.bufferA[j + 4] == 90 && buffer.bufferA[j + 5] == -91 && buffer.bufferA[j + 6] == -1 && buffer.bufferA[j + 7] == 0) {
                                            break;
                                        }
                                    }
                                    // With no match inside the limit the data is left in place
                                    // rather than discarded.
                                    if (j >= limit) {
                                        j = 0;
                                    }
                                    // Moves the bytes from the match onward to the front; j of 0
                                    // means the buffer is already aligned.
                                    if (j > 0 && (buffer.countA -= j) > 0) {
                                        for (int k = 0; k < buffer.countA; ++k) {
                                            buffer.bufferA[k] = buffer.bufferA[k + j];
                                        }
                                    }
                                }
                                // A packet is only taken once more than 525 bytes are buffered, so
                                // exactly 525 bytes wait for the next chunk.
                                if (buffer.countA <= 525) {
                                    break;
                                }
                                // a packet flagged 0xFF starts a new frame: hand over the collected one
                                if ((buffer.bufferA[8] & 255) == 255) {
                                    // The collected frame is copied out so bufferB can be refilled
                                    // at once.
                                    if (buffer.countB > 0) {
                                        byte[] block = new byte[buffer.countB];
                                        System.arraycopy(buffer.bufferB, 0, block, 0, buffer.countB);
                                        DeviceLink source = buffer.callback;
                                        if (source != null && block.length >= 525) {
                                            Callback call = source.callback;
                                            // If the frame's first packet carries the same flag,
                                            // its 512 bytes from offset 12 go to receive.
                                            if ((block[8] & 255) == 255) {
                                                byte[] data = new byte[512];
                                                System.arraycopy(block, 12, data, 0, 512);
                                                if (call != null) {
                                                    call.receive(data);
                                                }
                                            }
                                            // Frames of at least two packets, 1050 bytes, are also
                                            // passed whole to send.
                                            if (block.length >= 1050 && call != null) {
                                                call.send(block);
                                            }
                                        }
                                    }
                                    // Cleared even when nothing was delivered, so the flagged
                                    // packet starts a fresh frame.
                                    buffer.countB = 0;
                                }
                                // a frame that outgrows the collection buffer is discarded
                                if (buffer.countB + 525 > buffer.bufferB.length) {
                                    buffer.countB = 0;
                                }
                                // Appends the 525 bytes at the front of bufferA to the frame.
                                System.arraycopy(buffer.bufferA, 0, buffer.bufferB, buffer.countB, 525);
                                buffer.countB += 525;
                                // Shifts the remaining bytes down; the loop then handles any
                                // further complete packet.
                                if ((buffer.countA -= 525) > 0) {
                                    for (int j = 0; j < buffer.countA; ++j) {
                                        buffer.bufferA[j] = buffer.bufferA[j + 525];
                                    }
                                }
                            }
                        }
                    }
                }
                try {
                    // Sleeps 5 ms between queue checks, so an idle reader wakes about 200 times a
                    // second.
                    sleep(5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
