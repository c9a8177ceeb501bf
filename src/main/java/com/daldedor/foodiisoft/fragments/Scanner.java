/*
 * Scans order barcodes with the camera and marks the matching order as prepared on the server. A
 * scanned text is looked up by location code in the order list held by DistributorOrdersFragment's
 * adapter; a match starts SendPreparedStatus, which posts the order id and the saved user id to
 * the URL in a string resource and shows the reply in a toast. The camera runs between onResume
 * and onPause and is restarted after each handled scan, while the database handle and sound pool
 * live from onCreateView to onDestroyView.
 */
package com.daldedor.foodiisoft.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.Result;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.utils.Encryption;

import java.io.IOException;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Scanner extends Fragment implements ZXingScannerView.ResultHandler {

    /**
     * Static, so it is shared by every instance; each onCreateView rebinds it to the newly
     * inflated view.
     */
    private static ZXingScannerView mScannerView;
    Context mCon;
    DbAdapter mDbHelper;
    SharedPreferences prefs;
    String user_id;
    Encryption enc;
    String scanResult;
    String decryptedData;
    private int soundID;
    boolean loaded = false;
    SoundPool soundPool;
    String preparedStatusKDS;

    public Scanner() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_scanner, container, false);
        mCon = getActivity();
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();
        preparedStatusKDS = getString(R.string.prepared_status_kds);
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        // Falls back to "nf" when no id is saved, and that value is sent as prepared_by.
        user_id = prefs.getString("User_Id", "nf");

        mScannerView = (ZXingScannerView) v.findViewById(R.id.scanner);

        // Makes the volume keys adjust the music stream, which is the stream the sound pool plays
        // on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set once the beep sample has finished loading.
                loaded = true;
            }
        });
        soundID = soundPool.load(mCon, R.raw.beep, 1);

        // If Encryption setup throws, enc stays null and the error is only printed.
        try {
            enc = new Encryption(mCon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpCamera();
    }

    public void setUpCamera() {

        // The handler is registered before startCamera so that scan results reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    public void stopCamera() {
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView opens a new database handle and sound pool for the next view.
        mDbHelper.close();
        soundPool.release();
    }


    @Override
    public void handleResult(Result result) {
        scanResult = result.getText();
        // An empty scan text leads to no action.
        if (!scanResult.equals("")) {
            boolean order_found = false;
            KDSOrdersModel selected_model = null;
            // Reads the static adapter of DistributorOrdersFragment, so that screen's adapter must
            // exist; a null list leads to no action.
            List<KDSOrdersModel> kdsOrdersModels = DistributorOrdersFragment.adapter.getData();
            if (kdsOrdersModels != null) {
                // The first order whose location code equals the scan wins; scanning "A124", for
                // example, selects that order and sends its or_id.
                for (KDSOrdersModel model : kdsOrdersModels) {
                    if (model.getOr_loc_code().equals(scanResult)) {
                        order_found = true;
                        selected_model = model;
                        break;

                    }

                }
                if (order_found) {
                    new SendPreparedStatus().execute(selected_model.getOr_id());
                } else {
                    showDialog("Not a valid Order Number");
                    // Scanning resumes straight away while the error dialog is still shown.
                    setUpCamera();
                }
            }

        }


    }

    /**
     * The OK button only closes the dialog.
     */
    private void showDialog(final String text) {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Error")
                .content(text)
                .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                    }
                })
                .show();
    }

    // Sends the prepared status of an order to the server
    private class SendPreparedStatus extends AsyncTask<String, Integer, String> {
        private final OkHttpClient client = new OkHttpClient();
        /**
         * These defaults remain when the request throws before a response arrives.
         */
        String serResponse = "", responseCode = "NF", responseMessage = "NF";
        RequestBody formBody;
        boolean internet = false;

        ProgressDialog progress;

        @Override
        protected void onPreExecute() {

            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("Requesting</b><br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The server receives the order id as OrderID and the saved user id as prepared_by.
            formBody = new FormBody.Builder()
                    .add("OrderID", params[0])
                    .add("prepared_by", user_id)
                    .build();
            Request request = new Request.Builder()
                    .url(preparedStatusKDS)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                responseCode = String.valueOf(response.code());
                serResponse = response.body().string();
                responseMessage = response.message();
                // internet becomes true only for a 2xx status; a reply such as 500 leaves it
                // false, so the toast reports no connection even though the body was read.
                if (response.isSuccessful()) {
                    internet = true;

                }
            } catch (IOException e) {
                internet = false;
                e.printStackTrace();

            }

            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            // The camera restarts whatever the outcome of the request, unless the screen has been
            // left meanwhile (onResume starts it again).
            if (isResumed()) setUpCamera();
            if (internet) {
                // On success the toast shows the raw response body.
                Toast.makeText(mCon, result, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }

        }
    }
}
