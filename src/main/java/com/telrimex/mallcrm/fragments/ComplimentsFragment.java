/*
 * Shows the signed-in shop's compliments in a pull-to-refresh list and passes navigation to the
 * hosting ComplimentsActivity. Each resume and each swipe calls getCompliments, which turns on the
 * spinner and asks ComplimentsHelper for the list. The callback then does one of three things:
 * sends the user back to login on error code 1, shows the server message on any other non-zero
 * code, or stores the shop name as the title and binds the list. The title field is shared between
 * the callback and onResume, so a later resume re-applies the last fetched name. The
 * give-compliment button and row taps hide the activity's exit button before opening the scanner
 * or the details page.
 */
package com.telrimex.mallcrm.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.adapters.ComplimentsAdapter;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.model.ComplimentModel;
import com.telrimex.mallcrm.model.ComplimentsResponseModel;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ComplimentsFragment extends Fragment {

    /**
     * Shop name from the last successful fetch; it stays null until the first successful response
     * arrives.
     */
    String title;

    ListView lvCompliments;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button btGiveCompliment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compliments_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ComplimentsActivity) getActivity()).hideExitButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        upDateTitle();
        // Fetching on every resume means the list is reloaded whenever the user comes back from
        // the scanner or details page.
        getCompliments();

        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        // The exit button is shown only when the activity reports this fragment as the top page.
        if (activity.isFragmentOnTop(this)) {
            activity.showExitButton();
        }
    }

    /**
     * The title is applied only while this fragment is on top, so a response arriving after
     * another page was pushed does not overwrite that page's title.
     */
    private void upDateTitle() {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if (activity != null && activity.isFragmentOnTop(this)){
            activity.setTitle(title);
        }
    }

    private void initViews(View view) {
        lvCompliments = (ListView) view.findViewById(R.id.lvCompliments);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCompliments();
            }
        });

        btGiveCompliment = (Button) view.findViewById(R.id.btGiveCompliment);
        btGiveCompliment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ComplimentsActivity) getActivity()).hideExitButton();
                ((ComplimentsActivity) getActivity()).showQRScannerPage();
            }
        });
    }

    private void getCompliments() {
        // The spinner is cleared either in the success branch or in onFailure, so every path
        // through the callback stops it.
        mSwipeRefreshLayout.setRefreshing(true);
        ComplimentsHelper.getInstance().getCompliments(getActivity(), new Callback<ComplimentsResponseModel>() {
            @Override
            public void onResponse(Response<ComplimentsResponseModel> response, Retrofit retrofit) {
                // A null activity means the fragment was detached while the request was in flight,
                // so the response is dropped.
                if (getActivity() != null) {
                    if (response.body() == null) {
                        // A missing body goes through onFailure, which ignores its argument, so
                        // the user sees the generic connection error rather than the parse
                        // message.
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);

                        ComplimentsResponseModel result = response.body();

                        Log.d("rlf_app", "result.errorCode " + result.errorCode);
                        Log.d("rlf_app", "result.errorMessage " + result.errorMessage);

                        // Code 1 resets the activity to the login panel; 0 is the only success
                        // value.
                        if (result.errorCode == 1)
                        {
                            ((ComplimentsActivity) getActivity()).resetToLoginPanel();
                        } else if (result.errorCode != 0)
                        {
                            showConnectionError(result.errorMessage);
                        } else
                        {
                            // The title is stored before upDateTitle so that later resumes can
                            // apply it again.
                            title = result.shop.name;
                            upDateTitle();

                            showComplimentsList(result.compliments);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    showConnectionError(getActivity().getResources().getString(R.string.connection_error));
                }
            }
        });

    }

    /**
     * The toast appears only while this page is on top, so errors from a page covered by another
     * one stay silent.
     */
    private void showConnectionError(String errorString) {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if (activity != null && activity.isFragmentOnTop(this)){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error) + ": " + errorString, Toast.LENGTH_LONG).show();
        }
    }

    private void showComplimentsList(ArrayList<ComplimentModel> compliments) {
        // A new adapter replaces the old one on every successful fetch, so the list always
        // reflects the latest response.
        ComplimentsAdapter complimentsAdapter = new ComplimentsAdapter(getActivity(), 0, compliments);

        lvCompliments.setAdapter(complimentsAdapter);

        // The item is read back through the list's current adapter, so a tapped position maps to
        // the latest data and its id is handed to the details page.
        lvCompliments.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((ComplimentsActivity) getActivity()).hideExitButton();

                ((ComplimentsActivity) getActivity()).showComplimentDetails(((ComplimentsAdapter) lvCompliments.getAdapter()).getItem(position).id);
            }
        });

    }
}
