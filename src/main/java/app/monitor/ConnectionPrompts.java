package app.monitor;

import android.app.Activity;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import app.db.DatabaseHelper;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.Server;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The password and trust questions of a RemoteConnection.Listener. They come on the connect
 * thread, which waits here until the dialog on the main thread is answered; each dialog shown is
 * added to dialogs, so that the screen can dismiss it when it pauses.
 */
public abstract class ConnectionPrompts {

    public static String requestPassword(final Activity activity, final Server server, final List<AlertDialog> dialogs) {
        final String[] answer = {null};
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnUiThread(() -> dialogs.add(PasswordDialog.show(activity, server, new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(Server server) {
                answer[0] = server.getPassword();
                done.countDown();
            }

            @Override
            public void onPasswordCancelled(Server server) {
                done.countDown();
            }
        })));
        return answered(done) ? answer[0] : null;
    }

    /**
     * A certificate whose thumbprint and encoding are stored is trusted without asking; one the
     * user accepts is stored.
     */
    public static boolean checkTrust(final Activity activity, final X509Certificate[] certificates, final List<AlertDialog> dialogs) {
        final String thumb;
        final String encode;
        try {
            thumb = AppTools.sha1Fingerprint(certificates[0]);
            encode = Base64.encodeToString(certificates[0].getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (DatabaseHelper.hasCertificateWithEncode(thumb, encode)) {
            return true;
        }
        final boolean[] answer = {false};
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnUiThread(() -> dialogs.add(CertificateDialog.show(activity, certificates[0].getSubjectDN().getName(), certificates[0].getIssuerDN().getName(), new CertificateDialog.CertificateListener() {
            @Override
            public void accept() {
                if (DatabaseHelper.hasCertificate(thumb)) {
                    DatabaseHelper.updateCertificate(thumb, encode);
                } else {
                    DatabaseHelper.addCertificate(thumb, encode);
                }
                answer[0] = true;
                done.countDown();
            }

            @Override
            public void cancel() {
                done.countDown();
            }
        })));
        return answered(done) && answer[0];
    }

    // Waits until the dialog is answered; false when the connect thread is interrupted meanwhile.
    private static boolean answered(CountDownLatch done) {
        try {
            done.await();
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
