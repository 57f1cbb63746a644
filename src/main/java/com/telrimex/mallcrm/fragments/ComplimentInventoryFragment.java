/*
 * Records an inventory total and a comment, which may be empty, for one compliment, then returns
 * to the previous screen. On view creation it wires the form and starts getCompliments and
 * getComplimentDetails in parallel. These fill the shop line and the compliment-name header, and
 * both ignore failures. Save validates the typed total, calls sendInventory and keeps the button
 * disabled until that callback enables it. Success toasts data_sent and calls onBackPressed, while
 * errorCode 1 from any request calls resetToLoginPanel.
 */
package com.telrimex.mallcrm.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ActionBarWithMenuActivity;
import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.model.ComplimentDetailsModel;
import com.telrimex.mallcrm.model.ComplimentsResponseModel;
import com.telrimex.mallcrm.model.SendInventoryResultModel;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ComplimentInventoryFragment extends Fragment {

    Button btSave;
    TextView tvTitle1;
    TextView tvTitle2;
    EditText etDesc;
    EditText etUnitsTotal;

    int complimentId;
    String shopName;
    String ComplimentName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Requires an arguments Bundle. A missing "complimentId" key yields 0, which is then used
        // as the id for all requests.
        complimentId = getArguments ().getInt ("complimentId");

        return inflater.inflate (R.layout.fragment_compliment_inventory, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        // The two header lookups are independent, each filling its own text view, so their
        // completion order has no effect.
        getCompliments();
        getComplimentDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the fixed inventory title on every resume. The cast assumes the host is an
     * ActionBarWithMenuActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((ActionBarWithMenuActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.inventory_title));
    }

    private void initViews(View view) {
        tvTitle1 = (TextView)view.findViewById (R.id.title1);
        tvTitle2 = (TextView)view.findViewById (R.id.title2);
        // The total is read from the view whose id is etEntranceNum in
        // fragment_compliment_inventory.
        etUnitsTotal = (EditText)view.findViewById (R.id.etEntranceNum);
        etDesc = (EditText)view.findViewById (R.id.etDesc);
        btSave = (Button)view.findViewById (R.id.btSave);

        // The keyboard is hidden first. The button is disabled only after sendInventory has been
        // called.
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ComplimentsActivity)getActivity()).hideKeyboard();
                //validate entries
                if(etUnitsTotal.getText().length()==0){
                    // Empty text is rejected up front with the same message that an unparsable
                    // number gets.
                    Toast.makeText(getActivity(), R.string.num_mast_be_filled, Toast.LENGTH_LONG).show();
                    return;
                }

                int unitsNumber;
                try {
                    // For example, "40" becomes 40 and is sent as the inventory total.
                    unitsNumber = Integer.parseInt(etUnitsTotal.getText().toString());
                } catch (NumberFormatException e) {
                    // Not a whole number, or outside the int range.
                    Toast.makeText(getActivity(), R.string.num_mast_be_filled, Toast.LENGTH_LONG).show();
                    return;
                }

                sendInventory (complimentId, unitsNumber, etDesc.getText().toString());
                // Keeps a second tap from sending the total twice while the request runs. All
                // attached callback paths enable it again, including a null body routed to
                // onFailure.
                btSave.setEnabled(false);
            }
        });
    }

    /**
     * Submits the total and comment through the helper. A null body counts as failure. Otherwise
     * errorCode 1 calls resetToLoginPanel, other nonzero codes toast errorMessage, and 0 toasts
     * data_sent and goes back. A detached fragment skips all of this.
     */
    private void sendInventory(int complimentId, int unitsNumber, String comment) {
        ComplimentsHelper.getInstance (). sendInventory (getActivity (), complimentId, unitsNumber, comment, new Callback<SendInventoryResultModel> () {
            @Override
            public void onResponse(Response<SendInventoryResultModel > response , Retrofit retrofit) {

                if(getActivity()!=null){

                    if(response.body()==null){
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                        return;
                    }
                    //enable buttons
                    btSave.setEnabled(true);

                    SendInventoryResultModel result = response.body();
                    if(result.errorCode == 1){
                        ((ComplimentsActivity)getActivity()).resetToLoginPanel();
                    } else {
                        if ( result.errorCode != 0) {
                            showConnectionError (result.errorMessage) ;
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.data_sent), Toast.LENGTH_LONG).show() ;
                            getActivity().onBackPressed(); //return to compliment details screen
                        }

                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
                if(getActivity()!=null){
                    //enable buttons
                    btSave.setEnabled(true);
                    showConnectionError (getActivity().getResources().getString(R.string.connection_error)) ;
                }
            }
        }) ;
    }

    /**
     * Toasts "<error text>: message" only when the activity reports this fragment as the top one,
     * so stale replies stay silent.
     */
    private void showConnectionError( String errorString) {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if(activity!=null)
            if(activity.isFragmentOnTop(this))
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error) + ": " + errorString, Toast.LENGTH_LONG).show() ;
    }

    /**
     * Uses the compliments response only for its shop name, shown as "<shop text>: name" in the
     * first header. Any errorCode other than 0 or 1, and any failure, leave that header untouched.
     */
    private void getCompliments() {
        ComplimentsHelper.getInstance (). getCompliments (getActivity (), new Callback<ComplimentsResponseModel > () {
            @Override
            public void onResponse(Response<ComplimentsResponseModel > response , Retrofit retrofit) {

                if(getActivity()!=null){
                    if(response.body()==null){
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                        return;
                    }

                    ComplimentsResponseModel result = response.body();
                    if(result.errorCode == 1){
                        ((ComplimentsActivity)getActivity()).resetToLoginPanel();
                    } else {
                        if ( result.errorCode == 0) {
                            tvTitle1.setText(getActivity ().getResources().getString(R.string.shop) + ": "+result.shop.name);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
            }
        }) ;
    }

    /**
     * Loads the details response only to put the compliment name in the second header. Its
     * failures are ignored.
     */
    private void getComplimentDetails() {
        ComplimentsHelper.getInstance (). getComplimentDetails (getActivity (), complimentId, new Callback<ComplimentDetailsModel> () {
            @Override
            public void onResponse(Response<ComplimentDetailsModel > response , Retrofit retrofit) {

                if(getActivity()!=null){
                    if(response.body()==null){
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                        return;
                    }

                    // Logs the raw response, its body and the errorCode under the tag rlf_app
                    // before branching on that code.
                    Log.d ("rlf_app", "response "+response);
                    Log.d ("rlf_app", "response.body() "+ response.body ());
                    Log.d ("rlf_app", "response.body().errorCode "+ response.body ().errorCode);
                    ComplimentDetailsModel result = response.body();
                    if(result.errorCode == 1){
                        ((ComplimentsActivity)getActivity()).resetToLoginPanel();
                    } else {
                        if ( result.errorCode == 0) {
                            tvTitle2.setText(result.name);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
            }
        }) ;
    }

}
