/*
 * Inflates the purchases layout and, on each resume, sets the host activity's title to the
 * purchases string.
 */
package com.telrimex.mallcrm.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ActionBarWithMenuActivity;

/**
 * The purchases page of PurchasesActivity.
 */
public class PurchasesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container supplies layout params for the layout's
        // root.
        return inflater.inflate(R.layout.fragment_purchases, null);
    }

    @Override
    public void onResume() {
        // The cast requires the host to be an ActionBarWithMenuActivity. Setting the title on
        // every resume restores it after another page has changed it.
        super.onResume();
        ((ActionBarWithMenuActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.purchases));
    }
}
