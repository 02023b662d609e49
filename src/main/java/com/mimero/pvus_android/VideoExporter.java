/*
 * Encodes a sequence of on-screen images into an H.264 MP4 and copies the result into the device's
 * shared video collection. An EncodeTask runs as an AsyncTask. Its background thread finds an AVC
 * encoder. For each frame it then asks the main thread, through publishProgress, to show an item,
 * capture the image area and scale it, and it waits on the shared frameBuffer slot until that
 * bitmap arrives. Each bitmap is converted to YUV420 and queued to MediaCodec, and the drained
 * output is written by MediaMuxer into the temp file. When the task ends, the main thread records
 * a .dcm entry, copies the video into MediaStore, clears the preview state and restores the UI.
 */
package com.mimero.pvus_android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bodygen.bodygen.R;

import app.util.DrawUtil;
import app.frame.DicomConfig;
import app.frame.ImageUtils;
import preview.PreviewState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

//***********************************************
//         功能：        视频编码保存
//***********************************************
public final class VideoExporter {

    // 录像参数
    public final class EncodeTask extends AsyncTask<Void, Integer, Void> {
        // ! 帧率
        public int frameRate = 10;
        // ! 宽度
        public int width = -1;
        // ! 高度
        public int height = -1;
        // ! 比特率
        public int bitRate = -1;
        /**
         * Destination of the muxer. doInBackground overwrites it with tempFile before encoding, so
         * a value set earlier is not used.
         */
        public File outputFile = null;
        // ! 待合并的临时文件
        public File tempFile;
        /**
         * Number of frames requested. Zero or less makes doInBackground skip encoding entirely,
         * but onPostExecute still runs saveToGallery afterwards.
         */
        public int frameCount;

        public Context context;

        // ! 准备合并帧
        public final class FrameBuffer
        {
            // ! 帧数据
            public Bitmap bitmap = null;
        }

        /**
         * One-slot hand-off between the main thread, which produces in onProgressUpdate, and the
         * encoder thread, which consumes in fillFrame. It is also the monitor both sides wait on,
         * so it must be assigned before the task executes.
         */
        public FrameBuffer frameBuffer;

        // 开始合并准备
        @Override
        public final void onPreExecute()
        {
        }

        /**
         * Kept as fields because drainEncoder reads the encoder and muxer directly. runEncoder
         * assigns both and stops and releases them in its finally block.
         */
        public MediaCodec encoder;
        public MediaMuxer muxer;
        /**
         * Copied from frameCount. feedEncoder ends the stream once its own counter reaches this
         * value.
         */
        public int totalFrames;
        /**
         * Track index returned by addTrack when the output format first appears. It is passed to
         * every writeSampleData call.
         */
        public int videoTrack;
        /**
         * Set once the muxer starts. A second format change, or an encoded sample arriving before
         * the start, throws.
         */
        public boolean muxerStarted;
        /**
         * Set when encoding or copying throws. It suppresses the .dcm record, the MediaStore
         * insert and the success toast.
         */
        private boolean failed = false;

        // 合并执行
        @Override
        public final Void doInBackground(Void... k) {
            if (frameCount > 0) {
                totalFrames = frameCount;
                outputFile = tempFile;

                // Target bitrate of two bits per pixel of one frame, per second. For example, 640
                // x 480 gives 614400 bits per second.
                bitRate = width * height * 2;

                // runEncoder's finally block has already run by the time this catch marks the task
                // as failed.
                try {
                    runEncoder();
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    Log.d("INFO", "Ecode end.");
                }
            }
            return null;
        }

        // ! 灰度像素的YUV查找表
        public final int yTable[] = new int[256];
        /**
         * Index is a grey level 0..255, and the value is that level's U and V. uTable and vTable
         * hold the chroma counterparts of yTable.
         */
        public final int uTable[] = new int[256];
        public final int vTable[] = new int[256];
        /**
         * The tables are filled on the first fillFrame call and reused for every later frame.
         */
        public boolean tablesReady = false;

        // 输出进度(Main线程)
        @Override
        public final void onProgressUpdate(Integer[] frameCount)
        {
                // Runs on the main thread for each publishProgress call from fillFrame. The value
                // is the index of the frame the encoder thread is waiting for.
                MainActivity.VideoRecordListener cb = activityRef;
                int frameIndex = frameCount[0];
                Bitmap bitmap;

                // Only indexes inside the item list are rendered. For any other index, null is
                // handed over as the frame.
                if (frameIndex >= 0 && frameIndex < cb.activity.items.size()) {
                    MainActivity activity = cb.activity;
                    int size = activity.items.size();
                    // Shows the item at this index in the image area, so the capture on the next
                    // lines sees it.
                    MainActivity.showItem(activity, activity.items.size(), frameIndex, false);
                    LinearLayout imageArea = MainActivity.imageArea;
                    Bitmap captured = ImageUtils.captureLayout(imageArea);

                    if (PreviewState.instance == null) {
                        PreviewState.instance = new PreviewState();
                    }
                    PreviewState.instance.frame.bitmap = captured;

                    Matrix matrix = new Matrix();

                    // 缩放到视频尺寸
                    matrix.setScale((float) width / imageArea.getWidth(), (float) height / imageArea.getHeight());

                    // Scales the captured area to width x height so the converter can read
                    // width*height pixels. For example, a 1080x810 area with a 540x405 video uses
                    // factors of 0.5 and 0.5.
                    bitmap = Bitmap.createBitmap(captured, 0, 0, imageArea.getWidth(), imageArea.getHeight(), matrix, false);

                    activity.saveVideoCount.setVisibility(View.VISIBLE);
                    activity.saveVideoProgress.setVisibility(View.VISIBLE);

                    // Percentage of items done, using integer division. Frame 4 of 10 items shows
                    // (4+1)*100/10 = 50%.
                    activity.saveVideoCount.setText((frameIndex + 1) * 100 / size + "%");
                } else {
                    bitmap = null;
                }

                // Producer side of the hand-off. It waits while the encoder has not yet taken the
                // previous bitmap, then stores this one and wakes the waiting encoder thread.
                synchronized (frameBuffer) {
                    try {
                        while (frameBuffer.bitmap != null) {
                            Log.d("INFO", "wait for push.");
                            frameBuffer.wait();
                        }

                        Log.d("INFO", "push " + frameCount[0]);

                        frameBuffer.bitmap = bitmap;

                        // 通知编码线程取帧
                        frameBuffer.notifyAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d("INFO", " " + frameCount[0]);
        }

        // 完毕
        @Override
        public final void onPostExecute(Void result)
        {
            // Runs on the main thread after doInBackground returns, whether or not encoding
            // failed.
            saveToGallery();
        }

        // 保存到相册
        public final void saveToGallery() {
            // Nothing happens while no listener is attached.
            MainActivity.VideoRecordListener cb = activityRef;

            if (cb != null) {
                // The temp file is copied into MediaStore under DCIM/SCANAPP/movies and then
                // deleted once the copy has succeeded.
                String videoPath = tempFile.getPath();
                if (!failed) {
                    // The record's file name is the temp path with its last four characters
                    // replaced, so a path ending in clip.mp4 becomes clip.dcm. The record also
                    // gets a fresh capture of the image area and the temp video.
                    DicomConfig.addRecord(cb.activity, new File(videoPath.substring(0, videoPath.length() - 4) + ".dcm"),
                            ImageUtils.captureLayout(MainActivity.imageArea), tempFile, cb.activity.patient);
                }

                // Display name is built from the current time to the second as 14 digits, then
                // given to withSuffix with .mp4.
                String saveName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                saveName = DrawUtil.withSuffix(saveName, ".mp4");

                int mode = ImageUtils.DEFAULT_FLAG;
                String path = "DCIM/SCANAPP/movies";

                ContentValues systemValues = new ContentValues();
                systemValues.put(MediaStore.Video.Media.DISPLAY_NAME, saveName);
                // RELATIVE_PATH places the entry under DCIM/SCANAPP/movies in shared storage.
                systemValues.put(MediaStore.Video.Media.RELATIVE_PATH, path);
                // No MediaStore row is created when encoding failed, so the copy and the delete
                // below are skipped.
                Uri insertUri = failed ? null : cb.activity.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, systemValues);

                if (insertUri != null) {
                    try {
                        OutputStream outputStream = cb.activity.getApplicationContext().getContentResolver().openOutputStream(insertUri);
                        InputStream inputStream = new FileInputStream(new File(videoPath));
                        // Copies the temp file into the MediaStore entry in 1 KiB chunks. A read
                        // or write error marks the task failed.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        failed = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }

                    // 删除临时文件
                    if (!failed) {
                        // The temp file is removed only after a complete copy, so a failed copy
                        // leaves it on disk.
                        new File(videoPath).delete();
                    }
                    String absolutePath = insertUri.toString();
                }

                // 释放预览数据
                if (PreviewState.instance == null) {
                    PreviewState.instance = new PreviewState();
                }
                // Interrupts any preview thread, drops the captured frame and clears the shared
                // instance, so later code finds no PreviewState.
                PreviewState previewState = PreviewState.instance;
                Thread previewThread = previewState.thread;
                if (previewThread != null) {
                    previewThread.interrupt();
                    previewState.thread = null;
                }
                if (previewState.frame != null) {
                    previewState.frame = null;
                }
                PreviewState.instance = null;

                // Resets the display progress and the counter to the current item, and hides the
                // copy overlay.
                cb.activity.displayView.setProgress(0);
                cb.activity.displayView.setCounter(cb.activity.currentIndex + 1, cb.activity.items.size());
                cb.activity.copyView.setVisibility(View.INVISIBLE);

                // The busy flag is cleared before updateButtons so the buttons reflect the idle
                // state.
                cb.activity.busy = false;
                cb.activity.updateButtons();

                cb.activity.saveVideoProgress.setVisibility(View.INVISIBLE);
                cb.activity.saveVideoCount.setVisibility(View.INVISIBLE);

                Toast finishNotice = Toast.makeText(cb.activity, cb.activity.getString(R.string.success_complete), Toast.LENGTH_SHORT);
                finishNotice.setGravity(Gravity.CENTER, 0, 0);
                // The toast is built in every case but shown only on success.
                if (!failed) {
                    finishNotice.show();
                }

                // Posts message 10001 to the app-wide handler on both success and failure.
                AppState appState = AppState.getInstance();
                Message message = new Message();
                message.what = 10001;
                appState.handler.sendMessage(message);
            }
        }

        @SuppressLint("InlinedApi")
        public final void runEncoder() throws IOException {
            // Picks the first encoder in the codec list whose supported types include video/avc.
            // The labelled break leaves both loops at once.
            MediaCodecInfo codecInfo = null;

            search:
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo mediaCodecInfo =
                        MediaCodecList.getCodecInfoAt(i);

                if (!mediaCodecInfo.isEncoder()) {
                    continue;
                }

                String[] types = mediaCodecInfo.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase("video/avc")) {
                        codecInfo = mediaCodecInfo;
                        break search;
                    }
                }
            }

            try {
                // Without an AVC encoder the method returns without throwing, so failed stays
                // false.
                if (codecInfo == null) {
                    Log.e("INFO", "Unable to find an appropriate codec for " + "video/avc");
                    return;
                }

                Log.d("INFO", "Found Codec: " + codecInfo.getName());

                // 查询失败时默认使用 YUV420SemiPlanar
                int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

                try {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType("video/avc");
                    // If neither YUV420 layout is listed, colorFormat keeps the semi-planar
                    // default.
                    int matchedFormat = colorFormat;
                    // Takes the first listed format that is planar or semi-planar YUV420, the only
                    // two layouts fillFrame writes.
                    for (int i = 0; i < codecCapabilities.colorFormats.length; i++) {
                        int format = codecCapabilities.colorFormats[i];

                        // 识别兼容的格式
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            matchedFormat = format;
                            break;
                        }
                    }
                    colorFormat = matchedFormat;
                } catch (Exception ignored) {
                }

                Log.d("INFO", "COLOR FORMAT: " + colorFormat);

                // Width and height must already be positive here. The key-frame interval is 10
                // seconds, and the bitrate comes from doInBackground.
                MediaFormat video_format = MediaFormat.createVideoFormat("video/avc", width, height);
                video_format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                video_format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                video_format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                video_format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

                // The encoder must be configured and started before feedEncoder dequeues buffers.
                encoder = MediaCodec.createByCodecName(codecInfo.getName());
                encoder.configure(video_format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.start();
                String outputPath = outputFile.getAbsolutePath();
                try {
                    // The muxer is started later, in drainEncoder, once the encoder reports its
                    // output format, because adding a track needs that format.
                    muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                feedEncoder(encoder, colorFormat);
            } finally {
                if (encoder != null) {
                    encoder.stop();
                    encoder.release();
                }
                if (muxer != null) {
                    muxer.stop();
                    muxer.release();
                }
            }
        }

        @SuppressLint("InlinedApi")
        public final void feedEncoder(MediaCodec encoder, int colorFormat) {

            // Uses the array-based buffer API, indexed by the values dequeueInputBuffer returns.
            ByteBuffer inputBuffers[] = encoder.getInputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean sawEOS = false;
            // This local counter is separate from the field. It advances only when an input buffer
            // was obtained, so a timed-out dequeue retries the same frame.
            int frameCount = 0;
            final int TIMEOUT_USEC = 10000;
            // YUV420 needs 1.5 bytes per pixel. For 640x480 that is 307200 luma bytes plus 153600
            // chroma bytes, 460800 in total.
            int frameSize = width * height * 3 / 2;
            byte[] input = new byte[frameSize];

            while (!sawEOS) {
                int inBufIndex = encoder.dequeueInputBuffer(TIMEOUT_USEC);

                if (inBufIndex >= 0) {
                    // Presentation time in microseconds, taken from the frame index plus a fixed
                    // offset of 132. At 10 fps, frame 3 gets 300132.
                    long ptsUsec = frameCount * 1000000L / frameRate + 132L;

                    // Once every frame is queued, an empty buffer carries the end-of-stream flag,
                    // and the drain then keeps polling until the encoder emits its last output.
                    if (frameCount >= totalFrames) {
                        // 完毕
                        encoder.queueInputBuffer(inBufIndex, 0, 0, ptsUsec, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        drainEncoder(true, info);
                        sawEOS = true;
                    } else {
                        try {
                            fillFrame(frameCount, colorFormat, input);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("INFO", "meet a different type of image");
                            // If conversion throws, the frame is queued as all-zero bytes, so the
                            // frame count and timing stay in step.
                            Arrays.fill(input, (byte) 0);
                        }

                        ByteBuffer inputBuffer = inputBuffers[inBufIndex];
                        // clear resets position and limit so put writes from offset 0. The full
                        // frameSize is then queued.
                        inputBuffer.clear();
                        inputBuffer.put(input);
                        encoder.queueInputBuffer(inBufIndex, 0, frameSize, ptsUsec, 0);
                        // A non-blocking drain after each frame keeps encoded output moving to the
                        // muxer.
                        drainEncoder(false, info);
                    }

                    frameCount++;
                }
            }
        }

        public final void fillFrame(int buffFrameCount, int colorFormat, byte[] yuv) {

            // Asks the main thread to render and hand over this frame, then blocks below until it
            // arrives.
            publishProgress(buffFrameCount);

            Bitmap bitmap = null;

            // Consumer side of the hand-off. It waits while the slot is empty, takes the bitmap,
            // empties the slot and wakes the producer for the next frame. An exception, such as an
            // interrupt during wait, leaves bitmap null.
            synchronized (frameBuffer) {
                while (true) {
                    try {
                        boolean valid = false;

                        synchronized (frameBuffer) {
                            valid = frameBuffer.bitmap != null;
                        }

                        if (valid) {
                            // 从缓存写出数据
                            bitmap = frameBuffer.bitmap;
                            frameBuffer.bitmap = null;
                            frameBuffer.notifyAll();

                            break;
                        } else {
                            frameBuffer.wait();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        break;
                    }
                }
            }

            if (!tablesReady) {
                int value;

                for (int i = 0; i < 256; i++) {
                    // A grey level i has R=G=B=i, so the luma weights sum to 220*i. i=0 gives 16,
                    // and i=255 gives 56228/256 = 219, plus 16 = 235.
                    value = (66 * i + 129 * i + 25 * i + 128) / 256 + 16;
                    if (value < 0) {
                        value = 0;
                    }
                    if (value > 255) {
                        value = 255;
                    }
                    yTable[i] = value;

                    // For grey input the U weights cancel (112-38-74 = 0), so every entry is
                    // 128/256 + 128 = 128.
                    value = (112 * i - 38 * i - 74 * i + 128) / 256 + 128;
                    if (value < 0) {
                        value = 0;
                    }
                    if (value > 255) {
                        value = 255;
                    }
                    uTable[i] = value;

                    // The V weights also cancel (112-94-18 = 0), so every entry is 128 as well.
                    value = (112 * i - 94 * i - 18 * i + 128) / 256 + 128;
                    if (value < 0) {
                        value = 0;
                    }
                    if (value > 255) {
                        value = 255;
                    }
                    vTable[i] = value;
                }
                tablesReady = true;
            }

            // With no bitmap, the yuv buffer keeps whatever it held from the previous frame, since
            // feedEncoder reuses one array.
            if (bitmap == null) {
                Log.d("INFO", "no frame " + buffFrameCount);
                return;
            }

            // ! 像素信息
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

            // Reads the whole bitmap row by row into ARGB ints. The loops below walk it as
            // width*height pixels, matching the size from onProgressUpdate.
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            // Semi-planar layout: width*height luma bytes, then interleaved U,V pairs, one pair
            // per 2x2 block.
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                int i = 0;
                // p starts at the chroma area. For a 4x2 frame, luma fills bytes 0..7, and the
                // pairs for columns 0 and 2 of row 0 land at bytes 8..11.
                int p = width * height;

                for (int h = 0; h < height; h++) {
                    int R;
                    int G;
                    int B;
                    int Y;
                    int U;
                    int V;
                    boolean gray;

                    for (int w = 0; w < width; w++) {
                        int pixel = pixels[i];
                        i++;

                        R = (pixel & 0x00FF0000) >> 16;
                        G = (pixel & 0x0000FF00) >> 8;
                        B = (pixel & 0x000000FF) >> 0;

                        // Grey pixels take the precomputed table value. Other pixels use the same
                        // weights directly, clamped to 0..255.
                        gray = R == G && G == B;

                        // [ RGB to YUV ]
                        if (gray) {
                            Y = yTable[R];
                        } else {
                            Y = (66 * R + 129 * G + 25 * B + 128) / 256 + 16;
                            if (Y < 0) {
                                Y = 0;
                            }
                            if (Y > 255) {
                                Y = 255;
                            }
                        }

                        yuv[h * width + w] = (byte) Y;

                        // Chroma is sampled only from the top-left pixel of each 2x2 block.
                        if (w % 2 == 0 && h % 2 == 0) {
                            // 填充

                            if (gray) {
                                U = uTable[R];
                                V = vTable[R];
                            } else {
                                // The arithmetic shift by 8 divides by 256 rounding toward
                                // negative infinity, unlike the / used for Y.
                                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                                if (U < 0) {
                                    U = 0;
                                }
                                if (U > 255) {
                                    U = 255;
                                }

                                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                                if (V < 0) {
                                    V = 0;
                                }
                                if (V > 255) {
                                    V = 255;
                                }
                            }

                            yuv[p] = (byte) U;
                            p++;
                            yuv[p] = (byte) V;
                            p++;
                        }
                    }
                }
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                // Planar layout: a luma plane, then a U plane and a V plane of width*height/4
                // bytes each.
                int i = 0;
                int yIndex = 0;
                int ysize = width * height;
                int uIndex = yIndex + (ysize);
                // For example, at 640x480 the U plane starts at 307200 and the V plane at 384000.
                int vIndex = uIndex + (ysize / 4);

                for (int h = 0; h < height; h++) {
                    int R;
                    int G;
                    int B;
                    int Y;
                    int U;
                    int V;
                    boolean gray;

                    for (int w = 0; w < width; w++) {
                        int pixel = pixels[i];
                        i++;

                        R = (pixel & 0x00FF0000) >> 16;
                        G = (pixel & 0x0000FF00) >> 8;
                        B = (pixel & 0x000000FF) >> 0;

                        gray = R == G && G == B;

                        // [ RGB to YUV ]
                        if (gray) {
                            Y = yTable[R];
                        } else {
                            Y = (66 * R + 129 * G + 25 * B + 128) / 256 + 16;

                            if (Y < 0) {
                                Y = 0;
                            }
                            if (Y > 255) {
                                Y = 255;
                            }
                        }

                        yuv[yIndex++] = (byte) Y;

                        // 偶数行取U，奇数行取V
                        if (w % 2 == 0 && h % 2 == 0) {
                            if (gray) {
                                U = uTable[R];
                            } else {
                                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                                if (U < 0) {
                                    U = 0;
                                }
                                if (U > 255) {
                                    U = 255;
                                }
                            }

                            yuv[uIndex++] = (byte) U;
                        } else if (w % 2 == 0) {
                            if (gray) {
                                V = vTable[R];
                            } else {
                                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                                if (V < 0) {
                                    V = 0;
                                }
                                if (V > 255) {
                                    V = 255;
                                }
                            }

                            yuv[vIndex++] = (byte) V;
                        }
                    }
                }
            }
        }

        /**
         * Moves encoded output from the codec into the muxer. Without endOfStream it returns as
         * soon as no output is ready. With it, it keeps polling until a buffer flagged
         * end-of-stream has been released.
         */
        public final void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo info) {
            if (endOfStream) {
                try {
                    // Any exception here is ignored. feedEncoder also marks the end of input with
                    // the flagged empty buffer it queues.
                    encoder.signalEndOfInputStream();
                } catch (Exception ignored) {
                }
            }

            for (; ; ) {
                // Output buffers are fetched again on each pass, which is how an
                // INFO_OUTPUT_BUFFERS_CHANGED result is handled.
                ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
                int encoderOutputBufferIndex = encoder.dequeueOutputBuffer(info, 10000);

                if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        break;
                    }
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // 下一轮重新获取输出缓冲区
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer can add a track and start only once.
                    if (muxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }

                    MediaFormat newFormat = encoder.getOutputFormat();
                    videoTrack = muxer.addTrack(newFormat);

                    muxer.start();
                    muxerStarted = true;
                } else if (encoderOutputBufferIndex < 0) {
                    // 忽略其他状态
                } else {
                    ByteBuffer encodedData = outputBuffers[encoderOutputBufferIndex];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " +
                                encoderOutputBufferIndex + " was null");
                    }

                    // Codec-config data travels in the output format given to addTrack, so zeroing
                    // its size keeps it from being written as a sample.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }

                    if (info.size != 0) {
                        if (muxerStarted) {
                            // Restricts the buffer to the valid bytes reported in info before
                            // writing.
                            encodedData.position(info.offset);
                            encodedData.limit(info.offset + info.size);
                            try {
                                muxer.writeSampleData(videoTrack, encodedData, info);
                            } catch (Exception e) {
                                Log.i("INFO", "Too many frames");
                            }
                        } else {
                            throw new RuntimeException("muxer hasn't started");
                        }
                    }

                    // Every dequeued buffer is returned to the codec, whether or not it was
                    // written.
                    encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);

                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Process-wide exporter reference, null until assigned.
     */
    public static VideoExporter instance = null;

    /**
     * Listener whose activity supplies the items, views and patient. EncodeTask reads it through
     * its enclosing exporter, and saveToGallery does nothing while it is null.
     */
    public MainActivity.VideoRecordListener activityRef;
    /**
     * The encoding task associated with this exporter.
     */
    public EncodeTask encodeTask;
}
