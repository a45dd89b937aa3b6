/*
 * Fragment that hosts a MainMenu presenter and forwards lifecycle calls, activity results and
 * drawer open/close events to it. onCreateView builds a presenter when none exists, runs its
 * onCreate and returns its view; onDestroyView destroys and drops it, so each new view gets a
 * fresh presenter. The presenter is called before super in resume and pause.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HostFragment extends Fragment {

    MainMenu presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(presenter == null) {
            presenter = new MainMenu((FeatureActivity) getActivity());
        }
        presenter.onCreate(getActivity(), savedInstanceState);
        return presenter.getView();
    }


    @Override
    public void onResume() {
        presenter.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause(getActivity());
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        presenter.onDestroy(getActivity());
        presenter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter is null between onDestroyView and the next onCreateView; results arriving
        // in that gap only reach super.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data, getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void drawerOpened(View drawerView) {
        presenter.onDrawerOpened(drawerView);
    }

    public void drawerClosed(View drawerView) {
        presenter.onDrawerClosed(drawerView);
    }

}
