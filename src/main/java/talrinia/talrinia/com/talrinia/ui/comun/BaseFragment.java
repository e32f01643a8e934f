package talrinia.talrinia.com.talrinia.ui.comun;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base for the app's fragments. It keeps the host activity in fragmentActivity from the moment the
 * fragment is attached, so callbacks that arrive later can still reach it (the hosts are
 * BaseActivity screens).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Host activity, set in onAttach. Null before the fragment is attached.
     */
    public FragmentActivity fragmentActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        fragmentActivity = getActivity();
    }
}
