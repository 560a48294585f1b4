/*
 * Shows a fullscreen alert screen that reads the health code from its launching intent and picks
 * one of three strings for alertTxt. BatteryServiceTest reaches it through SimpleMainActivity,
 * which forwards a tapped danger notification here with sHealth set. The close handler just
 * finishes the activity.
 */
package galtetia.SimplePowerManagement;

import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.PrefsActivity;

/**
 * Full-screen danger alert for the battery health in extra "sHealth": 3 overheat, 5 over-voltage,
 * 7 cold.
 */
public class SimpleBatteryAlertActivity extends PrefsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.simple_activity_battery_alert);

        // A missing extra gives 0, which matches none of the branches, so alertTxt keeps its
        // inflated text.
        int health = getIntent().getIntExtra("sHealth", 0);
        TextView alertText = findViewById(R.id.alertTxt);
        if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            alertText.setText(R.string.content_txt_64);
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            alertText.setText(R.string.content_txt_65);
        } else if (health == BatteryManager.BATTERY_HEALTH_COLD) {
            alertText.setText(R.string.content_txt_66);
        }
    }

    /**
     * Public with a single View parameter, the form that an android:onClick handler needs.
     */
    public void onCloseClicked(View v) {
        finish();
    }
}
