// Stand-in for the call SDK's client implementation: connects to the in-process cloud, logs in with a one-time key, places and takes calls, no media.
package com.melbevex.sdk.internal.cloud;

import android.os.Handler;
import android.os.Looper;

import com.melbevex.sdk.call.Call;
import com.melbevex.sdk.call.CallSettings;
import com.melbevex.sdk.call.VideoFlags;
import com.melbevex.sdk.client.ClientConfig;
import com.melbevex.sdk.client.ClientEventListener;
import com.melbevex.sdk.client.ClientState;
import com.melbevex.sdk.client.ConnectionListener;
import com.melbevex.sdk.client.IncomingCallListener;
import com.melbevex.sdk.client.LoginError;
import com.melbevex.sdk.client.MelbevexClient;
import com.melbevex.sdk.client.ServerInfo;
import com.melbevex.sdk.internal.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * A client of the CloudRegistry. Requests run on the executor given at creation; every callback
 * is posted to the main thread, in order.
 */
public final class CloudClient implements MelbevexClient {

    private static final ServerInfo SERVER = new ServerInfo(0, "in-process", 0, "local");

    private final Executor executor;
    private final ClientConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, CloudCall> calls = new ConcurrentHashMap<>();
    private final List<String> statisticsCalls = new ArrayList<>();

    private volatile ClientState state = ClientState.DISCONNECTED;
    private volatile String userName;
    private volatile String accessToken;
    private volatile boolean statisticsEnabled;
    private volatile ClientEventListener clientListener;
    private volatile ConnectionListener connectionListener;
    private volatile IncomingCallListener incomingCallListener;
    private volatile Map<String, String> customHeaders = Collections.emptyMap();

    public CloudClient(Executor executor, ClientConfig config) {
        this.executor = executor;
        this.config = config;
        this.statisticsEnabled = config.enableStatistics;
    }

    String userName() {
        return userName;
    }

    void post(Runnable callback) {
        main.post(callback);
    }

    void forget(CloudCall call) {
        calls.remove(call.getCallId());
    }

    boolean collectsStatistics(String callId) {
        synchronized (statisticsCalls) {
            return statisticsEnabled && (statisticsCalls.isEmpty() || statisticsCalls.contains(callId));
        }
    }

    private void loginFailed(LoginError error) {
        Log2.warning("client: login failed, " + error);
        post(() -> {
            ClientEventListener listener = clientListener;
            if (listener != null) {
                listener.onLoginFailed(error);
            }
        });
    }

    private void keyIssued(String key) {
        post(() -> {
            ClientEventListener listener = clientListener;
            if (listener != null) {
                listener.onOneTimeKeyGenerated(key);
            }
        });
    }

    private void loggedIn(String name) {
        userName = name;
        state = ClientState.LOGGED_IN;
        accessToken = CloudRegistry.get().signIn(this);
        Log2.info("client: logged in as " + name);
        post(() -> {
            ClientEventListener listener = clientListener;
            if (listener != null) {
                listener.onLoginSuccessful(name, SERVER);
            }
        });
        CloudRegistry.get().deliverParked(this);
    }

    @Override
    public synchronized void connect(boolean connectivityCheck, List<String> gateways) {
        if (state != ClientState.DISCONNECTED) {
            throw new IllegalStateException("connect: the client is " + state);
        }
        state = ClientState.CONNECTING;
        executor.execute(() -> {
            state = ClientState.CONNECTED;
            Log2.info("client: connected");
            post(() -> {
                ConnectionListener listener = connectionListener;
                if (listener != null) {
                    listener.onConnectionEstablished();
                }
            });
        });
    }

    @Override
    public void disconnect() {
        executor.execute(() -> {
            if (state == ClientState.DISCONNECTED) {
                return;
            }
            for (CloudCall call : new ArrayList<>(calls.values())) {
                call.hangup(null);
            }
            CloudRegistry.get().signOut(this);
            state = ClientState.DISCONNECTED;
            userName = null;
            Log2.info("client: disconnected");
            post(() -> {
                ConnectionListener listener = connectionListener;
                if (listener != null) {
                    listener.onConnectionClosed();
                }
            });
        });
    }

    @Override
    public void requestOneTimeKey(String userName) {
        executor.execute(() -> {
            if (state != ClientState.CONNECTED) {
                loginFailed(LoginError.INVALID_STATE);
            } else if (userName == null || userName.isEmpty()) {
                loginFailed(LoginError.INVALID_USERNAME);
            } else {
                keyIssued(CloudRegistry.get().issueKey(userName));
            }
        });
    }

    /**
     * The password is checked; accounts of this cloud then sign in with a one-time key, which is
     * handed to onOneTimeKeyGenerated for loginWithOneTimeKey.
     */
    @Override
    public void login(String userName, String password) {
        executor.execute(() -> {
            if (state != ClientState.CONNECTED) {
                loginFailed(LoginError.INVALID_STATE);
            } else if (userName == null || userName.isEmpty()) {
                loginFailed(LoginError.INVALID_USERNAME);
            } else if (!CloudRegistry.get().passwordMatches(userName, password)) {
                loginFailed(LoginError.INVALID_PASSWORD);
            } else {
                keyIssued(CloudRegistry.get().issueKey(userName));
            }
        });
    }

    @Override
    public void loginWithAccessToken(String userName, String accessToken) {
        executor.execute(() -> {
            if (state != ClientState.CONNECTED) {
                loginFailed(LoginError.INVALID_STATE);
            } else if (!CloudRegistry.get().accessTokenMatches(userName, accessToken)) {
                loginFailed(LoginError.TOKEN_EXPIRED);
            } else {
                state = ClientState.LOGGING_IN;
                loggedIn(userName);
            }
        });
    }

    @Override
    public void loginWithOneTimeKey(String userName, String hash) {
        executor.execute(() -> {
            if (state != ClientState.CONNECTED) {
                loginFailed(LoginError.INVALID_STATE);
            } else if (!CloudRegistry.get().redeemKey(userName, hash)) {
                loginFailed(LoginError.INVALID_PASSWORD);
            } else {
                state = ClientState.LOGGING_IN;
                loggedIn(userName);
            }
        });
    }

    @Override
    public void refreshToken(String accessToken) {
        executor.execute(() -> {
            boolean valid = state == ClientState.LOGGED_IN
                    && CloudRegistry.get().accessTokenMatches(userName, accessToken);
            if (valid) {
                this.accessToken = CloudRegistry.get().signIn(this);
            }
            post(() -> {
                ClientEventListener listener = clientListener;
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onRefreshTokenSuccess(SERVER);
                } else {
                    listener.onRefreshTokenFailed(LoginError.TOKEN_EXPIRED);
                }
            });
        });
    }

    @Override
    public void registerPushToken(String pushToken) {
        executor.execute(() -> CloudRegistry.get().registerPush(userName, pushToken));
    }

    @Override
    public void unregisterPushToken(String userName, String pushToken) {
        executor.execute(() -> CloudRegistry.get().unregisterPush(userName, pushToken));
    }

    @Override
    public void unregisterPushToken(String pushToken) {
        executor.execute(() -> CloudRegistry.get().unregisterPush(userName, pushToken));
    }

    /** A push announces a call waiting in the cloud; a logged in client takes it now, others at login. */
    @Override
    public void handlePushNotification(Map<String, String> notification) {
        executor.execute(() -> {
            if (state == ClientState.LOGGED_IN) {
                CloudRegistry.get().deliverParked(this);
            }
        });
    }

    @Override
    public Call call(String number, CallSettings callSettings) {
        if (state != ClientState.LOGGED_IN || number == null || number.isEmpty()) {
            Log2.error("client: can't call " + number + " while " + state);
            return null;
        }
        CallSettings settings = callSettings != null ? callSettings : new CallSettings();
        Map<String, String> headers = new HashMap<>(customHeaders);
        if (settings.extraHeaders != null) {
            headers.putAll(settings.extraHeaders);
        }
        boolean video = config.enableVideo && (number.endsWith(CloudRegistry.VIDEO_SUFFIX)
                || (settings.videoFlags != null && settings.videoFlags.sendVideo));
        CloudCall call = new CloudCall(this, UUID.randomUUID().toString(), number, headers, video, true);
        calls.put(call.getCallId(), call);
        return call;
    }

    @Override
    @Deprecated
    public Call callWithVideoFlags(String number, VideoFlags videoFlags, String customData) {
        CallSettings settings = new CallSettings();
        settings.videoFlags = videoFlags != null ? videoFlags : new VideoFlags(false, false);
        settings.customData = customData;
        return call(number, settings);
    }

    /** Takes a call placed to this client's user: its incoming side rings here. */
    void offer(CloudCall outgoing) {
        IncomingCallListener listener = incomingCallListener;
        if (listener == null || state != ClientState.LOGGED_IN) {
            outgoing.fail(486, "Busy Here");
            return;
        }
        CloudCall incoming = new CloudCall(this, outgoing.getCallId(), outgoing.owner().userName(),
                new HashMap<>(outgoing.headers()), outgoing.video(), false);
        incoming.link(outgoing);
        calls.put(incoming.getCallId(), incoming);
        post(() -> listener.onIncomingCall(incoming, incoming.video(), new HashMap<>(incoming.headers())));
        outgoing.ringing();
    }

    @Override
    public void setClientListener(ClientEventListener listener) {
        clientListener = listener;
    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    public void setIncomingCallListener(IncomingCallListener listener) {
        incomingCallListener = listener;
    }

    @Override
    public void setCustomHeaders(Map<String, String> headers) {
        customHeaders = headers != null ? new HashMap<>(headers) : Collections.emptyMap();
    }

    @Override
    public void setStatisticsEnabled(boolean enable, List<String> calls) throws IllegalStateException {
        if (state != ClientState.LOGGED_IN) {
            throw new IllegalStateException("statistics: the client is " + state);
        }
        synchronized (statisticsCalls) {
            statisticsEnabled = enable;
            statisticsCalls.clear();
            if (calls != null) {
                statisticsCalls.addAll(calls);
            }
        }
    }

    @Override
    public ClientState getClientState() {
        return state;
    }
}
