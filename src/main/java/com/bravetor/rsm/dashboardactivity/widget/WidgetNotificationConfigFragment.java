/*
 * Edits how a widget notifies: whether a ringtone plays and which one, how long the device
 * vibrates, and how often the alert repeats. loadSettings reads widget.config into four fields: a
 * ringtone URI string, a ringtone flag, and two indexes into the label and value tables. The views
 * are then built from those fields, so loadSettings must run before the views are created. The
 * checkbox, the seek bars and the ringtone picker each update one field and call updateViews,
 * which redraws every view from the fields. The close button runs saveSettings, which writes the
 * values to both the widget's typed fields and its config, and then saves the widget.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ringtonepicker.RingtonePickerDialog;
import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import org.json.JSONException;

/**
 * Dialog that edits a widget's notification settings. Choices are held as indexes into the
 * paired label and value tables below and are converted to stored values only on close.
 */
public class WidgetNotificationConfigFragment extends DialogFragment {

    /**
     * Turns the ringtone on or off, and also decides whether ringtoneButton is enabled.
     */
    private boolean hasRingtone = false;
    /**
     * Both indexes equal the progress of their seek bars, so they stay within the bounds of their
     * tables.
     */
    private int vibrationIndex = 0;
    private int repeatIndex = 0;
    /**
     * Entry i here labels entry i of vibrationValues, given in milliseconds, so both tables must
     * keep the same length and order; for example, index 4 shows "0.5s" and saves 500.
     */
    private static String[] vibrationLabels = new String[]{
            "Disabled",
            "0.1s",
            "0.2s",
            "0.3s",
            "0.5s",
            "0.7s",
            "1s",
            "1.5s",
            "2s"
    };
    private static int[] vibrationValues = new int[]{
            0,
            100,
            200,
            300,
            500,
            700,
            1000,
            1500,
            2000
    };
    /**
     * Fourteen entries, each paired with the entry at the same position in repeatValues; for
     * example, index 6 shows "2m" and saves 2 * 60 * 1000 = 120000.
     */
    private static String[] repeatLabels = new String[]{
            "10s",
            "20s",
            "30s",
            "45s",
            "60s",
            "90s",
            "2m",
            "3m",
            "5m",
            "7m",
            "10m",
            "15m",
            "20m",
            "never"
    };
    /**
     * The last entry, 0, is the stored value for "never".
     */
    private static int[] repeatValues = new int[]{
            10 * 1000,
            20 * 1000,
            30 * 1000,
            45 * 1000,
            60 * 1000,
            90 * 1000,
            2 * 60 * 1000,
            3 * 60 * 1000,
            5 * 60 * 1000,
            7 * 60 * 1000,
            10 * 60 * 1000,
            15 * 60 * 1000,
            20 * 60 * 1000,
            0
    };
    /**
     * Equals 13, the position of "never"; findRepeatIndex falls back to it for stored delays not
     * in the table.
     */
    private static final int repeatNeverIndex = repeatValues.length-1;
    /**
     * After loadSettings this holds the stored URI string, or the default notification sound when
     * none is stored.
     */
    private String ringtoneUri;
    private WidgetConfig widget;
    private Button ringtoneButton;
    private CheckBox ringtoneCheckBox;
    private SeekBar vibrationSeekBar;
    private TextView vibrationText;
    private SeekBar repeatSeekBar;
    private TextView repeatText;

    /**
     * The arguments bundle stays empty and widget stays null, so onCreate dismisses a fragment
     * made this way.
     */
    public static WidgetNotificationConfigFragment newInstance() {

        WidgetNotificationConfigFragment f = new WidgetNotificationConfigFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * Use this overload. onCreateView reads the widget settings, and the no-argument factory
     * leaves widget unset.
     */
    public static WidgetNotificationConfigFragment newInstance(WidgetConfig widget) {

        WidgetNotificationConfigFragment f = newInstance();

        // Kept only in a field and not in the arguments bundle, so the widget is lost when the
        // system recreates the fragment.
        f.widget = widget;

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the objects its caller hands in.
        if (widget == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // On normal screens the dialog fills the width; on large screens it wraps its content;
            // its height always wraps its content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AppTools.largeScreen) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dashboard_widget_config_notification, container, false);

        // Must come before the views are set up, because the checkbox and the seek bars are
        // initialised from the fields it fills.
        loadSettings(getActivity());

        ringtoneButton = v.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_button);
        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtonePickerDialog.Builder builder = new RingtonePickerDialog.Builder(getActivity(), getFragmentManager());

                builder.setTitle(getString(R.string.dashboard_widget_config_ringtone_title));                                               //Set the title of the dialog
                // The picker offers notification, ringtone and alarm sounds together.
                builder.addRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
                builder.addRingtoneType(RingtoneManager.TYPE_RINGTONE);
                builder.addRingtoneType(RingtoneManager.TYPE_ALARM);

                builder.setPositiveButtonText(getString(R.string.dashboard_widget_config_ringtone_ok));
                builder.setCancelButtonText(getString(R.string.dashboard_widget_config_ringtone_cancel));
                builder.setPlaySample(true);
                builder.setListener(new ringtonepicker.RingtonePickerListener() {
                    @Override
                    public void onRingtoneSelected(String ringtoneName, Uri ringtoneUri) {
                        // Only the string form is kept; updateViews parses it again to show the
                        // sound's title.
                        WidgetNotificationConfigFragment.this.ringtoneUri = ringtoneUri.toString();
                        updateViews();
                    }
                });
                // Opens the picker with the current sound selected.
                builder.setCurrentRingtoneUri(Uri.parse(ringtoneUri));
                builder.show();
            }
        });
        // The button can only be used while the checkbox is checked.
        ringtoneButton.setEnabled(hasRingtone);
        this.ringtoneCheckBox = v.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_checkbox);
        ringtoneCheckBox.setChecked(hasRingtone);
        this.ringtoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasRingtone = isChecked;
                updateViews();
            }
        });

        vibrationSeekBar = v.findViewById(R.id.dashboard_widget_config_notification_vibration_seekbar);
        // A maximum of length - 1, which is 8, maps each progress value straight to a valid table
        // index.
        vibrationSeekBar.setMax(vibrationValues.length - 1);
        vibrationSeekBar.setProgress(vibrationIndex);
        vibrationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vibrationIndex = progress;
                updateViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        vibrationText = v.findViewById(R.id.dashboard_widget_config_notification_vibration_seekbar_text);

        repeatSeekBar = v.findViewById(R.id.dashboard_widget_config_notification_repeat_seekbar);
        // A maximum of 13 lets the last position select "never".
        repeatSeekBar.setMax(repeatValues.length - 1);
        repeatSeekBar.setProgress(repeatIndex);
        repeatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                repeatIndex = progress;
                updateViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        repeatText = v.findViewById(R.id.dashboard_widget_config_notification_repeat_seekbar_text);

        // Back presses and outside touches do not close the dialog, so the user leaves through the
        // close button, which saves.
        setCancelable(false);

        v.findViewById(R.id.dashboard_widget_config_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save before dismissing so the widget holds the new values once the dialog is
                // gone.
                saveSettings();
                dismiss();
            }
        });

        updateViews();

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Redraws every control from the fields; every change handler and onCreateView call it after
     * updating the state.
     */
    private void updateViews() {

        // Looks up the ringtone by its URI to show its title as the button text.
        ringtoneButton.setText(RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneUri)).getTitle(getActivity()));
        ringtoneButton.setEnabled(hasRingtone);
        vibrationSeekBar.setProgress(vibrationIndex);
        vibrationText.setText(vibrationLabels[vibrationIndex]);
        repeatSeekBar.setProgress(repeatIndex);
        repeatText.setText(repeatLabels[repeatIndex]);
    }



    /**
     * Loads the notification settings from the widget.
     * @param context current activity context
     */
    private void loadSettings(Context context) {

        ringtoneUri = widget.config.optString("notification_ringtone");

        // optString gives "" for a missing key; the default is kept as a full Uri for Uri.parse.
        if(ringtoneUri.isEmpty()) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        }

        // A missing key means no ringtone.
        hasRingtone = widget.config.optBoolean("notification_has_ringtone", false);

        // The defaults are 200 ms, index 2 ("0.2s"), and 120000 ms, index 6 ("2m").
        vibrationIndex = findVibrationIndex(widget.config.optInt("notification_vibration", 200));
        repeatIndex = findRepeatIndex(widget.config.optInt("notification_repeat_delay", 2 * 60 * 1000));
    }

    /**
     * Needs an exact match; a stored value such as 250 has none and maps to index 0, "Disabled".
     */
    private int findVibrationIndex(int settingsValue) {
        for (int i = 0; i < vibrationValues.length; i++) {
            if (vibrationValues[i] == settingsValue) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A stored value with no match, such as 25000, maps to "never" rather than to the nearest
     * delay.
     */
    private int findRepeatIndex(int settingsValue) {
        for (int i = 0; i < repeatValues.length; i++) {
            if (repeatValues[i] == settingsValue) {
                return i;
            }
        }
        return repeatNeverIndex;
    }

    /**
     * Converts the indexes back to milliseconds and writes each value under the same key
     * loadSettings reads; if one put throws, the later values are skipped.
     */
    private void saveSettings() {

        try {
            widget.ringtone = ringtoneUri;
            widget.config.put("notification_ringtone", widget.ringtone);
            widget.hasRingtone = hasRingtone;
            widget.config.put("notification_has_ringtone", widget.hasRingtone);
            widget.vibration = vibrationValues[vibrationIndex];
            widget.config.put("notification_vibration", widget.vibration);
            widget.repeatDelay = repeatValues[repeatIndex];
            widget.config.put("notification_repeat_delay", widget.repeatDelay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSON error, so any values written before the error are still saved.
        widget.save();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
