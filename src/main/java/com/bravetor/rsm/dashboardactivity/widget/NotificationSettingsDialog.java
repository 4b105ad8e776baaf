/*
 * Edits a widget's notification options (ringtone on or off, which ringtone, vibration length and
 * repeat delay) in a non-cancelable dialog over a WidgetConfig handed in through newInstance.
 * loadSettings reads the config JSON into fields and indices, and onCreateView then wires the
 * views to them. Each listener changes a field and calls updateViews, which redraws every control
 * from those fields. Vibration and repeat are held as indices into parallel label and value
 * arrays, and these indices are also the seek bar progress values. Only the close button calls
 * saveToSettings, which writes the fields back to the WidgetConfig members and its JSON and then
 * saves it.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import org.json.JSONException;

import ringtonepicker.RingtonePickerDialog;
import ringtonepicker.RingtonePickerListener;

public class NotificationSettingsDialog extends DialogFragment {

    /**
     * Form state between loadSettings and saveToSettings; the views only mirror it through
     * updateViews.
     */
    private boolean ringtoneEnabled = false;
    private Button ringtoneButton;
    private CheckBox ringtoneCheckBox;
    private int vibrationIndex = 0;
    private SeekBar vibrationSeekBar;
    private TextView vibrationText;
    private int repeatIndex = 0;
    private SeekBar repeatSeekBar;
    private TextView repeatText;
    private String ringtoneUri;
    /**
     * Labels and values are parallel: entry i of one belongs to entry i of the other, with values
     * in milliseconds, so both arrays must keep the same length and order.
     */
    private static String[] vibrationLabels = new String[] {"Disabled", "0.1s", "0.2s", "0.3s", "0.5s", "0.7s", "1s", "1.5s", "2s"};
    private static int[]    vibrationValues = new int[]    {   0,       100,    200,    300,    500,    700,   1000,  1500,  2000};

    /**
     * Same pairing for repeat delays in milliseconds; the last value, 0, means no repeat and must
     * stay last, since neverRepeatIndex is taken as length-1.
     */
    private static String[] repeatLabels = new String[]    {"10s",   "20s",   "30s",   "45s",   "60s",   "90s",   "2m",   "3m",   "5m",   "7m",  "10m",  "15m",  "20m",  "never"};
    private static int[]    repeatValues = new int[]       { 10000,  20000,  30000,  45000,  60000,  90000,  120000, 180000, 300000, 420000, 600000, 900000, 1200000, 0};
    private static final int neverRepeatIndex = repeatValues.length-1;

    private WidgetConfig settings;

    /**
     * Linear search for a stored delay: 120000 gives 6 ("2m"), while a value not in the table,
     * such as 5000, gives 13 ("never").
     */
    private int repeatIndexOf(int v) {
        for (int i=0; i<repeatValues.length; i++)
            if (repeatValues[i] == v) return i;
        return neverRepeatIndex; //default to "never" in case of doubt
    }

    /**
     * Same lookup for vibration: 200 gives 2 ("0.2s"), and an unlisted 250 gives 0 ("Disabled").
     */
    private int vibrationIndexOf(int v) {
        for (int i=0; i<vibrationValues.length; i++)
            if (vibrationValues[i] == v) return i;
        return 0; //default to 0 (no vibration) in case of doubt
    }

    /**
     * Must run before updateViews, which parses ringtoneUri and indexes the label arrays with
     * these fields; with the defaults, an empty config shows the notification sound, ringtone off,
     * 0.2s vibration and a 2m repeat.
     */
    private void loadSettings(Context context) {
        ringtoneUri = settings.config.optString("notification_ringtone");
        // optString gives "" for a missing key, never null; and the default must stay a full Uri,
        // not its path, for Uri.parse to find the ringtone again.
        if (ringtoneUri == null || ringtoneUri.isEmpty()) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        }
        ringtoneEnabled = settings.config.optBoolean("notification_has_ringtone", false);
        vibrationIndex = vibrationIndexOf(settings.config.optInt("notification_vibration", 200));
        repeatIndex = repeatIndexOf(settings.config.optInt("notification_repeat_delay", 120000));
    }

    public NotificationSettingsDialog() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     *
     * @return A new instance of this fragment.
     */
    public static NotificationSettingsDialog newInstance() {
        NotificationSettingsDialog fragment = new NotificationSettingsDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static NotificationSettingsDialog newInstance(WidgetConfig settings) {
        NotificationSettingsDialog fragment = newInstance();
        // settings lives only in this field and not in the arguments bundle, so it is lost when
        // the system rebuilds the fragment.
        fragment.settings = settings;
        return fragment;
    }

    /**
     * Each value goes both to the WidgetConfig member and to its JSON under the keys loadSettings
     * reads, so a reload restores the same indices; a JSONException is only printed and skips the
     * keys after it, and save() still runs.
     */
    private void saveToSettings() {
        try {
            settings.ringtone = ringtoneUri;
            settings.config.put("notification_ringtone", ringtoneUri);

            settings.hasRingtone = ringtoneEnabled;
            settings.config.put("notification_has_ringtone", ringtoneEnabled);

            settings.vibration = vibrationValues[vibrationIndex];
            settings.config.put("notification_vibration", settings.vibration);

            settings.repeatDelay = repeatValues[repeatIndex];
            settings.config.put("notification_repeat_delay", settings.repeatDelay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        settings.save();
    }

    /**
     * Needs all four views already looked up, so it may only run once onCreateView has found them.
     * The ringtone button is disabled while the checkbox is off, but it still shows the title.
     */
    private void updateViews() {
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneUri));
        // getRingtone gives null for a Uri it cannot play (no such sound, no media): the Uri
        // itself is shown then.
        ringtoneButton.setText(ringtone != null ? ringtone.getTitle(getActivity()) : ringtoneUri);
        ringtoneButton.setEnabled(ringtoneEnabled);

        vibrationSeekBar.setProgress(vibrationIndex);
        vibrationText.setText(vibrationLabels[vibrationIndex]);

        repeatSeekBar.setProgress(repeatIndex);
        repeatText.setText(repeatLabels[repeatIndex]);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the objects its caller hands in.
        if (settings == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.dashboard_widget_config_notification, container, false);

        // Loaded before any view is set up, since each view takes its first state from these
        // fields.
        loadSettings(getActivity());

        ringtoneButton = view.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_button);
        // Opens a picker over notification, ringtone and alarm sounds, with the current choice
        // preselected and sample playback on; a selection changes ringtoneUri only in memory until
        // the dialog is closed.
        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RingtonePickerDialog.Builder ringtoneDialogBuilder = new RingtonePickerDialog.Builder(
                        getActivity(),
                        getFragmentManager());
                ringtoneDialogBuilder.setTitle(getString(R.string.dashboard_widget_config_ringtone_title));
                ringtoneDialogBuilder.addRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
                ringtoneDialogBuilder.addRingtoneType(RingtoneManager.TYPE_RINGTONE);
                ringtoneDialogBuilder.addRingtoneType(RingtoneManager.TYPE_ALARM);
                ringtoneDialogBuilder.setPositiveButtonText(getString(R.string.dashboard_widget_config_ringtone_ok));
                ringtoneDialogBuilder.setCancelButtonText(getString(R.string.dashboard_widget_config_ringtone_cancel));
                ringtoneDialogBuilder.setPlaySample(true);

                ringtoneDialogBuilder.setListener(new RingtonePickerListener() {
                    @Override
                    public void onRingtoneSelected(String id, Uri uri) {
                        ringtoneUri = uri.toString();
                        updateViews();
                    }
                });
                ringtoneDialogBuilder.setCurrentRingtoneUri(Uri.parse(ringtoneUri));
                ringtoneDialogBuilder.show();
            }
        });
        ringtoneButton.setEnabled(ringtoneEnabled);

        ringtoneCheckBox = view.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_checkbox);
        // The state is set before the listener is attached, so no updateViews runs here while the
        // seek bar texts are still unset.
        ringtoneCheckBox.setChecked(ringtoneEnabled);
        ringtoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ringtoneEnabled = isChecked;
                updateViews();
            }
        });

        vibrationSeekBar = view.findViewById(R.id.dashboard_widget_config_notification_vibration_seekbar);
        // A max of length-1 makes progress 0..8 match the nine array indices one to one.
        vibrationSeekBar.setMax(vibrationValues.length-1);
        // Progress is set before the listener exists, so updateViews is not called while
        // vibrationText is still null.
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
        vibrationText = view.findViewById(R.id.dashboard_widget_config_notification_vibration_seekbar_text);

        repeatSeekBar = view.findViewById(R.id.dashboard_widget_config_notification_repeat_seekbar);
        // Progress 0..13, one step for each repeat entry; step 13 is "never".
        repeatSeekBar.setMax(repeatValues.length-1);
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
        repeatText = view.findViewById(R.id.dashboard_widget_config_notification_repeat_seekbar_text);


        setCancelable(false); //disable "cancel" button on back key and disable close by outside touch

        // With cancel disabled this button is the only way out, and the only place where changes
        // are saved.
        View closeButton = view.findViewById(R.id.dashboard_widget_config_button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToSettings();
                dismiss();
            }
        });

        // First full draw, now that every view field is assigned.
        updateViews();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog; the layout is set here
        // because the dialog window exists by onStart.
        Dialog dialog = getDialog();
        // Content width when AppTools.largeScreen is set, full width otherwise.
        int width = AppTools.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (dialog != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }


}
