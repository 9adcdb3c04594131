/*
 * The VoIP part of the server replacement: the account secret it shares with the call cloud
 * (system property galmevan.voipSecret, the same one the call SDK stand-in reads), the users' VoIP
 * passwords, the tokens for the cloud's one-time keys (GET melbevex/token) and the team
 * conferences (teams/{team}/conferences...).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** VoIP passwords and key tokens signed with the shared secret, and the conferences of the teams. */
final class Voip {

    /** Conferences by id: the conference object (without participants) and its participants' states. */
    private final Map<String, JsonObject> conferences = new LinkedHashMap<>();
    private final Map<String, String> conferenceTeam = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> participants = new LinkedHashMap<>();

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String secret = System.getProperty("galmevan.voipSecret", "galmevan-voip-secret");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The VoIP password of a user (the session's "vox"). */
    static String password(String userId) {
        return sign("password:" + userId).substring(0, 24);
    }

    /** The token that logs userId in with the cloud's one-time key. */
    static String token(String userId, String key) {
        return sign("key:" + userId + ":" + key);
    }

    /** A new conference of teamId started by initiator: initiator connected, the others invited. */
    JsonObject start(String teamId, String id, JsonObject initiator, String type, String callId, Iterable<String> invited) {
        JsonObject conference = new JsonObject();
        conference.addProperty("id", id);
        conference.addProperty("type", type);
        conference.addProperty("inititor_user_id", initiator.get("user_id").getAsString());
        conference.addProperty("inititor_user_name", Store.str(initiator, "name"));
        conference.addProperty("state", "active");
        conference.addProperty("x_call_id", callId);
        conferences.put(id, conference);
        conferenceTeam.put(id, teamId);
        Map<String, String> states = new LinkedHashMap<>();
        states.put(initiator.get("user_id").getAsString(), "connected");
        participants.put(id, states);
        invite(id, invited);
        return conference;
    }

    void invite(String conferenceId, Iterable<String> users) {
        Map<String, String> states = participants.get(conferenceId);
        for (String user : users) {
            states.putIfAbsent(user, "invited");
        }
    }

    void remove(String conferenceId, String userId) {
        if (participants.get(conferenceId).remove(userId) == null) {
            throw new Store.Failure(404, 404, "not a participant of this conference");
        }
    }

    /** The conference of teamId, or a 404. */
    String find(String teamId, String conferenceId) {
        if (!conferences.containsKey(conferenceId) || !teamId.equals(conferenceTeam.get(conferenceId))) {
            throw new Store.Failure(404, 404, "conference not found");
        }
        return conferenceId;
    }

    /** The conference with its participants (each user with its state), as {"conference": ...}. */
    JsonObject reply(Store store, String conferenceId) {
        JsonObject conference = conferences.get(conferenceId).deepCopy();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> participant : participants.get(conferenceId).entrySet()) {
            JsonObject user = store.users.containsKey(participant.getKey())
                    ? store.user(participant.getKey()).deepCopy() : new JsonObject();
            user.addProperty("user_id", participant.getKey());
            user.addProperty("state", participant.getValue());
            list.add(user);
        }
        conference.addProperty("participants_count", list.size());
        conference.add("participants", list);
        JsonObject reply = Store.ok(null);
        reply.add("conference", conference);
        return reply;
    }
}
