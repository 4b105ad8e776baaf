/*
 * Shows a modal form to create or edit one Server and writes the edited values back on save. show
 * builds the dialog, wires its checkboxes and buttons, and refuses to run again once this instance
 * has a dialog. An inline message panel overlays the form for validation errors and for delete
 * confirmation, and its OK and cancel buttons are given new handlers each time the panel is shown.
 * A successful save or delete, and cancel, each dismiss the dialog and call onEditDone so the
 * caller can reload.
 */
package com.bravetor.rsm;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

class ServerEditDialog {
    /**
     * Set on the first show and not cleared here, so one instance shows its dialog once.
     * ServerListFragment creates a new ServerEditDialog for each edit.
     */
    private Dialog dialog;
    private ServerEditListener listener;
    private Server server;

    interface ServerEditListener {
        void onEditDone();
    }

    ServerEditDialog(ServerEditListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false and does nothing if this instance already built a dialog, and true once the
     * dialog is shown. The dialog is not cancelable, so only its buttons close it.
     */
    boolean show(Context context, Server s) {
        if (this.dialog != null) {
            return false;
        }
        this.server = s;
        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.server_edit_dialog);
        // Opens the soft keyboard together with the dialog.
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.dialog.setCancelable(false);
        TextView txtTitle = this.dialog.findViewById(R.id.server_edit_title);
        final EditText txtName = this.dialog.findViewById(R.id.server_edit_name_field);
        final EditText txtIp = this.dialog.findViewById(R.id.server_edit_ip_field);
        final CheckBox chkPort = this.dialog.findViewById(R.id.server_edit_port_checkbox);
        final EditText txtPort = this.dialog.findViewById(R.id.server_edit_port_field);
        final CheckBox chkPassword = this.dialog.findViewById(R.id.server_edit_password_checkbox);
        final EditText txtPassword = this.dialog.findViewById(R.id.server_edit_password_field);
        Button deleteButton = this.dialog.findViewById(R.id.server_edit_button_delete);
        Button cancelButton = this.dialog.findViewById(R.id.server_edit_button_cancel);
        Button saveButton = this.dialog.findViewById(R.id.server_edit_button_save);
        final View container = this.dialog.findViewById(R.id.server_edit_message_container);
        // Swallow touches so the views behind the message overlay stay inactive
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        final TextView messageText = this.dialog.findViewById(R.id.server_edit_message_text);
        final Button messageOk = this.dialog.findViewById(R.id.server_edit_message_ok);
        final Button messageCancel = this.dialog.findViewById(R.id.server_edit_message_cancel);
        // A null server means a new entry. A fresh Server is created so that save always has an
        // object to write into, and delete is disabled.
        if (this.server == null) {
            this.server = new Server();
            txtTitle.setText(R.string.server_edit_title_new);
            this.dialog.findViewById(R.id.server_edit_button_delete).setEnabled(false);
        } else {
            txtTitle.setText(R.string.server_edit_title_edit);
            txtName.setText(this.server.name);
            // The "#" prefix set by Server.copyFrom is hidden in the field, and the save handler
            // restores it if the address is unchanged.
            if (this.server.ip.startsWith("#")) {
                txtIp.setText(this.server.ip.substring(1));
            } else {
                txtIp.setText(this.server.ip);
            }
            // -1 is the default id, so an entry without an id cannot be deleted.
            if (this.server.id == -1) {
                this.dialog.findViewById(R.id.server_edit_button_delete).setEnabled(false);
            }
            // Ports 19150 and 0 both count as the default: the box stays unchecked and the field
            // shows 19150. Example: port 8080 checks the box and shows 8080.
            boolean customPort = this.server.port != 19150 && this.server.port != 0;
            chkPort.setChecked(customPort);
            txtPort.setEnabled(customPort);
            if (this.server.port == 0) {
                txtPort.setText(Integer.toString(19150));
            } else {
                txtPort.setText(Integer.toString(this.server.port));
            }
            chkPassword.setChecked(this.server.hasPassword);
            txtPassword.setEnabled(this.server.hasPassword);
            if (this.server.hasPassword) {
                txtPassword.setText(this.server.getPassword());
            }
        }
        // Each checkbox enables or disables its own field.
        chkPort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                txtPort.setEnabled(checked);
            }
        });
        chkPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                txtPassword.setEnabled(checked);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the message panel as a confirmation with both OK and cancel visible.
                container.setVisibility(View.VISIBLE);
                messageOk.setVisibility(View.VISIBLE);
                messageCancel.setVisibility(View.VISIBLE);
                messageText.setText(R.string.server_edit_message_delete);
                messageOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When delete returns false, the panel shows an error and OK is rebound to
                        // only hide the panel, so the dialog stays open.
                        if (!ServerEditDialog.this.server.delete()) {
                            messageText.setText(R.string.server_edit_message_delete_error);
                            messageCancel.setVisibility(View.VISIBLE);
                            messageOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    container.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        container.setVisibility(View.GONE);
                        ServerEditDialog.this.dialog.dismiss();
                        ServerEditDialog.this.listener.onEditDone();
                    }
                });
                messageCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setVisibility(View.GONE);
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerEditDialog.this.dialog.dismiss();
                ServerEditDialog.this.listener.onEditDone();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the name, then the address, then the port. The first empty or invalid
                // field sets the message, and control then falls to the panel display at the end
                // of this handler.
                if (txtName.getText().length() == 0) {
                    messageText.setText(R.string.server_edit_message_name);
                } else if (txtIp.getText().length() == 0) {
                    messageText.setText(R.string.server_edit_message_ip);
                } else {
                    boolean portValid = true;
                    if (chkPort.isChecked()) {
                        // Text that fails to parse leaves port at 0, which the range check
                        // rejects. The accepted range is 1 to 65534, so "70000" or "abc" is
                        // refused.
                        int port = 0;
                        try {
                            port = Integer.parseInt(txtPort.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                        if (port <= 0 || port >= 65535) {
                            messageText.setText(R.string.server_edit_message_ip);
                            portValid = false;
                        }
                    }
                    if (portValid) {
                        ServerEditDialog.this.server.name = txtName.getText().toString();
                        String newIp = txtIp.getText().toString();
                        // Keeps the "#" prefix when the new address matches the old one ignoring
                        // case, and any other edit drops it.
                        if (ServerEditDialog.this.server.ip.startsWith("#") && ServerEditDialog.this.server.ip.substring(1).equalsIgnoreCase(newIp)) {
                            ServerEditDialog.this.server.ip = "#" + txtIp.getText().toString();
                        } else {
                            ServerEditDialog.this.server.ip = txtIp.getText().toString();
                        }
                        if (chkPort.isChecked()) {
                            // The same text passed the parse and range check above, so this parse
                            // gets the validated value.
                            ServerEditDialog.this.server.port = Integer.parseInt(txtPort.getText().toString());
                        } else {
                            // Unchecking the box resets the port to 19150, whatever is typed.
                            ServerEditDialog.this.server.port = 19150;
                        }
                        // An unchecked box clears only hasPassword and leaves the stored password
                        // as it was.
                        ServerEditDialog.this.server.hasPassword = chkPassword.isChecked();
                        if (chkPassword.isChecked()) {
                            ServerEditDialog.this.server.setPassword(txtPassword.getText().toString());
                        }
                        // The save runs before onEditDone, so a listener that reloads from the
                        // database sees the new values.
                        ServerEditDialog.this.server.save(ServerEditDialog.this.dialog.getContext().getApplicationContext());
                        ServerEditDialog.this.dialog.dismiss();
                        ServerEditDialog.this.listener.onEditDone();
                        return;
                    }
                }
                // Reached only on a validation failure. The panel shows OK alone, which hides the
                // panel so the form can be corrected.
                container.setVisibility(View.VISIBLE);
                messageOk.setVisibility(View.VISIBLE);
                messageCancel.setVisibility(View.GONE);
                messageOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setVisibility(View.GONE);
                    }
                });
            }
        });
        this.dialog.show();
        return true;
    }
}
