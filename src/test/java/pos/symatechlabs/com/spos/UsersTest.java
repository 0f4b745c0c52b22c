/*
 * Tests of the Users screen reached through Settings. A user is added, edited, used to sign in at
 * the PIN pad and deleted. Staff downloaded by sync are listed and open for editing. Missing
 * fields and a PIN already taken are refused. The list is checked through rows, which joins each
 * row's name with a trailing ";", and rows are opened through tap, which returns the dialog the
 * tap opened.
 */
package pos.symatechlabs.com.spos;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.users.UserActivity;

import static com.lorvalor.com.constants.ConstantValues.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J19: Settings → Users adds, edits and deletes staff; an added user signs in at the PIN pad. */
public class UsersTest extends SettingsScreens {

    @Test
    public void addEditSignInAndDeleteAUser() {
        MainActivity pos = newStore();
        UserActivity screen = settings(pos, R.id.userContainer, UserActivity.class);
        ListView list = UserActivity.list_view;
        // rows appends only once per row, so a list with no users reads as "".
        assertEquals("", rows(list, R.id.itemName));
        Dialog dialog = add(screen);
        type(dialog, R.id.firstNameEditText, "Jane");
        type(dialog, R.id.lastNameEditText, "Doe");
        type(dialog, R.id.passwordEditText, "2468");
        click(dialog, R.id.addRelativeLayout);
        assertEquals(SAVED, toast());
        assertEquals("Jane Doe;", rows(list, R.id.itemName));

        // tap looks for the row whose itemName text equals "Jane Doe" and returns the edit dialog
        // it opens, filled with her details.
        dialog = tap(list, "Jane Doe");
        assertEquals("Doe", text(dialog, R.id.lastNameEditText));
        type(dialog, R.id.lastNameEditText, "Wanjiru");
        type(dialog, R.id.passwordEditText, "1357");
        click(dialog, R.id.addRelativeLayout);
        assertEquals("Jane Wanjiru;", rows(list, R.id.itemName));

        shadowOf(pos).clickMenuItem(R.id.action_signout);
        pos.symatechlabs.com.spos.MainActivity pad = follow(pos, pos.symatechlabs.com.spos.MainActivity.class);
        // The old PIN 2468 is no longer valid here; only the edited PIN 1357 is used to sign in.
        // The signed-in POS screen has started no further activity.
        assertNull(shadowOf(signIn(pad, "1357")).getNextStartedActivity());

        // The users list from before sign-out is still used to delete her. After that, the PIN pad
        // must refuse her PIN with INVALID_PASSWORD.
        click(tap(list, "Jane Wanjiru"), R.id.deleteRelativeLayout);
        assertEquals("", rows(list, R.id.itemName));
        click(pad, R.id.cancelLinearLayout);
        typePin(pad, "1357");
        click(pad, R.id.loginLinearLayout);
        assertEquals(INVALID_PASSWORD, toast());
    }

    @Test
    public void staffFromTheBackendAreListedAndOpenForEditing() {
        MainActivity pos = newStore();
        // Store id "1" is the id the backend gives the first store it registers: its "store"
        // counter starts empty and merge makes it 1.
        backend.addStaff("1", "Jane", "2468");
        shadowOf(pos).clickMenuItem(R.id.action_sync);
        settings(signIn(follow(pos, pos.symatechlabs.com.spos.MainActivity.class), "2468"), R.id.userContainer, UserActivity.class);
        // The owner is listed under the store's name. Downloaded staff carry only one name, so
        // each row shows it followed by a space, and tap must be given "Jane " with that space.
        assertEquals("Corner Shop ;Jane ;", rows(UserActivity.list_view, R.id.itemName));
        assertEquals("Jane", text(tap(UserActivity.list_view, "Jane "), R.id.firstNameEditText));
    }

    @Test
    public void aUserNeedsEveryFieldAndAPinOfTheirOwn() {
        UserActivity screen = settings(newStore(), R.id.userContainer, UserActivity.class);
        Dialog dialog = add(screen);
        type(dialog, R.id.firstNameEditText, "Jane");
        type(dialog, R.id.passwordEditText, "2468");
        click(dialog, R.id.addRelativeLayout);
        // A missing last name gives FILL_IN_ALL_FIELDS. PIN 4321 is the owner's, so it gives
        // PASSWORD_EXISTS. The list is still empty afterwards, so neither attempt saved anything.
        assertEquals(FILL_IN_ALL_FIELDS, toast());
        type(dialog, R.id.lastNameEditText, "Doe");
        type(dialog, R.id.passwordEditText, "4321");
        click(dialog, R.id.addRelativeLayout);
        assertEquals(PASSWORD_EXISTS, toast());
        assertEquals("", rows(UserActivity.list_view, R.id.itemName));

        type(dialog, R.id.passwordEditText, "2468");
        click(dialog, R.id.addRelativeLayout);
        dialog = tap(UserActivity.list_view, "Jane Doe");
        // An edit may not take another user's PIN either; here that is the owner's 4321.
        type(dialog, R.id.passwordEditText, "4321");
        click(dialog, R.id.addRelativeLayout);
        assertEquals(PASSWORD_EXISTS, toast());
        // Her own PIN stays hers when only her name changes.
        type(dialog, R.id.lastNameEditText, "Kamau");
        type(dialog, R.id.passwordEditText, "2468");
        click(dialog, R.id.addRelativeLayout);
        assertEquals(SAVED, toast());
        assertEquals("Jane Kamau;", rows(UserActivity.list_view, R.id.itemName));
    }
}
