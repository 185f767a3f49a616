/*
 * Walks the settings path from the dashboard to the language picker and checks that a choice is
 * saved in AppPrefs and used by every screen built afterwards. choose taps a radio button and
 * expects the picker to finish and restart itself. It then builds the restarted picker from that
 * intent, so its strings reflect the new locale. shown counts the views displaying a text, and
 * each check expects exactly one.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.AppPrefs;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /** How many views of the screen show exactly this text. */
    private static int shown(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.size();
    }

    /** Taps the language and returns the screen it restarts as. */
    private static LanguageActivity choose(LanguageActivity picker, int buttonId) {
        picker.findViewById(buttonId).performClick();
        // The tap must finish the current picker, and the intent started alongside must reopen
        // LanguageActivity itself.
        assertTrue(picker.isFinishing());
        Intent restart = Steps.started(picker);
        assertEquals(LanguageActivity.class.getName(), restart.getComponent().getClassName());
        return Robolectric.buildActivity(LanguageActivity.class, restart).setup().get();
    }

    @Test
    public void choosingALanguageSavesItAndEveryScreenShowsItsStrings() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.AppSettingImageView).performClick();
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class, Steps.started(dashboard)).setup().get();
        settings.findViewById(R.id.LanguageLayout).performClick();
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, Steps.started(settings)).setup().get();
        // On a fresh start English is checked and the picker's title is in English.
        assertTrue(((RadioButton) picker.findViewById(R.id.EnglishRadioButton)).isChecked());
        assertEquals(1, shown(picker, "Change language"));

        picker = choose(picker, R.id.GermanRadioButton);
        assertEquals("de", AppPrefs.getLanguage());
        assertEquals(1, shown(picker, "Sprache ändern"));
        // A dashboard built after the change shows German text, so the saved choice reaches
        // screens beyond the picker.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(1, shown(dashboard, "Meine Kreationen"));
        assertEquals(1, shown(dashboard, "Schneiden"));

        // A picker built without the restart intent still has German checked, so the radio state
        // comes from the saved preference.
        picker = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertTrue(((RadioButton) picker.findViewById(R.id.GermanRadioButton)).isChecked());
        assertEquals(1, shown(choose(picker, R.id.EnglishRadioButton), "Change language"));
        assertEquals("en", AppPrefs.getLanguage());
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(1, shown(dashboard, "My creations"));
    }
}
