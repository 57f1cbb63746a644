/*
 * Displays one compliment's name and image, taken from the fragment arguments, with a close button
 * that acts as Back. The arguments are read in onCreateView before inflation so that initViews can
 * fill the views in onViewCreated. While the page is shown, the activity title is the entrance
 * title. On destroy the action bar is shown again.
 */
package com.telrimex.mallcrm.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ActionBarWithMenuActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GiveComplimentFragment extends Fragment {

    int complimentId;
    String complimentName;
    String complimentImage;

    TextView tvTitle;
    TextView tvComplimentName;
    ImageView ivComplimentImage;
    Button btClose;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments bundle must be set before the fragment is shown, with the keys
        // complimentId, complimentName and complimentImage.
        complimentId = getArguments().getInt("complimentId");
        complimentName = getArguments().getString("complimentName");
        complimentImage = getArguments().getString("complimentImage");

        return inflater.inflate(R.layout.fragment_give_compliment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onDestroy() {
        // Showing the action bar on destroy undoes any hiding done while this page was up.
        super.onDestroy();
        ((ActionBarWithMenuActivity) getActivity()).showActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActionBarWithMenuActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.entrance_title));
    }

    private void initViews(View view) {
        tvTitle = (TextView) view.findViewById(R.id.title);

        tvComplimentName = (TextView) view.findViewById(R.id.complimentName);
        tvComplimentName.setText(complimentName);

        ivComplimentImage = (ImageView) view.findViewById(R.id.complimentImage);
        // The image string is passed to the shared ImageLoader as the URI to load and display in
        // the view.
        ImageLoader.getInstance().displayImage(complimentImage, ivComplimentImage);

        btClose = (Button) view.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing behaves exactly like the Back key, so the activity decides which page
                // comes next.
                getActivity().onBackPressed();
            }
        });

    }
}
