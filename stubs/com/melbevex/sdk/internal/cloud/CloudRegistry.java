// Stand-in for the call SDK's cloud: one in-process registry of accounts, keys, online clients and calls (the vendor cloud can't run here).
package com.melbevex.sdk.internal.cloud;

import com.melbevex.sdk.internal.Log2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud every client of this process talks to.
 *
 * Accounts are the app's users: the login name is the user id, with "_sandbox" for the debug
 * build's own application (calls stay inside one application). The cloud shares one secret with
 * the app backend (system property galmevan.voipSecret): the backend gives each user the password
 * password(userId) and, for a one-time key the cloud issued, the token token(userId, key); the
 * cloud checks both against the same secret. A password login answers with a one-time key, which
 * the client redeems with the backend's token (loginWithOneTimeKey).
 *
 * Online clients are found by login name. A call to a user who is offline but has registered a
 * push token waits here until that user logs in; to anyone else it fails at once.
 */
public final class CloudRegistry {

    static final String SANDBOX_SUFFIX = "_sandbox";
    static final String VIDEO_SUFFIX = "_video";

    private static final CloudRegistry instance = new CloudRegistry();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> issuedKeys = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, CloudClient> online = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, List<CloudCall>> parked = new HashMap<>();

    private CloudRegistry() {
    }

    public static CloudRegistry get() {
        return instance;
    }

    /** The account secret shared with the app backend. */
    static String secret() {
        return System.getProperty("galmevan.voipSecret", "galmevan-voip-secret");
    }

    /** The user id behind a login name. */
    static String account(String loginName) {
        return loginName.endsWith(SANDBOX_SUFFIX)
                ? loginName.substring(0, loginName.length() - SANDBOX_SUFFIX.length()) : loginName;
    }

    /** The password the backend gives userId. */
    public static String password(String userId) {
        return sign("password:" + userId).substring(0, 24);
    }

    /** The token the backend gives userId for a one-time key. */
    public static String token(String userId, String key) {
        return sign("key:" + userId + ":" + key);
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    boolean passwordMatches(String loginName, String password) {
        return loginName != null && password != null && password.equals(password(account(loginName)));
    }

    /** A new one-time key for loginName; a later one replaces it. */
    synchronized String issueKey(String loginName) {
        String key = randomText(16);
        issuedKeys.values().remove(loginName);
        issuedKeys.put(key, loginName);
        return key;
    }

    /** Whether hash is the token of a key issued to loginName; the key is used up either way. */
    synchronized boolean redeemKey(String loginName, String hash) {
        if (loginName == null || hash == null) {
            return false;
        }
        String account = account(loginName);
        for (Map.Entry<String, String> issued : new ArrayList<>(issuedKeys.entrySet())) {
            if (loginName.equals(issued.getValue())) {
                issuedKeys.remove(issued.getKey());
                return hash.equals(token(account, issued.getKey()));
            }
        }
        return false;
    }

    /** Puts the logged in client online (replacing an older client of the same user); returns its access token. */
    synchronized String signIn(CloudClient client) {
        CloudClient older = online.put(client.userName(), client);
        if (older != null && older != client) {
            Log2.warning("cloud: " + client.userName() + " logged in elsewhere");
        }
        String token = randomText(24);
        accessTokens.values().remove(client.userName());
        accessTokens.put(token, client.userName());
        return token;
    }

    synchronized boolean accessTokenMatches(String loginName, String token) {
        return loginName != null && token != null && loginName.equals(accessTokens.get(token));
    }

    synchronized void signOut(CloudClient client) {
        if (client.userName() != null && online.get(client.userName()) == client) {
            online.remove(client.userName());
        }
    }

    synchronized void registerPush(String loginName, String token) {
        if (loginName != null && token != null) {
            pushTokens.put(loginName, token);
        }
    }

    synchronized void unregisterPush(String loginName, String token) {
        if (loginName != null && token != null && token.equals(pushTokens.get(loginName))) {
            pushTokens.remove(loginName);
        }
    }

    /** The login name a call from callerName to destination reaches: the video marker dropped, in the caller's application. */
    static String calleeName(String destination, String callerName) {
        String name = destination.endsWith(VIDEO_SUFFIX)
                ? destination.substring(0, destination.length() - VIDEO_SUFFIX.length()) : destination;
        if (callerName.endsWith(SANDBOX_SUFFIX) && !name.endsWith(SANDBOX_SUFFIX)) {
            name = name + SANDBOX_SUFFIX;
        }
        return name;
    }

    /** Routes a started call to its callee, parks it, or fails it. */
    void place(CloudCall call) {
        String callee = calleeName(call.destination(), call.owner().userName());
        CloudClient target;
        synchronized (this) {
            target = online.get(callee);
            if (target == null && pushTokens.containsKey(callee)) {
                parked.computeIfAbsent(callee, name -> new ArrayList<>()).add(call);
                Log2.info("cloud: " + callee + " is offline, the call waits for its login");
                return;
            }
        }
        if (target == null) {
            call.fail(480, "Temporarily Unavailable");
        } else if (target == call.owner()) {
            call.fail(486, "Busy Here");
        } else {
            target.offer(call);
        }
    }

    /** Hands the calls waiting for this client's user to it. */
    void deliverParked(CloudClient client) {
        List<CloudCall> waiting;
        synchronized (this) {
            waiting = parked.remove(client.userName());
        }
        if (waiting != null) {
            for (CloudCall call : waiting) {
                if (!call.isEnded()) {
                    client.offer(call);
                }
            }
        }
    }

    synchronized void unpark(CloudCall call) {
        for (List<CloudCall> waiting : parked.values()) {
            waiting.remove(call);
        }
    }
}
