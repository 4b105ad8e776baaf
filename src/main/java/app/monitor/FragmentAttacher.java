/*
 * Callback contract for handing a DialogFragment to an implementer to attach.
 */
package app.monitor;

public interface FragmentAttacher {
    void attach(androidx.fragment.app.DialogFragment f);
}
