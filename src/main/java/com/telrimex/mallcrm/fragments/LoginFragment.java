/*
 * Collects an email and password, signs in through ComplimentsHelper, and on success stores the
 * returned API token and tells ComplimentsActivity that login is done. The action bar is hidden
 * once the view exists and shown again on destroy. The done button checks that both fields are
 * non-empty and then calls login. login hides the keyboard and handles the callback: a non-zero
 * error code shows the server message, and zero saves the token and calls onLogin. A separate link
 * opens the password-restore page in a browser.
 */
package com.telrimex.mallcrm.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ActionBarWithMenuActivity;
import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.model.LoginResultModel;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LoginFragment extends Fragment {

    private EditText etEmail;
    private EditText etPassword;
    private Button btDone;

    /**
     * Password-restore page, opened outside the app through an ACTION_VIEW intent.
     */
    private static final String RESTORE_PASSWORD_URL = "http://mobile.shopcenter.example/sellers/password/new";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_around_login, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        ((ActionBarWithMenuActivity) getActivity()).hideActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ActionBarWithMenuActivity) getActivity()).showActionBar();
    }

    private void initViews(View view) {
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);

        // The button found under btRegister is the one that submits the login.
        btDone = (Button) view.findViewById(R.id.btRegister);

        btDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked, so whitespace counts as filled; for example, a single
                // space passes and is sent as is.
                if (etEmail.getText().length() != 0 && etPassword.getText().length() != 0)
                {
                    login(etEmail.getText().toString(), etPassword.getText().toString());
                }else
                {
                    Toast.makeText(getActivity(), R.string.all_fields_mast_be_filled, Toast.LENGTH_LONG).show();
                }
            }
        });

        final TextView tvRestorePassword = (TextView) view.findViewById(R.id.tvRestorePassword);
        tvRestorePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(RESTORE_PASSWORD_URL));
                startActivity(browserIntent);
            }
        });
    }

    private void login(String email, String password) {

        // Hiding the keyboard needs the view's window token, so this step is skipped when the view
        // is already gone.
        if (getView() != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        ComplimentsHelper.getInstance().login(email, password, getActivity(), new Callback<LoginResultModel>() {
            @Override
            public void onResponse(Response<LoginResultModel> response, Retrofit retrofit) {
                // The response is ignored if the fragment was detached during the request.
                if (getActivity() != null) {
                    if (response.body() == null) {
                        // A missing body goes through onFailure, so the user sees the connection
                        // error rather than the parse message.
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                    } else {

                        Log.d("rlf_app", "login error_code " + response.body().errorCode);
                        Log.d("rlf_app", "login errorMessage " + response.body().errorMessage);

                        LoginResultModel result = response.body();

                        // Every non-zero code, code 1 included, only shows the server message
                        // here, because the user is already on the login page.
                        if (result.errorCode != 0)
                        {
                            showConnectionError(result.errorMessage);
                        } else
                        {
                            Toast.makeText(getActivity(), R.string.login_successfull, Toast.LENGTH_SHORT).show();

                            // The token is saved with the flag true before onLogin is called, so
                            // it is stored by the time the activity moves on.
                            ComplimentsHelper.getInstance().saveLoginData(getActivity(), true, result.apiToken);

                            ((ComplimentsActivity) getActivity()).onLogin();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() != null) {
                    showConnectionError(getActivity().getResources().getString(R.string.connection_error));
                }
            }
        });

    }

    /**
     * The cast means this page must be hosted by ComplimentsActivity; errors are shown only while
     * the page is on top.
     */
    private void showConnectionError(String errorString) {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if (activity != null && activity.isFragmentOnTop(this)){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error) + ": " + errorString, Toast.LENGTH_LONG).show();
        }
    }
}
