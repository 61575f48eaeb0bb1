// Stand-in for Vitamio's native-decoder check: the stand-in player needs no native libraries, so they are always ready.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
