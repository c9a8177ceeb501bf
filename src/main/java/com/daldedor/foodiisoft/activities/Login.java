/*
 * Signs a user in through two chained background POSTs, then saves the session and opens a home
 * screen chosen by user type. onCreate picks a layout by screen size, wires the buttons and asks
 * Firebase for the device token in the background. The login button checks the inputs and starts
 * LoginUser, which posts the credentials and sorts the reply into bad credentials, already logged
 * in, or an XX-separated record whose parts fill the activity's fields. Only after a parsed record
 * does UpdateGCMID run; it sends user_id with the current device_Token, and on a success reply
 * writes the fields to preferences and routes by user_type.
 */
package com.daldedor.foodiisoft.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.offlinework.OfflineScreenActivity;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.rey.material.widget.Button;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Login extends AppCompatActivity {
    Context mCon;
    Button btnLogin, btnAbout, btnJoin;
    EditText edtUsername, edtPassword;
    TextView tvForget;
    String name, pass;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Set from the eleventh part of the login reply, or "" when the reply has ten or fewer parts.
     */
    String fssaiNo = "";
    String loginURL;
    /**
     * Stays "NF" until the Firebase success callback replaces it, so UpdateGCMID sends "NF" if the
     * token has not arrived or the request failed.
     */
    String device_Token = "NF";
    /**
     * Filled by LoginUser.onPostExecute from the split reply and read by UpdateGCMID; they live on
     * the activity so the second task can see them.
     */
    String user_id, branch_id, user_type, user_name, quick_order_flag, offline_flag, shift_flag, user_prefix, project_id;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCon = this;

        // Large and extra-large screens get the tablet layout, so both layouts must define every
        // view id looked up below.
        if (isTablet(mCon)) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(R.layout.activity_login_phone);
        }
        loginURL = getString(R.string.login);

        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        // One editor is kept for the activity's life; UpdateGCMID writes the login through it.
        editor = prefs.edit();

        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvForget = (TextView) findViewById(R.id.tvForget);
        btnJoin = (Button) findViewById(R.id.btnJoin);
        btnAbout = (Button) findViewById(R.id.btnAbout);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginRequest();

            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot password, join and about each open a URL from string resources in
                // whatever app handles ACTION_VIEW.
                String url = getString(R.string.forgotPassword);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.joinUs);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.aboutUs);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Started here, before any login, so the token has the time the user spends typing to
        // arrive.
        getToken();
    }


    /**
     * Masks the size bits of screenLayout; the size constants rise from small to extra large, so
     * LARGE and XLARGE count as tablet while SMALL and NORMAL do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Trims both fields and marks only the first empty one; both must be non-empty before
     * LoginUser starts, and it reads name and pass from the activity fields.
     */
    private void loginRequest() {
        name = edtUsername.getText().toString().trim();
        pass = edtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            edtUsername.setError("No Username mentioned!");
        } else if (TextUtils.isEmpty(pass)) {
            edtPassword.setError("No password mentioned!");
        } else {
            new LoginUser().execute();
        }
    }

    /**
     * The listener runs later and only on success, so a failed lookup leaves device_Token at "NF".
     */
    private void getToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        device_Token = instanceIdResult.getToken();
                    }
                });
    }

    public boolean isGooglePlayServicesAvailable(Activity activity) {
        return true;
    }

    /**
     * An AsyncTask runs once, so each button press builds a new instance.
     */
    private class LoginUser extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        private final OkHttpClient client = new OkHttpClient();
        String serResponse = "";
        boolean internet = false;
        String responseCode = "NF";
        String responseMessage = "NF";

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Logging you in</b>" +
                    "<br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("user_name", name)
                    .add("user_password", pass)
                    .add("login", "do")
                    .build();
            Request request = new Request.Builder()
                    .url(loginURL).post(formBody)
                    .build();

            try {
                // The code and body are read before isSuccessful is checked, so an error status
                // still fills serResponse, but internet stays false and onPostExecute shows the
                // no-connection toast instead of parsing it.
                Response response = client.newCall(request).execute();
                responseCode = String.valueOf(response.code());
                serResponse = response.body().string();
                responseMessage = response.message();
                if (response.isSuccessful()) {
                    internet = true;
                }
            } catch (IOException e) {
                // A network failure leaves serResponse at "", which is returned and ignored
                // because internet is false.
                internet = false;
                e.printStackTrace();
            }
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if (internet) {
                String response = serResponse;
                // An empty body, or a body that is exactly "nf", is treated as wrong credentials.
                // The match is case-sensitive.
                if (response.equals("") || response.equals("nf")) {
                    new MaterialDialog.Builder(mCon)
                            .title(":(")
                            .cancelable(false)
                            .content(Html.fromHtml("The login credentials did not match. <b>Please retry</b>"))
                            .positiveText("Retry")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // A reply containing LoggedIn anywhere is taken as an existing session and is
                    // never split.
                    if (response.contains("LoggedIn")) {
                        new MaterialDialog.Builder(mCon)
                                .title(":(")
                                .cancelable(false)
                                .content(Html.fromHtml("This user is Already LoggedIn. <b>Please retry with another credentials.</b>"))
                                .positiveText("Retry")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        Log.d("Login", "response: " + response);
                        // For a reply "7XX3XX2XX2XXcounter1XX1XX0XXABXX1" this gives user_id 7,
                        // project_id 3, branch_id 2, user_type 2, user_name counter1,
                        // quick_order_flag 1, offline_flag 0, user_prefix AB, shift_flag 1 and
                        // fssaiNo ""; the reply needs at least seven parts.
                        String[] separated = response.split("XX");
                        user_id = separated[0];
                        project_id = separated[1];
                        branch_id = separated[2];
                        user_type = separated[3];
                        user_name = separated[4];
                        quick_order_flag = separated[5];
                        offline_flag = separated[6];

                        // When this does not run, user_prefix keeps its earlier value, null on a
                        // first attempt, and that value is still handed to PreferenceUtils after
                        // success.
                        if (user_type.equals("2") && separated.length > 7) {
                            user_prefix = separated[7];
                        }
                        if (separated.length > 8) {
                            shift_flag = separated[8];
                        } else {
                            shift_flag = "";
                        }
                        // Index 9 is never read, so fssaiNo needs at least eleven parts.
                        if (separated.length > 10) {
                            fssaiNo = separated[10];
                        } else {
                            fssaiNo = "";
                        }

                        // Chained here so the token update always has a parsed user_id.
                        new UpdateGCMID().execute();
                    }
                }
            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the device token for user_id; its onPostExecute is where the login is saved and the
     * next screen chosen.
     */
    private class UpdateGCMID extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        private final OkHttpClient client = new OkHttpClient();
        String serResponse = "";
        boolean internet = false;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Updating GCM ID</b>" +
                    "<br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("user_id", user_id)
                    .add("gcmid", device_Token)
                    .build();
            Request request = new Request.Builder()
                    .url(getString(R.string.gcm)).post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    internet = true;
                    // On a non-2xx status serResponse stays "", so the success check below fails
                    // and nothing is saved.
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
            if (internet) {
                // Matched as a substring; a reply without it saves nothing and leaves Login open
                // with no message once the dialog is dismissed.
                if (serResponse.contains("success")) {
                    //.. Here do the intent to next activity
                    editor.putBoolean("loggedIn", true);
                    editor.putBoolean("newLogin", true);
                    editor.putString("User_Id", user_id);
                    editor.putString("Branch_Id", branch_id);
                    editor.putString("Project_Id", project_id);
                    editor.putString("User_Type", user_type);
                    editor.putString("User_Name", user_name);
                    editor.putString("fssai", fssaiNo);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so finishing right after is fine.
                    editor.apply();
                    // Each flag is false only for exactly "0"; any other text, including the ""
                    // that shift_flag gets from a short reply, turns the flag on.
                    if (quick_order_flag.equals("0")) {
                        PreferenceUtils.setIsUserForQuickSamePage(false);
                    } else {
                        PreferenceUtils.setIsUserForQuickSamePage(true);
                    }
                    if (offline_flag.equals("0")) {
                        PreferenceUtils.setOffline_flag(false);
                    } else {
                        PreferenceUtils.setOffline_flag(true);
                    }
                    if (shift_flag.equals("0")) {
                        PreferenceUtils.setShift_collection_flag(false);
                    } else {
                        PreferenceUtils.setShift_collection_flag(true);
                    }
                    PreferenceUtils.setUser_prefix(user_prefix);
                    // Types 1 and 2 fall through to the same cashier screen, and each route
                    // finishes Login so Back does not return here; any other type only gets a
                    // toast, with the preferences already saved.
                    switch (user_type) {
                        case "1":

                        case "2":

                            Intent cashierIntent = new Intent(mCon, CashierHome.class);
                            startActivity(cashierIntent);
                            finish();
                            break;
                        case "3":
                            Intent distributorIntent = new Intent(mCon, DistributorHome.class);
                            startActivity(distributorIntent);
                            finish();
                            break;
                        case "4": //KDS
                            Intent kdsIntent = new Intent(mCon, KDS.class);
                            startActivity(kdsIntent);
                            finish();
                            break;
                        case "5": //Inventory
                            Intent inventoryIntent = new Intent(mCon, InventoryHome.class);
                            startActivity(inventoryIntent);
                            finish();
                            break;
                        case "12":
                            Intent offlineIntent = new Intent(mCon, OfflineScreenActivity.class);
                            startActivity(offlineIntent);
                            finish();
                            break;
                        default:
                            Toast.makeText(mCon, "You cannot access the Android Module", Toast.LENGTH_SHORT).show();
                    }
                }   //end success
            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
            // Dismissed last, so it closes on every path, including no connection and a
            // non-success reply.
            progress.dismiss();
        }
    }
}
