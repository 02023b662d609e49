package app.device;

import java.util.Date;

import org.json.JSONObject;

import app.curl.CurlPixelSource;
import app.curl.CurlSettings;
import app.curl.PageData;
import app.curl.PageRecord;
import app.curl.PageSnapshot;
import app.curl.PowerData;
import imaging.blur.BlurProcessor;

/**
 * Session of a connected probe: opens the links, turns the image stream into page records, keeps
 * the run state from the status stream, builds the commands the probe is polled with and tells
 * the host (DeviceManager) what happens.
 */
public class BaseDevice extends ProfileBase implements DeviceLink.Callback {

    /** Channel state echoed by the probe (5F F5) and sent back in the USB command. */
    public static final class ChannelFlags implements java.io.Serializable {
        public byte total, active, first, second, third, flagBits, channelA, channelB;
        public int mode;
        public byte level;
        public boolean dirty, loaded, enabled, needsUpdate;

        public final void setChannelA(byte value) {
            channelA = value;
            dirty = true;
        }

        public final void setChannelB(byte value) {
            channelB = value;
            dirty = true;
        }
    }

    /** Colour box of the USB command (bytes 32..43). */
    public static final class ColorGate implements java.io.Serializable {
        public byte top, bottom, prf, wallFilter, threshold, gain, left, right, steer, persistence;
    }

    /** PW gate of the USB command (bytes 64..73). */
    public static final class PwGate implements java.io.Serializable {
        public byte line, depth, gateSize, prf, wallFilter, angle, gain, baseline;
    }

    /** The eight points of the gain curve. */
    public static final class CurveSettings implements java.io.Serializable {
        public final float[] points = new float[8];
    }

    /** PW gate as the panels see it: line, start (half samples), length, steering, angle, PRF. */
    public static final class GateParams implements java.io.Serializable {
        public byte position, depth, length, steerIndex, steerCode, quality;
        public int angle;
    }

    /** Colour box and B-mode line settings as the panels see them. */
    public static final class ImageParams implements java.io.Serializable {
        public byte sampleLength, lineSpacing, lineLength, steerCode, steerIndex, frequency;
    }

    public static final class WaveformParams implements java.io.Serializable {
        public int mode;
    }

    public static final class Setting implements java.io.Serializable {
        public byte value;
    }

    /** The session's dynamic range (preset or panel), shown as the page total (the DR label). */
    public static final class PageCounter {
        public static int total;
    }

    public LinkManager link;
    public DeviceManager host, manager;
    public FrameDecoder decoder, buffer, frameInfo, curve;
    public FrameReorder reorder, leftTable, descriptor;
    public ImageProcessor chart, currentBuffer, rightTable, processor;
    public SignalFilter scale, config, options, timingSettings;
    public PacketBuilder packetBuilder = new PacketBuilder(), primaryBuilder, primaryCommand, packet;
    public PacketBuilder2 packetBuilder2 = new PacketBuilder2(), secondaryBuilder, secondaryCommand, packet2;
    public ChannelFlags channelFlags = new ChannelFlags(), flags, appState;
    public final ColorGate builder = new ColorGate();
    public final PwGate builder2 = new PwGate();
    public final CurveSettings curveSettings = new CurveSettings();
    public final GateParams gateParams = new GateParams();
    public final ImageParams imageParams = new ImageParams();
    public final WaveformParams waveformParams = new WaveformParams();
    public final Setting lineDensity = new Setting();
    public int transmitCode, startLine, endLine = 127, startOffset, smoothing, palette, zoomDetails;
    public float zoomValue;
    public boolean autoEnabled, zoomLinear;

    public boolean enabled, running, paused, quiet, extended, longPacket, longFrame, autoStart, streaming;
    public boolean flipped, pitchEnabled = true;
    public int channel, pageIndex, quality, index, columns = 80, polarity, deviceType, rows, bitsPerPixel;
    public int probeKind, orientationCode, streamCount, channelCount, startDelay, rangeMin, priorityLevel;
    public int lineCount, sampleCount, type;
    public String label;
    public Object captureRequest;
    public DeviceSettings printer;
    public long frameTotal;
    public int sequenceNumber;

    // Parts the models copy from one session to another under their own names.
    public Object pitch, gain, offset, limit, timing, range, rangeLimit, value, extra, flag, count, phase, rate, active;
    public Object capture, filter, mediaConfig, renderer, streamer, span, frameRate, gainLevel, offsetLevel;
    public Object sensorId, channelMask, sampleRate, baseRatio, channels, depth, timeout, gainA, gainB;
    public Object firstBand, secondBand, centerPoint, settingsSnapshot, source, startValue, endValue;
    public Object model, vendor, product, code, info;
    public int width, height, pressureLevel;
    public int primaryBlocks = 128, secondaryBlocks = 32;
    public ImageProcessor primaryChart, secondaryChart;
    public Object owner, colorMode, offsetX, offsetY, exposureValue, gainValue, format, lineWidth, details;
    public Object rangeStart, rangeEnd, calibration, state, minZoom, maxZoom, flashMode, lensType;
    public Object labelA, labelB, extraCount, flagValue, scanLines, exposureTime;
    public boolean displayEnabled = true, motorProtectionEnabled;
    public Object overlay, demodConfig, request, labelRight, engines, frameSource, cartridge, speedMode;

    public BaseDevice() {
        fold();
    }

    /**
     * The parts and the host are written under several names by the models and the subclasses;
     * this takes the one that was set last (the first name wins over the others), so that all
     * names hold the same object.
     */
    public void fold() {
        display = (FrameDecoder) pick(0, display, decoder, buffer, frameInfo, curve);
        decoder = buffer = frameInfo = curve = display;
        reorder = (FrameReorder) pick(1, reorder, leftTable, descriptor);
        leftTable = descriptor = reorder;
        chart = (ImageProcessor) pick(2, chart, currentBuffer, rightTable, processor);
        currentBuffer = rightTable = processor = chart;
        scale = (SignalFilter) pick(3, scale, config, options, timingSettings);
        config = options = timingSettings = scale;
        packetBuilder = (PacketBuilder) pick(4, packetBuilder, primaryBuilder, primaryCommand, packet);
        primaryBuilder = primaryCommand = packet = packetBuilder;
        packetBuilder2 = (PacketBuilder2) pick(5, packetBuilder2, secondaryBuilder, secondaryCommand, packet2);
        secondaryBuilder = secondaryCommand = packet2 = packetBuilder2;
        channelFlags = (ChannelFlags) pick(6, channelFlags, flags, appState);
        flags = appState = channelFlags;
        settings = (DeviceManager) pick(7, settings, host, manager);
        host = manager = settings;
        if (printer == null) printer = profile;
    }

    private transient Object[] folded;

    private Object pick(int slot, Object first, Object... others) {
        if (folded == null) {
            folded = new Object[8];
        }
        Object last = folded[slot];
        Object value = first;
        if (first == last) {
            for (Object o : others) {
                if (o != null && o != last) {
                    value = o;
                    break;
                }
            }
        }
        folded[slot] = value;
        return value;
    }

    // ---- lifecycle ----

    /** Opens the link; DeviceManager calls it once the session has its host. */
    @Override
    public void prepare() {
        fold();
        start2();
        onStart();
    }

    @Override
    public void start() {
        start2();
    }

    /** Creates the Wi-Fi link (unless a streamer was attached) and starts polling it. */
    public void start2() {
        if (link == null) {
            link = LinkManager.heartbeat ? new HeartbeatClient(this) : new LinkManager(this);
        }
        link.startPolling();
    }

    /** Closes the link; no data is handled afterwards. */
    @Override
    public void stop() {
        LinkManager l = link;
        if (l != null) {
            l.stopPolling();
        }
        onStop();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void attachStreamer(UdpStreamer streamer) {
        link = streamer;
    }

    public final void setStreamer(UdpStreamer streamer) {
        attachStreamer(streamer);
    }

    public final void setListener(UdpStreamer streamer) {
        attachStreamer(streamer);
    }

    public final void attachSession(UdpStreamer streamer) {
        attachStreamer(streamer);
    }

    public final void attachReceiver(UdpStreamer streamer) {
        attachStreamer(streamer);
    }

    public boolean isConnected() {
        return link != null && link.isConnected();
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isReady() {
        return enabled && isRunning();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRunning() {
        return running;
    }

    /** Run (live) or freeze; the host hears of each change (8003). */
    public synchronized void setRunning(boolean run) {
        boolean changed = running != run;
        running = run;
        if (run) {
            paused = false;
        }
        packetBuilder.ready = true;
        if (changed && host != null) {
            host.sendConnectionState(run);
        }
    }

    public void toggleRunning() {
        setRunning(!isRunning());
    }

    /** Link up or down (8002). Going down also ends running, without a message. */
    @Override
    public void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            running = false;
        }
        onEnabled(on);
        if (host != null) {
            host.sendStatus(on);
        }
    }

    public void setActive(boolean on) {
        setEnabled(on);
    }

    public void connectionCallback(boolean on) {
        setEnabled(on);
    }

    public void onEnabled(boolean on) {
        if (on) {
            packetBuilder.ready = true;
            packetBuilder2.dirty = true;
            channelFlags.dirty = true;
        }
    }

    // ---- DeviceLink.Callback ----

    @Override
    public final void send(byte[] data) {
        writeBlock(data);
    }

    @Override
    public final void receive(byte[] data) {
        setBlock(data);
    }

    @Override
    public final void setFlag(boolean value) {
        setEnabled(value);
    }

    @Override
    public final byte[] read(int length) {
        return readBlock(length);
    }

    // ---- image stream ----

    /** Image bytes from the link: decoded until the decoder holds less than one record. */
    @Override
    public void writeBlock(byte[] data) {
        if (data == null) {
            return;
        }
        processData(data);
        FrameDecoder d = display;
        byte[] none = new byte[0];
        for (int i = 0; d != null && d.bufferFill >= 525 && i < 4096; i++) {
            processData(none);
        }
    }

    public void processData(byte[] data) {
        parseResponse(data);
    }

    /** One decoder step; a finished frame becomes a record for the host (8006). */
    public void parseResponse(byte[] data) {
        FrameDecoder d = display;
        if (d == null || isPaused() || !isRunning()) {
            if (d != null) {
                d.pushData(data);
            }
            return;
        }
        int result = d.pushData(data);
        if (result < 2) {
            return;
        }
        frameTotal++;
        byte[] main = profile.transformBytes(d.readMainImage());
        if (reorder != null) {
            main = reorder.reverseBlocks(main);
        }
        byte[] extra = d.readExtraImage();
        PageRecord record;
        if (mode == 0 || mode == 1) {
            if (result == 3) {
                return;
            }
            if (chart != null && channelFlags.active != 0) {
                main = chart.processFrameSigned(d.getLastCode() & 0xFF, channel, main);
                if (main == null) {
                    return;
                }
            }
            record = new PageRecord();
        } else {
            if (result != 3 || extra == null) {
                return;
            }
            if (mode == 5) {
                record = createPairRecord(extra, main);
            } else if (mode == 6) {
                record = createDualRecord(extra, main);
            } else if (mode == 7) {
                record = createSingleRecord(extra);
            } else {
                return;
            }
        }
        record.timestamp = d.lastFrameTime != null ? d.lastFrameTime : new Date();
        deliver(record, main);
    }

    /** Fills the B-mode page data of a record and hands it to the host. */
    public void deliver(PageRecord record, byte[] main) {
        DeviceSettings p = profile;
        DeviceSettings.ExposureTable t = p.exposure;
        if (record.timestamp == null) {
            record.timestamp = new Date();
        }
        record.name = p.model;
        PageData page = new PageData();
        page.pixels = main;
        page.dirty = true;
        page.version = level;
        page.frameCount = p.getWidth();
        page.frameSize = t.height;
        page.curlEnd = t.maxDensity;
        page.curlStep = t.angle;
        page.palette = t.lookup;
        page.columnCount = columns;
        int ch = Math.max(0, Math.min(channel, t.thresholds.length - 1));
        page.stride = t.densityLevels[ch];
        page.rowCount = t.thresholds[ch];
        page.curlStart = p.getExposure(ch);
        page.pageTotal = PageCounter.total;
        page.loaded = isSecondary();
        if (p instanceof AutoControl) {
            AutoControl.AutoParams a = ((AutoControl) p).autoParams;
            int i = Math.max(0, Math.min(getActiveIndex(), a.levelsLow.length - 1));
            page.weights = a.levelsLow[i];
            page.progress = isSecondary() ? a.highLimit : a.lowLimit;
        }
        page.pageIndex = pageIndex;
        if (t.width <= 0 || t.height <= 0 || t.width * t.height != main.length) {
            return;
        }
        BlurProcessor blur = BlurProcessor.getInstance();
        blur.setLevel(page.pageIndex);
        blur.setQuality(quality);
        page.overlayPixels = blur.processFrame(t.width, t.height, main);
        record.attributes.put("b_data", page);
        DeviceManager h = host;
        if (h == null) {
            return;
        }
        PageRecord out = mode == 1 ? PageSnapshot.createSnapshot(record, level) : record;
        synchronized (this) {
            // a freeze while the frame was decoded drops it, so that no frame follows its 8003
            if (out != null && running) {
                h.sendLoginCode(out);
            }
        }
    }

    /** Colour frame: 16 signed velocity lines after the B-mode lines. */
    public PageRecord createPairRecord(byte[] extra, byte[] main) {
        PageRecord record = new PageRecord();
        CurlSettings color = new CurlSettings();
        fillOverlay(color, extra);
        record.attributes.put("color_data", color);
        return record;
    }

    /** Power frame: as colour, unsigned. */
    public PageRecord createDualRecord(byte[] extra, byte[] main) {
        PageRecord record = new PageRecord();
        PowerData power = new PowerData();
        fillOverlay(power, extra);
        power.startOffset = power.stride;
        power.endOffset = power.segments;
        record.attributes.put("power_data", power);
        return record;
    }

    /** PW frame: 8 gate blocks, then the spectrum (4 rows of 128 per block). */
    public PageRecord createSingleRecord(byte[] extra) {
        PageRecord record = new PageRecord();
        CurlPixelSource pw = new CurlPixelSource();
        int front = Math.min(4096, extra.length);
        pw.frontPixels = new byte[front];
        System.arraycopy(extra, 0, pw.frontPixels, 0, front);
        pw.backPixels = new byte[Math.max(0, extra.length - front)];
        System.arraycopy(extra, front, pw.backPixels, 0, pw.backPixels.length);
        pw.width = builder2.line & 0xFF;
        pw.height = (builder2.depth & 0xFF) * 2;
        pw.stride = pw.height + (builder2.gateSize & 0xFF);
        pw.segments = builder2.gain;
        pw.colors = gateParams.angle;
        // the model's frequency, the PW PRF step's rate, focus and steering, and the gate in mm (as ColorSettings)
        BaseProfile.ProfileSettings s = ((BaseProfile) profile).profileSettings;
        pw.scale = s.gain;
        pw.count = prfOf(builder2.prf);
        pw.weights = new float[]{s.levels[Math.min(packetBuilder.aperture & 0xFF, 3)]};
        pw.startAngle = s.steps[gateParams.steerIndex & 0xFF];
        pw.spine = getScanHeight() / profile.exposure.computeDensity(channel) * 1560.0f / 2.0f * 1000.0f;
        pw.enabled = true;
        record.attributes.put("pw_data", pw);
        return record;
    }

    private void fillOverlay(CurlSettings out, byte[] extra) {
        int lines = Math.min(16, extra.length / 512);
        // the colour lines spread over the box, one per line from left to right (the filter reads that many)
        int count = Math.max(lines, (builder.right & 0xFF) - (builder.left & 0xFF) + 1);
        out.frontPixels = new byte[count * 512];
        for (int l = 0; l < count && lines > 0; l++) {
            System.arraycopy(extra, (count > 1 ? l * (lines - 1) / (count - 1) : 0) * 512, out.frontPixels, l * 512, 512);
        }
        out.backPixels = extra;
        out.pageWidth = builder.left & 0xFF;
        out.pageHeight = builder.right & 0xFF;
        out.stride = builder.top & 0xFF;
        out.segments = builder.bottom & 0xFF;
        out.arcSteps = builder.gain;
        out.curvature = builder.steer == 0 ? -7 : builder.steer == 1 ? 7 : 0;
        BaseProfile.ProfileSettings s = ((BaseProfile) profile).profileSettings;
        out.radius = s.gain;
        out.colorCount = prfOf(builder.prf);
        out.weights = new float[]{s.levels[Math.min(packetBuilder.aperture & 0xFF, 3)]};
        out.enabled = true;
    }

    /** PRF (Hz) of a PRF step: the model's PRF table, then its flow table (as ScanState.getLineLevel). */
    public int prfOf(int step) {
        BaseProfile.ProfileSettings s = ((BaseProfile) profile).profileSettings;
        return step < s.sampleCount ? s.shutters[step] : s.shutterTable[step - s.sampleCount];
    }

    // ---- status stream ----

    /** Status bytes from the link; each subclass name of the step runs in turn. */
    @Override
    public void setBlock(byte[] data) {
        if (data == null) {
            return;
        }
        onStatusPacket(data);
    }

    public void onStatusPacket(byte[] data) {
        onHeader(data);
    }

    public void onHeader(byte[] data) {
        onPacket(data);
    }

    public void onPacket(byte[] data) {
        parseStream(data);
    }

    public void parseStream(byte[] data) {
        setData(data);
    }

    public void setData(byte[] data) {
        parsePacket(data);
    }

    /** 5A A5 s x: s 1 runs, s 2 freezes, 0 keeps the state. */
    public void parsePacket(byte[] data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i + 2 < data.length; i++) {
            if (data[i] == 0x5A && data[i + 1] == (byte) 0xA5) {
                int s = data[i + 2] & 0xFF;
                if (s == 1) {
                    setRunning(true);
                } else if (s == 2) {
                    setRunning(false);
                }
                i += 3;
            }
        }
    }

    // ---- commands ----

    /** What goes to the probe on the status link at each poll: status, B-mode and PW packets. */
    @Override
    public byte[] readBlock(int n) {
        return readReply(n);
    }

    public byte[] readReply(int n) {
        return appendStatus(n);
    }

    public byte[] appendStatus(int n) {
        return getPacketBytes(n);
    }

    public byte[] getPacketBytes(int n) {
        return buildCommand(n);
    }

    public byte[] buildCommand(int n) {
        return applyPaChecksum(n);
    }

    public byte[] applyPaChecksum(int n) {
        return buildPacket(n);
    }

    public byte[] buildPacket(int n) {
        return ProfileBase.concat(ProfileBase.concat(tagPacket(n), buildPrimaryCommand(n)), buildSecondaryCommand(n));
    }

    public byte[] tagPacket(int n) {
        return pollPacket(n);
    }

    /** 5A A5 b2 00: bit 7 run, bits 0-1 depth channel, bits 2-3 mode (2 colour/power, 3 PW). */
    public byte[] pollPacket(int n) {
        if (!enabled) {
            return null;
        }
        byte b2 = (byte) ((channel & 3) | ((mode == 5 || mode == 6) ? 2 << 2 : mode == 7 ? 3 << 2 : 0));
        if (isRunning()) {
            b2 |= (byte) 0x80;
        }
        return new byte[]{0x5A, (byte) 0xA5, b2, 0};
    }

    public byte[] buildPrimaryCommand(int n) {
        PacketBuilder b = packetBuilder;
        if (b == null || !b.ready || n % 5 != 0) {
            return null;
        }
        return extended ? b.buildLongPacket() : b.buildShortPacket();
    }

    public byte[] buildSecondaryCommand(int n) {
        PacketBuilder2 b = packetBuilder2;
        if (b == null || !b.dirty || n % 5 != 0) {
            return null;
        }
        fillGate(b);
        return extended ? b.buildLongPacket() : b.buildShortPacket();
    }

    /** The PW gate into the Wi-Fi PW packet, in the places of ColorSettings' 59 95 packet; the PRF as speed. */
    public void fillGate(PacketBuilder2 b) {
        b.slot = builder2.line;
        b.bank = gateParams.steerIndex;
        b.channel = builder2.depth;
        b.offset = builder2.gateSize;
        b.speed = builder2.prf;
        b.flags = builder2.gain;
    }

    // ---- settings the panels ask for ----

    public void applySettings(JSONObject json) {
        applyConfig(json);
    }

    public void applyConfig(JSONObject json) {
        loadJson(json);
    }

    public void loadJson(JSONObject json) {
        try {
            if (!json.isNull("gain")) {
                setPressureLevel(Integer.parseInt(json.getString("gain")));
            }
            if (!json.isNull("harmonic")) {
                setEnhance(Integer.parseInt(json.getString("harmonic")) == 1);
            }
            if (!json.isNull("dr")) {
                setDynamicRange(Integer.parseInt(json.getString("dr")));
            }
            if (!json.isNull("enhance")) {
                setEnhanceMode(Integer.parseInt(json.getString("enhance")));
            }
            if (!json.isNull("focus")) {
                setFocus(Integer.parseInt(json.getString("focus")));
            }
            if (!json.isNull("zoom")) {
                setZoom(Integer.parseInt(json.getString("zoom")));
            }
            // the colour and PW keys, into the state ScanState's setters of MainActivity.applyPreset write
            for (int i = 0; i < 8; i++) {
                if (!json.isNull("ENH_VGAIN_" + i)) {
                    setCurveValue(i, json.getInt("ENH_VGAIN_" + i));
                }
            }
            if (!json.isNull("bc_darkPassFilter")) {
                builder.threshold = (byte) json.getInt("bc_darkPassFilter");
            }
            if (!json.isNull("bc_simplify")) {
                builder.persistence = (byte) json.getInt("bc_simplify");
            }
            if (!json.isNull("bc_PRF")) {
                builder.prf = (byte) json.getInt("bc_PRF");
            }
            if (!json.isNull("bd_PRF")) {
                setPriorityLevel(json.getInt("bd_PRF"));
            }
            if (!json.isNull("bc_WF")) {
                builder.wallFilter = (byte) json.getInt("bc_WF");
            }
            if (!json.isNull("COLOR_BC_VOLUME") && !json.isNull("COLOR_BC_START_POINT")) {
                setOffsetRange(json.getInt("COLOR_BC_START_POINT"), json.getInt("COLOR_BC_VOLUME"));
            }
            if (!json.isNull("bc_gain")) {
                builder.gain = (byte) json.getInt("bc_gain");
            }
            if (!json.isNull("COLOR_BC_LINE_START") && !json.isNull("COLOR_BC_LINE_END")) {
                setLines(json.getInt("COLOR_BC_LINE_START"), json.getInt("COLOR_BC_LINE_END"));
            }
            if (!json.isNull("COLOR_BC_STEER_INDEX")) {
                builder.steer = (byte) json.getInt("COLOR_BC_STEER_INDEX");
            }
            if (!json.isNull("COLOR_BD_STEER_INDEX")) {
                setGateSteerIndex(json.getInt("COLOR_BD_STEER_INDEX"));
            }
            if (!json.isNull("COLOR_BD_START_POINT")) {
                setGateStart(json.getInt("COLOR_BD_START_POINT"));
            }
            if (!json.isNull("COLOR_BD_LINE_POS")) {
                setGatePosition(json.getInt("COLOR_BD_LINE_POS"));
            }
            if (!json.isNull("COLOR_BD_GAIN")) {
                builder2.gain = (byte) json.getInt("COLOR_BD_GAIN");
            }
            if (!json.isNull("bd_angle")) {
                setSteeringAngle(json.getInt("bd_angle"));
            }
            if (!json.isNull("COLOR_BD_VOLUME_INDEX")) {
                builder2.gateSize = (byte) json.getInt("COLOR_BD_VOLUME_INDEX");
            }
            packetBuilder2.dirty = channelFlags.dirty = true;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        super.applyJson(json);
    }

    @Override
    public void applyJson(JSONObject json) {
        applySettings(json);
    }

    public void setChannel(int ch) {
        if (ch >= 0 && ch < profile.exposure.thresholds.length) {
            channel = ch;
            profile.setZoom(ch);
        }
    }

    public int getChannel() {
        return channel;
    }

    public void decrementChannel() {
        setChannel(channel - 1);
    }

    public void setZoom(int ch) {
        setChannel(ch);
    }

    public void zoomOut() {
        decrementChannel();
    }

    public final void setCenter(int v) {
        setLevel(v);
    }

    public final void setCenterIndex(int v) {
        setLevel(v);
    }

    public final void setHalfWidth(int v) {
        setLevel(v);
    }

    public final void setMidpoint(int v) {
        setLevel(v);
    }

    public void setLinePos(int v) {
        setLevel(v);
    }

    public int getPressureLevel() {
        return columns;
    }

    public void setPressureLevel(int v) {
        if (v >= 30 && v <= 105) {
            columns = v;
        }
    }

    public int getGain() {
        return columns;
    }

    public void setStreaming(boolean on) {
        streaming = on;
    }

    public void setPriorityLevel(int v) {
        priorityLevel = v;
        builder2.prf = (byte) v;
        packetBuilder2.dirty = true;
    }

    public void setVolumeStart(int v) {
        builder2.depth = (byte) (v / 2);
        packetBuilder2.dirty = true;
    }

    public void setFlipped(boolean f) {
        flipped = f;
        if (display != null) {
            display.mirrored = f;
        }
    }

    public void setPitchEnabled(boolean on) {
        pitchEnabled = on;
    }

    public void setEnhance(boolean on) {
        packetBuilder.iso = (byte) (on ? 1 : 0);
        packetBuilder.ready = true;
    }

    public void setEnhanceMode(int v) {
        pageIndex = v;
    }

    public void setDynamicRange(int v) {
        PageCounter.total = v;
        channelFlags.total = (byte) v;
        packetBuilder.exposure = (byte) v;
        packetBuilder.ready = true;
    }

    public void setFocus(int v) {
        packetBuilder.aperture = (byte) v;
        packetBuilder.ready = true;
    }

    public void requestSend(boolean on) {
        setRunning(on);
    }

    public void toggleEnabled() {
        toggleRunning();
    }

    public void onTick(int n) {
    }

    public boolean isBusy() {
        return !enabled;
    }

    public boolean isHarmonic() {
        return packetBuilder.iso != 0;
    }

    public int getBatteryLevel() {
        return 100;
    }

    /** Gain curve from the eight points; subclasses turn it into their packet form. */
    public void initCurve(int offset, int gain) {
        for (int i = 0; i < 8; i++) {
            curveSettings.points[i] = Math.max(0, Math.min(255, offset + gain * i));
        }
    }

    public boolean isSecondary() {
        return longFrame;
    }

    public final boolean isLongExposure() {
        return isSecondary();
    }

    public int getActiveIndex() {
        return channel;
    }

    public final int currentIndex() {
        return getActiveIndex();
    }

    public final int getStep() {
        return getActiveIndex();
    }

    public final int getIndex() {
        return getActiveIndex();
    }

    /** Rate limit of the current depth index; the models name their override in four ways. */
    public int getLimitValue() {
        return getMaxRate();
    }

    public int getMaxRate() {
        return getTableValue();
    }

    public int getTableValue() {
        return getSpeedLimit();
    }

    public int getSpeedLimit() {
        return 0;
    }

    public int getPolarity() {
        return polarity;
    }

    public int getProbeKind() {
        return probeKind;
    }

    public int getOrientation() {
        return orientationCode;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getAverageCount() {
        return 1;
    }

    public boolean isNormalMode() {
        return mode == 0 || mode == 1;
    }

    public void clampMode(int v) {
        setMode(v);
    }

    public void applyMode(int v) {
        setMode(v);
    }

    // ---- colour box, PW gate and line settings (ScanState) ----

    /** The colour box's side lines, in either order (the colour viewer's drags hand the end first). */
    public void setLines(int start, int end) {
        startLine = Math.min(start, end);
        endLine = Math.max(start, end);
        builder.left = (byte) startLine;
        builder.right = (byte) endLine;
        channelFlags.dirty = true;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setOffsetRange(int start, int length) {
        startOffset = start;
        imageParams.sampleLength = (byte) (length / 2);
        builder.top = (byte) start;
        builder.bottom = (byte) Math.min(255, start + length);
        channelFlags.dirty = true;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getOffsetLength() {
        return (imageParams.sampleLength & 0xFF) * 2;
    }

    public void setSteerIndex(int i) {
        imageParams.steerIndex = (byte) i;
        builder.steer = (byte) i;
        channelFlags.dirty = true;
    }

    public void setSteerCode(int c) {
        imageParams.steerCode = (byte) c;
        builder.steer = (byte) c;
        channelFlags.dirty = true;
    }

    public void setGatePosition(int x) {
        gateParams.position = (byte) x;
        builder2.line = (byte) x;
        packetBuilder2.dirty = true;
    }

    public int getGatePosition() {
        return gateParams.position & 0xFF;
    }

    public void setGateStart(int start) {
        gateParams.depth = (byte) (start / 2);
        builder2.depth = (byte) (start / 2);
        packetBuilder2.dirty = true;
    }

    public void setGateRange(int start, int length) {
        setGateStart(start);
        builder2.gateSize = (byte) length;
    }

    /** The PW gate's size in samples (the exam's COLOR_BD_VOLUME_INDEX, ScanState.setPwVolume). */
    public int getScanHeight() {
        return builder2.gateSize & 0xFF;
    }

    public void setGateSteerIndex(int i) {
        gateParams.steerIndex = (byte) i;
        packetBuilder2.dirty = true;
    }

    public void setGateSteerCode(int c) {
        gateParams.steerCode = (byte) c;
        packetBuilder2.dirty = true;
    }

    public void setSteeringAngle(int angle) {
        gateParams.angle = angle;
        builder2.angle = (byte) angle;
        packetBuilder2.dirty = true;
    }

    public int getSteerAngle() {
        return gateParams.angle;
    }

    public boolean isSteering() {
        return channelFlags.active != 0;
    }

    public void setFocusDepth(int depth) {
        setFocus(depth);
    }

    public void setFocusIndex(int i) {
        setFocus(i);
    }

    public void setLineIndex(int i) {
        setLevel(i);
    }

    public void setSliceIndex(int i) {
        index = i;
    }

    public int getReceiveLine() {
        return level;
    }

    public void setLineSpacing(int v) {
        imageParams.lineSpacing = (byte) v;
        packetBuilder.ready = true;
    }

    public void setLineDensity(int v) {
        imageParams.lineLength = (byte) v;
        lineDensity.value = (byte) v;
        packetBuilder.ready = true;
    }

    public int getFrequency() {
        return imageParams.frequency & 0xFF;
    }

    public void setSmoothing(int v) {
        smoothing = v;
        if (scale != null) {
            scale.level = v;
        }
    }

    public void setAutoEnabled(boolean on) {
        autoEnabled = on;
        if (scale != null) {
            scale.autoMode = on;
        }
    }

    /** One point of the gain curve; the curve is rebuilt from the eight points. */
    public void setCurveValue(int i, int v) {
        if (i >= 0 && i < curveSettings.points.length) {
            curveSettings.points[i] = v;
            channelFlags.dirty = true;
        }
    }

    public void setGain(int g) {
        setPressureLevel(g);
    }

    public void setInvert(boolean on) {
        setFlipped(on);
    }

    public void setZoomParameters(float value, int details, boolean linear) {
        zoomValue = value;
        zoomDetails = details;
        zoomLinear = linear;
    }

    @Override
    public void setPalette(int p) {
        palette = p;
    }

    @Override
    public void refresh() {
        onEnabled(enabled);
    }

    @Override
    public boolean canChangeMode() {
        return enabled;
    }

    public int getDisplayMode() {
        return mode;
    }

    public int getPhaseCode() {
        return channelFlags.flagBits & 0xFF;
    }

    public int getAdjustedDepth() {
        return profile.exposure.thresholds[Math.max(0, Math.min(channel, profile.exposure.thresholds.length - 1))];
    }

    public FrameReorder getDescriptor() {
        return reorder;
    }

    public final void setBufferSize(int v) {
        setLevel(v);
    }

    public final void setCapacity(int v) {
        setLevel(v);
    }

    public final int sequenceNumber() {
        return sequenceNumber;
    }

    public final int getSequenceNumber() {
        return sequenceNumber;
    }

    public final void setSize(int v) {
        setLevel(v);
    }

    public final Object getOffset() {
        return offsetX;
    }

    public final Object copyState() {
        return state;
    }

    public final Object getExposureTime() {
        return exposureTime;
    }

    public final int getChannelCount() {
        return channelCount;
    }

    /** The host, for the models that hand it on to a session they wrap. */
    public final DeviceManager getSettings() {
        return settings;
    }

    public final DeviceManager copySettings() {
        return settings;
    }

    public final DeviceManager buildConfig() {
        return settings;
    }

    public final Object createTiming() {
        return timing;
    }

    public final Object getEngineSettings() {
        return timing;
    }

    public final Object snapshotSettings() {
        return settingsSnapshot;
    }

    public final Object getPhase() {
        return phase;
    }

    public final Object getSpan() {
        return span;
    }

    public final Object getRangeLimit() {
        return rangeLimit;
    }

    public final Object getBaseRatio() {
        return baseRatio;
    }

    public final Object getCount() {
        return count;
    }

    public final Object getInfo() {
        return info;
    }

    public final boolean isMotorProtectionEnabled() {
        return motorProtectionEnabled;
    }

    // ---- parser state (MainMessageHandler: KW-1C / SW-1C frames, monochrome models) ----

    /** True while a frame is half received; this base parser always completes its frames. */
    public boolean isPending() {
        return false;
    }

    public int getState() {
        return 0;
    }

    /** Drops a half-received frame. */
    public void reset() {
    }

    /** Hands on what is buffered; this base parser buffers nothing between frames. */
    public void flush() {
    }
}
