/*
 * Dialog that binds an Android app widget to one dashboard slot, reconfigures the bound widget, or
 * deletes the slot. create hands in the slot settings, the dashboard host, the widget manager and
 * the widget host. The view reads the bound widget id back from settings.config. Select allocates
 * an id and opens the system widget picker. Pick and configure results arrive at the activity,
 * which passes them to handleActivityResult. That method either moves on to the provider's
 * configure screen or stores the id. Request codes come from the slot id, so results for different
 * slots can be told apart.
 */
package app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravetor.rsm.R;
import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

import java.util.ArrayList;

import org.json.JSONException;

public class WidgetConfigFragment extends DialogFragment {
    private AppWidgetManager appWidgetManager;
    private Button configureButton;
    private Button selectButton;
    private WidgetConfig settings;
    private TextView titleView;
    /**
     * Allocates app widget ids and releases them when a pick is cancelled or rejected, or when the
     * slot is deleted.
     */
    private WidgetHost widgetHost;
    private Widget.WidgetHost dashboardHost;
    /**
     * -1 means no widget is bound. It is the same sentinel used as the default for the intent
     * extras and the stored config.
     */
    private int widgetId = -1;

    // Each widget gets its own pair of request codes, derived from its id.
    public static int getPickRequestCode(WidgetConfig settings) {
        return ((int) settings.id) * 2;
    }

    public static int getConfigureRequestCode(WidgetConfig settings) {
        // The configure code is the odd code right after the pick code: slot id 3 gives pick code
        // 6 and configure code 7.
        return (((int) settings.id) * 2) + 1;
    }

    public static WidgetConfigFragment newInstance() {
        WidgetConfigFragment fragment = new WidgetConfigFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static WidgetConfigFragment create(WidgetConfig settings, Widget.WidgetHost dashboardHost, AppWidgetManager appWidgetManager, WidgetHost widgetHost) {
        WidgetConfigFragment fragment = newInstance();
        // These collaborators are kept only in fields and never go into the arguments bundle, so a
        // recreated instance starts without them.
        fragment.appWidgetManager = appWidgetManager;
        fragment.widgetHost = widgetHost;
        fragment.settings = settings;
        fragment.dashboardHost = dashboardHost;
        return fragment;
    }

    /**
     * Returns early until onCreateView has found both views, so result handling before then
     * changes only state.
     */
    private void updateUi() {
        if (this.configureButton == null || this.titleView == null) {
            return;
        }
        if (this.widgetId == -1) {
            this.configureButton.setEnabled(false);
            this.titleView.setText(R.string.dashboard_widget_config_title);
            return;
        }
        // An id can be stored while no provider info comes back for it. In that case the dialog
        // shows the default title with Configure disabled.
        AppWidgetProviderInfo widget = this.appWidgetManager.getAppWidgetInfo(this.widgetId);
        if (widget == null) {
            this.configureButton.setEnabled(false);
            this.titleView.setText(R.string.dashboard_widget_config_title);
            return;
        }
        // Configure is enabled only when the provider declares a configure activity. The title
        // becomes the provider's label.
        this.configureButton.setEnabled(widget.configure != null);
        this.titleView.setText(widget.label);
    }

    /**
     * Runs after the picker returns OK, and expects a non-null data intent. It turns away the
     * custom entry; otherwise it opens the provider's configure activity or, if there is none,
     * stores the id directly.
     */
    void handlePickResult(Activity activity, Intent data) {
        int requestCode = getConfigureRequestCode(this.settings);
        int appWidgetId = data.getIntExtra("appWidgetId", -1);
        String customWidget = data.getStringExtra("custom_widget");
        // This extra comes back when the user picked the custom entry added in startWidgetPick.
        // The id allocated for it is released and the user sees an unsupported-type message.
        if ("search_widget".equals(customWidget)) {
            this.widgetHost.deleteAppWidgetId(appWidgetId);
            new AlertDialog.Builder(activity).setMessage(R.string.dashboard_widget_android_unsupported_widget_type).setPositiveButton(R.string.about_ok, (d, dlgWhich) -> {
                d.dismiss();
            }).create().show();
            return;
        }
        AppWidgetProviderInfo widget = this.appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (widget.configure != null) {
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE");
            intent.setComponent(widget.configure);
            intent.putExtra("appWidgetId", appWidgetId);
            // The configure screen answers with the configure request code, so an OK result
            // reaches storeWidgetId through handleActivityResult.
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        // No configure step needed: treated as a successful configure result, which stores the id.
        handleActivityResult(activity, requestCode, Activity.RESULT_OK, data);
    }

    /**
     * Dispatches by request code and result. An OK pick continues into configuring, and an OK
     * configure stores the id. A cancelled pick or configure releases a newly allocated id.
     * Example: for slot 3, request 7 with RESULT_OK stores the id.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        int pickRequest = getPickRequestCode(this.settings);
        int configureRequest = getConfigureRequestCode(this.settings);
        Log.v("result", requestCode + ", " + resultCode + ", " + data);
        // Results for request codes of other widgets fall through and only refresh the UI.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequest) {
                handlePickResult(activity, data);
            } else if (requestCode == configureRequest) {
                storeWidgetId(data);
            }
        } else if ((requestCode == pickRequest || requestCode == configureRequest) && resultCode == Activity.RESULT_CANCELED && data != null) {
            int appWidgetId = data.getIntExtra("appWidgetId", -1);
            // A cancelled configure of the bound widget keeps it; only an id picked anew is released.
            if (appWidgetId != -1 && appWidgetId != this.widgetId) {
                this.widgetHost.deleteAppWidgetId(appWidgetId);
            }
        }
        updateUi();
    }

    /**
     * Takes the id from the extras and writes it into the slot's JSON config under widgetId, which
     * onCreateView reads back, then saves. A JSONException is only printed, and the in-memory id
     * stays set.
     */
    private void storeWidgetId(Intent data) {
        this.widgetId = data.getExtras().getInt("appWidgetId", -1);
        try {
            this.settings.config.put("widgetId", this.widgetId);
            this.settings.save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the configure activity for the bound id. Its OK result stores the same id again, and
     * nothing happens when the provider has no configure step.
     */
    private void launchConfigure(Activity activity) {
        int requestCode = getConfigureRequestCode(this.settings);
        AppWidgetProviderInfo widget = this.appWidgetManager.getAppWidgetInfo(this.widgetId);
        if (widget.configure != null) {
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE");
            intent.setComponent(widget.configure);
            intent.putExtra("appWidgetId", this.widgetId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    protected void startWidgetPick(Activity activity) {
        int requestCode = getPickRequestCode(this.settings);
        // A fresh id is allocated before picking so the picker can bind the chosen provider to it.
        // The cancel branch of handleActivityResult frees it again.
        int foundWidgetId = this.widgetHost.allocateAppWidgetId();
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_PICK");
        intent.putExtra("appWidgetId", foundWidgetId);
        // The picker pairs customInfo and customExtras entries by index. Choosing the one added
        // entry therefore returns the custom_widget extra that handlePickResult rejects.
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<>();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(getContext().getPackageName(), "com.bravetor.rsm.dashboardactivity.widget.AndroidWidget");
        info.label = "Remote System Monitor";
        info.icon = R.mipmap.ic_launcher;
        customInfo.add(info);
        intent.putParcelableArrayListExtra("customInfo", customInfo);
        ArrayList<Bundle> customExtras = new ArrayList<>();
        Bundle searchWidget = new Bundle();
        searchWidget.putString("custom_widget", "search_widget");
        customExtras.add(searchWidget);
        intent.putParcelableArrayListExtra("customExtras", customExtras);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The dialog closes right after launching the picker. The outcome arrives later through
     * handleActivityResult.
     */
    private void onSelectClick(View v) {
        startWidgetPick(getActivity());
        dismiss();
    }

    private void onConfigureClick(View v) {
        launchConfigure(getActivity());
        dismiss();
    }

    /**
     * Deletes the slot's settings, releases the bound id if there is one, and refreshes the
     * dashboard. It then closes the confirmation and this dialog.
     */
    private void onDeleteConfirmed(DialogInterface d, int dlgWhich) {
        this.settings.delete();
        if (this.widgetId != -1) {
            this.widgetHost.deleteAppWidgetId(this.widgetId);
        }
        this.dashboardHost.refresh();
        d.dismiss();
        dismiss();
    }

    private void onDeleteClick(View v) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.dashboard_widget_config_delete_widget_title).setMessage(R.string.dashboard_widget_config_delete_widget_message).setPositiveButton(R.string.dashboard_widget_config_delete_sensors_ok, (d, dlgWhich) -> {
            onDeleteConfirmed(d, dlgWhich);
        }).setNegativeButton(R.string.dashboard_widget_config_delete_sensors_cancel, (d, dlgWhich) -> {
            d.dismiss();
        }).show();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the objects its caller hands in.
        if (settings == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_widget_config_android_widget, container, false);
        // Reloads the bound id from the saved config each time the view is built, falling back to
        // -1 when none is stored.
        this.widgetId = this.settings.config.optInt("widgetId", -1);
        this.titleView = view.findViewById(R.id.dashboard_widget_config_Android_widget_title);
        this.selectButton = view.findViewById(R.id.dashboard_widget_config_android_widget_select_widget_button);
        this.selectButton.setOnClickListener((v) -> {
            onSelectClick(v);
        });
        this.configureButton = view.findViewById(R.id.dashboard_widget_config_android_widget_configure_widget_button);
        this.configureButton.setOnClickListener((v) -> {
            onConfigureClick(v);
        });
        view.findViewById(R.id.dashboard_widget_config_button_delete).setOnClickListener((v) -> {
            onDeleteClick(v);
        });
        view.findViewById(R.id.dashboard_widget_config_button_close).setOnClickListener((v) -> {
            onCloseClick(v);
        });
        updateUi();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is shown embedded rather than as a dialog, so
        // the window sizing is skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Height always wraps, width wraps only when largeScreen is set.
            dialog.getWindow().setLayout(AppTools.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
