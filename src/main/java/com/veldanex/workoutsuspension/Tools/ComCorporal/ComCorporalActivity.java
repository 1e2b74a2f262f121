/*
 * Takes nine numeric measurements, turns them into four results and hands those as strings to
 * ResultadosActivity, keeping each field's text between visits through SharedPreferences. validar
 * checks the fields from a to i and calls operar1 only when all nine have text. operar1 shows an
 * interstitial ad, parses the fields, computes the results, starts the results screen and then
 * saves each field's text to its own preferences file, which onCreate reads back. An interstitial
 * is loaded at creation and again whenever one is closed, and a bottom banner follows the activity
 * lifecycle. validate_a to validate_i with MyTextWatcher give per-field checks chosen by view id.
 */
package com.veldanex.workoutsuspension.Tools.ComCorporal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.veldanex.workoutsuspension.R;
import com.veldanex.workoutsuspension.Tools.ComCorporal.Pliegue.PliegueActivity;

public class ComCorporalActivity extends AppCompatActivity {

    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Nine inputs, a to i; each one's text is stored in a preferences file named with its letter,
     * under the same letter as key.
     */
    private EditText measurementA,measurementB,measurementC,measurementD,measurementE,
            measurementF,measurementG,measurementH,measurementI;
    /**
     * In the code here these layouts are only touched by validate_a to validate_i, which turn off
     * their error display.
     */
    private TextInputLayout input_layout_a, input_layout_b,input_layout_c,input_layout_d,input_layout_e,
            input_layout_f, input_layout_g, input_layout_h,input_layout_i;
    /**
     * Loaded in onCreate and reloaded by its close listener, so a fresh ad is requested after
     * every showing.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comcorporal);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // The close listener reloads the interstitial so one can be ready for the next
        // calculation.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Pliegues);

        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        measurementA = (EditText) findViewById(R.id.a);
        measurementB = (EditText) findViewById(R.id.b);
        measurementC = (EditText) findViewById(R.id.c);
        measurementD = (EditText) findViewById(R.id.d);
        measurementE = (EditText) findViewById(R.id.e);
        measurementF = (EditText) findViewById(R.id.f);
        measurementG = (EditText) findViewById(R.id.g);
        measurementH = (EditText) findViewById(R.id.h);
        measurementI = (EditText) findViewById(R.id.i);
        input_layout_a = (TextInputLayout) findViewById(R.id.input_layout_a);
        input_layout_b = (TextInputLayout) findViewById(R.id.input_layout_b);
        input_layout_c = (TextInputLayout) findViewById(R.id.input_layout_c);
        input_layout_d = (TextInputLayout) findViewById(R.id.input_layout_d);
        input_layout_e = (TextInputLayout) findViewById(R.id.input_layout_e);
        input_layout_f = (TextInputLayout) findViewById(R.id.input_layout_f);
        input_layout_g = (TextInputLayout) findViewById(R.id.input_layout_g);
        input_layout_h = (TextInputLayout) findViewById(R.id.input_layout_h);
        input_layout_i = (TextInputLayout) findViewById(R.id.input_layout_i);
        // Mode 0 is private mode; the "" default leaves the field empty on a first visit, before
        // anything was saved.
        SharedPreferences settings = getSharedPreferences("a", 0);
        String silent = settings.getString("a", "");
        measurementA.setText(silent);

        SharedPreferences settings_b = getSharedPreferences("b", 0);
        String silent_b = settings_b.getString("b", "");
        measurementB.setText(silent_b);

        SharedPreferences settings_c = getSharedPreferences("c", 0);
        String silent_c = settings_c.getString("c", "");
        measurementC.setText(silent_c);

        SharedPreferences settings_d = getSharedPreferences("d", 0);
        String silent_d = settings_d.getString("d", "");
        measurementD.setText(silent_d);

        SharedPreferences settings_e = getSharedPreferences("e", 0);
        String silent_e = settings_e.getString("e", "");
        measurementE.setText(silent_e);

        SharedPreferences settings_f = getSharedPreferences("f", 0);
        String silent_f = settings_f.getString("f", "");
        measurementF.setText(silent_f);

        SharedPreferences settings_g = getSharedPreferences("g", 0);
        String silent_g = settings_g.getString("g", "");
        measurementG.setText(silent_g);

        SharedPreferences settings_h = getSharedPreferences("h", 0);
        String silent_h = settings_h.getString("h", "");
        measurementH.setText(silent_h);

        SharedPreferences settings_i = getSharedPreferences("i", 0);
        String silent_i = settings_i.getString("i", "");
        measurementI.setText(silent_i);

    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Reads the fields, computes four values, starts the results screen and only then saves the
     * inputs; it assumes validar has already found every field non-empty.
     */
    public void operar1() {

        mInterstitialAd.isLoaded();
        mInterstitialAd.show();
        String a = measurementA.getText().toString();
        String b = measurementB.getText().toString();
        String c = measurementC.getText().toString();
        String d = measurementD.getText().toString();
        String e = measurementE.getText().toString();
        String f = measurementF.getText().toString();
        String g = measurementG.getText().toString();
        String h = measurementH.getText().toString();
        String i = measurementI.getText().toString();




        // Each value starts at 0 and stays 0 when its field is blank or whitespace only.
        double num1 = 0;
        if (measurementA != null && !a.trim().equals("")) {
            // Text padded with spaces passes the trimmed check but is parsed untrimmed, so " 5"
            // makes Integer.parseInt throw, as does a decimal such as 12.5.
            num1 = Integer.parseInt(a);
        }
        double num2 = 0;
        if (measurementA != null && !b.trim().equals("")) {
            num2 = Integer.parseInt(b);
        }
        double num3 = 0;
        if (measurementA != null && !c.trim().equals("")) {
            num3 = Integer.parseInt(c);
        }
        double num4 = 0;
        if (measurementA != null && !d.trim().equals("")) {
            num4 = Integer.parseInt(d);
        }
        double num5 = 0;
        if (measurementA != null && !e.trim().equals("")) {
            num5 = Integer.parseInt(e);
        }
        double num6 = 0;
        if (measurementA != null && !f.trim().equals("")) {
            num6 = Integer.parseInt(f);
        }
        double num7 = 0;
        if (measurementA != null && !g.trim().equals("")) {
            num7 = Integer.parseInt(g);
        }
        double num8 = 0;
        if (measurementA != null && !h.trim().equals("")) {
            num8 = Integer.parseInt(h);
        }
        double num9 = 0;
        if (measurementA != null && !i.trim().equals("")) {
            num9 = Integer.parseInt(i);
        }
        double x = num1;
        double y = num2;
        // Ratio of the first two fields, e.g. 80 and 100 give 0.8; b equal to 0 gives Infinity, or
        // NaN when a is 0 too, rather than an exception.
        double w = x/y;

        // Double concatenation gives Java's default text, e.g. "0.8" or "Infinity", with no
        // rounding.
        String wt = "" + w; // Hago una conversión de double a string.

        // Only the six fields d to i are summed; a, b and c stay out of this total.
        double num11 = num4 + num5 + num6 + num7 + num8 + num9;
        // With d to i as 10, 12, 15, 20, 8 and 9 the sum is 74, so Z = 0.097 * 74 + 3.64 = 10.818.
        double Z = 0.097 * num11 + 3.64; // Porcentaje graso.

        String Z1 = "" + Z; // Hago una conversión de double a string.

        // Z is used as a percentage of c, e.g. c = 70 and Z = 10.818 give 70 * 10.818 * 0.01 =
        // 7.5726.
        double Y = num3 * Z * 0.01; // Masa Grasa.
        String Y1 = String.valueOf(Y);

        // What is left of c, e.g. 70 - 7.5726 = 62.4274; X and Y always add back up to c.
        double X = num3 - Y;  // Masa Magra.
        String X1 = String.valueOf(X);



        Intent nextScreen = new Intent(ComCorporalActivity.this,
                ResultadosActivity.class);

        // The four extras textView_a to textView_d carry w, Z, Y and X in that order as strings.
        nextScreen.putExtra("textView_a", wt);
        nextScreen.putExtra("textView_b", Z1);
        nextScreen.putExtra("textView_c", Y1);
        nextScreen.putExtra("textView_d", X1);
        startActivity(nextScreen);

        //Guardar info para siguiente acceso:

        String mensajeGuardar = measurementA.getText().toString();
        // Saving follows startActivity and reads the fields again; commit writes synchronously
        // before returning.
        SharedPreferences settings = getSharedPreferences("a",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("a",mensajeGuardar);
        editor.commit();

        String mensajeGuardar_b = measurementB.getText().toString();
        SharedPreferences settings_b = getSharedPreferences("b",0);
        SharedPreferences.Editor editor_b = settings_b.edit();
        editor_b.putString("b",mensajeGuardar_b);
        editor_b.commit();

        String mensajeGuardar_c = measurementC.getText().toString();
        SharedPreferences settings_c = getSharedPreferences("c",0);
        SharedPreferences.Editor editor_c = settings_c.edit();
        editor_c.putString("c",mensajeGuardar_c);
        editor_c.commit();

        String mensajeGuardar_d = measurementD.getText().toString();
        SharedPreferences settings_d = getSharedPreferences("d",0);
        SharedPreferences.Editor editor_d = settings_d.edit();
        editor_d.putString("d",mensajeGuardar_d);
        editor_d.commit();

        String mensajeGuardar_e = measurementE.getText().toString();
        SharedPreferences settings_e = getSharedPreferences("e",0);
        SharedPreferences.Editor editor_e = settings_e.edit();
        editor_e.putString("e",mensajeGuardar_e);
        editor_e.commit();

        String mensajeGuardar_f = measurementF.getText().toString();
        SharedPreferences settings_f = getSharedPreferences("f",0);
        SharedPreferences.Editor editor_f = settings_f.edit();
        editor_f.putString("f",mensajeGuardar_f);
        editor_f.commit();

        String mensajeGuardar_g = measurementG.getText().toString();
        SharedPreferences settings_g = getSharedPreferences("g",0);
        SharedPreferences.Editor editor_g = settings_g.edit();
        editor_g.putString("g",mensajeGuardar_g);
        editor_g.commit();

        String mensajeGuardar_h = measurementH.getText().toString();
        SharedPreferences settings_h = getSharedPreferences("h",0);
        SharedPreferences.Editor editor_h = settings_h.edit();
        editor_h.putString("h",mensajeGuardar_h);
        editor_h.commit();

        String mensajeGuardar_i = measurementI.getText().toString();
        SharedPreferences settings_i = getSharedPreferences("i",0);
        SharedPreferences.Editor editor_i = settings_i.edit();
        editor_i.putString("i",mensajeGuardar_i);
        editor_i.commit();

    }


    /**
     * Clears all nine error marks, then checks the fields from a to i and marks only the first
     * empty one.
     */
    public void validar(View view){

        measurementA.setError(null);
        measurementB.setError(null);
        measurementC.setError(null);
        measurementD.setError(null);
        measurementE.setError(null);
        measurementF.setError(null);
        measurementG.setError(null);
        measurementH.setError(null);
        measurementI.setError(null);

        String a = measurementA.getText().toString();
        String b = measurementB.getText().toString();
        String c = measurementC.getText().toString();
        String d = measurementD.getText().toString();
        String e = measurementE.getText().toString();
        String f = measurementF.getText().toString();
        String g = measurementG.getText().toString();
        String h = measurementH.getText().toString();
        String i = measurementI.getText().toString();

        // TextUtils.isEmpty does not trim, so a field of spaces passes here and operar1 then reads
        // it as 0.
        if (TextUtils.isEmpty(a)) {
            // Each error message is the app_name string; focus moves to the field that failed.
            measurementA.setError(getString(R.string.app_name));
            measurementA.requestFocus();

        } else if (TextUtils.isEmpty(b)) {
            measurementB.setError(getString(R.string.app_name));
            measurementB.requestFocus();

        } else if (TextUtils.isEmpty(c)) {
            measurementC.setError(getString(R.string.app_name));
            measurementC.requestFocus();

        } else if (TextUtils.isEmpty(d)) {
            measurementD.setError(getString(R.string.app_name));
            measurementD.requestFocus();

        } else if (TextUtils.isEmpty(e)) {
            measurementE.setError(getString(R.string.app_name));
            measurementE.requestFocus();

        } else if (TextUtils.isEmpty(f)) {

            measurementF.setError(getString(R.string.app_name));
            measurementF.requestFocus();

        } else if (TextUtils.isEmpty(g)) {

            measurementG.setError(getString(R.string.app_name));
            measurementG.requestFocus();

        } else if (TextUtils.isEmpty(h)) {

            measurementH.setError(getString(R.string.app_name));
            measurementH.requestFocus();
        } else if (TextUtils.isEmpty(i)) {

            measurementI.setError(getString(R.string.app_name));
            measurementI.requestFocus();
        } else

            operar1();
    }



        /**
         * Trims before checking; an empty field gets focus and false without any error being set,
         * while a filled one has its layout's error display turned off.
         */
        private boolean validate_a() {
        if (measurementA.getText().toString().trim().isEmpty()) {
            requestFocus(measurementA);
            return false;
        } else {
            input_layout_a.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_b() {
        if (measurementB.getText().toString().trim().isEmpty()) {
            requestFocus(measurementB);
            return false;
        } else {
            input_layout_b.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_c() {
        if (measurementC.getText().toString().trim().isEmpty()) {
            requestFocus(measurementC);
            return false;
        } else {
            input_layout_c.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_d() {
        if (measurementD.getText().toString().trim().isEmpty()) {
            requestFocus(measurementD);
            return false;
        } else {
            input_layout_d.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_e() {
        if (measurementE.getText().toString().trim().isEmpty()) {
            requestFocus(measurementE);
            return false;
        } else {
            input_layout_e.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_f() {
        if (measurementF.getText().toString().trim().isEmpty()) {
            requestFocus(measurementF);
            return false;
        } else {
            input_layout_f.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_g() {
        if (measurementG.getText().toString().trim().isEmpty()) {
            requestFocus(measurementG);
            return false;
        } else {
            input_layout_g.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_h() {
        if (measurementH.getText().toString().trim().isEmpty()) {
            requestFocus(measurementH);
            return false;
        } else {
            input_layout_h.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_i() {
        if (measurementI.getText().toString().trim().isEmpty()) {
            requestFocus(measurementI);
            return false;
        } else {
            input_layout_i.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Shows the keyboard only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Holds the view it was made for and, once text changes, runs that field's validate method
     * chosen by id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        public void afterTextChanged(Editable editable) {
            // Ids other than the nine inputs match no case and are ignored.
            switch (view.getId()) {
                case R.id.a:
                    validate_a();
                    break;
                case R.id.b:
                    validate_b();
                    break;
                case R.id.c:
                    validate_c();
                    break;
                case R.id.d:
                    validate_d();
                    break;
                case R.id.e:
                    validate_e();
                    break;
                case R.id.f:
                    validate_f();
                    break;
                case R.id.g:
                    validate_g();
                    break;
                case R.id.h:
                    validate_h();
                    break;
                case R.id.i:
                    validate_i();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Inflates main_info; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_info, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Sharing returns true at once, so no later check runs for it.
        if (id == R.id.action_share) {
            {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                return true;
            }
        }


        // Like the store links below, this opens a screen without returning, so the later checks
        // and the parent's handler still run.
        if (id == R.id.action_info) {
            Intent intent = new Intent(ComCorporalActivity.this, PliegueActivity.class);
            startActivity(intent);


        }

        if (id == R.id.action_versiongold) {
            {
                Intent marketintent = new Intent(Intent.ACTION_VIEW);
                marketintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));

                startActivity(marketintent);
            }
        }


        if (id == R.id.otrasapps) {
            {
                Intent marketintent = new Intent(Intent.ACTION_VIEW);
                marketintent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));

                startActivity(marketintent);
            }
        }


        return super.onOptionsItemSelected(item);


    }
    /**
     * Each request names DEVICE_ID as a test device; this runs once at creation and again after
     * each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
