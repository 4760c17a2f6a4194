// Stand-in for the zlw recorder library (com.zlw.main.recorderlib), which no registry serves:
// records mono PCM with android.media.AudioRecord on a background thread into a WAV file (44-byte
// header + PCM; captured as 16 bit, which every device supports, and stored as 8 or 16 bit) in the
// configured folder, reporting states and the result file on the main thread.
package com.zlw.main.recorderlib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unlike the library's RecordManager, which is set up with init(application, showLog) before it
 * records, this stub has no init method and takes the app from Utils.getApp() when it needs the
 * cache folder.
 */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    private RecordConfig config = new RecordConfig();
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private volatile RecordState state = RecordState.IDLE;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * This stub's RecordFormat holds only WAV, while the library also offers MP3 and PCM, so every
     * file written here is a WAV whatever format is asked for.
     */
    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public void changeRecordDir(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    /** Starts a new recording with the current config; refused while one is still running. */
    public synchronized void start() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE || state == RecordState.STOP) {
            postError("a recording is still in progress");
            return;
        }
        int sampleRate = config.getSampleRate();
        int encoding = config.getEncodingConfig();
        int bits = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : encoding == AudioFormat.ENCODING_PCM_16BIT ? 16 : 0;
        if (bits == 0) {
            postError("unsupported encoding " + encoding);
            return;
        }
        File dir = new File(config.getRecordDir() != null ? config.getRecordDir() : Utils.getApp().getCacheDir().getPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            postError("cannot create " + dir);
            return;
        }
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".wav";
        File file = new File(dir, name);
        setState(RecordState.RECORDING);
        new Thread(() -> record(file, sampleRate, bits), "RecordManager").start();
    }

    public synchronized void pause() {
        if (state == RecordState.RECORDING) {
            setState(RecordState.PAUSE);
        }
    }

    public synchronized void resume() {
        if (state == RecordState.PAUSE) {
            setState(RecordState.RECORDING);
        }
    }

    /** Ends the recording; the result listener gets the file once it is written. */
    public synchronized void stop() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) {
            setState(RecordState.STOP);
        }
    }

    private void record(File file, int sampleRate, int bits) {
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
        if (bufferSize <= 0) {
            fail("unsupported audio settings: " + sampleRate + " Hz, encoding " + encoding);
            return;
        }
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, encoding, bufferSize * 2);
        } catch (RuntimeException e) {
            fail("microphone unavailable: " + e.getMessage());
            return;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            fail("microphone unavailable");
            return;
        }
        long byteRate = (long) sampleRate * bits / 8;
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            boolean running = false;
            long segmentStart = 0;
            long segmentBytes = 0;
            while (state != RecordState.STOP) {
                if (state == RecordState.PAUSE) {
                    if (running) {
                        recorder.stop();
                        running = false;
                    }
                    Thread.sleep(20);
                    continue;
                }
                if (!running) {
                    recorder.startRecording();
                    running = true;
                    segmentStart = System.nanoTime();
                    segmentBytes = 0;
                }
                int read = recorder.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("AudioRecord.read failed: " + read);
                }
                if (bits == 8) {
                    // unsigned 8 bit: the high byte of each little-endian sample, offset by 128
                    for (int i = 0; i < read / 2; i++) {
                        buffer[i] = (byte) (buffer[2 * i + 1] + 128);
                    }
                    read /= 2;
                }
                out.write(buffer, 0, read);
                total += read;
                segmentBytes += read;
                // A real AudioRecord blocks until audio arrives; where read returns at once (no
                // microphone) this keeps the file from running ahead of real time.
                long ahead = segmentBytes * 1000 / byteRate - (System.nanoTime() - segmentStart) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            if (running) {
                recorder.stop();
            }
            out.seek(0);
            out.write(wavHeader(total, sampleRate, bits));
        } catch (IOException | InterruptedException | RuntimeException e) {
            recorder.release();
            file.delete();
            fail("recording failed: " + e.getMessage());
            return;
        }
        recorder.release();
        state = RecordState.FINISH;
        onMain(() -> {
            if (resultListener != null) {
                resultListener.onResult(file);
            }
            if (stateListener != null) {
                stateListener.onStateChange(RecordState.FINISH);
            }
        });
    }

    private static byte[] wavHeader(long dataLength, int sampleRate, int bits) {
        int blockAlign = bits / 8;
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bits);
        b.put("data".getBytes()).putInt((int) dataLength);
        return b.array();
    }

    private void setState(RecordState newState) {
        state = newState;
        onMain(() -> {
            if (stateListener != null) {
                stateListener.onStateChange(newState);
            }
        });
    }

    private void fail(String error) {
        state = RecordState.IDLE;
        postError(error);
    }

    private void postError(String error) {
        onMain(() -> {
            if (stateListener != null) {
                stateListener.onError(error);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
