/*
 * Drives a USB-attached device through a UsbDriver that owns a read thread and a write thread,
 * building 512-byte command packets and turning received frames into page records for the manager.
 * buildPacket records the code, phase and restart state of each outgoing frame in fields that
 * processData reads back when a frame arrives, so the two methods share that state. Status replies
 * move running on and off through onStatusPacket, and a UsbConnector listener stops the threads
 * and deactivates the device on disconnect. start2 must run before buildPacket or toggleRunning,
 * which use usbWorker without a null check.
 */
package app.device;

import android.hardware.usb.UsbDeviceConnection;

import app.curl.PageData;
import app.curl.PageRecord;
import app.curl.PageSnapshot;
import app.usb.UsbConnector;
import imaging.blur.BlurProcessor;

import java.util.Date;

public class UsbDevice2 extends BaseDevice {
    public boolean mirrored;
    /**
     * currentCode is the code written into byte 19 of the latest packet and previousCode the one
     * before it; processData hands previousCode to processFrameSigned.
     */
    public int previousCode = 0;
    public int currentCode = 0;
    /**
     * phase is the pulse index chosen for the latest odd restart frame and lastPhase its prior
     * value, which processData uses to scale restart frames.
     */
    public byte lastPhase = 0;
    public byte phase = 0;
    /**
     * Set by buildPacket on even frames of the mode 0 restart cycle; while set, processData only
     * resamples the frame and then drops it.
     */
    public boolean pendingRestart = false;
    public UsbDriver usbWorker = null;
    public boolean running = false;
    public int channel = 2;
    /**
     * Kept within 30 to 105 by setPressureLevel and mapped to 0 to 127 for packet byte 4.
     */
    public int pressureLevel = 80;
    /**
     * Filled by initCurve and copied into packet bytes 128 to 255.
     */
    public final byte[] smoothedCurve = new byte[128];
    /**
     * Set when a status 2 reply stops running, so the next status 1 reply is swallowed once
     * instead of restarting.
     */
    public boolean resumePending = false;
    public ConnectionCallback connectionCallback = new ConnectionCallback();

    public final class ConnectionCallback implements UsbConnector.ConnectionListener {
        @Override
        public final void onDisconnected() {
            // stop runs first so the threads are told to end before the listener is removed and
            // the device marked inactive; removal holds the connector's lock.
            stop();
            UsbConnector connector = UsbConnector.getInstance(null);
            synchronized (connector) {
                connector.listeners.remove(connectionCallback);
            }
            setActive(false);
        }

        @Override
        public final void onConnected() { }
    }

    public UsbDevice2() {
        // The callback is registered at construction and removed only on disconnect.
        UsbConnector.getInstance(null).listeners.add(connectionCallback);
    }

    @Override
    public final void setRunning(boolean b) {
        running = b;

        if (null != usbWorker) {
            usbWorker.connected = b;
        }

        // With a null packet the status is 0, so this only reports the new running state to the
        // manager.
        onStatusPacket(null);
    }

    @Override
    public void start2() {
        if (null == usbWorker) {
            usbWorker = new UsbDriver(this);
        }

        UsbDriver worker = usbWorker;

        // Threads are started only when their field is null, so repeated calls do not start
        // duplicates; stop clears the fields so a later call can start new ones.
        if (worker.writeThread == null) {
            (worker.writeThread = worker.new WriteThread()).start();
        }

        if (worker.readThread == null) {
            UsbDeviceConnection connection = worker.connection;
            if (connection != null) {
                // The control transfer is sent, when a connection exists, before power is switched
                // on and the read thread starts.
                connection.controlTransfer(0, 193, 0, 0, null, 0, 100);
            }
            worker.setPower(true);
            (worker.readThread = worker.new ReadThread()).start();
        }
    }

    @Override
    public final void stop() {
        if (null != usbWorker) {
            UsbDriver worker = usbWorker;

            UsbDriver.ReadThread readThread = worker.readThread;
            if (readThread != null) {
                // The threads are flagged to stop, not joined, and power is switched off only when
                // a read thread was running.
                readThread.stopRequested = true;
                worker.readThread = null;
                worker.setPower(false);
            }

            UsbDriver.WriteThread writeThread = worker.writeThread;
            if (writeThread != null) {
                writeThread.stopped = true;
                worker.writeThread = null;
            }
        }
    }

    @Override
    public final boolean isConnected() {
        // Both the worker and a live connector connection are required.
        return null != usbWorker && null != UsbConnector.getInstance(null).getConnection();
    }

    @Override
    public byte[] buildPacket(int frameIndex) {
        byte[] packet;
        int mode = this.mode;
        int blockCount;
        int lf;
        int[] pulseStates;
        byte phaseIndex;
        int frameMode;

        // Modes 0 and 1 use only primary blocks; others add the secondary ones, e.g. 128 + 32 =
        // 160.
        if (mode == 0 || mode == 1)
            blockCount = primaryBlocks;
        else
            blockCount = primaryBlocks + secondaryBlocks;

        usbWorker.setBlockCount(blockCount);
        lf = ((DefaultProfile2) profile).defaultLimit(mode, isSecondary());
        usbWorker.setPollPeriod(lf);
        packet = new byte[512];

        /* Magic header at offsets 0, 8, 32, 64 */
        packet[0] = (byte) 0x55;
        packet[1] = (byte) 0xaa;
        packet[2] = running ? (byte) 0x01 : (byte) 0x00;
        packet[3] = (byte) (channel & 0xff);
        // Pressure is clamped to 30..105 and scaled to 0..127 with rounding: the default 80 gives
        // (50 / 75) * 127 + 0.5 = 85.17, stored as 85.
        packet[4] = (byte) (Math.max(Math.min(
                (int) ((Math.max(Math.min(pressureLevel, 105), 30) - 30) / 75f * 127f + 0.5f),
                127), 0) & 0xff);
        packet[5] = 0;
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = (byte) 0x55;
        packet[9] = (byte) 0xaa;
        packet[10] = 0;
        packet[11] = 0;
        packet[12] = (byte) (flags.total & 0xff);
        packet[13] = 0;
        packet[14] = flags.active;
        packet[15] = flags.first;
        packet[16] = flags.second;
        packet[17] = flags.third;
        packet[18] = 0;

        // Exactly one of three branches sets byte 19 and the code fields: mode 7 without a Y2
        // profile, the mode 0 alternating restart cycle when flag bit 0x80 is set, and every other
        // frame.
        if (this.mode == 7 && !((DefaultProfile2) profile).isY2Profile()) {
            packet[19] = (byte) 0;
            previousCode = 0;
        } else if (this.mode == 0 && (flags.flagBits & (byte) 0x80) != 0) {
            // Even frame indices send code 0 and mark a restart; odd ones send code 7 together
            // with a phase index.
            if ((frameIndex % 2) == 0) {
                packet[19] = (byte) 0;
                previousCode = currentCode;
                currentCode = 0;
                pendingRestart = true;
                packet[20] = 0;
            } else {
                packet[19] = (byte) 0x07;
                previousCode = currentCode;
                currentCode = 7;
                pendingRestart = false;
                lastPhase = phase;
                pulseStates = new int[]{0, 7, 12, 16, 20, 25, 30, 35};
                phaseIndex = 0;

                if ((flags.flagBits & (byte) 0x80) != 0) {
                    // Pick the pulse state closest to the low seven flag bits
                    int value = flags.flagBits & 0x7f;
                    int bestDiff = value - pulseStates[0];
                    int bestIndex = 0;

                    // A tie keeps the lower index because the test is strict: value 14 is 2 away
                    // from both 12 and 16 and picks index 2.
                    for (int i = 1; i < 6; i++) {
                        int diff = value - pulseStates[i];
                        if (diff < 0)
                            diff = -diff;
                        if (diff < bestDiff) {
                            bestIndex = i;
                            bestDiff = diff;
                        }
                    }

                    phaseIndex = (byte) (bestIndex & 0xff);
                }

                phase = phaseIndex;
                packet[20] = phaseIndex;
            }
        } else {
            if (flags.active != (byte) 0) {
                // Active frames cycle the code through three profile slots by frame index.
                lf = frameIndex % 3;
                // The slot is frameIndex % 3, so frame 7 uses slot 1; byte 19 takes codeAt for
                // that slot and currentCode takes getCode for the same slot.
                packet[19] = ((DefaultProfile2) profile).codeAt(lf);
                packet[20] = 0;
                previousCode = currentCode;
                currentCode = ((BaseProfile) profile).getCode(lf);
            } else {
                packet[19] = (byte) 0;
                previousCode = 0;
                packet[20] = 0;
            }

            pendingRestart = false;
        }

        packet[20] = 0;
        packet[21] = 0;
        packet[22] = 0;
        packet[23] = 0;

        // Modes 0 and 1 map to 0, mode 7 to 2 and any other mode to 1, repeated in bytes 60 to 63.
        if (mode == 0 || mode == 1)
            frameMode = 0;
        else if (mode == 7)
            frameMode = 2;
        else
            frameMode = 1;

        packet[60] = (byte) frameMode;
        packet[61] = (byte) frameMode;
        packet[62] = (byte) frameMode;
        packet[63] = (byte) frameMode;
        packet[32] = (byte) 0x55;
        packet[33] = (byte) 0xaa;

        // Byte 34 is top minus 4 floored at 0 (top 3 gives 0, top 10 gives 6); byte 35 is bottom
        // plus 32 capped at 255.
        int byte34 = (builder.top & 0xff) - 4;
        int byte35 = 32 + (int) builder.bottom;
        if (byte35 >= 255)
            byte35 = 255;

        packet[34] = (byte) (byte34 <= 0 ? 0 : byte34);
        packet[35] = (byte) byte35;
        packet[36] = builder.prf;
        packet[37] = builder.wallFilter;
        packet[38] = builder.threshold;
        packet[39] = (byte) (builder.gain + 30);

        // When mirrored, left and right swap and are reflected against the sequence number: with
        // sequenceNumber 128 and right 100, byte 40 becomes 128 - 1 - 100 = 27.
        if (mirrored) {
            lf = 0xff & (byte) (sequenceNumber & 0xff);
            packet[40] = (byte) ((byte) (lf - 1 - (0xff & builder.right)) & 0xff);
            packet[41] = (byte) ((byte) (lf - 1 - (0xff & builder.left)) & 0xff);
        } else {
            packet[40] = builder.left;
            packet[41] = builder.right;
        }

        packet[42] = builder.steer;
        packet[43] = builder.persistence;
        packet[64] = (byte) 0x55;
        packet[65] = (byte) 0xaa;

        // The line index is reflected against the sequence number the same way when mirrored.
        if (mirrored)
            packet[66] = (byte) (((byte) sequenceNumber - 1) - builder2.line);
        else
            packet[66] = builder2.line;

        packet[67] = builder2.depth;
        packet[68] = builder2.gateSize;
        packet[69] = builder2.prf;
        packet[70] = builder2.wallFilter;
        packet[71] = builder2.angle;
        packet[72] = (byte) (builder2.gain + 30);
        packet[73] = builder2.baseline;

        // Bytes 128 to 255 carry the smoothed curve from initCurve.
        for (lf = 0; lf < 128; lf++)
            packet[lf + 128] = smoothedCurve[lf];

        return packet;
    }

    @Override
    public final void processData(byte[] data) {
        if (!running)
            return;

        // With 128 primary blocks at least 65536 bytes are needed and shorter data is ignored; any
        // bytes beyond that must fill a whole secondary buffer of secondaryBlocks * 512, or
        // arraycopy throws.
        int primarySize = primaryBlocks * 512;

        if (primarySize > data.length)
            return;

        byte[] primaryData = new byte[primarySize];
        System.arraycopy(data, 0, primaryData, 0, primarySize);
        byte[] secondaryData = null;

        if (data.length > primarySize + 0) {
            secondaryData = new byte[secondaryBlocks * 512];
            System.arraycopy(data, primarySize + 0, secondaryData, 0, secondaryData.length);
        }

        // reorder reverses the block order of the primary data only, before the chart sees it.
        if (reorder != null)
            primaryData = reorder.reverseBlocks(primaryData);

        PageData reading = new PageData();
        reading.pixels = primaryData;
        byte[] processedData = null;

        // Mode 7 skips chart processing unless the profile is a Y2 profile.
        if (mode != 7 || ((DefaultProfile2) profile).isY2Profile()) {
            if (chart != null) {
                // A restart frame is only drawn as a scan line and not passed on
                if (pendingRestart)
                    chart.resampleTilted(((AutoControl) profile).getScale(lastPhase), channel, primaryData);
                else if (flags.active != (byte) 0)
                    processedData = chart.processFrameSigned(previousCode, channel, primaryData);
                else
                    processedData = primaryData;

                // A null result, which includes every restart frame, ends handling of this frame.
                if (processedData == null)
                    return;

                primaryData = processedData;
            }
        }

        PageRecord packet;
        int scanline = 0;

        // Modes 0 and 1 accept only frames without secondary data; modes 5, 6 and 7 require it and
        // build pair, dual or single records; any other mode drops the frame.
        if (mode != 0 && mode != 1) {
            if (secondaryData == null)
                return;

            if (5 == mode) {
                packet = createPairRecord(secondaryData, primaryData);
            } else if (6 == mode) {
                packet = createDualRecord(secondaryData, primaryData);
            } else {
                if (7 != mode)
                    return;

                packet = createSingleRecord(secondaryData);
            }
        } else {
            if (secondaryData != null)
                return;

            packet = new PageRecord();

            // The highlight offset becomes reading.version only when flag bit 0x80 is set and the
            // chart has highlighting on; otherwise it stays 0.
            if ((flags.flagBits & (byte) 0x80) != 0) {
                if (chart != null && chart.m_enableHighlight) {
                    scanline = chart.m_highlightOffset;
                }
            }
        }

        // The copy is used for name and frame size so a profile change mid-frame does not mix
        // values; profile itself is the fallback when copy returns null.
        DeviceSettings settingsCopy = ((BaseProfile) profile).copy();

        if (null == settingsCopy)
            settingsCopy = profile;

        packet.timestamp = new Date();
        packet.name = settingsCopy.model;
        profile.getModel();
        reading.dirty = true;
        reading.version = scanline;
        reading.frameCount = profile.getWidth();
        reading.frameSize = profile.exposure.height;
        reading.curlEnd = profile.exposure.maxDensity;
        reading.curlStep = profile.exposure.angle;
        reading.palette = profile.exposure.lookup;
        reading.columnCount = pressureLevel;
        reading.stride = profile.exposure.densityLevels[channel];
        reading.rowCount = profile.exposure.thresholds[channel];
        reading.curlStart = profile.getExposure(channel);
        reading.pageTotal = flags.total;
        reading.loaded = isSecondary();
        // weights come from levelsLow at the active index, and progress from highLimit when
        // isSecondary holds, else lowLimit.
        reading.weights = ((AutoControl) profile).autoParams.levelsLow[getActiveIndex()];
        reading.pageIndex = pageIndex;
        reading.progress = isSecondary() ? ((AutoControl) profile).autoParams.highLimit : ((AutoControl) profile).autoParams.lowLimit;

        // Only a frame whose length equals width * height of the copied settings is blurred and
        // sent; 128 * 512 = 65536 matches 128 primary blocks of 512 bytes, and a mismatch drops
        // the frame without notice.
        if (settingsCopy.exposure.width > 0
                && settingsCopy.exposure.height > 0
                && settingsCopy.exposure.width * settingsCopy.exposure.height == primaryData.length) {
            BlurProcessor blurProcessor = BlurProcessor.getInstance();
            blurProcessor.setLevel(reading.pageIndex);
            blurProcessor.setQuality(quality);
            reading.overlayPixels = blurProcessor.processFrame(
                    settingsCopy.exposure.width,
                    settingsCopy.exposure.height,
                    primaryData);
            packet.attributes.put("b_data", reading);

            // Mode 1 sends a snapshot built from the record and other modes the record itself;
            // nothing is sent without a manager or once running is false.
            if (mode == 1) {
                PageSnapshot snapshot = PageSnapshot.createSnapshot(packet, index);
                if (snapshot != null && manager != null && running)
                    manager.sendLoginCode(snapshot);
            } else if (manager != null && running) {
                manager.sendLoginCode(packet);
            }
        }
    }

    @Override
    public final void toggleRunning() {
        // usbWorker is dereferenced directly, so start2 must have created it.
        running = !running;
        usbWorker.connected = running;
        onStatusPacket(null);
    }

    @Override
    public final void initCurve(int offset, int scale) {
        super.initCurve(offset, scale);
        float[] mapped = new float[128];
        int index = 0;

        // Interpolate the eight curve points into 128 steps, then smooth twice
        for (int segment = 0; segment < 7; segment++) {
            // Seven segments of 18 steps fill entries 0 to 125, each clamped to 0..255; points 0
            // and 36 give 0, 2, 4 up to 34.
            float start = curveSettings.points[segment];
            float step = (curveSettings.points[segment + 1] - start) / 18.0f;

            for (int i = 0; i < 18; i++) {
                float value = start + i * step;
                if (value > 255.0f)
                    value = 255.0f;
                else if (value < 0.0f)
                    value = 0.0f;

                mapped[index++] = value;
            }
        }

        // Entries 126 and 127 take the last point.
        for (int i = index; i < 128; i++)
            mapped[i] = curveSettings.points[7];

        float[] temp = new float[128];

        // Each pass averages neighbours read from a copy, so values updated earlier in the pass do
        // not feed later ones; entries 0 and 127 keep their values.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 128; i++)
                temp[i] = mapped[i];

            for (int i = 1; i < 127; i++)
                mapped[i] = (temp[i - 1] + temp[i] + temp[i + 1]) / 3.0f;
        }

        // Values above 127 keep their low eight bits and read back as negative bytes.
        for (int i = 0; i < 128; i++)
            smoothedCurve[i] = (byte) ((int) mapped[i] & 0xff);
    }

    @Override
    public final int getPressureLevel() {
        return pressureLevel;
    }

    @Override
    public final int getChannel() {
        return channel;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void setActive(boolean enabled) {
        super.setActive(enabled);
    }

    @Override
    public void onStatusPacket(byte[] packet) {
        byte status;

        // Status replies start with 0x5a 0xa5, followed by the status byte
        if (null != packet)
            status = packet[0] == (byte) 0x5a && packet[1] == (byte) 0xa5 ? packet[2] : 0;
        else
            status = 0;

        // Status 1 starts a stopped device unless resumePending is set, which it clears instead;
        // status 2 stops a running one and sets resumePending. setRunning calls back here with
        // null, which changes nothing, so the manager is told the state twice.
        if (status == (byte) 1 && !running) {
            if (resumePending)
                resumePending = false;
            else
                setRunning(true);
        } else if (status == (byte) 2 && running) {
            resumePending = true;
            setRunning(false);
        }

        if (manager != null)
            manager.sendConnectionState(running);
    }

    @Override
    public final void setPressureLevel(int level) {
        // An out-of-range level leaves pressureLevel unchanged but is still passed to profile.
        if (level >= 30 && level <= 105)
            pressureLevel = level;

        profile.setPressureLevel(level);
    }

    @Override
    public final void setChannel(int channel) {
        // Channels 0 to thresholds.length - 1 are accepted and others ignored, so decrementChannel
        // at 0 leaves channel unchanged.
        if (channel >= 0 && channel <= profile.exposure.thresholds.length - 1) {
            this.channel = channel;
            profile.setZoom(channel);
        }
    }

    @Override
    public final void decrementChannel() {
        setChannel(channel - 1);
    }
}
