/*
 * Shows the settings screen, whose back arrow closes it and whose language row opens
 * LanguageActivity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Settings screen opened from the dashboard. Its one entry leads to the language picker.
 */
public class AppSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it sets is already in place when the layout and
        // the title string are read.
        Mp3EditorApplication.applyLanguage(this);
        setContentView(R.layout.activity_app_setting);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(getResources().getString(R.string.settings_text));
        findViewById(R.id.ToolbarBackImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.LanguageLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppSettingActivity.this, LanguageActivity.class));
                // Passing 0 for both animations opens the language screen with no transition
                // animation.
                overridePendingTransition(0, 0);
            }
        });
    }
}
