/*
 * Confirms an order by scanning a QR code whose decrypted text must match the order details passed
 * in the starting intent, then posts a status change. onCreate reads six extras, loads a beep and
 * builds an Encryption helper, while onResume and onPause start and stop the camera. handleResult
 * decrypts the scan, splits it on ## and compares four parts with po_branch_id, internal_or_code,
 * biller_id and paid_timeStamp; a match starts ChangeOrderStatus, and anything else offers a
 * rescan that restarts this activity with the same extras. ChangeOrderStatus posts status 5 for
 * or_id and user_id and opens DistributorHome on success.
 */
package com.daldedor.foodiisoft.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.utils.Encryption;

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    Context mCon;
    private ZXingScannerView mScannerView;
    String scanResult;
    String decryptedData;
    //.. SOUND POOL
    SoundPool soundPool;
    private int soundID;
    /**
     * Set by the load listener; a code scanned before the beep finishes loading is handled
     * silently.
     */
    boolean loaded = false;
    Encryption enc;
    //.. INTENT
    String internal_or_code = "", paid_timeStamp = "", biller_id = "", po_branch_id = "", or_id = "", user_id = "";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qrscanner);
        mCon = this;

        Intent intent = getIntent();
        or_id = intent.getStringExtra("or_id");
        user_id = intent.getStringExtra("user_id");
        internal_or_code = intent.getStringExtra("internal_or_code");
        paid_timeStamp = intent.getStringExtra("paid_timeStamp");
        biller_id = intent.getStringExtra("biller_id");
        po_branch_id = intent.getStringExtra("po_branch_id");

        mScannerView = (ZXingScannerView) findViewById(R.id.scanner);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //.. Load the required Sound
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                loaded = true;
            }
        });
        soundID = soundPool.load(this, R.raw.beep, 1);
        // If construction fails, enc stays null and decrypt throws a NullPointerException, which
        // the catch in handleResult turns into null decryptedData and the rescan dialog.
        try {
            enc = new Encryption(mCon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   //end onCreate

    @Override
    public void onResume() {
        super.onResume();
        // The scanner hands over one result and then holds its preview until resumeCameraPreview
        // is called, as the no-connection path below does.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded beep; no sound can play after this.
        soundPool.release();
    }

    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        if (loaded) {
            float volume = 1.0f;
            soundPool.play(soundID, volume, volume, 1, 0, 1f);
        }
        scanResult = rawResult.getText();
        String data_po_branch_id = "", data_internal_or_code = "", data_biller_id = "", data_paid_at = "";
        // If decrypt fails, decryptedData is cleared, and the null value makes the split below
        // throw into the outer catch.
        try {
            decryptedData = enc.decrypt(scanResult);
        } catch (Exception e) {
            decryptedData = null;
            e.printStackTrace();
            Log.d("decrypt", "handleResult: errro " + e.getMessage());
        }
        try {
            // For decrypted text "4##A17##9##1530" this gives branch 4, order code A17, biller 9
            // and paid time 1530; parts past the fourth are ignored, and fewer than four throw
            // into the catch below with the same dialog.
            String[] separated = decryptedData.split("##");
            data_po_branch_id = separated[0];
            data_internal_or_code = separated[1];
            data_biller_id = separated[2];
            data_paid_at = separated[3];

            // All four must equal the intent values exactly, case included.
            if (data_po_branch_id.equals(this.po_branch_id) && data_internal_or_code.equals(this.internal_or_code) &&
                    data_biller_id.equals(this.biller_id) && data_paid_at.equals(this.paid_timeStamp)) {
                new ChangeOrderStatus().execute();
            } else {
                new MaterialDialog.Builder(mCon)
                        .cancelable(false)
                        .title("Barcode error")
                        .content(Html.fromHtml("Not a valid Barcode. Please Rescan"))
                        .positiveText("Rescan")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Rescan starts a fresh QRScanner with the same extras and
                                // finishes this one rather than resuming the preview.
                                Intent i = new Intent(mCon, QRScanner.class);
                                i.putExtra("or_id", or_id);
                                i.putExtra("user_id", user_id);
                                i.putExtra("internal_or_code", internal_or_code);
                                i.putExtra("paid_timeStamp", paid_timeStamp);
                                i.putExtra("biller_id", biller_id);
                                i.putExtra("po_branch_id", po_branch_id);
                                mCon.startActivity(i);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new MaterialDialog.Builder(mCon)
                    .cancelable(false)
                    .title("Barcode error")
                    .content(Html.fromHtml("Not a valid Barcode. Please Rescan"))
                    .positiveText("Rescan")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Intent i = new Intent(mCon, QRScanner.class);
                            i.putExtra("or_id", or_id);
                            i.putExtra("user_id", user_id);
                            i.putExtra("internal_or_code", internal_or_code);
                            i.putExtra("paid_timeStamp", paid_timeStamp);
                            i.putExtra("biller_id", biller_id);
                            i.putExtra("po_branch_id", po_branch_id);
                            mCon.startActivity(i);
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Runs only after a matching scan; or_id and user_id come straight from the intent.
     */
    private class ChangeOrderStatus extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        private final OkHttpClient client = new OkHttpClient();
        String serResponse = "";
        boolean internet = false;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Updating order Status</b>" +
                    "<br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("or_id", or_id)
                    .add("status", "5")
                    .add("user_id", user_id)
                    .build();
            Request request = new Request.Builder()
                    .url(getString(R.string.distUpdateOrderStatus)).post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    internet = true;
                    serResponse = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                internet = false;
                e.printStackTrace();
            }
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if (internet) {
                // The whole body must be success, ignoring case, unlike Login's substring check;
                // "Success" passes, " success" does not.
                if (serResponse.equalsIgnoreCase("success")) {
                    Toast.makeText(mCon, "Updated successfully", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(mCon, DistributorHome.class);
                    // If DistributorHome already sits in the task, CLEAR_TOP closes the activities
                    // above it, this scanner among them; this branch never calls finish itself.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    (QRScanner.this).startActivity(i);
                } else {
                    Toast.makeText(mCon, "Unknown Error", Toast.LENGTH_SHORT).show();
                    // Any other reply closes the scanner, so a new scan needs the screen to be
                    // opened again.
                    finish();
                }
            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
                // The scanner takes the next code, so the same bill can be scanned again.
                mScannerView.resumeCameraPreview(QRScanner.this);
            }
        }
    }
}
