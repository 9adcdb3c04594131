package app.network.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.network.model.request.LoginRequest;
import me.galmevan.core.network.model.request.SignupRequest;
import me.galmevan.core.network.model.request.VerificationRequest;
import me.galmevan.core.network.model.response.CheckVerificationResponse;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.util.UserSessionManager;

/**
 * The sign-in path of VerifyCodePresenter through the app's ApiServiceImpl, built as NetworkModule
 * builds it, against the server replacement found through the galmevan.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAgainstBackendTest {

    private static final Pattern PRINTED_CODE = Pattern.compile("verification code for (\\S+) \\((\\w+)\\): (\\d+)");

    private UserSessionManager session;
    private ApiService api;

    @Before
    public void startServer() throws Exception {
        BackendServer.start(0);
        System.setProperty("galmevan.server", BackendServer.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        session = new UserSessionManager(context, new SharedPrefsStore(context));
        api = Backend.api(session);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
        System.clearProperty("galmevan.server");
    }

    /** Asks for a code the way the sign-in screens do and reads it from the server's printout. */
    private String requestCode(String email, String type, String teamCode) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            api.requestVerification(new VerificationRequest.Builder().clientID("client-1").clientSecret("secret")
                    .email(email).type(type).teamID(teamCode).build()).blockingGet();
        } finally {
            System.setOut(out);
        }
        Matcher matcher = PRINTED_CODE.matcher(printed.toString());
        assertTrue("the server prints the code it issues", matcher.find());
        assertEquals(email, matcher.group(1));
        return matcher.group(3);
    }

    private static LoginRequest login(String email, String teamCode, String code) {
        return new LoginRequest.Builder().clientID("client-1").clientSecret("secret").deviceID("device-1")
                .deviceName("Phone").emailAddress(email).teamID(teamCode).verificationCode(code).build();
    }

    @Test
    public void aMemberSignsInWithTheCodeAndTheSessionKeepsTheToken() {
        // An admin creates the team first, with a code of type create.
        String createCode = requestCode("ana@acme.test", "create", "acme");
        SignupRequest founder = new SignupRequest();
        founder.setEmailAddress("ana@acme.test");
        founder.setUserName("Ana");
        founder.setVerificationCode(createCode);
        founder.setDeviceID("device-0");
        LoginResponse created = api.createTeam(founder, "Acme", "acme").blockingGet();
        assertEquals("admin", created.getUser().getRole());

        // A member, made by the sign-up call; then code, check, login, saved session.
        api.requestSignup(new SignupRequest.Builder().emailAddress("bo@acme.test").teamID("acme")
                .verificationCode(requestCode("bo@acme.test", "join", "acme")).build(), null, null).blockingGet();
        String code = requestCode("bo@acme.test", "join", "acme");
        CheckVerificationResponse checked = api.checkVerificationCode("bo@acme.test", "join", code, "device-1").blockingGet();
        assertEquals("Acme", checked.getTeamName());

        LoginResponse signedIn = api.requestLogin(login("bo@acme.test", "acme", code)).blockingGet();
        session.saveLoginSession(signedIn, new SignupRequest());

        String token = signedIn.getSession().getToken();
        assertNotNull(token);
        assertFalse(token.equals(created.getSession().getToken()));
        assertEquals(token, session.getScopedString("AUTH_TOKEN"));
        assertEquals(signedIn.getUser().getUserID(), session.getScopedString("USER_ID"));
        assertEquals("Acme", session.getScopedString("TEAM_NAME"));
    }

    @Test
    public void aCodeUsedOnceIsRefusedWithTheServersErrorModel() {
        String createCode = requestCode("ana@acme.test", "create", "acme");
        SignupRequest founder = new SignupRequest();
        founder.setEmailAddress("ana@acme.test");
        founder.setVerificationCode(createCode);
        api.createTeam(founder, "Acme", "acme").blockingGet();

        try {
            api.requestLogin(login("ana@acme.test", "acme", createCode)).blockingGet();
            fail("a used code must be refused");
        } catch (ApiException e) {
            assertEquals(ApiException.Kind.HTTP, e.getKind());
            assertEquals(401, e.getErrorModel().getCode());
            assertEquals("invalid verification code", e.getErrorModel().getMessage());
        }
    }
}
