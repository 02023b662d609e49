/*
 * Drives a USB device that switches between mode 0 and mode 1 and a PA flag. Whenever either
 * changes, it rebuilds its filter, chart, config, capture request, display and packet builders
 * from the profile. Status packets start and stop running, and a state-2 packet starts a timer
 * thread that flips the mode after a second unless a state-1 packet cancels it. JSON settings can
 * set the PA flag, and buildPacket patches byte 5 of each outgoing packet in mode 0 with PA on.
 * Both rebuild paths cast the profile to ModemDelegate and to BaseProfile, so it must be both.
 */
package app.device;

import app.usb.UsbConnector;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutoModeAircraft extends UsbDevice2 {
   /**
    * Holds the timer started on a state-2 packet; it is null when none is pending. A state-1
    * packet stops the timer and clears this field.
    */
   public AutoModeAircraft.AutoToggleTimer pendingTimer;
   public int mode = 0;
   public boolean paEnabled = false;
   /**
    * While above zero, this lets setPaEnabled run with an unchanged value. Because it starts at 1,
    * the first such call still rebuilds once.
    */
   public int paCounter = 1;

   public AutoModeAircraft() {
      // The callback is added to the connector's listener list at construction.
      this.connectionCallback = new UsbDevice2.ConnectionCallback();
      UsbConnector.getInstance(null).listeners.add(this.connectionCallback);
   }

   public final void setMode(int newMode) {
      // The check compares the raw argument before clamping. With mode already 1, setMode(5)
      // passes the check, clamps to 1 and rebuilds again.
      if (this.mode != newMode) {
         this.mode = newMode;
         if (newMode < 0) {
            this.mode = 0;
         } else if (newMode > 1) {
            this.mode = 1;
         }

         DeviceSettings currentProfile = this.profile;
         // The driver setting is 3 for mode 1. For mode 0 it is 1 with a DualModeCamera profile
         // and 2 otherwise.
         int driverMode = 3;
         if (currentProfile instanceof DualModeCamera) {
            if (this.mode == 0) {
               driverMode = 1;
            }
         } else if (this.mode == 0) {
            driverMode = 2;
         }

         UsbDriver driver = this.usbWorker;
         // The setting is queued on the worker through settingsPending and pendingSetting rather
         // than sent here.
         driver.settingsPending = true;
         driver.pendingSetting = (byte)driverMode;
         ((ModemDelegate)currentProfile).setState(this.mode, this.paEnabled);
         this.usbWorker.setBlockCount(((ModemDelegate)this.profile).getBlockCount());
         this.primaryBlocks = ((ModemDelegate)this.profile).getBlockCount();
         this.secondaryBlocks = 32;
         ModemDelegate modem = (ModemDelegate)this.profile;
         // A new mode device is created and activated. Its channel flags and packet builders
         // replace this object's own, and each is then flagged for update.
         UsbDevice2 device = (UsbDevice2)modem.createMode();
         device.setActive(true);
         this.scale = modem.createCounter();
         this.chart = (ImageProcessor) modem.createCurve();
         this.applyConfig(modem.delegate.getConfig());
         this.captureRequest = modem.createSettings();
         this.display = modem.createSensor();
         this.mirrored = modem.isMirrored();
         this.sequenceNumber = modem.getBlockCount();
         this.channelCount = modem.getChannelCount();
         ChannelFlags appState = device.appState;
         this.channelFlags = appState;
         PacketBuilder packetBuilder = device.packetBuilder;
         this.packetBuilder = packetBuilder;
         PacketBuilder2 packetBuilder2 = device.packetBuilder2;
         this.packetBuilder2 = packetBuilder2;
         fold();
         appState.needsUpdate = true;
         packetBuilder.ready = true;
         packetBuilder2.dirty = true;
         BaseProfile cameraProfile = (BaseProfile)this.profile;
         // For device types 5 and 6, pitch is disabled when profileSettings.enabled is false; for
         // type 7, when ready is false. Other types leave pitch alone.
         if (this.deviceType != 5 && this.deviceType != 6) {
            if (this.deviceType == 7 && !cameraProfile.profileSettings.ready) {
               device.setPitchEnabled(false);
            }
         } else if (!cameraProfile.profileSettings.enabled) {
            device.setPitchEnabled(false);
         }

         DeviceManager currentHost = host;
         // When host is null, no status is sent.
         if (currentHost != null) {
            currentHost.sendStatus(true);
         }

      }
   }

   public final void setPaEnabled(boolean enabled) {
      // Runs when the value changes or paCounter is positive; repeating the current value only
      // uses up the counter. With paEnabled false and counter 1, setPaEnabled(false) rebuilds and
      // leaves 0. A second setPaEnabled(false) does nothing, and setPaEnabled(true) rebuilds
      // without touching the counter.
      if (enabled != this.paEnabled || this.paCounter > 0) {
         if (enabled == this.paEnabled) {
            --this.paCounter;
         }

         this.paEnabled = enabled;
         ModemDelegate modem = (ModemDelegate)this.profile;
         // Passes the current mode to setState.
         modem.setState(this.mode, this.paEnabled);
         // This is the same rebuild as in setMode, but no driver setting is queued and the host is
         // not notified. The mode device is created after the other fields are refreshed.
         this.usbWorker.setBlockCount(((ModemDelegate)this.profile).getBlockCount());
         this.primaryBlocks = ((ModemDelegate)this.profile).getBlockCount();
         this.secondaryBlocks = 32;
         this.scale = ((ModemDelegate)this.profile).createCounter();
         this.chart = (ImageProcessor) ((ModemDelegate)this.profile).createCurve();
         this.applyConfig(((ModemDelegate)this.profile).delegate.getConfig());
         this.captureRequest = ((ModemDelegate)this.profile).createSettings();
         this.display = ((ModemDelegate)this.profile).createSensor();
         this.mirrored = ((ModemDelegate)this.profile).isMirrored();
         this.sequenceNumber = ((ModemDelegate)this.profile).getBlockCount();
         this.channelCount = ((ModemDelegate)this.profile).getChannelCount();
         BaseDevice device = (BaseDevice)((ModemDelegate)this.profile).createMode();
         device.setActive(true);
         ChannelFlags appState = device.appState;
         this.channelFlags = appState;
         PacketBuilder packetBuilder = device.packetBuilder;
         this.packetBuilder = packetBuilder;
         PacketBuilder2 packetBuilder2 = device.packetBuilder2;
         this.packetBuilder2 = packetBuilder2;
         fold();
         appState.needsUpdate = true;
         packetBuilder.ready = true;
         packetBuilder2.dirty = true;
         BaseProfile cameraProfile = (BaseProfile)this.profile;
         if (this.deviceType == 5 || this.deviceType == 6) {
            if (!cameraProfile.profileSettings.enabled) {
               device.setPitchEnabled(false);
            }
         } else if (this.deviceType == 7) {
            if (!cameraProfile.profileSettings.ready) {
               device.setPitchEnabled(false);
            }
         }

      }
   }

   @Override
   public final void onStatusPacket(byte[] packet) {
      byte state = 0;
      // A null packet skips all state handling, but the host still receives the current running
      // flag. A non-null packet must hold at least three bytes for the header check.
      if (packet != null) {
         // status packets start with 0x5A 0xA5; the third byte carries the state
         if (packet[0] == 90 && packet[1] == -91) {
            state = packet[2];
         }

         // State 1 starts running, unless an earlier state 2 stopped it; in that case it only
         // clears resumePending, and the next state 1 starts it.
         if (state == 1 && !this.running) {
            if (this.resumePending) {
               this.resumePending = false;
            } else {
               this.setRunning(true);
            }
         } else if (state == 2 && this.running) {
            this.resumePending = true;
            this.setRunning(false);
         }

         if (state == 2) {
            // Only one timer runs at a time: repeated state-2 packets leave the existing timer and
            // its start time unchanged.
            if (this.pendingTimer == null) {
               this.pendingTimer = new AutoModeAircraft.AutoToggleTimer();
               this.pendingTimer.startTime = System.currentTimeMillis();
               this.pendingTimer.start();
            }
         } else if (state == 1 && this.pendingTimer != null) {
            // Stopping only sets the flag the thread polls, so the thread ends after its current
            // 50 ms sleep.
            this.pendingTimer.stopped = true;
            this.pendingTimer = null;
         }
      }

      DeviceManager currentHost = host;
      if (currentHost != null) {
         currentHost.sendConnectionState(this.running);
      }

   }

   @Override
   public final void onStart() {
      super.onStart();
      // A UxScene profile requests mode 0. setMode does nothing when mode is already 0, so this
      // rebuilds only if mode was 1.
      if (this.profile instanceof UxScene) {
         this.setMode(0);
      }

   }

   @Override
   public final void applySettings(JSONObject settings) {
      try {
         // isNull is true for a missing key or JSON null, and PA is then left unchanged. A value
         // of 0 disables PA and any other integer enables it.
         if (!settings.isNull("enablePA")) {
            if (settings.getInt("enablePA") == 0) {
               this.setPaEnabled(false);
            } else {
               this.setPaEnabled(true);
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      super.applySettings(settings);
   }

   @Override
   public final byte[] buildPacket(int index) {
      byte[] packet = super.buildPacket(index);
      // Byte 5 is overwritten only in mode 0 with PA on: 5 for a DualModeCamera profile, 3
      // otherwise. The base packet must hold at least six bytes.
      if (this.mode == 0 && this.paEnabled) {
         if (this.profile instanceof DualModeCamera) {
            packet[5] = 5;
         } else {
            packet[5] = 3;
         }
      }

      return packet;
   }

   // switches the mode unless state 1 arrives within a second
   public final class AutoToggleTimer extends Thread {
      public long startTime;
      public boolean stopped = false;

      @Override
      public final void run() {
         super.run();

         // Polls every 50 ms, and a zero startTime is taken as now. Once more than 1000 ms have
         // passed it flips the mode through setMode and stops itself. pendingTimer still refers to
         // it afterwards, so further state-2 packets start no new timer until a state-1 packet
         // clears the field.
         while(!this.stopped) {
            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
               // An interrupt only prints the trace, and the loop carries on.
               e.printStackTrace();
            }

            if (this.startTime == 0L) {
               this.startTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - this.startTime > 1000L) {
               if (AutoModeAircraft.this.mode == 0) {
                  AutoModeAircraft.this.setMode(1);
               } else {
                  AutoModeAircraft.this.setMode(0);
               }

               this.stopped = true;
            }
         }

      }
   }
}
