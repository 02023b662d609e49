/*
 * Keeps three socket links, its own connection plus the inherited primary and secondary links, and
 * treats the device as connected only once all three have reported. Links are told apart by
 * comparing their status values. Each report sets one bit of eventFlags and each close clears one.
 * Data from the primary link goes to the listener's writeBlock and data from the others to
 * setBlock, while poll retries connectLinks as long as the client is disconnected.
 */
package app.device;

public final class HeartbeatClient extends LinkManager {

    @Override
    public final void connectLinks() {
        super.connectLinks();

        if (connection == null) {
            // Status 1 marks this connection so updateState and onLinkClosed can match it by
            // status.
            this.connection = new SocketClient(this);
            this.connection.status = 1;
        }

        if (!this.connection.isConnected()) {
            this.connection.connect(5001, 990, probeHost);
        }
    }

    @Override
    public final void closeLinks() {
        super.closeLinks();

        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    // bit 0: own connection, bit 1: primary link, bit 2: secondary link
    public int eventFlags = 0;

    /**
     * Once the flags reach 7, for example connection, then primary, then secondary giving 1, 3, 7,
     * the client is marked connected and both links' read timeouts are set to 0.
     */
    @Override
    public final void updateState(SocketClient ip) {
        // Each report sets its bit, so a repeated report from the same client changes nothing.
        if (connection != null && ip.status == connection.status) {
            eventFlags = eventFlags | 1;
        } else if (primaryLink != null && ip.status == primaryLink.status) {
            eventFlags = eventFlags | 2;
        } else if (secondaryLink != null && ip.status == secondaryLink.status) {
            eventFlags = eventFlags | 4;
        }

        boolean wasConnected = connected;

        if (eventFlags == 7) {
            this.connected = true;
            primaryLink.setReadTimeout(0);
            secondaryLink.setReadTimeout(0);
        }

        if (wasConnected != connected) {
            listener.setEnabled(connected);
        }
    }

    @Override
    public final void forwardData(SocketClient ip, byte[] buffer, int length) {
        if (length > 0) {
            // A 64-byte buffer with length 10 is cut to 10 bytes; a length of zero or less
            // forwards nothing but still resets the read timeout.
            if (buffer.length > length) {
                byte[] newbuf = new byte[length];
                System.arraycopy(buffer, 0, newbuf, 0, length);
                buffer = newbuf;
            }
        } else {
            buffer = null;
        }
        if (primaryLink != null && ip.status == primaryLink.status) {
            if (buffer != null && listener != null) {
                listener.writeBlock(buffer);
            }
        } else {
            if (buffer != null && listener != null) {
                listener.setBlock(buffer);
            }
        }
        ip.setReadTimeout(0);
    }

    @Override
    public final void onLinkClosed(SocketClient ip) {
        boolean wasConnected = connected;

        if (connection != null) {
            if (ip.status == connection.status) {
                // Clearing any bit, e.g. 7 & 0xFE = 6, drops the flags below 7, so connected
                // becomes false.
                eventFlags = eventFlags & 0xFE;
            } else if (primaryLink != null && ip.status != primaryLink.status) {
                if (secondaryLink == null || ip.status == secondaryLink.status) {
                    eventFlags = eventFlags & 0xFB;
                }
            } else {
                eventFlags = eventFlags & 0xFD;
            }
        } else {
            eventFlags = eventFlags & 0xFE;
        }

        if (eventFlags < 7) {
            this.connected = false;
        }

        if (wasConnected != connected) {
            listener.setEnabled(connected);
        }
    }

    @Override
    public final void poll() {
        pollCount++;

        if (!isConnected()) {
            // Reconnects on every tenth call, e.g. at counts 10 and 20.
            if (pollCount % 10 == 0) {
                connectLinks();
            }
        }
    }

    public SocketClient connection;

    public HeartbeatClient(ProfileBase listener) {
        super(listener);
    }
}
