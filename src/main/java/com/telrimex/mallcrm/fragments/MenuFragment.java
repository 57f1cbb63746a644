/*
 * Builds the sliding side menu with two entries, compliments and purchases, and highlights the
 * entry that matches the hosting activity. Tapping the entry for the current activity toggles the
 * sliding menu. Tapping compliments from another activity finishes that activity, and tapping
 * purchases from elsewhere starts PurchasesActivity. The highlight is chosen by the host's simple
 * class name, so any other host class leaves both entries unhighlighted.
 */
package com.telrimex.mallcrm.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ActionBarWithMenuActivity;
import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.activity.PurchasesActivity;

public class MenuFragment extends Fragment {

    View menuCompliments;
    View menuPurchases;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        menuCompliments = view.findViewById(R.id.menu_compliments);
        menuPurchases = view.findViewById(R.id.menu_purchases);

        menuCompliments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside ComplimentsActivity the tap only toggles the menu; elsewhere the current
                // activity is finished.
                if (getActivity() instanceof ComplimentsActivity) {
                    ((ActionBarWithMenuActivity) getActivity()).getSlidingMenu().toggle();
                } else {
                    finishActivity();
                }
            }
        });

        menuPurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof PurchasesActivity) {
                    ((ActionBarWithMenuActivity) getActivity()).getSlidingMenu().toggle();
                } else {
                    startActivity(new Intent(getActivity(), PurchasesActivity.class));
                }
            }
        });

        // The match is on the exact simple class name, so a subclass of either activity gets no
        // highlight.
        highLightCurrentMenuItem(getActivity().getClass().getSimpleName());
    }

    private void highLightCurrentMenuItem(String activityClassName) {
        switch (activityClassName)
        {
            case "ComplimentsActivity":
                highLightMenuItem(menuCompliments);
                break;
            case "PurchasesActivity":
                highLightMenuItem(menuPurchases);
                break;
        }
    }

    private void highLightMenuItem(View menuItem) {
        // The highlight is a flat background colour from resources, and nothing here clears it.
        setMenuItemColor(menuItem, getActivity().getResources().getColor(R.color.menu_selection_color));
    }

    private void setMenuItemColor(View menuItem, int color) {
        menuItem.setBackgroundColor(color);
    }

    private void finishActivity()
    {
        // The guard repeats the caller's check so that finishActivity never closes
        // ComplimentsActivity.
        if (!(getActivity() instanceof ComplimentsActivity))
        {
            Log.d("rlf_app", "finishActivity");
            getActivity().finish();
        }
    }

}
