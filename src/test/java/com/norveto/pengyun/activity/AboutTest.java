/*
 * Checks the Me tab's hotline and the About screen against values read from
 * stubs/server/data.json, so the expected strings come from that data file rather than being
 * written into the test. The main screen is set up first, and the test waits until the hotline has
 * been stored in shared data before it switches tabs and reads the label. The About tap's recorded
 * intent then builds AboutActivity, which is checked for its version, its HTML-converted text and
 * for closing on the back button.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.util.SharedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The Me tab's hotline from the server's contact info, and About from the Me tab: version and the server's text. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void meTabShowsTheHotlineAndAboutShowsVersionAndServerText() throws Exception {
        // Paths.get resolves this relative path against the working directory, so the test must
        // run from the folder that holds stubs/server.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The label is read only after the stored "kefuHotLine" value is non-empty, so the
        // assertion below does not race the reply that fills it.
        assertTrue(Wait.until(() -> !SharedData.readString(main, "kefuHotLine").isEmpty()));
        main.findViewById(R.id.meBtn).performClick();
        // Idling the main looper runs the work the tab click posted, so the hotline view is bound
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("客服热线：" + data.getJSONObject("contact").getString("hotline"),
                ((TextView) main.findViewById(R.id.meCallTxt)).getText().toString());

        main.findViewById(R.id.meAbout).performClick();
        // Robolectric only records the started intent and does not launch the screen, so
        // AboutActivity is built by hand from this same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());
        TextView content = about.findViewById(R.id.activity_about_synopsis_txt);
        // The about text in the data is HTML, so it goes through Html.fromHtml and is compared as
        // plain text, which is how the TextView's getText reads back.
        String expected = Html.fromHtml(data.getJSONObject("texts").getString("about")).toString();
        assertTrue(Wait.until(() -> expected.equals(content.getText().toString())));
        about.findViewById(R.id.menubarLeft).performClick();
        assertTrue(about.isFinishing());
    }
}
