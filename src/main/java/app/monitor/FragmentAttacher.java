package app.monitor;

public interface FragmentAttacher {
    void attach(androidx.fragment.app.d_2 f);
}
