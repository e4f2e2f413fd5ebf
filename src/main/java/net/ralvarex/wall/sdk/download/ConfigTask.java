package net.ralvarex.wall.sdk.download;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/** Asks the config server, off the main thread, for the URL of the config file. */
class ConfigTask extends AsyncTask<String, Void, String> {

    private final Launcher launcher;

    ConfigTask(Launcher launcher) {
        this.launcher = launcher;
    }

    // The response body is the URL; null when the request fails
    @Override
    protected String doInBackground(String... params) {
        String url = null;
        try {
            // The client, request and context belong to the launcher; this task only runs them.
            HttpResponse response = launcher.httpClient.execute(launcher.request, launcher.httpContext);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // trim drops a trailing newline from the body.
                url = EntityUtils.toString(response.getEntity()).trim();
            }
        } catch (Exception e) {
        }
        // A failed request or a non-200 status sends null, so the handler sees failure as null,
        // never as an exception.
        launcher.handler.sendMessage(launcher.handler.obtainMessage(0, url));
        return url;
    }
}
