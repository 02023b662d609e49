/*
 * Keeps two SocketClient links to a probe, polls over them, and hands received blocks to a profile
 * listener through a background writer thread. A PollerThread calls poll about every 100 ms. While
 * connected, poll sends the fixed four-byte poll command on the primary link and any block the
 * listener supplies on the secondary; while disconnected, it retries connectLinks every tenth
 * call. Incoming reads arrive through forwardData, which copies them and queues them, by link,
 * onto the WriterThread's send or receive queue for delivery to listener.writeBlock and
 * listener.setBlock. updateState marks the manager connected and starts the writer; onLinkClosed
 * clears the flag, empties the queues and stops the writer.
 */
package app.device;

import java.util.ArrayList;

public class LinkManager {

    /**
     * Loops until stopPolling clears running; each pass calls the outer poll and then sleeps 100
     * ms, so one iteration takes at least that long.
     */
    public final class PollerThread extends Thread {
        public boolean running = true;

        public PollerThread() {
        }

        @Override
        public final void run() {
            while (running == true) {

                poll();

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Delivers queued blocks to the listener away from the socket reader threads. sendQueue holds
     * primary-link data, with queuedBytes as its running byte total, and receiveQueue holds
     * secondary-link data.
     */
    public final class WriterThread extends Thread {

        public boolean stopped = false;
        public final ArrayList<byte[]> sendQueue = new ArrayList<byte[]>();
        public int queuedBytes = 0;
        public final ArrayList<byte[]> receiveQueue = new ArrayList<byte[]>();

        public WriterThread() {
        }

        @Override
        public final void run() {
            super.run();

            while (stopped == false) {

                // Takes at most one block from each queue per pass, so a busy primary link cannot
                // hold back the secondary one. The listener calls are made outside the locks, so
                // forwardData can keep queueing meanwhile.
                while (sendQueue.size() > 0 || receiveQueue.size() > 0) {
                    byte[] buffer = null;
                    synchronized (sendQueue) {
                        if (sendQueue.size() > 0) {
                            buffer = sendQueue.get(0);
                            sendQueue.remove(0);
                            // Keeps queuedBytes equal to the total length still in sendQueue; it
                            // is changed under the same lock forwardData uses when it adds.
                            queuedBytes -= buffer.length;
                        }
                    }
                    if (buffer != null) {
                        listener.writeBlock(buffer);
                    }
                    byte[] buffer2 = null;
                    synchronized (receiveQueue) {
                        if (receiveQueue.size() > 0) {
                            buffer2 = receiveQueue.get(0);
                            receiveQueue.remove(0);
                        }
                    }
                    if (buffer2 != null) {
                        listener.setBlock(buffer2);
                    }
                }

                try {
                    // Once both queues are empty, waits 5 ms before checking again, until stopped
                    // is set.
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Address of the probe, read at every connect. The probe's own is 192.168.1.1; a run or a test
     * points it elsewhere with -Dprobe.host=127.0.0.1 or by setting this field.
     */
    public static String probeHost = System.getProperty("probe.host", "192.168.1.1");
    /** Sessions open the three-link HeartbeatClient instead (-Dprobe.heartbeat=true). */
    public static boolean heartbeat = Boolean.getBoolean("probe.heartbeat");

    public int pollCount = 0;
    public final ProfileBase listener;
    public PollerThread pollThread = null;
    public final byte[] pollCommand = new byte[4];
    public SocketClient primaryLink;
    public SocketClient secondaryLink;
    public boolean connected = false;
    public final Object stateLock = new Object();
    public WriterThread writerThread = null;

    /**
     * Called with each read from either link. The link is told apart by comparing status values,
     * which connectLinks sets to 2 for primary and 3 for secondary.
     */
    public void forwardData(SocketClient client, byte[] data, int length) {

        if (length > 0) {
            // Copies the valid prefix so queued blocks carry exact lengths and never share the
            // reader's buffer, which the next read overwrites. For example, data of 4096 bytes with
            // length 100 gives a 100-byte copy.
            if (data.length >= length) {
                byte[] buffer = new byte[length];
                System.arraycopy(data, 0, buffer, 0, length);
                data = buffer;
            }
        } else {
            // A zero or negative length becomes null, so nothing is queued, though the read
            // timeout below is still reset.
            data = null;
        }

        if (primaryLink != null && client.status == primaryLink.status) {

            if (data != null) {
                if (listener != null) {
                    WriterThread thread = writerThread;
                    if (thread != null) {
                        boolean waiting = false;
                        synchronized (thread.sendQueue) {
                            thread.sendQueue.add(data);
                            thread.queuedBytes += data.length;
                            // Above 84000 pending bytes, the reading thread sleeps 10 ms after
                            // queueing. The block is still queued, so this only slows reading and
                            // drops nothing; for example, 80000 pending plus a 5000-byte block
                            // gives 85000 and triggers the pause.
                            if (thread.queuedBytes > 84000) {
                                waiting = true;
                            }
                        }
                        // Back off briefly while too much data is queued
                        if (waiting == true) {
                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The primary link is re-armed with no timeout after each read, while the secondary is
            // re-armed with 5000 ms below.
            client.setReadTimeout(0);
        
        } else if (secondaryLink != null && client.status == secondaryLink.status) {

            if (data != null) {
                if (listener != null) {
                    WriterThread thread = writerThread;
                    if (thread != null) {
                        synchronized (thread.receiveQueue) {
                            thread.receiveQueue.add(data);
                        }
                    }
                }
            }

            client.setReadTimeout(5000);
        }
    }

    /**
     * Runs when a link closes. It clears connected, disables the listener only if it was connected
     * before, and retires the writer so any blocks still queued are discarded. A later updateState
     * that sees both links up starts a fresh writer.
     */
    public void onLinkClosed(SocketClient client) {
        boolean current = connected;
        connected = false;
        if (current == true) {
            listener.setEnabled(false);
        }
        if (connected == false) {
            synchronized (stateLock) {
                WriterThread writer = writerThread;
                if (writer != null) {

                    // Flush Both Queues
                    writer.sendQueue.clear();
                    writer.receiveQueue.clear();

                    // The writer leaves its loop at its next check. Nulling writerThread under
                    // stateLock lets updateState create a new one on reconnect.
                    writer.stopped = true;
                    writerThread = null;
                }
            }
        }
    }

    /**
     * Keeps at most one live poller; a thread whose running flag is still true is left in place
     * and nothing new starts.
     */
    public synchronized void startPolling() {

        if (pollThread != null) {
            if (pollThread.running == true) {
                return;
            }
        }

        pollThread = new PollerThread();
        pollThread.start();
    }

    public synchronized void stopPolling() {
        if (pollThread != null) {
            pollThread.running = false;
        }
        // The old thread finishes its current pass and exits on its own; the reference is dropped
        // at once so startPolling can create a new one.
        pollThread = null;

        // Close Connection
        closeLinks();
    }

    public LinkManager(ProfileBase l) {
        this.listener = l;
    }

    /**
     * Creates each missing link and tags it with the status that forwardData uses to tell the two
     * apart. It connects any link not yet connected: ports 5002 and 5003 on probeHost, each with
     * 990 as the second argument. Links already connected are left alone, so repeated calls from
     * poll only touch links that are down.
     */
    public void connectLinks() {

        // Primary
        if (primaryLink == null) {
            primaryLink = new SocketClient(this);
            primaryLink.status = 2;
        }
        if (primaryLink.isConnected() == false) {
            primaryLink.connect(5002, 990, probeHost);
        }

        // Secondary
        if (secondaryLink == null) {
            secondaryLink = new SocketClient(this);
            secondaryLink.status = 3;
        }
        if (secondaryLink.isConnected() == false) {
            secondaryLink.connect(5003, 990, probeHost);
        }
    }

    public void closeLinks() {
        if (primaryLink != null) {
            primaryLink.disconnect();
            primaryLink = null;
        }
        if (secondaryLink != null) {
            secondaryLink.disconnect();
            secondaryLink = null;
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Called as links change state. connected turns true only when both links report connected,
     * and this method does not turn it false. The listener hears only about a change, and the
     * writer is started on the false-to-true step.
     */
    public synchronized void updateState(SocketClient src) {
        boolean current = connected;
        boolean link = false;

        SocketClient secondary = secondaryLink;
        if (secondary != null) {
            if (secondary.isConnected() == true) {
                SocketClient primary = primaryLink;
                if (primary != null) {
                    if (primary.isConnected() == true) {
                        link = true;
                    }
                }
            }
        }

        // Only ever set here; cleared in onLinkClosed
        if (link == true) {
            connected = true;
        }

        boolean state = connected;
        if (current != state) {
            listener.setEnabled(state);
        }

        if (current == false) {
            if (connected == true) {
                synchronized (stateLock) {
                    // Checks for an existing writer under stateLock, the lock onLinkClosed also
                    // holds while retiring it, so the two do not act on writerThread at the same
                    // moment.
                    if (writerThread == null) {
                        writerThread = new WriterThread();
                        writerThread.setPriority(Thread.NORM_PRIORITY);
                        writerThread.start();
                    }
                }
            }
        }

        // Reads are armed only once the writer runs (and the two links report one at a time), so the
        // first status from the probe is not dropped.
        if (connected == true) {
            // Never Time Out
            if (primaryLink != null) {
                primaryLink.setReadTimeout(0);
            }
            // Time Out Every 5 sec
            if (secondaryLink != null) {
                secondaryLink.setReadTimeout(5000);
            }
        }
    }

    public synchronized void poll() {

        // Counts every call, connected or not; the count drives the reconnect spacing below and is
        // passed to readBlock.
        pollCount++;

        if (isConnected() == true) {

            // Poll Device
            SocketClient primary = primaryLink;
            if (primary != null) {
                primary.send(pollCommand, 2000);
            }

            ProfileBase mode = listener;
            if (mode != null) {
                // A null block means nothing is sent on the secondary link this round.
                byte[] auto = mode.readBlock(pollCount);
                if (auto != null) {
                    SocketClient secondary = secondaryLink;
                    if (secondary != null) {
                        secondary.send(auto, 2000);
                    }
                }
            }

        } else {
            // Retries only on every tenth call, for example on counts 10, 20 and 30, which is
            // about once a second at the 100 ms poll spacing.
            if ((pollCount % 10) == 0) {
                // Reset Connection
                connectLinks();
            }
        }
    }

}
