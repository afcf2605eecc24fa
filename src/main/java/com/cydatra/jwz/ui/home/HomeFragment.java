/*
 * Inflates the home layout, bumps a counter kept in the fragment-scoped view model, and shows a
 * message with that count through LiveData.
 */
package com.cydatra.jwz.ui.home;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.text.StringUtil;
import b.d.a.home.HomeViewModel;

import com.cydatra.jwz.R;

public class HomeFragment extends Fragment {

    public HomeViewModel viewModel;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        viewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final TextView textView = root.findViewById(R.id.text_home);
        // The view model outlives the view, so this counts view creations: the second creation
        // shows "This is home fragment at 2 times".
        viewModel.counter++;
        viewModel.text.setValue(StringUtil.newBuilder("This is home fragment at ").append(viewModel.counter).append(" times").toString());
        // Observing after setValue still delivers the latest value once the view lifecycle starts.
        viewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });


        return root;
    }
}
