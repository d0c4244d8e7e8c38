/*
 * Shows a form for name, email and reference code, prefilled from the user row saved by
 * DatabaseHandler, and opens WebViewActivity with the email when the saved or returned status is
 * 1. The save button validates the fields in order, then subscribe posts them with device details
 * and the FCM token through ApiInterface, showing a non-cancelable progress dialog until the
 * callback. A successful reply replaces the local row with the server's user id and status. The
 * token is fetched asynchronously in onCreate and stored via DataProcessor, so a subscription sent
 * before it arrives carries an empty token.
 */
package com.miderix.accountmanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private DatabaseHandler databaseHandler;
    private DataProcessor dataProcessor;

    private EditText editTextName, editTextEmail, editTextCode;
    private Button buttonSave;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editTextName = findViewById(R.id.editTextName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextCode = findViewById(R.id.editTextCode);
        buttonSave = findViewById(R.id.buttonSave);

        dataProcessor = new DataProcessor(this);

        databaseHandler = new DatabaseHandler(this);
        // Creates the USER table on first launch before getUser reads it.
        databaseHandler.initialize();

        DatabaseHandler.User user = databaseHandler.getUser();
        editTextName.setText(user.name);
        editTextEmail.setText(user.email);
        editTextCode.setText(user.code);

        // Status 1 means the account is active, so the web view opens at once while this activity
        // stays underneath in the back stack.
        if (user.status == 1) {
            startActivity(new Intent(getBaseContext(), WebViewActivity.class).putExtra("email", user.email));
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, each with its own toast; a name needs at least
                // three characters, e.g. Al is rejected while Ali passes.
                if (editTextName.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter your name!", Toast.LENGTH_SHORT).show();
                } else if (editTextName.getText().toString().length() < 3) {
                    Toast.makeText(getApplicationContext(), "Please enter valid name!", Toast.LENGTH_SHORT).show();
                } else if (editTextEmail.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter Email ID!", Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(editTextEmail.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please enter valid Email ID!", Toast.LENGTH_SHORT).show();
                } else if (editTextCode.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter reference code!", Toast.LENGTH_SHORT).show();
                } else {
                    subscribe();
                }
            }
        });

        // Failed tasks and null tokens leave any previously stored token in place.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        if (token != null) {
                            dataProcessor.setString(dataProcessor.firebaseTokenKey, token);
                        }
                    }
                });

    }

    public void showProgress() {
        // Dismissing any open dialog first keeps only one progress dialog on screen.
        hideProgress();
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View dialogLayout = inflater.inflate(R.layout.layout_progress_dialog, null);
        progressDialog = new AlertDialog.Builder(MainActivity.this)
                .setView(dialogLayout)
                .setCancelable(false)
                .show();
    }

    public void hideProgress() {
        // Before the first showProgress the field is null; the resulting exception is swallowed,
        // so hideProgress can be called at any time.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public static boolean isValidEmail(String target) {
        // Null or empty text fails; otherwise the platform email pattern must match the whole
        // string.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void subscribe() {

        showProgress();

        // Each value goes out as a text/plain part under the key the server reads it by.
        MediaType textPlain = MediaType.parse("text/plain");
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("name", RequestBody.create(textPlain, editTextName.getText().toString()));
        map.put("email", RequestBody.create(textPlain, editTextEmail.getText().toString()));
        map.put("code", RequestBody.create(textPlain, editTextCode.getText().toString()));
        map.put("device", RequestBody.create(textPlain, Build.MANUFACTURER));
        map.put("model", RequestBody.create(textPlain, Build.MODEL));
        map.put("fcmToken", RequestBody.create(textPlain, dataProcessor.getString(dataProcessor.firebaseTokenKey, "")));

        ApiInterface api = ApiClientAdManager.getClient().create(ApiInterface.class);
        Call<Subscribe> call = api.subscribe(map);
        call.enqueue(new Callback<Subscribe>() {

            @Override
            public void onResponse(Call<Subscribe> call, Response<Subscribe> response) {

                // Hiding first closes the dialog even for a non-success HTTP code, which otherwise
                // shows no message.
                hideProgress();

                if (response.isSuccessful()) {
                    try {
                        // A null body throws here and falls to the catch below with the generic
                        // toast, leaving the local row unchanged.
                        int userId = response.body().getUserId();
                        int status = response.body().getStatus();

                        DatabaseHandler.User user = new DatabaseHandler.User();
                        user.userId = userId;
                        user.name = editTextName.getText().toString();
                        user.email = editTextEmail.getText().toString();
                        user.code = editTextCode.getText().toString();
                        user.status = status;

                        // Replaces the previous row, so the next launch prefills these values and
                        // goes straight to the web view when status is 1.
                        databaseHandler.addToUser(user);
                        if (status == 1) {
                            startActivity(new Intent(getBaseContext(), WebViewActivity.class).putExtra("email", user.email));
                            Toast.makeText(getApplicationContext(), "Thank you for subscribing!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Thank you for subscribing! We will notify you once an account got activated.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Subscribe> call, Throwable t) {
                // Network and conversion errors end here with nothing stored.
                hideProgress();
                Toast.makeText(getApplicationContext(), "Please check connectivity!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
