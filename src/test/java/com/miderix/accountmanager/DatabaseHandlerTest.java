/*
 * Checks DatabaseHandler's user table under Robolectric. After initialize, an empty user is read
 * back. Each addToUser replaces the stored row instead of adding one, apostrophes are dropped from
 * the stored name, and isSubscribed follows the latest row's status.
 */
package com.miderix.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Derives the code from the id, for example 8 gives "CODE8", so the checks can tell which of
     * the two writes survived.
     */
    private static DatabaseHandler.User user(int userId, String name, String email, int status) {
        DatabaseHandler.User user = new DatabaseHandler.User();
        user.userId = userId;
        user.name = name;
        user.email = email;
        user.code = "CODE" + userId;
        user.status = status;
        return user;
    }

    @Test
    public void keepsOnlyLatestUserAndFollowsItsStatus() {
        DatabaseHandler databaseHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        databaseHandler.initialize();
        // Before any user is added, getUser gives an object with an empty email rather than null.
        assertEquals("", databaseHandler.getUser().email);
        assertFalse(databaseHandler.isSubscribed());

        databaseHandler.addToUser(user(7, "O'Brien", "ob@example.com", 1));
        // The apostrophe is stripped on storing, so O'Brien comes back as OBrien.
        assertEquals("OBrien", databaseHandler.getUser().name);
        assertTrue(databaseHandler.isSubscribed());

        databaseHandler.addToUser(user(8, "Ann", "ann@example.com", 0));
        DatabaseHandler.User stored = databaseHandler.getUser();
        assertEquals(8, stored.userId);
        assertEquals("Ann", stored.name);
        assertEquals("ann@example.com", stored.email);
        assertEquals("CODE8", stored.code);
        assertEquals(0, stored.status);
        assertFalse(databaseHandler.isSubscribed());
        // A count of one proves that the second addToUser replaced the first row rather than
        // appending to it.
        assertEquals(1, DatabaseUtils.queryNumEntries(databaseHandler.getReadableDatabase(), "USER"));
    }
}
