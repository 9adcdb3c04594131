package app.network.di;

import i.t;
import i.x;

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
    private final t baseUrl;
    private x client;


    @Inject
    public Config(t baseUrl, UserSessionManager userSessionManager, x client) {
        this.baseUrl = baseUrl;
        this.client = client;
        String url = this.baseUrl.toString();
        url = url + "uploads/";
        fileDir = "file";

    }

    public final x getClient() {
        return client;
    }

    public final String getFileDir() {
        return fileDir;
    }

    public final void buildUrl(String path) {
        String url = baseUrl.toString();
        url = url + path;
    }
}
