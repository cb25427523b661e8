/*
 * Streams the raw file in 8 KB chunks into an AudioEncoder on a new thread, then closes the
 * encoder. The caller's runnables are posted to the main looper. percent is volatile because the
 * worker thread writes it while the main thread reads it through getPercent.
 */
package util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes the raw recording on a background thread. The runnables it is started with run on the
 * main thread: progress each time the percent done moves, done at the end, error on a failure.
 */
public class RecordingTask {
    private final File input;
    private final AudioEncoder encoder;
    private final Handler handler;
    private volatile int percent;

    public RecordingTask(Context context, File input, AudioEncoder encoder) {
        this.input = input;
        this.encoder = encoder;
        // Bound to the main looper, so every runnable posted through it runs on the main thread,
        // whichever thread posts it.
        handler = new Handler(context.getMainLooper());
    }

    /** The percent of the raw recording encoded so far, 0 to 100. */
    public int getPercent() {
        return percent;
    }

    public void start(final Runnable progress, final Runnable done, final Runnable error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    encode(progress);
                    handler.post(done);
                } catch (IOException | RuntimeException e) {
                    handler.post(error);
                }
            }
        }, "RecordingTask").start();
    }

    private void encode(Runnable progress) throws IOException {
        long total = input.length();
        long read = 0;
        byte[] bytes = new byte[8192];
        try (InputStream in = new FileInputStream(input)) {
            int count;
            // read returns -1 at the end of the stream; the > 0 test also stops the loop on a 0.
            while ((count = in.read(bytes)) > 0) {
                encoder.encode(bytes, count);
                read += count;
                // Integer percent: 16384 of 96000 bytes gives 17. progress is posted only when the
                // value changes, so there are at most about 101 posts. For an empty file the loop
                // body never runs, so total 0 is never divided by.
                int now = (int) (read * 100 / total);
                if (now != percent) {
                    percent = now;
                    handler.post(progress);
                }
            }
        }
        // Reached only after the input stream is closed and only if every chunk was encoded.
        encoder.close();
    }
}
