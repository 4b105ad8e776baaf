/*
 * Builder setters only store options and return the builder; show() then reads each added ringtone
 * type through its own RingtoneManager cursor into parallel title and Uri lists, preselects the
 * current Uri's index (-1 when absent, so nothing is checked and the positive button reports
 * nothing), and keeps the checked index and playing Ringtone in one-element arrays shared by the
 * three click handlers.
 */
package ringtonepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Small working replacement for the ringtone picker library, which is not served: a single-choice
 * list of the ringtones RingtoneManager knows for the types added, optionally playing each choice,
 * reporting the checked one to the listener on the positive button.
 */
public class RingtonePickerDialog {

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText = "OK";
        private String cancelText = "Cancel";
        private boolean playSample;
        private RingtonePickerListener listener;
        private Uri currentUri;
        private final ArrayList<Integer> types = new ArrayList<>();

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
        }

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder addRingtoneType(int type) { types.add(type); return this; }

        public Builder setPositiveButtonText(String text) { positiveText = text; return this; }

        public Builder setCancelButtonText(String text) { cancelText = text; return this; }

        public Builder setPlaySample(boolean play) { playSample = play; return this; }

        public Builder setListener(RingtonePickerListener listener) { this.listener = listener; return this; }

        public Builder setCurrentRingtoneUri(Uri uri) { currentUri = uri; return this; }

        public AlertDialog show() {
            final ArrayList<String> titles = new ArrayList<>();
            final ArrayList<Uri> uris = new ArrayList<>();
            for (int type : types) {
                RingtoneManager manager = new RingtoneManager(context);
                manager.setType(type);
                Cursor c = manager.getCursor();
                if (c == null) continue;
                while (c.moveToNext()) {
                    titles.add(c.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                    uris.add(manager.getRingtoneUri(c.getPosition()));
                }
                c.close();
            }
            final int[] checked = {uris.indexOf(currentUri)};
            final Ringtone[] playing = {null};
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setSingleChoiceItems(titles.toArray(new String[0]), checked[0], (d, which) -> {
                        checked[0] = which;
                        if (playing[0] != null) playing[0].stop();
                        if (playSample) {
                            playing[0] = RingtoneManager.getRingtone(context, uris.get(which));
                            if (playing[0] != null) playing[0].play();
                        }
                    })
                    .setPositiveButton(positiveText, (d, which) -> {
                        if (playing[0] != null) playing[0].stop();
                        if (checked[0] >= 0 && listener != null)
                            listener.onRingtoneSelected(titles.get(checked[0]), uris.get(checked[0]));
                    })
                    .setNegativeButton(cancelText, (d, which) -> {
                        if (playing[0] != null) playing[0].stop();
                    })
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
