/*
 * Shows one compliment's transactions in a pull-to-refresh list and links to its entrance and
 * inventory screens. The id is read from the fragment arguments in onCreateView, and initViews
 * wires the list, the refresh gesture and the two buttons once the view exists. onResume and each
 * swipe call getComplimentDetails. Its callback stores the returned name in title, pushes it to
 * the activity bar through upDateTitle, and hands the transactions to showTransactionsList, which
 * orders them by largest created_at first. Errors appear as toasts only while this fragment is the
 * activity's top fragment.
 */
package com.telrimex.mallcrm.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.adapters.TransactionsAdapter;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.model.ComplimentDetailsModel;
import com.telrimex.mallcrm.model.ComplimentTransactionsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ComplimentDetailsFragment extends Fragment {

    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView lvTransactions;
    Button btInventory;
    Button btEntrance;

    /**
     * Name from the last successful details response. The field starts as null, so the first
     * upDateTitle call in onResume passes null to setTitle.
     */
    String title;
    int complimentId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The fragment must be created with an arguments Bundle. A missing "complimentId" key
        // makes getInt return 0, and 0 is then sent as the id.
        complimentId = getArguments().getInt("complimentId");

        return inflater.inflate (R.layout.fragment_compliment_details, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, not just the first, so each resume sets the title and reloads
        // the list.
        upDateTitle();
        getComplimentDetails();
    }

    /**
     * Only the top fragment may set the activity title. A response that arrives while another
     * screen is shown leaves that screen's title alone.
     */
    private void upDateTitle() {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if(activity!=null) {
            if (activity.isFragmentOnTop(this)) {
                activity.setTitle(title);
            }
        }
    }

    private void initViews(View view) {
        lvTransactions = (ListView) view.findViewById (R.id.lvTransactions);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById (R.id.refreshLayout);
        // A pull re-runs the same request. The spinner that the pull shows is cleared in the
        // request's callback.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getComplimentDetails();
            }
        });
        btEntrance = (Button)view.findViewById (R.id.btEntrance);
        btEntrance.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                ((ComplimentsActivity)getActivity()).showEntrancePage(complimentId);
            }
        });

        btInventory = (Button)view.findViewById (R.id.btInventory);
        btInventory.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                ((ComplimentsActivity)getActivity()).showInventoryPage(complimentId);
            }
        });
    }

    /**
     * Turns the spinner on and asks the helper for this id's details. If the fragment is detached
     * (getActivity() is null), the callback does nothing. A null body goes to onFailure, which
     * clears the spinner and shows the connection_error text whatever Throwable it is given.
     * errorCode 1 calls resetToLoginPanel, any other nonzero code toasts errorMessage, and 0
     * updates the title and list.
     */
    private void getComplimentDetails() {
        mSwipeRefreshLayout.setRefreshing(true);
        ComplimentsHelper.getInstance (). getComplimentDetails (getActivity(), complimentId, new Callback<ComplimentDetailsModel> () {
            @Override
            public void onResponse( Response<ComplimentDetailsModel> response , Retrofit retrofit) {

                if(getActivity()!=null){
                    if(response.body()==null){
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                        return;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);

                    ComplimentDetailsModel result = response.body();
                    if(result.errorCode == 1){
                        ((ComplimentsActivity)getActivity()).resetToLoginPanel();
                    } else {
                        if ( result.errorCode != 0) {
                            showConnectionError (result.errorMessage) ;
                        } else {
                            title=result.name;
                            upDateTitle();
                            showTransactionsList (result.complimentTransactions);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
                if(getActivity()!=null){
                    mSwipeRefreshLayout.setRefreshing(false);
                    showConnectionError (getActivity().getResources().getString(R.string.connection_error)) ;
                }
            }
        }) ;
    }
    /**
     * Prefixes the shown text with the error string. For example, errorMessage "X" appears as
     * "<error text>: X". Nothing is shown when this fragment is not on top.
     */
    private void showConnectionError( String errorString) {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if(activity!=null)
            if(activity.isFragmentOnTop(this))
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error) + ": " + errorString, Toast.LENGTH_LONG).show() ;

    }

    /**
     * Sorts the transactions in place, then setAdapter attaches the adapter to the ListView.
     */
    private void showTransactionsList(ArrayList<ComplimentTransactionsModel> transactions) {

        TransactionsAdapter transactionsAdapter = new TransactionsAdapter(getActivity(), 0, transactions);
        sortByTime (transactions);
        lvTransactions.setAdapter(transactionsAdapter);
    }

    private void sortByTime(ArrayList<ComplimentTransactionsModel> transactions) {
        // Sorts in descending order of created_at. For stamps 100 and 200, compare returns 1, so
        // 200 comes first. Equal stamps return 0, and since Collections.sort is stable they keep
        // the order the server sent.
        Collections.sort (transactions, new Comparator<ComplimentTransactionsModel> () {
            @Override
            public int compare(ComplimentTransactionsModel obj1, ComplimentTransactionsModel obj2) {
                long date1 = obj1.created_at;
                long date2 = obj2.created_at;
                int result = 0;
                if (date1 < date2) {
                    result = 1;
                } else if (date1 > date2 ) {
                    result = -1;
                }
                return result ;
            }
        });
    }
}
