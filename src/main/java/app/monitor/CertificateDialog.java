/*
 * Shows a modal prompt with a certificate's subject and issuer and reports the user's choice
 * through CertificateListener. Accepting takes two presses of the positive button: the first press
 * only relabels it, and the second dismisses the dialog and calls accept. The negative button
 * dismisses and calls cancel at once. Button handlers are attached in the show listener because
 * AlertDialog only creates its buttons once the dialog is shown.
 */
package app.monitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.bravetor.rsm.R;

public abstract class CertificateDialog {

    public static AlertDialog show(
            final Activity activity,
            String subject,
            String issuer,
            CertificateListener listener) {

        // A one-element array lets the anonymous click handler flip the flag, since captured
        // locals must be effectively final; once set it stays true for the dialog's life.
        final boolean[] confirmed = {false};

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.dialog_certificate_ok, null)
                .setNegativeButton(R.string.dialog_certificate_cancel, null)
                .setCancelable(false)
                .setTitle(activity.getResources().getString(R.string.dialog_certificate_title))
                .setMessage(activity.getResources().getString(R.string.dialog_certificate_message,subject,issuer))
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface c) {
                final AlertDialog d = (AlertDialog) c;
                Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                // Replacing the button's own click listener bypasses AlertDialog's automatic
                // dismiss on button press, which is what keeps the dialog open after the first
                // press.
                positiveButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // the first click only asks for confirmation, the second one accepts
                                if(confirmed[0]) {
                                    // The dialog is dismissed before accept runs, so the listener
                                    // never sees it still on screen.
                                    c.dismiss();
                                    listener.accept();
                                }
                                else
                                {
                                    confirmed[0] = true;
                                    positiveButton.setText(R.string.dialog_certificate_ok2);
                                }
                            }
                        });
                Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                c.dismiss();
                                listener.cancel();
                            }
                        });
            }
        });

        dialog.show();
        return dialog;
    }

    public interface CertificateListener {
        void accept();
        void cancel();
    }

}
