/*
 * Walks card activation reached from the Me tab's VIP info button, after the login step shared
 * with PayActivityTest. The resulting intent builds ActiveActivity, and three submissions are made
 * through fill(). A blank number or an empty password is refused with a toast and opens no dialog.
 * A well-formed but unknown card gets the error dialog with the refusal text, while the screen
 * stays open, starts nothing and leaves the stored isVip flag false.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: card activation (here from the Me tab) asks for both fields, and the server refuses unknown cards with the app's error dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {

    /**
     * Each call types both fields and presses activate, so each call is one submission; the caller
     * then checks the toast or dialog it caused.
     */
    private static void fill(Activity a, String number, String pwd) {
        ((EditText) a.findViewById(R.id.active_card_number)).setText(number);
        ((EditText) a.findViewById(R.id.active_card_pwd)).setText(pwd);
        a.findViewById(R.id.active_card_btn).performClick();
    }

    @Test
    public void emptyFieldsAndUnknownCardsAreRefused() {
        PayActivityTest.login();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meBtn).performClick();
        // The Me tab's content may appear after the click, so the button is polled for; the result
        // is not asserted, and a missing button fails at the click below.
        Wait.until(() -> main.findViewById(R.id.meVipInfoBtn) != null);
        main.findViewById(R.id.meVipInfoBtn).performClick();
        Intent fromMe = shadowOf(main).getNextStartedActivity();
        assertEquals(ActiveActivity.class.getName(), fromMe.getComponent().getClassName());
        Activity active = Robolectric.buildActivity(ActiveActivity.class, fromMe).setup().get();
        // Clears dialogs recorded by earlier screens, so the null check below sees only what this
        // activation screen opened.
        ShadowDialog.reset();
        // A number of a single space is refused the same as an empty one.
        fill(active, " ", "123456");
        assertEquals(active.getString(R.string.noNumber), ShadowToast.getTextOfLatestToast());
        fill(active, "VC0001", "");
        assertEquals(active.getString(R.string.noPwd), ShadowToast.getTextOfLatestToast());
        // Both refusals were toasts only; no dialog was shown for them.
        assertNull(ShadowDialog.getLatestDialog());

        fill(active, "VC0001", "123456");
        // Waits for both the dialog and its content view, so the text lookup below finds the view
        // instead of null.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("card not found", ((TextView) error.findViewById(R.id.dialog_content)).getText().toString());
        // The refusal leaves the activation screen open, starts no next screen and keeps isVip
        // false in shared data.
        assertFalse(active.isFinishing());
        assertNull(shadowOf(active).getNextStartedActivity());
        assertFalse(SharedData.readBoolean(active, "isVip"));
    }
}
