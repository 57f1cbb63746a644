/*
 * Scans a QR code with the camera and ZBar, sends the decoded text to the server through
 * ComplimentsHelper, and opens the give-compliment page on success. initControls opens the camera,
 * configures the scanner, attaches a CameraPreview and calls startScan, which installs previewCb
 * and starts the preview and autofocus. Each preview frame goes to the scanner, and the first hit
 * stops the preview and passes the trimmed text to checkBarCode. Autofocus repeats through
 * autoFocusCB and doAutoFocus while previewing is true. The camera is released on pause and
 * destroy and reopened on resume, and the server's error code decides whether to scan again, leave
 * the page, or go to login.
 */
package com.telrimex.mallcrm.fragments;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ActionBarWithMenuActivity;
import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.model.QRCodeCheckResultModel;
import com.telrimex.mallcrm.view.CameraPreview;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class QRScannerFragment extends Fragment {

    /**
     * Null whenever the camera is released; onResume treats a null camera with a non-null preview
     * as a release at pause.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    /**
     * Set when a frame yields a symbol and cleared again by startScan.
     */
    private boolean barcodeScanned = false;
    /**
     * This flag gates doAutoFocus, so the repeating focus loop stops once a code is found or the
     * camera is released.
     */
    private boolean previewing = true;

    private ImageScanner scanner;

    /**
     * Posted by autoFocusCB after each focus attempt, which makes focusing repeat for as long as
     * previewing stays true.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // The raw frame is wrapped as an 8-bit greyscale (Y800) image of the current preview
            // size.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols found, so 0 means the frame had no readable
            // code.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // The callback is removed and the preview stopped so that no further frames are
                // decoded while the server check runs.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // Only the first decoded symbol is checked
                Iterator<Symbol> iterator = syms.iterator();
                if (iterator.hasNext()) {
                    Symbol sym = iterator.next();
                    Log.i("rlf_app", "<<<<Bar Code>>> " + sym.getData());

                    // Surrounding whitespace is trimmed from the decoded text before it is sent.
                    String scanResult = sym.getData().trim();

                    barcodeScanned = true;
                    checkBarCode(scanResult);
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus one second after this one finishes; for example, focus
            // ending at t leads to another attempt at t+1000 ms, unless previewing has turned
            // false by then.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_scan, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initControls(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera for other apps while this page is in the background.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActionBarWithMenuActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.give_compliment_title));
        // A preview without a camera means the camera was released at pause: it is opened again.
        if (mCamera == null && mPreview != null)
            initControls(getView());
    }

    private void initControls(View view) {
        // The activity is locked to portrait while the scanner runs.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();
        if (mCamera == null) {
            // The page is left. popBackStack is queued, so it runs after this page's own add.
            Toast.makeText(getActivity(), R.string.camera_unavailable, Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
            return;
        }

        // A new scanner is built each time the camera is opened, including reopenings from
        // onResume.
        scanner = new ImageScanner();
        // A density of 3 makes the scanner sample every third column and, on the next line, every
        // third row, which trades detection for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) view.findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

        // startScan needs mCamera to be set and previewCb ready, which the lines above ensure.
        startScan();
    }

    private void startScan()
    {
        // Scanning always restarts from a clean state: the callback is set, the preview is
        // running, previewing is true and a focus loop has begun.
        barcodeScanned = false;
        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();
        previewing = true;
        mCamera.autoFocus(autoFocusCB);
    }

    /**
     * Any exception from Camera.open, such as the camera being busy or permission being denied, is
     * swallowed, and the resulting null makes initControls leave the page.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // previewing is cleared first so that a pending doAutoFocus does nothing, and the
            // frame callback is removed before the camera is released.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // The preview shows the released camera, so it leaves the page with it.
            ((ViewGroup) mPreview.getParent()).removeView(mPreview);
        }
    }

    /**
     * Sends the decoded text to the server; until the reply arrives, the preview stays stopped.
     */
    private void checkBarCode(String scanResult) {
        ComplimentsHelper.getInstance().checkBarCode(getActivity(), scanResult, new Callback<QRCodeCheckResultModel>() {
            @Override
            public void onResponse(Response<QRCodeCheckResultModel> response, Retrofit retrofit) {
                // The reply is ignored if the fragment was detached while the check was in flight.
                if (getActivity() != null) {
                    if (response.body() == null) {
                        // A missing body goes through onFailure, which shows the connection error
                        // and leaves the page.
                        onFailure(new Throwable(getActivity().getResources().getString(R.string.impossible_to_parse_server_response)));
                    } else {
                        Log.d("rlf_app", "error_code " + response.body().errorCode);
                        Log.d("rlf_app", "error_message " + response.body().errorMessage);

                        QRCodeCheckResultModel result = response.body();

                        // Code 1 goes to login, 2 means an unrecognised code, any other non-zero
                        // code shows the server's message and scans again, and 0 is success.
                        if (result.errorCode == 1)
                        {
                            ((ComplimentsActivity) getActivity()).resetToLoginPanel();
                        } else if (result.errorCode != 0)
                        {
                            if (result.errorCode == 2)
                            {
                                // The dialog cannot be cancelled, so the user must choose between
                                // scanning again, which restarts the preview, and exiting through
                                // Back.
                                AlertDialog.Builder qrCodeIncorrectDialog = new AlertDialog.Builder(getActivity());
                                qrCodeIncorrectDialog.setMessage(getActivity().getString(R.string.qr_code_incorrect));
                                qrCodeIncorrectDialog.setNegativeButton(getActivity().getString(R.string.scan_more), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startScan();
                                    }
                                });
                                qrCodeIncorrectDialog.setPositiveButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                });
                                qrCodeIncorrectDialog.setCancelable(false);
                                qrCodeIncorrectDialog.show();

                            } else {
                                // The message is toasted only while this page is on top.
                                showConnectionError(result.errorMessage);
                                // A paused page starts scanning again when it resumes.
                                if (mCamera != null)
                                    startScan();
                            }

                        } else
                        {
                            // Back first leaves the scanner page, and then the first compliment in
                            // the result is opened.
                            getActivity().onBackPressed();
                            ((ComplimentsActivity) getActivity()).showGiveComplimentPage(result.compliments.get(0));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() != null) {
                    Log.d("rlf_app", "onFailure ");
                    showConnectionError(getActivity().getResources().getString(R.string.connection_error));
                    // After any failure the user is taken off the scanner page rather than left to
                    // scan again.
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * The cast means this page must be hosted by ComplimentsActivity; errors are shown only while
     * it is on top.
     */
    private void showConnectionError(String errorString) {
        ComplimentsActivity activity = (ComplimentsActivity)getActivity();
        if (activity != null && activity.isFragmentOnTop(this)){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error) + ": " + errorString, Toast.LENGTH_LONG).show();
        }
    }
}
