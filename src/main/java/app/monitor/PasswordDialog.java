/*
 * Prompts for a server's password in a custom layout, with the checkbox ticked when the server
 * already has a password. OK stores the entered text and the checkbox state on the Server, saves
 * the Server, then calls onPasswordEntered. Cancel only dismisses and calls onPasswordCancelled.
 * Back presses do not close the dialog, so the two buttons are the way out.
 */
package app.monitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravetor.rsm.R;
import com.bravetor.rsm.Server;

public abstract class PasswordDialog {

    public static AlertDialog show(
            Activity context,
            Server server,
            PasswordListener listener) {

        LayoutInflater inflater = context.getLayoutInflater();
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // when setView attaches it.
        View layout = inflater.inflate(R.layout.dialog_password, null);
        TextView title = layout.findViewById(R.id.dialog_password_title);
        title.setText(context.getString(R.string.dialog_password_title, server.name));
        EditText passwordField = layout.findViewById(R.id.dialog_password_field);
        CheckBox checkBox = layout.findViewById(R.id.dialog_password_checkbox);
        // The box is only ever set here, never cleared, so when hasPassword is false its state
        // comes from the layout's default.
        if (server.hasPassword) {
            checkBox.setChecked(true);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.dialog_password_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The fields are updated and saved before the listener runs, so the
                        // listener sees the persisted state.
                        server.setPassword(passwordField.getText().toString());
                        server.hasPassword = checkBox.isChecked();
                        server.save(checkBox.getContext().getApplicationContext());
                        listener.onPasswordEntered(server);
                    }
                })
                .setNegativeButton(R.string.dialog_password_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onPasswordCancelled(server);
                    }
                })
                .create();
        // Asks for the soft keyboard to appear when the dialog shows; this needs the window, which
        // create has already built.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public interface PasswordListener {
        void onPasswordEntered(Server server);
        void onPasswordCancelled(Server server);
    }
}
