package ringtonepicker;

import android.net.Uri;

/**
 * Replacement for the ringtone picker library, which is not served: called with the chosen
 * ringtone's title and Uri when the positive button is pressed.
 */
public interface RingtonePickerListener {
    void onRingtoneSelected(String title, Uri uri);
}
