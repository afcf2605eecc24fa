/*
 * Inflates the notifications layout and keeps its TextView in step with the view model's text
 * LiveData.
 */
package com.cydatra.jwz.ui.notifications;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.d.a.notifications.NotificationsViewModel;

import com.cydatra.jwz.R;

public class NotificationsFragment extends Fragment {

    public NotificationsViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Fragment-scoped, so the view model and its text persist while the view is recreated.
        viewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        final TextView textView = root.findViewById(R.id.text_notifications);
        // The view lifecycle owner stops updates once the view is destroyed, even while the
        // fragment itself remains, as on the back stack.
        viewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
