/*
 * Records an entrance count and a comment, which may be empty, for one compliment, then returns to
 * the previous screen. On view creation it wires the form and starts two independent lookups,
 * getCompliments and getComplimentDetails. These fill the shop line and the compliment-name
 * header, and their failures change nothing on screen. The Save button validates the count, calls
 * sendEntrance and stays disabled until that request's callback turns it back on. A successful
 * send toasts data_sent and calls onBackPressed. errorCode 1 from any of the three requests calls
 * resetToLoginPanel.
 */
package com.telrimex.mallcrm.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.telrimex.mallcrm.model.SendEntranceResultModel;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ComplimentEntranceFragment extends Fragment {

    Button btSave;
    TextView tvTitle1;
    TextView tvTitle2;
    EditText etDesc;
    EditText etEntranceNum;

    int complimentId;
    String shopName;
    String ComplimentName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The fragment needs an arguments Bundle. If the "complimentId" key is absent, getInt
        // returns 0, and that 0 is used in every request below.
        complimentId = getArguments ().getInt ("complimentId");

        return inflater.inflate (R.layout.fragment_compliment_entrance, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        // Both lookups start together and write to different text views, so the order in which
        // they finish does not matter.
        getCompliments();
        getComplimentDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the fixed entrance title on every resume. The cast requires the host activity to be an
     * ActionBarWithMenuActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((ActionBarWithMenuActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.entrance_title));
    }

    private void initViews(View view) {
        tvTitle1 = (TextView)view.findViewById (R.id.title1);
        tvTitle2 = (TextView)view.findViewById (R.id.title2);
        etEntranceNum = (EditText)view.findViewById (R.id.etEntranceNum);
        etDesc = (EditText)view.findViewById (R.id.etDesc);
        btSave = (Button)view.findViewById (R.id.btSave);

        // Hides the keyboard before validating. The button is disabled only after the request has
        // been handed to the helper.
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ComplimentsActivity)getActivity()).hideKeyboard();
                //validate entries
                if(etEntranceNum.getText().length()==0){
                    // An empty field is rejected before parsing, with the same message that a
                    // failed parse shows.
                    Toast.makeText(getActivity(), R.string.num_mast_be_filled, Toast.LENGTH_LONG).show();
                    return;
                }

                int unitsNumber;
                try {
                    // A valid entry such as "12" gives 12, which is sent as the entrance count.
                    unitsNumber = Integer.parseInt(etEntranceNum.getText().toString());
                } catch (NumberFormatException e) {
                    // Not a whole number, or outside the int range.
                    Toast.makeText(getActivity(), R.string.num_mast_be_filled, Toast.LENGTH_LONG).show();
                    return;
                }

                sendEntrance (complimentId, unitsNumber, etDesc.getText().toString());
                // Disabled so that repeated taps do not send duplicate entrances while the request
                // is pending. Every callback path that runs while the fragment is attached enables
                // the button again, including the null-body path through onFailure.
                btSave.setEnabled(false);
            }
        });
    }

    /**
     * Sends the count and comment through the helper. A null body is treated as a failure.
     * Otherwise errorCode 1 calls resetToLoginPanel, any other nonzero code toasts errorMessage,
     * and 0 toasts data_sent and leaves the screen. If the fragment is detached, the callback does
     * nothing.
     */
    private void sendEntrance(int complimentId, int unitsNumber, String comment) {
        ComplimentsHelper.getInstance (). sendEntrance (getActivity (), complimentId, unitsNumber, comment, new Callback<SendEntranceResultModel> () {
            @Override
            public void onResponse(Response<SendEntranceResultModel > response , Retrofit retrofit) {

                if(getActivity()!=null){

                    if(response.body()==null){
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                        return;
                    }
                    //enable buttons
                    btSave.setEnabled(true);

                    SendEntranceResultModel result = response.body();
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
     * Shows "<error text>: message" only while this fragment is the activity's top fragment. A
     * reply that arrives after navigating away therefore produces no toast.
     */
    private void showConnectionError( String errorString) {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if(activity!=null)
            if(activity.isFragmentOnTop(this))
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error) + ": " + errorString, Toast.LENGTH_LONG).show() ;
    }

    /**
     * Reads the shop name from the compliments response to fill the first header line as "<shop
     * text>: name". Any errorCode other than 0 or 1, and any failure, leave the header as it was
     * inflated.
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
     * Fetches the same details response that the details screen uses, here only to show the
     * compliment name in the second header line. An empty onFailure means a failed request leaves
     * that line unchanged.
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
