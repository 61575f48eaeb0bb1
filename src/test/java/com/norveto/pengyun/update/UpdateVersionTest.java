/*
 * Covers the update prompt against the version block of stubs/server/data.json. At MainActivity
 * start, an older app must see a cancelable hint with the server's version name and description.
 * Tapping update there must download a file with a zip signature and start the package installer.
 * From the Me tab, an app already at the server's version gets a status dialog instead, and a
 * forced update hides the later button and cannot be dismissed. The helpers find a dialog by a
 * view it contains.
 */
package com.norveto.pengyun.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The version check at start and from the Me tab against the server's version (data.json: 1.0.1; the app: 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The shown dialog holding this view, or null. */
    private static Dialog shown(int viewId) {
        // Robolectric's shown-dialog list can still hold dismissed dialogs, so isShowing keeps
        // only those still on screen.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void olderAppIsOfferedTheNewVersionAndInstallsTheDownload() throws Exception {
        // Read relative to the working directory, so the expected texts follow whatever that file
        // holds.
        JSONObject version = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getJSONObject("version");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Wait.until(() -> shown(R.id.dialog_updata_hint_version_txt) != null));
        Dialog hint = shown(R.id.dialog_updata_hint_version_txt);
        assertEquals("最新版本：V" + version.getString("versionName"), text(hint, R.id.dialog_updata_hint_version_txt));
        assertEquals(version.getString("description"), text(hint, R.id.dialog_updata_hint_content_txt));
        // Not forced here: the later button is visible and the dialog can be cancelled.
        assertEquals(View.VISIBLE, hint.findViewById(R.id.dialog_updata_hint_later_btn).getVisibility());
        assertTrue(shadowOf(hint).isCancelable());

        hint.findViewById(R.id.dialog_updata_hint_promptly_btn).performClick();
        // Pressing update closes the hint, and a dialog holding a circular progress bar takes its
        // place.
        assertNull(shown(R.id.dialog_updata_hint_version_txt));
        Dialog progress = shown(R.id.idCircularProBar);
        // peek leaves the intent in the queue for getNextStartedActivity to take.
        assertTrue(Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a local file path. The file must start with the zip
        // signature PK, which every APK has, and be longer than four bytes.
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertTrue(apk.length > 4 && apk[0] == 'P' && apk[1] == 'K');
        // The progress dialog must be closed by the time the installer is started.
        assertFalse(progress.isShowing());
    }

    @Test
    public void currentAppIsToldItIsNewestAndAForcedUpdateCannotBeDismissed() {
        // The app sends the version its package has; an installed 1.0.1 is the server's own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meBtn).performClick();
        // Idles the main looper so the Me tab is in place before its update row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.meUpdate).performClick();
        assertTrue(Wait.until(() -> shown(R.id.dialog_status_center) != null));
        // The version quoted is the patched package versionName, not the server's own text.
        assertEquals("当前版本 V 1.0.1，已经是最新版了", text(shown(R.id.dialog_status_center), R.id.dialog_status_content));
        // Equal versions must not raise the update hint.
        assertNull(shown(R.id.dialog_updata_hint_version_txt));

        VersionUpdateBean forced = new VersionUpdateBean();
        forced.setVersionName("2.0.0");
        // Calls the check directly with a bean that sets only the version name 2.0.0 and passes
        // true. The asserts below expect that to give the forced form of the hint.
        UpdateVersion.updateVersion(forced, main, true);
        Dialog hint = shown(R.id.dialog_updata_hint_version_txt);
        assertEquals(View.GONE, hint.findViewById(R.id.dialog_updata_hint_later_btn).getVisibility());
        assertFalse(shadowOf(hint).isCancelable());
    }
}
