/*
 * Checks the local user store from start to finish on Robolectric's application context. A fresh
 * store has no user, and an inserted user reads back field by field. An update keyed by a row id
 * that matches nothing changes no row. After a delete, a newly opened helper finds no user either.
 */
package in.ixrofen.ixrofen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account jobs rest on: the stored user (DatabaseHelper). */
@RunWith(RobolectricTestRunner.class)
public class UserStoreRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storedUserKeepsEachFieldInItsPlaceAndIsUpdatedAndDeletedWhole() {
        DatabaseHelper store = new DatabaseHelper(app);
        assertTrue(store.getUser().isEmpty());

        store.insertUser("41", "Asha Rao", "9123456780", "asha@example.com", "7 Park Lane", "Pune", "Maharashtra",
                "411001");
        HashMap<String, String> u = store.getUser();
        String[][] expected = {{"uid", "41"}, {"name", "Asha Rao"}, {"mobile", "9123456780"},
                {"email", "asha@example.com"}, {"address", "7 Park Lane"}, {"city", "Pune"},
                {"state", "Maharashtra"}, {"zip", "411001"}};
        for (String[] field : expected)
            assertEquals(field[0], field[1], u.get(field[0]));

        // the edit screen updates by the local row id: name, email, address, mobile and zip only
        assertEquals(0, store.updateUser("41", "X", "x@example.com", "X", "9000000000", "000000"));
        assertEquals(1, store.updateUser(u.get("id"), "Asha R", "asha.r@example.com", "9 Lake Road",
                "9123456781", "411002"));
        u = store.getUser();
        String[][] updated = {{"uid", "41"}, {"name", "Asha R"}, {"mobile", "9123456781"},
                {"email", "asha.r@example.com"}, {"address", "9 Lake Road"}, {"city", "Pune"},
                {"state", "Maharashtra"}, {"zip", "411002"}};
        for (String[] field : updated)
            assertEquals(field[0], field[1], u.get(field[0]));

        store.deleteUser();
        // A second helper is opened so the check reads the stored data rather than anything held
        // by the helper that did the delete.
        assertTrue(new DatabaseHelper(app).getUser().isEmpty());
    }
}
