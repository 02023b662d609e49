/*
 * Keeps one TCP connection to a host and port, run on a ReaderThread that connect() starts. The
 * thread opens the socket and tells the LinkManager through updateState. It then loops, writing
 * any bytes queued by send(). When setReadTimeout has armed a read, it reads once and passes the
 * bytes to forwardData; otherwise it sleeps 5 ms. socketLock guards the socket, threadLock guards
 * the current thread reference, and pendingBytes guards the send queue. When the loop ends, the
 * current thread calls disconnect(), which closes the socket and reports onLinkClosed.
 */
package app.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class SocketClient
{
    public final LinkManager listener;
    public String host;
    public int port;
    public final Object socketLock;
    public Socket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public int status;
    public int readTimeout;
    public final Object threadLock;
    public ReaderThread readerThread;
    
    public SocketClient(final LinkManager listener) {
        this.socketLock = new Object();
        this.threadLock = new Object();
        this.listener = listener;
        this.status = 0;
        this.socket = null;
    }
    
    /**
     * Closes the old socket only if it is connected, interrupts any previous reader, stores the
     * target and starts a fresh ReaderThread. The connect itself happens on that thread, so this
     * returns before the link is up. readTimeout also serves as the connect timeout in run().
     */
    public final synchronized void connect(final int port, final int readTimeout, final String host) {
        synchronized (this.socketLock) {
            if (this.socket != null && this.socket.isConnected()) {
                try {
                    this.socket.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                this.socket = null;
            }
        }
        synchronized (this.threadLock) {
            if (this.readerThread != null) {
                this.readerThread.interrupt();
            }
            this.host = host;
            this.port = port;
            this.readTimeout = readTimeout;
            (this.readerThread = new ReaderThread()).setPriority(5);
            this.readerThread.start();
        }
    }
    
    /**
     * With no socket and no live thread, only the onLinkClosed call happens, so the listener hears
     * of a close on every call.
     */
    public final void disconnect() {
        synchronized (this) {
            if (this.socket != null) {
                try {
                    this.socket.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                this.socket = null;
            }
            synchronized (this.threadLock) {
                if (this.readerThread != null && this.readerThread.isAlive()) {
                    this.readerThread.interrupt();
                    this.readerThread = null;
                }
            }
        }
        // The listener is told outside the monitor on this, after the socket and thread references
        // are cleared.
        this.listener.onLinkClosed(this);
    }
    
    public final synchronized boolean isConnected() {
        // All three checks are needed, because a Socket keeps reporting isConnected() true after
        // it is closed once it has ever connected.
        return this.socket != null && !this.socket.isClosed() && this.socket.isConnected();
    }
    
    /**
     * Each call arms one read attempt on the reader, even when the timeout value is unchanged.
     * Calls made before the socket exists do nothing.
     */
    public final void setReadTimeout(final int soTimeout) {
        synchronized (this.threadLock) {
            if (this.readerThread != null) {
                this.readerThread.setSoTimeout(soTimeout);
            }
        }
    }
    
    /**
     * The bytes are queued, not written; the reader thread writes them on its next loop pass. With
     * no reader, they are dropped.
     */
    public final void send(final byte[] array, final int n) {
        synchronized (this.threadLock) {
            if (this.readerThread != null) {
                this.readerThread.appendBytes(array);
            }
        }
    }
    
    public final class ReaderThread extends Thread
    {
        /**
         * Allocated at 14600 bytes in run(), so one forwardData call carries at most 14600 bytes.
         */
        public byte[] buffer;
        /**
         * True means a read is pending: setSoTimeout sets it, a completed read clears it, and a
         * read timeout sets it again.
         */
        public volatile boolean stopRequested;
        public volatile int soTimeout;
        /**
         * Sum of soTimeout over back-to-back read timeouts; it is reset to 0 after any read that
         * returns.
         */
        public volatile int elapsedTimeout;
        /**
         * Send queue of 8192 bytes, filled by appendBytes and drained by run().
         */
        public final byte[] pendingBytes;
        public int pendingLength;
        
        public ReaderThread() {
            this.stopRequested = false;
            this.soTimeout = -1;
            this.elapsedTimeout = 0;
            this.pendingBytes = new byte[8192];
            this.pendingLength = 0;
        }
        
        public final void setSoTimeout(final int n) {
            synchronized (SocketClient.this.socketLock) {
                if (SocketClient.this.socket != null) {
                    // socket.setSoTimeout is only called when the value changes, but a read is
                    // armed either way.
                    if (this.soTimeout != n) {
                        this.soTimeout = n;
                        try {
                            SocketClient.this.socket.setSoTimeout(n);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    this.stopRequested = true;
                }
            }
        }
        
        public final synchronized void appendBytes(final byte[] array) {
            synchronized (this.pendingBytes) {
                // A chunk that would bring the queue to 8192 bytes or more is dropped whole. With
                // 8000 bytes queued, 192 more give 8192, which fails the strict check.
                if (array.length + this.pendingLength < 8192) {
                    System.arraycopy(array, 0, this.pendingBytes, this.pendingLength, array.length);
                    this.pendingLength += array.length;
                }
            }
        }
        
        @Override
        public final void run() {
            boolean b = false;
            synchronized (SocketClient.this.socketLock) {
                SocketClient.this.socket = new Socket();
                final InetSocketAddress endpoint = new InetSocketAddress(SocketClient.this.host, SocketClient.this.port);
                try {
                    // The receive buffer size is set to 14600 before connecting, then to 29200
                    // afterwards if the socket reports another size.
                    SocketClient.this.socket.setReceiveBufferSize(14600);
                    this.buffer = new byte[14600];
                    SocketClient.this.socket.connect(endpoint, SocketClient.this.readTimeout);
                    if (SocketClient.this.socket.getReceiveBufferSize() != 29200) {
                        SocketClient.this.socket.setReceiveBufferSize(29200);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        SocketClient.this.socket.close();
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    // A failed connect leaves socket null, so b stays false and the thread goes
                    // straight to disconnect.
                    SocketClient.this.socket = null;
                }
                if (SocketClient.this.socket != null && SocketClient.this.socket.isConnected()) {
                    try {
                        SocketClient.this.inputStream = SocketClient.this.socket.getInputStream();
                        SocketClient.this.outputStream = SocketClient.this.socket.getOutputStream();
                    }
                    catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    b = true;
                }
            }
            if (b) {
                SocketClient.this.listener.updateState(SocketClient.this);
                // pending holds one drained batch until it is written. A SocketTimeoutException on
                // write keeps the batch for the next pass; any other IOException ends the loop.
                byte[] pending = null;
                synchronized (SocketClient.this.socketLock) {
                    b = (!this.isInterrupted() && SocketClient.this.socket != null && SocketClient.this.socket.isConnected());
                }
                while (b) {
                    if (pending == null) {
                        synchronized (this.pendingBytes) {
                            if (SocketClient.this.outputStream != null && this.pendingLength > 0) {
                                // The queue is copied out and reset under its lock. The write
                                // below then runs without holding pendingBytes, so appendBytes is
                                // not held up during it.
                                pending = new byte[this.pendingLength];
                                System.arraycopy(this.pendingBytes, 0, pending, 0, this.pendingLength);
                                this.pendingLength = 0;
                            }
                        }
                    }
                    try {
                        if (pending != null && SocketClient.this.outputStream != null) {
                            SocketClient.this.outputStream.write(pending);
                            pending = null;
                        }
                    }
                    catch (SocketTimeoutException ex4) {
                        ex4.printStackTrace();
                    }
                    catch (IOException ex5) {
                        ex5.printStackTrace();
                        break;
                    }
                    if (this.stopRequested) {
                        this.stopRequested = false;
                        try {
                            if (SocketClient.this.inputStream != null) {
                                // The read blocks up to soTimeout. A return of -1 means the peer
                                // closed and ends the loop; 0 bytes forwards nothing but still
                                // resets the timeout sum.
                                final int read = SocketClient.this.inputStream.read(this.buffer);
                                if (read < 0) {
                                    break;
                                }
                                if (read > 0) {
                                    SocketClient.this.listener.forwardData(SocketClient.this, this.buffer, read);
                                }
                                this.elapsedTimeout = 0;
                            }
                        }
                        catch (SocketTimeoutException error) {
                            error.printStackTrace();
                            // Re-arms the read so the next pass tries again. With soTimeout 500,
                            // eight timeouts in a row reach 4000 and end the loop.
                            this.stopRequested = true;
                            // give up once the accumulated read timeouts reach 4000 ms
                            this.elapsedTimeout += this.soTimeout;
                            if (this.elapsedTimeout >= 4000) {
                                break;
                            }
                        }
                        catch (Exception ex6) {
                            ex6.printStackTrace();
                            break;
                        }
                    }
                    else {
                        try {
                            // With no read armed, the loop polls every 5 ms; an interrupt during
                            // the sleep ends it.
                            Thread.sleep(5L);
                        }
                        catch (InterruptedException ex7) {
                            ex7.printStackTrace();
                            break;
                        }
                        catch (Exception ex8) {
                            ex8.printStackTrace();
                        }
                    }
                    synchronized (SocketClient.this.socketLock) {
                        // Re-checked on every pass, so disconnect() nulling the socket or an
                        // interrupt from connect() ends the loop.
                        b = (!this.isInterrupted() && SocketClient.this.socket != null && SocketClient.this.socket.isConnected());
                    }
                }
                // Any exit from the loop ends in disconnect(), which reports onLinkClosed to the
                // listener, unless a newer connect has replaced this thread.
            }
            final ReaderThread current;
            synchronized (SocketClient.this.threadLock) {
                current = SocketClient.this.readerThread;
            }
            if (current == null || current == this) {
                SocketClient.this.disconnect();
            }
        }
    }
}
