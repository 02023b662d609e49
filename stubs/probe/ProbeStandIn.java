package probe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Wi-Fi ultrasound probe (the device itself, which is not part of this project): a
 * plain Java program for this machine. It announces "<model> XA0001" by UDP to port 52012, serves
 * the TCP ports the app opens (5002 images, 5003 status and commands, 5001 held open), answers with
 * run and keep-alive status, and streams frames of 525-byte records whose scan lines it computes
 * from a grey input image, scrolled a little each frame so the picture moves.
 *
 * <pre>java -cp target/classes probe.ProbeStandIn [--model US-1H] [--host 127.0.0.1] [--image file.png] [--fps 15]</pre>
 * Models: US-1H, UL-1H, UL-1C, UX-8C. In process: {@code new ProbeStandIn("US-1H", "127.0.0.1").start()} ... {@code stop()}.
 */
public final class ProbeStandIn {

    public static final int ANNOUNCE_PORT = 52012;
    public static final int STATUS_PORT = 5003;
    public static final int IMAGE_PORT = 5002;
    public static final int HEARTBEAT_PORT = 5001;
    public static final int RECORD = 525;
    public static final int SAMPLES = 512;

    /** Scan geometry of one model: lines, apex radius (0 = linear), span (rad or mm) and sample rates. */
    public static final class Geometry {
        public final String model;
        public final int lines;
        public final float radius;
        public final float span;
        public final float[] sampleRates;

        public Geometry(String model, int lines, float radius, float span, float[] sampleRates) {
            this.model = model;
            this.lines = lines;
            this.radius = radius;
            this.span = span;
            this.sampleRates = sampleRates;
        }

        /** Millimetres between two samples on a line at the given depth channel. */
        public float sampleStep(int channel) {
            return 770000f / sampleRates[Math.max(0, Math.min(channel, sampleRates.length - 1))];
        }
    }

    public static Geometry geometry(String model) {
        switch (model) {
            case "US-1H":
                return new Geometry(model, 128, 60f, 1.0471976f, new float[]{40e6f / 9, 40e6f / 16, 40e6f / 24, 40e6f / 31});
            case "UX-8C":
                return new Geometry(model, 128, 45f, 0.85346603f, new float[]{40e6f / 9, 40e6f / 16, 40e6f / 24, 40e6f / 31});
            case "UL-1H":
            case "UL-1C":
                return new Geometry(model, 128, 0f, 38.4f, new float[]{40e6f / 2, 40e6f / 3, 40e6f / 4, 40e6f / 5});
            default:
                throw new IllegalArgumentException("unknown model " + model + " (US-1H, UL-1H, UL-1C, UX-8C)");
        }
    }

    public final Geometry geometry;
    public final String host;
    public final String serial;
    public final int fps;
    /** Input picture, grey levels 0..255, row-major [y][x]. */
    public final int[][] image;

    public volatile boolean running;
    /** As the app asks: bit 7 of its 5A A5 command (run), bits 0-1 (depth channel), bits 2-3 (mode). */
    public volatile boolean live = true;
    public volatile int channel;
    public volatile int mode;
    public volatile int framesSent;
    public volatile int commandsReceived;
    /** The last PW settings packet (59 95, 16 bytes) the app sent. */
    public volatile byte[] pwSettings;

    private final List<Thread> threads = new ArrayList<>();
    private final List<java.io.Closeable> closeables = new ArrayList<>();
    private volatile Socket statusSocket, imageSocket, heartbeatSocket;
    private DatagramSocket udp;

    public ProbeStandIn(String model, String host) {
        this(model, host, null, 15);
    }

    public ProbeStandIn(String model, String host, int[][] image, int fps) {
        this.geometry = geometry(model);
        this.host = host;
        this.serial = "XA0001";
        this.fps = fps;
        this.image = image != null ? image : testImage(256, 256);
    }

    /** A grey test picture: rings, a bright target and a gradient, so that movement shows. */
    public static int[][] testImage(int w, int h) {
        int[][] img = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x - w / 2.0, dy = y - h / 2.0;
                double r = Math.sqrt(dx * dx + dy * dy);
                int v = (int) (60 + 50 * Math.sin(r / 6.0) + 80.0 * y / h);
                if (Math.abs(dx - w / 5.0) < w / 16.0 && Math.abs(dy) < h / 16.0) {
                    v = 250;
                }
                img[y][x] = Math.max(0, Math.min(255, v));
            }
        }
        return img;
    }

    /** Reads a picture file as grey levels (javax.imageio). */
    public static int[][] readImage(File file) throws IOException {
        java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(file);
        if (b == null) {
            throw new IOException("not an image: " + file);
        }
        int[][] img = new int[b.getHeight()][b.getWidth()];
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int rgb = b.getRGB(x, y);
                img[y][x] = (((rgb >> 16) & 0xFF) * 30 + ((rgb >> 8) & 0xFF) * 59 + (rgb & 0xFF) * 11) / 100;
            }
        }
        return img;
    }

    /** The 96-byte announcement the app listens for on UDP 52012. */
    public byte[] announcement() {
        byte[] d = new byte[96];
        d[0] = 0x55;
        d[1] = (byte) 0xAA;
        d[2] = (byte) 0xFF;
        d[3] = 0x00;
        d[8] = 0;
        d[11] = 1;
        d[12] = 0;
        byte[] text = "PROBE STAND-IN".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, d, 16, Math.min(16, text.length));
        byte[] name = (geometry.model + " " + serial).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, d, 64, Math.min(32, name.length));
        return d;
    }

    /** Line i of a frame, scrolled by the given offset: 512 unsigned samples, sample 0 at the skin. */
    public byte[] scanLine(int i, int scroll) {
        Geometry g = geometry;
        float step = g.sampleStep(channel);
        float depth = step * SAMPLES;
        float half = g.lines > 1 ? (g.lines - 1) / 2f : 0f;
        // bounding box of the scanned region in millimetres
        float minX, maxX, minY, maxY;
        if (g.radius > 0) {
            float a = g.span / 2;
            maxX = (float) ((g.radius + depth) * Math.sin(a));
            minX = -maxX;
            minY = (float) (g.radius * Math.cos(a));
            maxY = g.radius + depth;
        } else {
            minX = -g.span / 2;
            maxX = g.span / 2;
            minY = 0;
            maxY = depth;
        }
        int h = image.length, w = image[0].length;
        byte[] line = new byte[SAMPLES];
        for (int s = 0; s < SAMPLES; s++) {
            float x, y;
            if (g.radius > 0) {
                double theta = (i - half) * g.span / Math.max(1, g.lines - 1);
                double r = g.radius + s * step;
                x = (float) (r * Math.sin(theta));
                y = (float) (r * Math.cos(theta));
            } else {
                x = minX + (maxX - minX) * i / Math.max(1, g.lines - 1);
                y = s * step;
            }
            int px = (int) ((x - minX) / (maxX - minX) * (w - 1)) + scroll;
            int py = (int) ((y - minY) / (maxY - minY) * (h - 1));
            px = ((px % w) + w) % w;
            py = Math.max(0, Math.min(h - 1, py));
            // a little speckle, as a real probe shows
            int v = image[py][px] + (((i * 7919 + s * 104729 + scroll * 31) >>> 3) % 9) - 4;
            line[s] = (byte) Math.max(0, Math.min(255, v));
        }
        return line;
    }

    /** One record: sync, frame code, block number, 512 data bytes, 3 trailing bytes. */
    public static byte[] record(int code, int block, byte[] data) {
        byte[] r = new byte[RECORD];
        r[0] = 0x5A;
        r[1] = (byte) 0xA5;
        r[2] = (byte) 0xFF;
        r[3] = 0x00;
        r[4] = 0x5A;
        r[5] = (byte) 0xA5;
        r[6] = (byte) 0xFF;
        r[7] = 0x00;
        r[8] = (byte) code;
        r[9] = (byte) block;
        System.arraycopy(data, 0, r, 10, Math.min(512, data.length));
        return r;
    }

    /** A whole frame: the B-mode lines, plus 32 colour/PW blocks when the app asks for those modes. */
    public byte[] frame(int number) {
        int scroll = number * 2;
        int extra = (mode == 2 || mode == 3) ? 32 : 0;
        int blocks = geometry.lines + extra;
        byte[] out = new byte[blocks * RECORD];
        for (int i = 0; i < geometry.lines; i++) {
            System.arraycopy(record(0, i, scanLine(i, scroll)), 0, out, i * RECORD, RECORD);
        }
        for (int k = 0; k < extra; k++) {
            byte[] data = new byte[512];
            for (int s = 0; s < 512; s++) {
                data[s] = (byte) (mode == 2 ? (int) (60 * Math.sin((s + number * 4) / 20.0)) : (s * 3 + k * 17 + number) & 0x7F);
            }
            System.arraycopy(record(0, geometry.lines + k, data), 0, out, (geometry.lines + k) * RECORD, RECORD);
        }
        return out;
    }

    /**
     * Reads the app's commands: the 5A A5 b2 00 status it polls with. The settings packets that follow
     * it (58 85 and 59 95, 16 bytes; 55 AA with its length in byte 4) are accepted; the last 59 95 is kept.
     */
    public void command(byte[] b, int n) {
        for (int i = 0; i + 2 < n; ) {
            int h = (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
            if (h == 0x5AA5) {
                int b2 = b[i + 2] & 0xFF;
                live = (b2 & 0x80) != 0;
                channel = b2 & 3;
                mode = (b2 >> 2) & 3;
                commandsReceived++;
                i += 4;
            } else if (h == 0x5885 || h == 0x5995 || (h == 0x55AA && i + 4 < n)) {
                if (h == 0x5995 && i + 16 <= n) {
                    pwSettings = java.util.Arrays.copyOfRange(b, i, i + 16);
                }
                i += h == 0x55AA ? Math.max(5, b[i + 4] & 0xFF) : 16;
            } else {
                i++;
            }
        }
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        running = true;
        InetAddress addr = InetAddress.getByName(host);
        udp = new DatagramSocket();
        closeables.add(udp);
        ServerSocket status = server(addr, STATUS_PORT);
        ServerSocket images = server(addr, IMAGE_PORT);
        ServerSocket heartbeat = server(addr, HEARTBEAT_PORT);
        spawn("announce", () -> {
            byte[] d = announcement();
            while (running) {
                try {
                    udp.send(new DatagramPacket(d, d.length, addr, ANNOUNCE_PORT));
                } catch (IOException e) {
                    if (!running) {
                        return;
                    }
                }
                pause(1000);
            }
        });
        spawn("accept-5003", () -> {
            while (running) {
                Socket s = accept(status);
                if (s == null) {
                    continue;
                }
                replace(statusSocket, s);
                statusSocket = s;
                live = true;
                spawn("status", () -> serveStatus(s));
            }
        });
        spawn("accept-5002", () -> {
            while (running) {
                Socket s = accept(images);
                if (s == null) {
                    continue;
                }
                replace(imageSocket, s);
                imageSocket = s;
                spawn("images", () -> serveImages(s));
            }
        });
        spawn("accept-5001", () -> {
            while (running) {
                Socket s = accept(heartbeat);
                if (s == null) {
                    continue;
                }
                replace(heartbeatSocket, s);
                heartbeatSocket = s;
                spawn("heartbeat", () -> drain(s));
            }
        });
    }

    public synchronized void stop() {
        running = false;
        for (java.io.Closeable c : closeables) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        for (Socket s : new Socket[]{statusSocket, imageSocket, heartbeatSocket}) {
            replace(s, null);
        }
        for (Thread t : threads) {
            t.interrupt();
        }
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        threads.clear();
        closeables.clear();
    }

    private void serveStatus(Socket s) {
        try {
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            s.setSoTimeout(200);
            out.write(new byte[]{0x5A, (byte) 0xA5, 0x01, 0x00});
            out.flush();
            byte[] buf = new byte[4096];
            long last = System.currentTimeMillis();
            while (running && !s.isClosed()) {
                try {
                    int n = in.read(buf);
                    if (n < 0) {
                        break;
                    }
                    command(buf, n);
                } catch (java.net.SocketTimeoutException e) {
                    // nothing from the app this time
                }
                if (System.currentTimeMillis() - last >= 500) {
                    last = System.currentTimeMillis();
                    out.write(new byte[]{0x5A, (byte) 0xA5, 0x00, 0x00});
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the app closed the link; it reconnects on its own
        } finally {
            replace(s, null);
        }
    }

    private void serveImages(Socket s) {
        spawn("images-in", () -> drain(s));
        try {
            OutputStream out = s.getOutputStream();
            long period = 1000L / Math.max(1, fps);
            int number = 0;
            while (running && !s.isClosed()) {
                long t0 = System.currentTimeMillis();
                if (live && statusSocket != null) {
                    out.write(frame(number++));
                    out.flush();
                    framesSent++;
                }
                pause(Math.max(1, period - (System.currentTimeMillis() - t0)));
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            replace(s, null);
        }
    }

    private void drain(Socket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            while (running && in.read(buf) >= 0) {
                // the poll command (4 zero bytes) needs no answer
            }
        } catch (IOException ignored) {
        }
    }

    private ServerSocket server(InetAddress addr, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(addr, port));
        ss.setSoTimeout(500);
        closeables.add(ss);
        return ss;
    }

    private Socket accept(ServerSocket ss) {
        try {
            Socket s = ss.accept();
            s.setTcpNoDelay(true);
            return s;
        } catch (java.net.SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            pause(100);
            return null;
        }
    }

    private static void replace(Socket old, Socket now) {
        if (old != null && old != now) {
            try {
                old.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void spawn(String name, Runnable r) {
        Thread t = new Thread(r, "probe-" + name);
        t.setDaemon(true);
        synchronized (threads) {
            threads.add(t);
        }
        t.start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        String model = "US-1H", host = "127.0.0.1";
        File imageFile = null;
        int fps = 15;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--model": model = args[i + 1]; break;
                case "--host": host = args[i + 1]; break;
                case "--image": imageFile = new File(args[i + 1]); break;
                case "--fps": fps = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        ProbeStandIn probe = new ProbeStandIn(model, host, imageFile != null ? readImage(imageFile) : null, fps);
        probe.start();
        System.out.println("probe stand-in " + model + " " + probe.serial + " on " + host
                + " (UDP " + ANNOUNCE_PORT + ", TCP " + IMAGE_PORT + "/" + STATUS_PORT + "/" + HEARTBEAT_PORT + "); Ctrl-C stops it");
        Runtime.getRuntime().addShutdownHook(new Thread(probe::stop));
        while (probe.running) {
            Thread.sleep(5000);
            System.out.println("frames sent " + probe.framesSent + ", commands " + probe.commandsReceived
                    + ", live " + probe.live + ", channel " + probe.channel + ", mode " + probe.mode);
        }
    }
}
