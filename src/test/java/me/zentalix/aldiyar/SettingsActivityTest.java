/*
 * Checks that SettingsActivity shows the saved text size and notification switch, writes each
 * change to shared preferences as soon as it is made, and shows the new values when the screen is
 * opened again.
 */
package me.zentalix.aldiyar;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zentalix.aldiyar.Configuration.Configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void fontSizeAndNotificationsAreSavedAndComeBack() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        SeekBar bar = settings.findViewById(R.id.textSizeSeekBar);
        ToggleButton notifications = settings.findViewById(R.id.notificationsToggleButton);
        // A fresh install shows progress 19 and notifications on, matching the defaults passed to
        // ReadSharedPreferences below.
        assertEquals(19, bar.getProgress());
        assertTrue(notifications.isChecked());

        // At progress 24 the sample's getTextSize, in pixels, is 29, while the label shows the raw
        // progress.
        bar.setProgress(24);
        assertEquals(29f, ((TextView) settings.findViewById(R.id.sampleTextView)).getTextSize(), 0.01);
        assertEquals("24", ((TextView) settings.findViewById(R.id.textSizetextView)).getText().toString());
        // Both values are stored as strings and are already saved before the screen is left;
        // switching off stores "0".
        notifications.performClick();
        assertEquals("24", Configuration.ReadSharedPreferences(settings, "textSize", "19"));
        assertEquals("0", Configuration.ReadSharedPreferences(settings, "notifications", "1"));

        // Back finishes the screen, and a new instance reads progress 24 and notifications off
        // back from preferences.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        SettingsActivity reopened = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(24, ((SeekBar) reopened.findViewById(R.id.textSizeSeekBar)).getProgress());
        assertFalse(((ToggleButton) reopened.findViewById(R.id.notificationsToggleButton)).isChecked());
    }
}
