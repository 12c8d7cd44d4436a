/*
 * Downloads one URL to a file on its own background thread with OkHttp, and reports start,
 * progress, completion or failure to a listener through a Handler on the main looper. A task is
 * built by newInstance, given a destination by setDownloadTo and run by start. download streams
 * the response body to disk in 8 KB reads and counts the bytes for progress.
 */
package com.galnoza.framework.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：后台线程下载到指定目录和文件名，回调在主线程
 */
public class SimpleDownloadTask {

    private final String url;
    private String folder;
    private String fileName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SimpleDownloadTask(String url) {
        this.url = url;
    }

    public static SimpleDownloadTask newInstance(String url) {
        return new SimpleDownloadTask(url);
    }

    public SimpleDownloadTask setDownloadTo(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
        return this;
    }

    /**
     * onStart is queued on the main looper before the worker thread exists, so it runs ahead of
     * anything the worker posts later. Values that setDownloadTo stored before this call are
     * visible to the worker, because Thread.start orders them.
     */
    public void start(final DownloadListener listener) {
        handler.post(listener::onStart);
        new Thread(() -> {
            try {
                final File file = download(listener);
                handler.post(() -> listener.onCompleted(file.getPath()));
            } catch (final Exception e) {
                handler.post(() -> listener.onError(e));
            }
        }).start();
    }

    /**
     * Progress is posted at each further 1% (each 64 KB when the size is unknown) and at the end.
     */
    private File download(final DownloadListener listener) throws IOException {
        File file = new File(folder, fileName);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
            // below throws and the error reaches onError.
            file.getParentFile().mkdirs();
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            // contentLength is -1 when the size is unknown, which selects the 64 KB step. For
            // 1,000,000 bytes the step is 10,000; below 100 bytes it is 1.
            final int total = (int) response.body().contentLength();
            long step = total > 0 ? Math.max(total / 100, 1) : 64 * 1024;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int downloaded = 0;
                int reported = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    if (downloaded - reported >= step || downloaded == total) {
                        reported = downloaded;
                        // The snapshot lets the lambda capture the count at this moment, since
                        // downloaded keeps changing.
                        final int done = downloaded;
                        handler.post(() -> listener.onProgress(total, done));
                    }
                }
            }
        }
        return file;
    }

    public interface DownloadListener {

        void onStart();

        void onProgress(int total, int downloaded);

        void onCompleted(String path);

        void onError(Throwable e);
    }
}
