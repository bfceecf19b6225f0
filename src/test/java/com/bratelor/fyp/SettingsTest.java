/*
 * Checks the settings screens opened from the main menu: the audio quality list that writes
 * SampleRate, the encoding choice that only answers with a toast, and Up navigation from each
 * screen to its parent. It also checks the view-type choice that renames the second main tab once
 * MainActivity is opened again. Choices go through ChoicePickerDialogFragment, and results are
 * read back from AudCastService.sharedPreferences.
 */
package com.bratelor.fyp;

import android.widget.CheckedTextView;
import android.widget.ListView;

import com.bratelor.fyp.Activity.AudioQualityActivity;
import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.SettingActivity;
import com.bratelor.fyp.DialogFragment.AboutDialogFragment;
import com.bratelor.fyp.DialogFragment.ChoicePickerDialogFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void audioQualityListsSupportedRatesAndStoresTheChoice() {
        menu(R.id.action_settings);
        SettingActivity settings = started(SettingActivity.class);
        click(settings.findViewById(R.id.linearLayoutAudioQuality));
        AudioQualityActivity quality = started(AudioQualityActivity.class);
        // Before any choice, the label names the 48 KHz rate stored at start.
        assertEquals("Film Quality (48 KHz)", text(quality.findViewById(R.id.textViewPcm)));
        click(quality.findViewById(R.id.linearLayoutPCM));
        // The picker is opened and the activity then rotated, so the list is read from the
        // recreated dialog.
        quality = rotate(quality);
        ChoicePickerDialogFragment picker = dialog(quality, ChoicePickerDialogFragment.class);
        ListView choices = (ListView) view(picker, R.id.listViewChoices);
        // Seven rates are listed, and the checked one at index 6 matches the stored 48000.
        assertEquals(7, choices.getCount());
        assertTrue(((CheckedTextView) choices.getAdapter().getView(6, null, choices)).isChecked());
        // Picking by label stores 44100 and updates the label on the screen.
        pick(choices, "CD Quality (44 KHz)");
        assertEquals(44100, AudCastService.sharedPreferences.getInt("SampleRate", -1));
        assertEquals("CD Quality (44 KHz)", text(quality.findViewById(R.id.textViewPcm)));
        click(quality.findViewById(R.id.linearLayoutEncoding));
        assertEquals("Only 16-Bit Encoding is currently available...", toast());
        // Up goes to the screen that holds each one.
        assertTrue(shadowOf(quality).clickMenuItem(android.R.id.home));
        // The parent chain runs from AudioQualityActivity to SettingActivity to MainActivity.
        assertEquals(SettingActivity.class.getName(), quality.getParentActivityIntent().getComponent().getClassName());
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), settings.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void viewTypeSwitchesTheSecondTabAfterARestart() {
        menu(R.id.action_settings);
        SettingActivity settings = started(SettingActivity.class);
        click(settings.findViewById(R.id.linearLayoutViewType));
        ChoicePickerDialogFragment picker = dialog(settings, ChoicePickerDialogFragment.class);
        assertEquals("Select View Type", text(view(picker, R.id.textViewTitle)));
        pick((ListView) view(picker, R.id.listViewChoices), "View by Tags");
        // The choice labelled View by Tags is stored as Tags under ViewType.
        assertEquals("Tags", AudCastService.sharedPreferences.getString("ViewType", null));
        click(settings.findViewById(R.id.linearLayoutAbout));
        assertNotNull(dialog(settings, AboutDialogFragment.class));

        // MainActivity is destroyed and opened again in the same process, and the rebuilt second
        // tab carries the Tags label.
        StartApp.controller.pause().stop().destroy();
        MainActivity restarted = StartApp.open();
        assertEquals("Tags", restarted.getSupportActionBar().getTabAt(1).getText());
    }
}
