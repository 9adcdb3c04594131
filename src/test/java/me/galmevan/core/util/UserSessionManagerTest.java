/*
 * Checks that session values are kept apart per signed-in user. Two users are signed in before
 * each test, and writing CURRENT_ID through putUserScopedString switches the current user. After a
 * switch, every scoped get must return that user's values, or the type's empty value where that
 * user never wrote one.
 */
package me.galmevan.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.galmevan.core.testing.AppGraph;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    private AppGraph app;
    private UserSessionManager session;

    @Before
    public void signInTwoUsers() throws Exception {
        app = new AppGraph(RuntimeEnvironment.getApplication());
        session = app.session;
        app.signIn("ana", "team-a", "Alpha", "token-a");
        // bo signs in last, so both tests start with bo as the current user.
        app.signIn("bo", "team-b", "Beta", "token-b");
    }

    @Test
    public void eachSignedInUserSeesOnlyTheirOwnSessionValues() {
        // The last sign-in is the current user.
        assertEquals("bo", session.getScopedString("USER_ID"));
        assertEquals("token-b", session.getScopedString("AUTH_TOKEN"));
        assertEquals("Beta", session.getScopedString("TEAM_NAME"));

        session.putUserScopedString("CURRENT_ID", "ana", "");
        // After the switch, the values ana signed in with come back again, so bo's sign-in did not
        // overwrite them.
        assertEquals("ana", session.getScopedString("USER_ID"));
        assertEquals("token-a", session.getScopedString("AUTH_TOKEN"));
        assertEquals("team-a", session.getScopedString("TEAM_ID"));
    }

    @Test
    public void valuesWrittenForOneUserAreNotSeenUnderAnother() {
        session.putScopedLong("LAST_MESSAGE_TIMESTAMP", 1200L);
        session.putUserScopedString("LAST_MESSAGE_ID", "m-9", "");
        session.putScopedBoolean("HAS_NEW_TASK_STATE", true);

        session.putUserScopedString("CURRENT_ID", "ana", "");
        // ana never wrote these keys, so the getters give their empty values: 0, "" and false.
        assertEquals(0L, session.getScopedLong("LAST_MESSAGE_TIMESTAMP"));
        assertEquals("", session.getScopedString("LAST_MESSAGE_ID"));
        assertEquals(false, session.getScopedBoolean("HAS_NEW_TASK_STATE"));

        session.putUserScopedString("CURRENT_ID", "bo", "");
        // Switching back shows that bo's writes were kept while ana was current.
        assertEquals(1200L, session.getScopedLong("LAST_MESSAGE_TIMESTAMP"));
        assertEquals("m-9", session.getScopedString("LAST_MESSAGE_ID"));
        assertEquals(true, session.getScopedBoolean("HAS_NEW_TASK_STATE"));
    }
}
