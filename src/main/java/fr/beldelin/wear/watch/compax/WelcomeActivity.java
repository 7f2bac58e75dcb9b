/*
 * Fills the welcome layout with the name and preview icon supplied by the application. The start
 * button then opens the config activity the application names and finishes this one, so Back does
 * not return here.
 */
package fr.beldelin.wear.watch.compax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

/**
 * Shown on the very first start: the app's name and preview; its button goes on to the config.
 */
public class WelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        AbstractMobileApplication app = (AbstractMobileApplication) getApplication();
        ((TextView) findViewById(R.id.welcome_name)).setText(app.getAppName());
        ((ImageView) findViewById(R.id.welcome_preview)).setImageResource(app.getPreviewIcon());
        findViewById(R.id.welcome_start).setOnClickListener(v -> {
            startActivity(new Intent(this, app.getConfigClass()));
            finish();
        });
    }
}
