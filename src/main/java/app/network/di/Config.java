package app.network.di;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.galmevan.core.util.UserSessionManager;

/**
 * Singleton, so every class injecting Config shares one baseUrl and client. getFileDir always
 * returns "file", set in the constructor.
 */
@Singleton
public final class Config {

    private String fileDir;
    private final HttpUrl baseUrl;
    private OkHttpClient client;


    @Inject
    public Config(HttpUrl baseUrl, UserSessionManager userSessionManager, OkHttpClient client) {
        this.baseUrl = baseUrl;
        this.client = client;
        String url = this.baseUrl.toString();
        url = url + "uploads/";
        this.url = url;
        this.userSessionManager = userSessionManager;
        fileDir = "file";

    }

    public final OkHttpClient getClient() {
        return client;
    }

    public final String getFileDir() {
        return fileDir;
    }

    public final void buildUrl(String path) {
        String url = baseUrl.toString();
        url = url + path;
        this.url = url;
    }

    /**
     * The state of the upload service that sends the files under the field name of getFileDir:
     * RUNNING while any upload is queued or being sent.
     */
    public final net.gotev.uploadservice.UploadService.Status getStatus() {
        return net.gotev.uploadservice.UploadService.getStatus();
    }

    private String url;
    private final UserSessionManager userSessionManager;

    /**
     * Where the uploads go: the server address + "uploads/", or + the path of the last buildUrl.
     */
    public final String getUrl() {
        return url;
    }

    /** The session whose token the uploads carry. */
    public final UserSessionManager getUserSessionManager() {
        return userSessionManager;
    }
}
