/*
 * Drives a USB device through Android's UsbDeviceConnection using two threads that share a queue
 * of byte arrays. ReadThread polls a one-byte presence status, reports changes to the listener,
 * and sends a pending setting if one was requested. At each poll period it asks the listener for a
 * request block, sends that block out, and reads back blockCount blocks of 512 bytes. Each
 * complete frame is appended to WriteThread's queue, which passes frames in order to the
 * listener's writeBlock while connected. The queue and queuedBytes are guarded by the queue's
 * monitor, and blockCount by lock.
 */
package app.device;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import app.usb.UsbConnector;

import java.util.ArrayList;

public final class UsbDriver {
   public final ProfileBase listener;
   public UsbDeviceConnection connection;
   public boolean connected;
   /**
    * The pending flag and setting are consumed once by ReadThread, which clears the flag before
    * sending the setting.
    */
   public boolean settingsPending = false;
   public byte pendingSetting = 0;
   public ReadThread readThread = null;
   public UsbDriver.WriteThread writeThread = null;
   public final Object lock = new Object();
   public UsbEndpoint outEndpoint;
   public UsbEndpoint inEndpoint;
   /**
    * blockCount is the number of 512-byte blocks in one frame. The default of 128 gives 65536
    * bytes.
    */
   public int blockCount = 128;

   /**
    * The period is in milliseconds and is clamped to the range 20 to 200, so 10 becomes 20 and 500
    * becomes 200. If no read thread exists, the value is discarded.
    */
   public final void setPollPeriod(int value) {
      if (value < 20) {
         value = 20;
      } else if (value > 200) {
         value = 200;
      }

      ReadThread thread = this.readThread;
      if (thread != null) {
         thread.pollPeriod = value;
      }

   }

   /**
    * Without connection info, the connection and both endpoints stay null. Otherwise interface 0
    * supplies endpoint 0 for output and endpoint 2 for input.
    */
   public UsbDriver(ProfileBase listener) {
      this.connected = false;
      this.listener = listener;
      UsbConnector.UsbConnectionInfo info;
      if ((info = UsbConnector.getInstance(null).getConnectionInfo()) != null) {
         this.connection = info.connection;
         UsbInterface usbInterface = info.device.getInterface(0);
         this.outEndpoint = usbInterface.getEndpoint(0);
         this.outEndpoint.getDirection();
         this.inEndpoint = usbInterface.getEndpoint(2);
         this.inEndpoint.getDirection();
      }
   }

   /**
    * This sends a host-to-device control request with no data and a 100 ms timeout. The value
    * field is 1 to enable and 0 to disable.
    */
   public final void setPower(boolean enable) {
      if (enable) {
         connection.controlTransfer(0, '\u00c2', 1, 0, null, 0, 100);
      } else {
         connection.controlTransfer(0, '\u00c2', 0, 0, null, 0, 100);
      }
   }

   public final void setBlockCount(int count) {
      synchronized (this.lock) {
         this.blockCount = count;
      }
   }

   /**
    * Takes frames from the front of the queue so they are delivered in the order ReadThread queued
    * them.
    */
   public final class WriteThread extends Thread {
      public boolean stopped = false;
      public final ArrayList<byte[]> queue = new ArrayList<>();
      public int queuedBytes = 0;

      @Override
      public final void run() {
         super.run();

         byte[] block;
         while (!this.stopped) {
            block = null;
            synchronized (this.queue) {
               if (this.queue.size() > 0) {
                  block = this.queue.get(0);
                  this.queue.remove(0);
                  // queuedBytes drops by the size of the frame just taken and is floored at 0.
                  // ReadThread reads this count to decide whether to pause polling.
                  this.queuedBytes -= block.length;
                  if (this.queuedBytes < 0) {
                     this.queuedBytes = 0;
                  }
               }
            }

            // An empty queue leads to a 5 ms sleep instead of a busy loop. A frame taken while not
            // connected is discarded, not put back.
            if (block == null) {
               try {
                  Thread.sleep(5L);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else if (UsbDriver.this.connected) {
               UsbDriver.this.listener.writeBlock(block);
            }
         }

      }
   }

   public final class ReadThread extends Thread {
      public boolean stopRequested = false;
      public int pollPeriod = 100;
      public boolean wasPresent = false;

      @Override
      public final void run() {
         // The listener is enabled when the thread starts and disabled after the loop ends. The
         // loop ends either on stopRequested or after 20 consecutive failed frames.
         super.run();
         ProfileBase startListener = UsbDriver.this.listener;
         if (startListener != null) {
            startListener.setEnabled(true);
         }

         this.wasPresent = false;
         // lastPoll starts at 1 rather than 0, so the first poll takes the drift branch. There the
         // elapsed time is far more than one period, so drift is 0 and lastPoll becomes the
         // current time.
         long lastPoll = 1L;
         int sequence = 0;
         int failures = 0;

         while (!this.stopRequested) {
            byte[] status = new byte[1];
            // Request type 128 reads from the device: one status byte with a 100 ms timeout. Any
            // nonzero byte counts as present.
            UsbDriver.this.connection.controlTransfer(128, '\u00c3', 0, 0, status, 1, 100);
            boolean present = status[0] != 0;
            boolean previous = this.wasPresent;
            // Presence changes are reported to the listener as 5A A5 01 (removed) / 5A A5 02 (attached)
            if (previous && !present) {
               UsbDriver.this.listener.setBlock(new byte[]{90, -91, 1, 0});
            } else if (!previous && present) {
               UsbDriver.this.listener.setBlock(new byte[]{90, -91, 2, 0});
            }

            this.wasPresent = present;

            try {
               Thread.sleep(5L);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The setting goes at byte 24 of an otherwise zeroed 512-byte packet. Then a
            // zero-value control request and a power-on follow, with pauses of 800, 800 and 100 ms
            // between the steps.
            if (UsbDriver.this.settingsPending) {
               UsbDriver.this.settingsPending = false;
               byte setting = UsbDriver.this.pendingSetting;
               byte[] packet = new byte[512];
               packet[24] = setting;
               UsbEndpoint endpoint = UsbDriver.this.outEndpoint;
               UsbDriver.this.connection.bulkTransfer(endpoint, packet, 512, 10);

               try {
                  Thread.sleep(800L);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               UsbDeviceConnection currentConnection = UsbDriver.this.connection;
               if (currentConnection != null) {
                  currentConnection.controlTransfer(0, 193, 0, 0, (byte[]) null, 0, 100);
               }

               try {
                  Thread.sleep(800L);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               UsbDriver.this.setPower(true);

               try {
                  Thread.sleep(100L);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            // Polling happens only while connected and while a writer exists. Otherwise each pass
            // just checks presence and sleeps 5 ms.
            if (UsbDriver.this.connected) {
               WriteThread writer = UsbDriver.this.writeThread;
               if (writer != null) {
                  boolean backlogged;
                  synchronized (writer.queue) {
                     // With more than 102400 bytes queued, this poll is skipped so the writer can
                     // drain the queue first.
                     backlogged = writer.queuedBytes > 102400;
                  }

                  if (backlogged) {
                     continue;
                  }

                  long elapsed = System.currentTimeMillis() - lastPoll;
                  long period = this.pollPeriod;
                  if (elapsed < period) {
                     continue;
                  }

                  // Drift carries lateness into the next schedule. With a period of 100 and 130 ms
                  // elapsed, late is 30, so lastPoll is set 30 ms back and the next poll is due 70
                  // ms later. Lateness above one full period is dropped.
                  long drift = 0L;
                  if (lastPoll != 0L) {
                     long late = elapsed - period;
                     if (late <= period) {
                        drift = late;
                     }

                     lastPoll = System.currentTimeMillis() - drift;
                  } else {
                     lastPoll = System.currentTimeMillis();
                  }

                  // sequence increases once per poll and is passed to readBlock to build that
                  // poll's request.
                  ++sequence;
                  byte[] request = UsbDriver.this.listener.readBlock(sequence);
                  // A failed send is retried once after 5 ms. A second failure skips this poll
                  // without adding to failures.
                  if (UsbDriver.this.connection.bulkTransfer(UsbDriver.this.outEndpoint, request, request.length, 10) < 0) {
                     try {
                        Thread.sleep(5L);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     if (UsbDriver.this.connection.bulkTransfer(UsbDriver.this.outEndpoint, request, request.length, 10) < 0) {
                        continue;
                     }
                  }

                  int count;
                  byte[] frame;
                  // blockCount is read and the frame sized while holding lock, so setBlockCount
                  // cannot change the count between the two steps.
                  synchronized (UsbDriver.this.lock) {
                     count = UsbDriver.this.blockCount;
                     frame = new byte[count * 512];
                  }

                  // Each read asks for 16384 bytes, which is 32 blocks of 512. Because attempts is
                  // checked before it is incremented, up to 21 reads are made.
                  byte[] buffer = new byte[16384];
                  int received = 0;
                  int attempts = 0;

                  while (received < count && attempts <= 20) {
                     ++attempts;
                     int read = UsbDriver.this.connection.bulkTransfer(UsbDriver.this.inEndpoint, buffer, 16384, 100);
                     // A negative result uses up an attempt and tries again. A short read abandons
                     // the frame, because received is then still below count.
                     if (read < 0) {
                        continue;
                     }

                     if (read != 16384) {
                        break;
                     }

                     for (int block = 0; block < 32; ++block) {
                        // A block whose sampled words all carry the AA 55 fill marker holds no data
                        boolean hasData = false;
                        // Four words of each block are sampled, at offsets 0, 64, 128 and 192 in
                        // its first 256 bytes. One differing word is enough to count the whole
                        // block.
                        for (int offset = 0; offset < 256; offset += 64) {
                           int position = block * 512 + offset;
                           if (buffer[position] != -86 || buffer[position + 1] != 85) {
                              hasData = true;
                              break;
                           }
                        }

                        if (hasData) {
                           if (received < count) {
                              System.arraycopy(buffer, block * 512, frame, received * 512, 512);
                           }

                           ++received;
                           if (received >= count) {
                              // After the last needed block, one more 16384-byte read is issued
                              // and its contents ignored. The outer loop then ends because
                              // received has reached count.
                              UsbDriver.this.connection.bulkTransfer(UsbDriver.this.inEndpoint, buffer, 16384, 100);
                              break;
                           }
                        }
                     }
                  }

                  if (received < count) {
                     frame = null;
                  }

                  if (frame == null) {
                     // 20 incomplete frames in a row end the thread, and any complete frame resets
                     // the count. A frame with no writer to take it is dropped but still resets
                     // the count.
                     ++failures;
                     if (failures >= 20) {
                        break;
                     }
                  } else {
                     WriteThread target = UsbDriver.this.writeThread;
                     if (target != null) {
                        synchronized (target.queue) {
                           target.queue.add(frame);
                           target.queuedBytes += frame.length;
                        }
                     }

                     failures = 0;
                  }
               }
            }
         }

         ProfileBase endListener = UsbDriver.this.listener;
         if (endListener != null) {
            endListener.setEnabled(false);
         }

      }
   }
}
