/*
 * Downloads queued files one at a time over HTTP using AsyncTask. enqueue adds an entry unless the
 * same file is already queued, and starts the task when it is not running and the network is
 * available. In the background, doDownload takes the head of the queue, issues a GET with
 * configured timeouts and streams the body to the target file through writeStream, which publishes
 * progress. On the UI thread, onDownloadFinished reports to the entry's listener and, while
 * entries remain, passes the same queue and context on to a fresh task. The queue is shared
 * between enqueue callers and the background work, so it is a synchronized list.
 */
package net.ralvarex.wall.sdk.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ralvarex.wall.sdk.core.DownloadFile;
import net.ralvarex.wall.sdk.core.DownloadManager;
import net.ralvarex.wall.sdk.util.CommandUtil;
import net.ralvarex.wall.sdk.util.NetConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Replaced by getInstance once finished, and by onDownloadFinished when more entries remain.
     */
    private static DownloadTask instance = null;
    private DefaultHttpClient httpClient;
    /**
     * True from onPreExecute until onDownloadFinished; enqueue checks it so execute is not called
     * on a running task, which AsyncTask rejects.
     */
    private boolean running = false;
    private Context context = null;
    List<DownloadEntry> queue = Collections.synchronizedList(new ArrayList<DownloadEntry>());
    private DownloadEntry current = null;

    private DownloadTask() {

    }

    public static final synchronized DownloadTask getInstance() {
        // A FINISHED AsyncTask cannot run again, so a new one is handed out.
        if (DownloadTask.instance == null || DownloadTask.instance.getStatus() == Status.FINISHED) {
            DownloadTask.instance = new DownloadTask();
        }
        return DownloadTask.instance;
    }

    private boolean writeStream(InputStream is, long length, DownloadFile config) {

        try {

            File file = config.getFile();

            // An old file is removed so the download starts from an empty file.
            if (file.isFile()) {
                file.delete();
            }

            file.createNewFile();

            // Mode 604 gives the owner read and write, the group nothing and others read.
            CommandUtil.exec(new String[] { "chmod", "604", file.getPath() });

            BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(file));

            byte buf[] = new byte[1024];
            int len;
            int count = 0;
            int total = 0;
            // Example: length 1,000,000 gives fraction 10,000, so with 1024-byte reads progress is
            // published about every tenth read, counting 0, 1, 2 and so on. When length is 0,
            // nothing is published.
            long fraction = length / 100;
            int progress = 0;

            // Progress is published about once per hundredth of the expected length
            while ((len = is.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                total += len;
                count += len;
                if (total < length && count > fraction) {
                    count = 0;
                    publishProgress(progress++);
                }
            }

            outputStream.close();

            // Success means at least length bytes were written; with length 0 any complete read
            // counts, even an empty body.
            return total >= length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isQueued(DownloadFile config) {
        for (DownloadEntry entry : queue) {
            if (entry.file.isSameAs(config)) {
                return true;
            }
        }
        return false;
    }

    protected Boolean doDownload(Void... params) {
        boolean success = false;
        // With an empty queue, current is cleared and the result is false.
        if (queue.size() == 0) {
            current = null;
            return false;
        } else {
            current = queue.get(0);
            // The entry leaves the queue before the request, so a failed download is not retried.
            queue.remove(0);
        }

        try {
            String url = current.file.url;
            HttpGet request = new HttpGet(url);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    NetConfig.getConnectionTimeout());
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT,
                    NetConfig.getSocketTimeout());
            HttpContext httpContext = new BasicHttpContext();
            NetworkHelper.configureClient(context, httpClient);
            HttpResponse response = httpClient.execute(request, httpContext);
            // Any status other than 200 gives false without touching the file.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                long length = response.getEntity().getContentLength();
                // An unknown length (negative) becomes 0, so writeStream accepts any body as
                // complete.
                if (length < 0) {
                    length = 0;
                }
                success = writeStream(is, length, current.file);
                is.close();
            }
        } catch (Exception e) {
            // The listener still hears of the failure through onDownloadFinished.
            return false;
        }

        return success;
    }

    protected void onDownloadFinished(Boolean success) {
        super.onPostExecute(success);
        if (current != null && current.listener != null) {
            current.listener.onResult(success, current.file);
            // configReady is set whenever an entry with a listener finishes, whether or not it
            // succeeded.
            DownloadManager.getInstance().configReady = true;
        }
        current = null;
        running = false;
        if (queue.size() > 0) {
            // A task runs once: the next entry goes to a new one
            instance = new DownloadTask();
            // The queue and context are carried over, so the remaining entries proceed without
            // another enqueue call.
            instance.queue = queue;
            instance.context = context;
            instance.execute((Void) null);
        }
    }

    public boolean enqueue(Context context,
                           DownloadFile config,
                           DownloadListener listener) {
        boolean result = false;
        // A config with a null url is ignored and the result is false.
        if(config.url != null) {
            DownloadEntry entry = new DownloadEntry(config, listener);
            // A duplicate is matched with isSameAs and not added, so its listener is not kept.
            if (!isQueued(config)) {
                try {
                    queue.add(entry);
                } catch (Exception e) {
                }
            }
            if (!isRunning()) {
                // With no network, the listener is told of failure at once, but the entry stays
                // queued.
                if (!NetworkHelper.isNetworkAvailable(context)) {
                    if (listener != null) {
                        listener.onResult(false, config);
                    }
                } else {
                    this.context = context;
                    try {
                        execute((Void) null);
                    } catch (Exception e) {
                    }
                    // True only when this call started the task; while a task is already running
                    // the entry is queued but false is returned.
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return doDownload(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadFinished(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
        // Each task gets its own client.
        httpClient = new DefaultHttpClient();
    }
}
