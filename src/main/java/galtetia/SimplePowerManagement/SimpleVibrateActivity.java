/*
 * Binds two radio groups to int preferences in PM_PREF_SIMPLE. On create each group checks its
 * stored child, and each later choice is written through the inherited putInt. Both ways of
 * leaving the screen set RESULT_OK before finishing, so the opener always sees the same result.
 */
package galtetia.SimplePowerManagement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.util.PrefsActivity;

/**
 * Alert mode screen opened from the settings: sound, vibration or both (nAlertMode 0, 1, 2) and
 * the vibration pattern (nVibrateVal 0 to 4, TimingConfig's patterns in the service's order). Each
 * choice is stored at once; the child position is the stored value.
 */
public class SimpleVibrateActivity extends PrefsActivity {

    RadioGroup alertModeGroup;
    RadioGroup vibrateGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity_vibrate);

        alertModeGroup = findViewById(R.id.radioGroupMode);
        vibrateGroup = findViewById(R.id.radioGroupVibrate);

        bindToPref(alertModeGroup, "nAlertMode");
        bindToPref(vibrateGroup, "nVibrateVal");
    }

    /**
     * Checks the group's stored child and stores the child position of each later choice.
     */
    private void bindToPref(RadioGroup group, final String key) {
        // The stored child is checked before the listener is attached, so restoring the choice
        // does not write it back. A stored index beyond the group's children would make getChildAt
        // return null.
        SharedPreferences prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        ((RadioButton) group.getChildAt(prefs.getInt(key, 0))).setChecked(true);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOfChild counts every child view, so the stored number matches the button's
                // position only while the group holds nothing but its buttons, in order.
                putInt(key, group.indexOfChild(group.findViewById(checkedId)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    public void onCloseClicked(View v) {
        closeScreen();
    }

    private void closeScreen() {
        // Back and close share this path, so the caller gets RESULT_OK whichever way the screen is
        // left.
        setResult(RESULT_OK);
        finish();
    }
}
