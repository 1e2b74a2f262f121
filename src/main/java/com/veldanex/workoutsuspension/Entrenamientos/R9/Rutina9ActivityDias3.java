/*
 * Shows the detail screen for days 21 to 30 of routine 9: ten tappable rows that each open one
 * day's activity, and ten circular checkboxes whose state is saved in the "spWords" preferences
 * under keys R9Dia21 to R9Dia30. onCreate prepares the first interstitial, then starts a
 * single-thread scheduler that every three minutes moves to the UI thread, shows the ad if it is
 * ready and builds a replacement, and then wires the toolbar, headers, rows and checkboxes. The
 * one piece of state shared across methods is mInterstitialAd, which prepareAd replaces and which
 * onClick and the scheduled task both show. onDestroy stops the scheduler, and the options menu
 * handles sharing, two store pages and the Up arrow.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R9;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia21Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia22Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia23Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia24Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia25Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia26Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia27Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia28Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia29Activityy;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Dias.R3Dia30Activityy;
import com.veldanex.workoutsuspension.R;
import com.uniquestudio.library.CircleCheckBox;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for all ten rows itself, so onClick tells the rows apart only by
 * view id.
 */
public class Rutina9ActivityDias3 extends AppCompatActivity implements View.OnClickListener{

    /**
     * Row containers for days 21 to 30; each is registered with this activity in onCreate and
     * matched to one day activity in onClick.
     */
    LinearLayout Button1;
    LinearLayout Button2;
    LinearLayout Button3;
    LinearLayout Button4;
    LinearLayout Button5;
    LinearLayout Button6;
    LinearLayout Button7;
    LinearLayout Button8;
    LinearLayout Button9;
    LinearLayout Button10;
    /**
     * Header texts, each set once in onCreate; t_musculo shows the day-range label for this page.
     */
    TextView t_musculo;
    TextView t_nEjercicios;
    TextView t_Titulo;

    //preferencias para marcar checkbox
    CircleCheckBox checkBox;
    /**
     * checkBox2 to checkBox10 are kept as fields so that each listener can read its own box back
     * when it fires.
     */
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    CircleCheckBox checkBox8;
    CircleCheckBox checkBox9;
    CircleCheckBox checkBox10;

    private Toolbar mToolBar;

    /**
     * The interstitial currently in use; prepareAd replaces it on each call, so it must be read
     * from this field when needed rather than kept elsewhere. It is assigned at the start of
     * onCreate, before anything reads it.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Runs the periodic ad task on one background thread; created in onCreate and shut down only
     * in onDestroy.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Given to addTestDevice in requestNewInterstitial so that the device receives test ads for
     * that request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls; without a content view they return null and the
        // setters after them throw.
        setContentView(R.layout.activity_rutinas_1_detalle);

        // Assigns mInterstitialAd before the scheduler and row listeners exist, so neither finds
        // the field empty.
        prepareAd();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Fires first 3 minutes after onCreate and then every 3 minutes (at 6, 9, and so on) on
        // the executor thread. An exception in one run cancels every later run of a fixed-rate
        // task.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.i("hello", "world");
                // Posts the ad work to the main thread, since showing an ad works with the UI and
                // cannot run on the scheduler thread.
                Rutina9ActivityDias3.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the ad has not finished loading, the tick only logs; either way the
                        // block then calls prepareAd, so each tick starts a fresh load.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            Log.d("TAG", " Interstitial not loaded");
                        }

                        //Initializing again the ad
                        prepareAd();

                    }
                });

            }
        }, 3, 3, TimeUnit.MINUTES);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which returns this toolbar only
        // after that call. The Up arrow is handled by the android.R.id.home branch of
        // onOptionsItemSelected.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutina9);

        t_musculo = (TextView) findViewById(R.id.t_musculo);
        // This screen uses the same layout as the days 11 to 20 screen, and this label is the only
        // header text that differs between them.
        t_musculo.setText(R.string.entrenamientos_dias_21_30);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed at ten to match the ten rows and checkboxes; it has to be changed by hand if the
        // number of days changes.
        t_nEjercicios.setText("10");//deberia ir con getString si quiero que depende en ingles, español, etc

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.rutina9);

        ImageView image = (ImageView) findViewById(R.id.image);
        // The top image and the muscle image both show the routine 9 drawable.
        image.setImageResource(R.drawable.rutina_9);

        ImageView image_musculo = (ImageView) findViewById(R.id.imageMusculo);
        image_musculo.setImageResource(R.drawable.rutina_9);//el de arriba

        // A cast to LinearLayout; a different view type under this id in the layout would make the
        // screen throw while it starts.
        Button1= (LinearLayout) findViewById(R.id.Button1);
        Button1.setOnClickListener(this);

        Button2= (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3= (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        Button4= (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        Button5= (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        Button6= (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        Button7= (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        Button8= (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        Button9= (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        Button10= (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener(this);

        //prueba checkbox circulo
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // All ten checkboxes share the "spWords" file and differ only by key, "R9Dia21" to
        // "R9Dia30". Renaming a key drops that routine's saved mark.
        SharedPreferences spRutina1 = getSharedPreferences("spWords", MODE_PRIVATE);
        // Each box gets its own editor, which its listener keeps and reuses; apply() updates the
        // in-memory values right away and writes to disk in the background.
        final SharedPreferences.Editor editorRutina1 = spRutina1.edit();
        // Only a stored true checks the box: with contains() plus a false default, both a missing
        // key and a stored false leave it clear. Example: before the user ever taps box 1, R9Dia21
        // is absent and the box starts unchecked.
        if(spRutina1.contains("R9Dia21") && spRutina1.getBoolean("R9Dia21", false)){
            // Restored before any listener is attached, so this setChecked does not write the
            // value back.
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

        // From here on, each toggle of box 1 is persisted under R9Dia21.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Uses the box's own isChecked() rather than the callback argument; both branches
                // write that value, so the preference always ends up matching the box.
                if(checkBox.isChecked()){
                    editorRutina1.putBoolean("R9Dia21", true);
                    editorRutina1.apply();
                }else{
                    editorRutina1.putBoolean("R9Dia21", false);
                    editorRutina1.apply();
                }

            }
        });

//prueba checkbox circulo2
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        // The same "spWords" file as the first block, so every day key from R9Dia21 to R9Dia30
        // sits in one preferences file.
        SharedPreferences spRutina2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina2 = spRutina2.edit();
        // R9Dia22 links this box to the second row, Button2, which opens day 22; the two are
        // matched only by their order.
        if(spRutina2.contains("R9Dia22") && spRutina2.getBoolean("R9Dia22", false)){
            checkBox2.setChecked(true);
        }else{
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Example: the user checks box 2, isChecked() returns true, and R9Dia22 is stored
                // as true, so the box is restored as checked the next time the screen is created.
                if(checkBox2.isChecked()){
                    editorRutina2.putBoolean("R9Dia22", true);
                    editorRutina2.apply();
                }else{
                    editorRutina2.putBoolean("R9Dia22", false);
                    editorRutina2.apply();
                }

            }
        });
//prueba checkbox circulo3
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        // Same pattern as above, keyed "R9Dia23".
        SharedPreferences spRutina3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina3 = spRutina3.edit();
        // Box 3 follows the same rule: true restores it as checked, and false or absent leaves it
        // clear.
        if(spRutina3.contains("R9Dia23") && spRutina3.getBoolean("R9Dia23", false)){
            checkBox3.setChecked(true);
        }else{
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox3.isChecked()){
                    editorRutina3.putBoolean("R9Dia23", true);
                    editorRutina3.apply();
                }else{
                    editorRutina3.putBoolean("R9Dia23", false);
                    editorRutina3.apply();
                }

            }
        });
        //prueba checkbox circulo4
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        // Same pattern, keyed "R9Dia24".
        SharedPreferences spRutina4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina4 = spRutina4.edit();
        // Read once when the screen is created; changes made to R9Dia24 elsewhere while this
        // screen is open do not show here.
        if(spRutina4.contains("R9Dia24") && spRutina4.getBoolean("R9Dia24", false)){
            checkBox4.setChecked(true);
        }else{
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox4.isChecked()){
                    editorRutina4.putBoolean("R9Dia24", true);
                    editorRutina4.apply();
                }else{
                    editorRutina4.putBoolean("R9Dia24", false);
                    editorRutina4.apply();
                }

            }
        });
        //prueba checkbox circulo5
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        // Same pattern, keyed "R9Dia25".
        SharedPreferences spRutina5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina5 = spRutina5.edit();
        if(spRutina5.contains("R9Dia25") && spRutina5.getBoolean("R9Dia25", false)){
            checkBox5.setChecked(true);
        }else{
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Repeated toggles reuse one editor, so each apply stores whatever was put last.
                if(checkBox5.isChecked()){
                    editorRutina5.putBoolean("R9Dia25", true);
                    editorRutina5.apply();
                }else{
                    editorRutina5.putBoolean("R9Dia25", false);
                    editorRutina5.apply();
                }

            }
        });
        //prueba checkbox circulo6
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        // Same pattern, keyed "R9Dia26".
        SharedPreferences spRutina6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina6 = spRutina6.edit();
        if(spRutina6.contains("R9Dia26") && spRutina6.getBoolean("R9Dia26", false)){
            checkBox6.setChecked(true);
        }else{
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox6.isChecked()){
                    editorRutina6.putBoolean("R9Dia26", true);
                    editorRutina6.apply();
                }else{
                    editorRutina6.putBoolean("R9Dia26", false);
                    editorRutina6.apply();
                }

            }
        });
        //prueba checkbox circulo7
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        // Same pattern, keyed "R9Dia27".
        SharedPreferences spRutina7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina7 = spRutina7.edit();
        // The state of box 7 is independent of the day-27 row, which onClick wires separately.
        if(spRutina7.contains("R9Dia27") && spRutina7.getBoolean("R9Dia27", false)){
            checkBox7.setChecked(true);
        }else{
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox7.isChecked()){
                    editorRutina7.putBoolean("R9Dia27", true);
                    editorRutina7.apply();
                }else{
                    editorRutina7.putBoolean("R9Dia27", false);
                    editorRutina7.apply();
                }

            }
        });
        //prueba checkbox circulo8
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        // Same pattern, keyed "R9Dia28".
        SharedPreferences spRutina8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina8 = spRutina8.edit();
        // The eighth key also starts absent, which means unchecked, until box 8 is first toggled.
        if(spRutina8.contains("R9Dia28") && spRutina8.getBoolean("R9Dia28", false)){
            checkBox8.setChecked(true);
        }else{
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox8.isChecked()){
                    editorRutina8.putBoolean("R9Dia28", true);
                    editorRutina8.apply();
                }else{
                    editorRutina8.putBoolean("R9Dia28", false);
                    editorRutina8.apply();
                }

            }
        });
        //prueba checkbox circulo9
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        // Same pattern, keyed "R9Dia29".
        SharedPreferences spRutina9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina9 = spRutina9.edit();
        // The ninth box corresponds to day 29, as Button9 does in onClick.
        if(spRutina9.contains("R9Dia29") && spRutina9.getBoolean("R9Dia29", false)){
            checkBox9.setChecked(true);
        }else{
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox9.isChecked()){
                    editorRutina9.putBoolean("R9Dia29", true);
                    editorRutina9.apply();
                }else{
                    editorRutina9.putBoolean("R9Dia29", false);
                    editorRutina9.apply();
                }

            }
        });
        //prueba checkbox circulo10
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        // Same pattern, keyed "R9Dia30". This is the last of the ten pairs counted in
        // t_nEjercicios.
        SharedPreferences spRutina10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina10 = spRutina10.edit();
        if(spRutina10.contains("R9Dia30") && spRutina10.getBoolean("R9Dia30", false)){
            checkBox10.setChecked(true);
        }else{
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The last box stores R9Dia30 in the same way; this class never adds up how many
                // days are checked.
                if(checkBox10.isChecked()){
                    editorRutina10.putBoolean("R9Dia30", true);
                    editorRutina10.apply();
                }else{
                    editorRutina10.putBoolean("R9Dia30", false);
                    editorRutina10.apply();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Guards against a scheduler that was never assigned. shutdownNow drops the pending ticks
        // and interrupts a running one, so ads stop once the screen is destroyed.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        // The scheduler is shut down first, and then the activity's own teardown runs.
        super.onDestroy();
    }

    /**
     * Inflates menu_share; returning true is what displays the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Shares the app's store link as plain text through a chooser so the user picks the target
        // app, and returns true because the tap is handled.
        if(id == R.id.action_share){
            Intent i5 = new Intent(Intent.ACTION_SEND);
            i5.setType("text/plain");
            i5.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(i5,"Share with"));
            return true;
        }

        // Both store-page branches open a page with ACTION_VIEW and then, because they do not
        // return, fall through to the home check and to the superclass's result.
        if(id == R.id.action_versiongold){
            Intent i6 = new Intent(Intent.ACTION_VIEW);
            i6.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i6);

        }

        if(id == R.id.otrasapps){
            Intent k2 = new Intent(Intent.ACTION_VIEW);
            k2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(k2);

        }

        // The Up arrow closes this screen with finish(), returning to the activity beneath it on
        // the back stack.
        if (item.getItemId() == android.R.id.home) {//para boton atras en toolbar
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Every other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a row tap to its day activity by view id: Button1 opens day 21, Button5 opens day 25,
     * and Button10 opens day 30. Adding a row means registering it in onCreate and adding a case
     * here.
     */
    @Override
    public void onClick(View v) {
        // Shows the current instance before the switch, without the isLoaded() test that the
        // scheduled task applies.
        mInterstitialAd.show();

        // An id that matches none of the ten cases opens nothing.
        switch (v.getId()) {

            case R.id.Button1:
                startActivity(new Intent(this, R3Dia21Activityy.class));
                mInterstitialAd.show();
                break;

            case R.id.Button2:
                startActivity(new Intent(this, R3Dia22Activityy.class));
                mInterstitialAd.show();
                break;
            case R.id.Button3:
                startActivity(new Intent(this, R3Dia23Activityy.class));
                mInterstitialAd.show();
                break;
            case R.id.Button4:
                startActivity(new Intent(this, R3Dia24Activityy.class));
                mInterstitialAd.show();
                break;
            case R.id.Button5:
                startActivity(new Intent(this, R3Dia25Activityy.class));
                mInterstitialAd.show();
                break;
            case R.id.Button6:
                startActivity(new Intent(this, R3Dia26Activityy.class));
                mInterstitialAd.show();
                break;
            case R.id.Button7:
                startActivity(new Intent(this, R3Dia27Activityy.class));
                break;
            case R.id.Button8:
                startActivity(new Intent(this, R3Dia28Activityy.class));
                mInterstitialAd.show();
                break;
            case R.id.Button9:
                startActivity(new Intent(this, R3Dia29Activityy.class));
                mInterstitialAd.show();
                break;
            case R.id.Button10:
                startActivity(new Intent(this, R3Dia30Activityy.class));
                break;

        }

    }

    //ads
    public void prepareAd(){
        // Replaces the field with a new interstitial, dropping the old one; the scheduler calls
        // this on every tick, so each three-minute period gets a fresh instance.
        mInterstitialAd = new InterstitialAd(Rutina9ActivityDias3.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The first load uses a plain request with no test-device setting.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

        // Starts a second load on the same instance, using the test-device request from
        // requestNewInterstitial.
        requestNewInterstitial();
    }
    //ads
    private void requestNewInterstitial() {
        // Builds a request that lists DEVICE_ID as a test device and loads it into
        // mInterstitialAd, which prepareAd must already have assigned.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
