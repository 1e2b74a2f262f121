/*
 * Shows one workout class as a list of ten exercises, each with a name, an animated GIF loaded
 * from assets and a fixed seconds label, and runs a ten-second countdown before the workout
 * begins. onCreate builds every view and wires the buttons, and the continue button calls start(),
 * which runs a CountDownTimer that reads the shared flags isPaused and isCanceled and writes
 * timeRemaining. When the countdown ends, it plays a whistle, speaks the first exercise name if
 * settings allow, and replaces this screen with MainActivity1. onPause and onResume stop and
 * restart a running countdown through resumeOnReturn, while taps on rows, share or pause leave it
 * stopped until continue is pressed again.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.ClaseHiitActivity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase14Activity extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so the banner request treats the device with
     * this id as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Stays null until onCreate runs init, and every later call to initQueue relies on that having
     * happened.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * isPaused and isCanceled are polled inside onTick. Setting either one stops the running
     * timer on its next tick, at most 100 ms later, and does not stop it at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10,000 and each running tick overwrites it,
     * so a restarted timer picks up where the last one stopped.
     */
    private long timeRemaining = 10000;
    /**
     * Assigned in onCreate before any button can call start(), since onTick, onFinish and the
     * pause button all read the "voz" and "pito" flags from it.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout is shared and has fifteen exercise rows, of which this screen fills ten and
        // hides the rest further down.
        setContentView(R.layout.activity_clase);

        // Sets the header picture, the title and the description, then one label per exercise row
        // in the order the workout uses.
        ImageView imagen=(ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_10);

        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.clases_b_14);

        TextView desc=(TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_14);


        TextView text01=(TextView)findViewById(R.id.text01);
        text01.setText(R.string.trx_25);
        TextView text02=(TextView)findViewById(R.id.text02);
        text02.setText(R.string.trx_26);
        TextView text03=(TextView)findViewById(R.id.text03);
        text03.setText(R.string.trx_21);
        TextView text04=(TextView)findViewById(R.id.text04);
        text04.setText(R.string.trx_07);
        TextView text05=(TextView)findViewById(R.id.text05);
        text05.setText(R.string.trx_17);
        TextView text06=(TextView)findViewById(R.id.text06);
        text06.setText(R.string.trx_12);
        TextView text07=(TextView)findViewById(R.id.text07);
        text07.setText(R.string.trx_06);
        TextView text08=(TextView)findViewById(R.id.text08);
        text08.setText(R.string.trx_13);
        TextView text09=(TextView)findViewById(R.id.text09);
        text09.setText(R.string.trx_03);
        TextView text10=(TextView)findViewById(R.id.text10);
        text10.setText(R.string.trx_15);



        // Each GIF block reads the whole asset into a byte array, gives it to the GifImageView and
        // starts the animation. If the asset can't be read, that row is left without an animation
        // and setup goes on with the next one.
        GifImageView gifView01;
        gifView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("trx_25.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView02;
        gifView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("trx_26.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView03;
        gifView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("trx_21.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView04;
        gifView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView05;
        gifView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView06;
        gifView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gifView07;
        gifView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gifView08;
        gifView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_13.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gifView09;
        gifView09 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gifView10;
        gifView10 = (GifImageView) findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView10.setBytes(bytes);
            gifView10.startAnimation();
        } catch (IOException e) {
        }

        // Each row's seconds label is set to the fixed text "35". These labels are not tied to the
        // countdown, which uses timeRemaining.
        TextView secs01=(TextView) findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02=(TextView) findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03=(TextView) findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04=(TextView) findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05=(TextView) findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06=(TextView) findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07=(TextView) findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08=(TextView) findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09=(TextView) findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10=(TextView) findViewById(R.id.secs10);
        secs10.setText("35");



        LinearLayout layoutEjer01 =(LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 =(LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 =(LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 =(LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 =(LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 =(LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 =(LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 =(LinearLayout)findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 =(LinearLayout)findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 =(LinearLayout)findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 =(LinearLayout)findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 =(LinearLayout)findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 =(LinearLayout)findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 =(LinearLayout)findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 =(LinearLayout)findViewById(R.id.layoutEjer15);


        // Each exercise's name is fetched once into final locals so the anonymous click listeners
        // below can capture them. The title and desc values come from the same string resource.
        final String titu01 =getString(R.string.trx_25);
        final String des01 =getString(R.string.trx_25);

        final String titu02 =getString(R.string.trx_26);
        final String des02 =getString(R.string.trx_26);

        final String titu03 =getString(R.string.trx_21);
        final String des03 =getString(R.string.trx_21);

        final String titu04 =getString(R.string.trx_07);
        final String des04 =getString(R.string.trx_07);

        final String titu05 =getString(R.string.trx_17);
        final String des05 =getString(R.string.trx_17);

        final String titu06 =getString(R.string.trx_12);
        final String des06 =getString(R.string.trx_12);

        final String titu07 =getString(R.string.trx_06);
        final String des07 =getString(R.string.trx_06);

        final String titu08 =getString(R.string.trx_13);
        final String des08 =getString(R.string.trx_13);

        final String titu09 =getString(R.string.trx_03);
        final String des09 =getString(R.string.trx_03);

        final String titu10 =getString(R.string.trx_15);
        final String des10 =getString(R.string.trx_15);




        // A row tap sets both flags so the next tick cancels the countdown, and onPause then
        // leaves resumeOnReturn false. The countdown therefore stays stopped after the detail
        // screen closes, until continue is pressed.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // The detail screen receives the title, the description, the asset name of the
                // same GIF this row shows, and a fixed string under the key "video".
                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "trx_25.gif");
                i.putExtra("video", "UH_BNBmGvnc");
                startActivity(i);

            }} );


        // Same pattern as the first row: it stops the countdown, then opens the detail screen with
        // this exercise's strings and GIF asset.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "trx_26.gif");
                i.putExtra("video", "UzcNo31MqDY");
                startActivity(i);

            }} );

        // Third row; its extras match gif03 and text03.
        layoutEjer03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "trx_21.gif");
                i.putExtra("video", "WNcOTAtM6n4");
                startActivity(i);

            }} );

        // Fourth row; its extras match gif04 and text04.
        layoutEjer04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "trx_07.gif");
                i.putExtra("video", "s-ImSgX1Fl4");
                startActivity(i);

            }} );

        // Fifth row; its extras match gif05 and text05.
        layoutEjer05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu05);
                i.putExtra("desc", des05);
                i.putExtra("gif", "trx_17.gif");
                i.putExtra("video", "bbwHnc35guY");
                startActivity(i);

            }} );

        // Sixth row; its extras match gif06 and text06.
        layoutEjer06.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu06);
                i.putExtra("desc", des06);
                i.putExtra("gif", "trx_12.gif");
                i.putExtra("video", "0ClPx1LCoBg");
                startActivity(i);

            }} );

        // Seventh row; its extras match gif07 and text07.
        layoutEjer07.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu07);
                i.putExtra("desc", des07);
                i.putExtra("gif", "trx_06.gif");
                i.putExtra("video", "k7OD8v9VTC8");
                startActivity(i);

            }} );

        // Eighth row; its extras match gif08 and text08.
        layoutEjer08.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu08);
                i.putExtra("desc", des08);
                i.putExtra("gif", "trx_13.gif");
                i.putExtra("video", "q9oUsnOHtME");
                startActivity(i);

            }} );

        // Ninth row; its extras match gif09 and text09.
        layoutEjer09.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu09);
                i.putExtra("desc", des09);
                i.putExtra("gif", "trx_03.gif");
                i.putExtra("video", "71elshiqis0");
                startActivity(i);

            }} );

        // Tenth and last visible row; its extras match gif10 and text10.
        layoutEjer10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent i=new Intent(Clase14Activity.this, DetailActivityClases.class);
                i.putExtra("titulo",titu10);
                i.putExtra("desc", des10);
                i.putExtra("gif", "trx_15.gif");
                i.putExtra("video", "1vX7DHlMyOo");
                startActivity(i);

            }} );


        // This class has ten exercises; the remaining rows of the shared layout are hidden
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // The banner is loaded once here, then paused, resumed and destroyed along with the
        // activity lifecycle below.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so as progress falls from 100 toward 0 the
        // filled part shrinks from the opposite side to the default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Until the first tick the second timer label shows the start prompt, and onTick clears
        // it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The manager is initialised with this activity as its context before any button can queue
        // speech.
        ttsManager.init(this);

        // Close marks the countdown as cancelled without pausing it, ends this screen and opens
        // the HIIT class list. onPause then finds isCanceled set and does not arrange a restart.
        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;

                finish();

                Intent intent = new Intent(getApplicationContext(), ClaseHiitActivity.class);
                startActivity(intent);
            }
        });


        // Share only pauses, so the timer stops on its next tick, onPause does not flag a restart,
        // and the user has to press continue after the chooser closes.
        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The DialogMenu constructor builds and shows the dialog itself, so the new instance does
        // not need to be kept.
        ImageView buttonMenu=(ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMenu dialogMenu=new Clase14Activity.DialogMenu(Clase14Activity.this);

            }
        });

        // The settings screen is opened without touching the flags. A running countdown is then
        // stopped by onPause and restarted by onResume when the user comes back.
        ImageView buttonEditar=(ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Continue starts the countdown for the first time and also resumes it after any pause,
        // because start() rebuilds the timer from timeRemaining.
        ImageView continuar=(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        // The pause phrase is spoken when the "voz" setting is on, which is its default, even if
        // no countdown is running. The flag takes effect on the next tick.
        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref .getBoolean("voz",true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }

                isPaused = true;

            }
        });


        onNewIntent(getIntent());


    }

    // Counts down the remaining preparation time; pausing cancels the timer and keeps the time left
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    private void start() {

        // Both flags are cleared first. Otherwise the new timer's first tick would see a flag left
        // over from a pause or a row tap and cancel itself at once.
        isPaused = false;
        isCanceled = false;

        // A new timer is created on every call and built from timeRemaining. A timer still running
        // is cancelled first, so only one counts down.
        if (countDownTimer != null) countDownTimer.cancel();
        // The timer starts from timeRemaining and ticks every 100 ms. If it is paused at 6,300 ms,
        // the next start() counts down from 6.3 seconds, not 10.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are shown by integer division. For example, 9,950 ms shows "9"
                    // and 999 ms shows "0".
                    textView.setText(String.valueOf(l / 1000));
                    textView2.setText("");

                    // Dividing by 100 maps the 10,000 ms total onto 0 to 100. For example, 6,300
                    // ms gives progress 63.
                    int i = (int) (l / 100);
                    progressBar.setProgress(i);
                    timeRemaining = l;
                } else {
                    // The timer cancels itself, and timeRemaining keeps the value from the last
                    // running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancel is ignored, so a stopped countdown
                // never opens the workout.
                if (isPaused || isCanceled) return;

                // The whistle is played when "pito" is on, and a missing setting counts as on.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    // The phrase is the name of the first exercise, which is the one listed in the
                    // top row.
                    String frase = getResources().getString(R.string.trx_25);
                    ttsManager.initQueue(frase);
                }

                progressBar.setProgress(0);
                // The workout screen is opened without a transition animation. finishAffinity then
                // closes this activity and those below it in its task that share its affinity, so
                // Back does not return to the countdown.
                Intent intent = new Intent(Clase14Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        }.start();

        // This phrase is queued right after the timer starts, on every start() call, including
        // resumes.
        if (sharedPref .getBoolean("voz",true)) {
            String frase = getResources().getString(R.string.start2);
            ttsManager.initQueue(frase);
        }

    }


    @Override
    public void onBackPressed() {
        isCanceled = true;

        finish();

        Intent intent = new Intent(this, ClaseHiitActivity.class);
        startActivity(intent);
    }



    /**
     * An inner class, so its listeners can call the enclosing activity's startActivity. The
     * instance only holds the constructor's work.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title feature has to be requested before setContentView, and the transparent
            // background lets the dialog layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes with Back, as well as through buttonCerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_menu);


            ImageView buttonCerrar = (ImageView)dialog. findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button)dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button)dialog.findViewById(R.id.buttonOtherApps);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both store buttons open a fixed web address with ACTION_VIEW, which leaves
                    // the choice of app handling it to the system.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.workoutapppro"));
                    startActivity(intent);

                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);

                }
            });


            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device and loaded right away.
        // The listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed before any countdown restart, mirroring onPause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() is called, so one return from the background restarts
        // the countdown once, from the saved timeRemaining.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A countdown is stopped here only if it is actually running. Setting isPaused makes any
        // tick already queued cancel too, and resumeOnReturn records that onResume should restart
        // it. A countdown the user paused or cancelled stays stopped.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the banner releases its resources. The TTS manager is not released here; a
        // running timer is cancelled.
        super.onDestroy();
        // Any timer is cancelled here as well, even one that onPause already stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
