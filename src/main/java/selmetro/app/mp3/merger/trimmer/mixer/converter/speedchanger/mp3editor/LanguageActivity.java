/*
 * Lets the user pick one of fourteen interface languages and applies the choice by restarting the
 * screen. On open it reads the saved language code, falls back to the current default language
 * when none is saved, and checks the matching radio button before any listener is attached. Each
 * button's listener saves its code through AppPrefs, makes it the JVM default locale, pushes it
 * into the base context's resources and relaunches the activity with its own intent, so the layout
 * is inflated again. Leaving the screen either opens DashboardActivity or just finishes, depending
 * on a flag in AppPrefs that is cleared afterwards.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.AppPrefs;

import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {
    private TextView titleText;
    private ImageView backButton;
    /**
     * One button per supported language; each is tied to exactly one two-letter code, both in the
     * check chain and in its own listener.
     */
    private RadioButton englishButton,russianButton, czechButton, turkishButton,
            danishButton, germanButton, greekButton, spanishButton, frenchButton,
            hungarianButton, italianButton, japaneseButton, koreanButton, dutchButton;
    /**
     * Loaded once from the asset "Light.ttf" and applied to every language button.
     */
    private Typeface typeface;
    /**
     * Holds the saved code or, when that is empty, the default locale's language; it is used only
     * to pick the button that starts checked.
     */
    private String languageCode = "";
    Locale appLocale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies is in place before the layout,
        // including the title string, is inflated.
        Mp3EditorApplication.applyLanguage(this);
        setContentView(R.layout.activity_language);

        englishButton = (RadioButton) findViewById(R.id.EnglishRadioButton);
        russianButton = (RadioButton) findViewById(R.id.RussianRadioButton);
        czechButton = (RadioButton) findViewById(R.id.CzechRadioButton);
        turkishButton = (RadioButton) findViewById(R.id.TurkishRadioButton);

        danishButton = (RadioButton) findViewById(R.id.DanishRadioButton);
        germanButton = (RadioButton) findViewById(R.id.GermanRadioButton);
        greekButton = (RadioButton) findViewById(R.id.GreekRadioButton);
        spanishButton = (RadioButton) findViewById(R.id.SpanishRadioButton);
        frenchButton = (RadioButton) findViewById(R.id.FrenchRadioButton);
        hungarianButton = (RadioButton) findViewById(R.id.HungarianRadioButton);
        italianButton = (RadioButton) findViewById(R.id.ItalianRadioButton);
        japaneseButton = (RadioButton) findViewById(R.id.JapaneseRadioButton);
        koreanButton = (RadioButton) findViewById(R.id.KoreanRadioButton);
        dutchButton = (RadioButton) findViewById(R.id.DutchRadioButton);

        backButton = findViewById(R.id.ToolbarBackImageView);
        // The toolbar arrow goes through onBackPressed, so it makes the same dashboard-or-finish
        // decision as the back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
        // The title is read from resources, so it appears in whichever locale the resources hold
        // at this point.
        titleText.setText(getResources().getString(R.string.change_language));

        typeface = Typeface.createFromAsset(getAssets(), "Light.ttf");
        // This instance is only read here; the listeners save through the static
        // AppPrefs.setLanguage.
        AppPrefs appPrefs = new AppPrefs(LanguageActivity.this);
        languageCode = appPrefs.getLanguage();
        // Example: with nothing saved and a default locale of Japanese, getLanguage() gives "ja"
        // and the Japanese button starts checked. A code outside the fourteen below, such as "pt",
        // leaves every button unchecked.
        if (languageCode.isEmpty()) languageCode = Locale.getDefault().getLanguage();
        englishButton.setTypeface(typeface);
        russianButton.setTypeface(typeface);
        czechButton.setTypeface(typeface);
        turkishButton.setTypeface(typeface);

        danishButton.setTypeface(typeface);
        germanButton.setTypeface(typeface);
        greekButton.setTypeface(typeface);
        spanishButton.setTypeface(typeface);
        frenchButton.setTypeface(typeface);
        hungarianButton.setTypeface(typeface);
        italianButton.setTypeface(typeface);
        japaneseButton.setTypeface(typeface);

        koreanButton.setTypeface(typeface);
        dutchButton.setTypeface(typeface);

        // contentEquals compares the whole string, so a value carrying a region would match no
        // branch. The buttons are checked here, before any listener exists, so restoring the state
        // cannot trigger a restart.
        if (languageCode.contentEquals("en")) {
            englishButton.setChecked(true);
        } else if (languageCode.contentEquals("cs")) {
            czechButton.setChecked(true);
        } else if (languageCode.contentEquals("da")) {
            danishButton.setChecked(true);
        } else if (languageCode.contentEquals("de")) {
            germanButton.setChecked(true);
        } else if (languageCode.contentEquals("el")) {
            greekButton.setChecked(true);
        } else if (languageCode.contentEquals("es")) {
            spanishButton.setChecked(true);
        } else if (languageCode.contentEquals("fr")) {
            frenchButton.setChecked(true);
        } else if (languageCode.contentEquals("hu")) {
            hungarianButton.setChecked(true);
        } else if (languageCode.contentEquals("it")) {
            italianButton.setChecked(true);
        } else if (languageCode.contentEquals("ja")) {
            japaneseButton.setChecked(true);
        } else if (languageCode.contentEquals("ko")) {
            koreanButton.setChecked(true);
        } else if (languageCode.contentEquals("nl")) {
            dutchButton.setChecked(true);
        } else if (languageCode.contentEquals("ru")) {
            russianButton.setChecked(true);
        } else if (languageCode.contentEquals("tr")) {
            turkishButton.setChecked(true);
        }

        //Check Listener
        czechButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Every listener from here on repeats these steps with its own code: only a change to
            // checked acts, and an uncheck does nothing.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                czechButton.setChecked(isChecked);
                if (isChecked) {
                    // The code is saved first so it survives the restart below; the new instance
                    // reads it back through getLanguage in onCreate.
                    AppPrefs.setLanguage("cs");
                    Locale locale = new Locale("cs");
                    // Locale.setDefault changes the process-wide default, which is also what the
                    // empty-preference fallback in onCreate reads.
                    Locale.setDefault(locale);
                    // A fresh Configuration carrying only this locale is pushed into the base
                    // context's Resources, so later string lookups resolve in that language.
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    // getIntent reuses the intent this activity was started with, so the
                    // relaunched copy gets the same extras. FLAG_ACTIVITY_NO_ANIMATION and
                    // overridePendingTransition(0,0) hide the swap.
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // finish is requested before startActivity, so the old instance leaves the
                    // stack and only one language screen remains.
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Danish, "da", with the same steps. A new language needs a button, a branch in the check
        // chain and a listener like this one, all using the same code.
        danishButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                danishButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("da");
                    Locale locale = new Locale("da");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // German, "de": the code saved here is the one the check chain compares after the restart,
        // so the two must match or no button ends up checked.
        germanButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                germanButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("de");
                    Locale locale = new Locale("de");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Greek, "el": Locale takes the ISO 639 language code, not a country code, which is why
        // Greek is "el".
        greekButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                greekButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("el");
                    Locale locale = new Locale("el");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Spanish, "es": the locale is built from the language alone and carries no country.
        spanishButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spanishButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("es");
                    Locale locale = new Locale("es");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // French, "fr": checking the button starts the restart at once, so no other state on this
        // screen is kept.
        frenchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frenchButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("fr");
                    Locale locale = new Locale("fr");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Hungarian, "hu": the listener runs on the main thread, so the default-locale change, the
        // resource update and the relaunch happen in that order before the callback returns.
        hungarianButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hungarianButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("hu");
                    Locale locale = new Locale("hu");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Italian, "it": tapping the button that is already checked does not change its state, so
        // this listener does not fire and nothing restarts.
        italianButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                italianButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("it");
                    Locale locale = new Locale("it");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Japanese, "ja": the new instance runs onCreate again, so the typeface and the title are
        // applied afresh under the new resources.
        japaneseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                japaneseButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("ja");
                    Locale locale = new Locale("ja");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Korean, "ko": after the restart, onCreate re-reads the saved code and checks this button
        // before the listeners are attached again.
        koreanButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                koreanButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("ko");
                    Locale locale = new Locale("ko");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Dutch, "nl": the intent is reused unchanged, so whether back opens the dashboard depends
        // on the AppPrefs flag, not on anything in the intent.
        dutchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dutchButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("nl");
                    Locale locale = new Locale("nl");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });

        // English, "en": the first branch of the check chain, so a default locale of English also
        // selects this button when nothing is saved.
        englishButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                englishButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("en");
                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Russian, "ru": the button is declared second among the fields but tested near the end of
        // the chain; the order there does not matter because each code matches one branch.
        russianButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                russianButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("ru");
                    Locale locale = new Locale("ru");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
        // Turkish, "tr": the last listener. All fourteen buttons get one, so every checked button
        // triggers a save and a restart.
        turkishButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                turkishButton.setChecked(isChecked);
                if (isChecked) {
                    AppPrefs.setLanguage("tr");
                    Locale locale = new Locale("tr");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    LanguageActivity.this.startActivity(refresh);
                    overridePendingTransition(0,0);
                }
            }
        });
    }

    /**
     * When appLocale is set, an incoming configuration change is rewritten to carry that locale,
     * and the default locale and base resources are reset to it, so the chosen language outlasts
     * the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appLocale != null) {
            newConfig.locale = appLocale;
            Locale.setDefault(appLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item is handled, with the same logic as the back key; other
        // items fall through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads a flag from AppPrefs to decide where back goes. The flag is cleared on both branches,
     * so the next visit does a plain finish unless something sets it again.
     */
    @Override
    public void onBackPressed() {
        AppPrefs appPrefs = new AppPrefs(LanguageActivity.this);
        if (appPrefs.shouldOpenDashboard()) {
            // With the flag set, the dashboard is started, and finishAffinity then finishes this
            // activity along with every activity below it in the task that shares its affinity, so
            // the old screens beneath it are cleared.
            Intent intent = new Intent(LanguageActivity.this, DashboardActivity.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finishAffinity();
        } else {
            finish();
        }
        // A new AppPrefs instance is made for the clear. Resetting the flag after the finish calls
        // still works, because finish and finishAffinity only schedule the activity's end.
        appPrefs = new AppPrefs(LanguageActivity.this);
        appPrefs.clearOpenDashboard();
    }
}
