/*
 * Builds a screen with a header image, title and description, plus fifteen tappable rows. Each row
 * shows the same label, the same looping GIF and a fixed "50". Tapping a row stops the countdown
 * and opens DetailActivityClases. The Continue button runs a countdown that starts at 10 seconds
 * and resumes from timeRemaining. While it runs it updates the timer text and the progress bar.
 * When it ends it optionally plays a whistle and a spoken prompt, opens MainActivity1 and finishes
 * the task's activities. The click handlers, the timer callbacks and onPause/onResume coordinate
 * only through the fields isPaused, isCanceled, timeRemaining and resumeOnReturn, and the "voz"
 * and "pito" preferences switch the audio cues on or off.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous listeners built in onCreate and the timer built in start() are inner classes that
 * read and write the fields below directly, so these fields are the only state the handlers, the
 * timer and the lifecycle methods share.
 */
public class Clase7ActivityNivel_3 extends AppCompatActivity {
    /**
     * Read only for the "voz" and "pito" flags, both defaulting to true. It is assigned near the
     * end of onCreate, before any click or timer callback can use it.
     */
    private SharedPreferences sharedPref;
    /**
     * Banner that receives its ad request in setUpBottomBanner and is forwarded resume, pause and
     * destroy calls from the matching lifecycle methods.
     */
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner's AdRequest is built, so the device with this id is
     * registered for test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Created and initialised in onCreate, then given prompt text by the Pause handler, by start()
     * and by the timer's onFinish.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the Pause, Share and Settings buttons and by any row tap, and cleared only by
     * start(). The timer reads it on every tick, so setting it stops the countdown at the next
     * tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen through Close, Back or a row tap. The timer checks it
     * exactly like isPaused, and onPause declines to auto-resume when either flag is already set.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds. onTick overwrites it with the time still left, so a later
     * start() continues from there. For example, pausing at 6400 ms makes the next Continue run a
     * 6400 ms timer instead of a 10000 ms one.
     */
    private long timeRemaining = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation does not recreate the activity and drop the
        // in-memory countdown state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase );

        ImageView imageView = (ImageView)findViewById(R.id.image);
        TextView textViewT = (TextView)findViewById(R.id.titulo);
        TextView textViewD = (TextView)findViewById(R.id.desc);

        // The header uses fixed resources, so this screen always shows the same image, title and
        // description whatever intent launched it.
        imageView.setImageResource(R.drawable.clases_b_07 );
        textViewT.setText(R.string.clases_b_07);
        textViewD.setText(R.string.Desc_clases_b_07);


        final TextView  text01 = (TextView)findViewById(R.id.text01 );
        final TextView  text02 = (TextView)findViewById(R.id.text02 );
        final TextView  text03 = (TextView)findViewById(R.id.text03);
        final TextView  text04 = (TextView)findViewById(R.id.text04 );
        final TextView  text05 = (TextView)findViewById(R.id.text05);
        final TextView  text06 = (TextView)findViewById(R.id.text06 );
        final TextView  text07 = (TextView)findViewById(R.id.text07);
        final TextView  text08 = (TextView)findViewById(R.id.text08);
        final TextView  text09 = (TextView)findViewById(R.id.text09);
        final TextView  text10 = (TextView)findViewById(R.id.text10);
        final TextView  text11 = (TextView)findViewById(R.id.text11);
        final TextView  text12 = (TextView)findViewById(R.id.text12 );
        final TextView  text13 = (TextView)findViewById(R.id.text13);
        final TextView  text14 = (TextView)findViewById(R.id.text14);
        final TextView  text15 = (TextView)findViewById(R.id.text15);

        // Every row label is set from the same string resource, trx_01.
        text01.setText(R.string.trx_01);
        text02.setText(R.string.trx_01);
        text03.setText(R.string.trx_01);
        text04.setText(R.string.trx_01);
        text05.setText(R.string.trx_01);
        text06.setText(R.string.trx_01);
        text07.setText(R.string.trx_01);
        text08.setText(R.string.trx_01);
        text09.setText(R.string.trx_01);
        text10.setText(R.string.trx_01);
        text11.setText(R.string.trx_01);
        text12.setText(R.string.trx_01);
        text13.setText(R.string.trx_01);
        text14.setText(R.string.trx_01);
        text15.setText(R.string.trx_01);

        // Each GIF block opens the asset, reads it fully into a byte array with IOUtils and hands
        // the bytes to the GifImageView before starting its animation. An IOException is
        // swallowed, so a missing asset leaves only that view empty and onCreate carries on.
        GifImageView gifImageView01 = findViewById(R.id.gif01 );
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        // Same steps as the first block, reading the asset again for this view rather than reusing
        // the earlier byte array.
        GifImageView gifImageView02 = findViewById(R.id.gif02 );
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView03 = findViewById(R.id.gif03 );
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView04 = findViewById(R.id.gif04 );
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView06 = findViewById(R.id.gif06 );
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView10 = findViewById(R.id.gif10 );
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView12 = findViewById(R.id.gif12 );
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream01;
            inputStream01 = this.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {}





        // Fifteen seconds labels, one per row, looked up in the same order as the row layouts
        // below.
        final TextView  secs01 = (TextView)findViewById(R.id.secs01 );
        final TextView  secs02 = (TextView)findViewById(R.id.secs02);
        final TextView  secs03 = (TextView)findViewById(R.id.secs03);
        final TextView  secs04 = (TextView)findViewById(R.id.secs04);
        final TextView  secs05 = (TextView)findViewById(R.id.secs05);
        final TextView  secs06 = (TextView)findViewById(R.id.secs06);
        final TextView  secs07 = (TextView)findViewById(R.id.secs07);
        final TextView  secs08 = (TextView)findViewById(R.id.secs08);
        final TextView  secs09 = (TextView)findViewById(R.id.secs09);
        final TextView  secs10 = (TextView)findViewById(R.id.secs10);
        final TextView  secs11 = (TextView)findViewById(R.id.secs11);
        final TextView  secs12 = (TextView)findViewById(R.id.secs12);
        final TextView  secs13 = (TextView)findViewById(R.id.secs13);
        final TextView  secs14 = (TextView)findViewById(R.id.secs14);
        final TextView  secs15 = (TextView)findViewById(R.id.secs15);

        // Fixed text shown in each row. It is not linked to the countdown, which runs from
        // timeRemaining instead.
        secs01.setText("50" );
        secs02.setText("50" );
        secs03.setText("50" );
        secs04.setText("50" );
        secs05.setText("50" );
        secs06.setText("50" );
        secs07.setText("50" );
        secs08.setText("50" );
        secs09.setText("50" );
        secs10.setText("50" );
        secs11.setText("50" );
        secs12.setText("50" );
        secs13.setText("50" );
        secs14.setText("50" );
        secs15.setText("50" );


        // Tappable containers for the fifteen rows. Each gets a listener below that opens the
        // detail screen with its own pair of strings.
        LinearLayout linearLayout01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout linearLayout02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout linearLayout03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout linearLayout04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout linearLayout05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout linearLayout06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout linearLayout07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout linearLayout08 = (LinearLayout)findViewById(R.id.layoutEjer08);
        LinearLayout linearLayout09 = (LinearLayout)findViewById(R.id.layoutEjer09);
        LinearLayout linearLayout10 = (LinearLayout)findViewById(R.id.layoutEjer10);
        LinearLayout linearLayout11 = (LinearLayout)findViewById(R.id.layoutEjer11);
        LinearLayout linearLayout12 = (LinearLayout)findViewById(R.id.layoutEjer12);
        LinearLayout linearLayout13 = (LinearLayout)findViewById(R.id.layoutEjer13);
        LinearLayout linearLayout14 = (LinearLayout)findViewById(R.id.layoutEjer14);
        LinearLayout linearLayout15 = (LinearLayout)findViewById(R.id.layoutEjer15);


        // Resolved once here and captured by the row listeners. An anonymous class may only
        // capture final or effectively final locals, which is why these are final. Each title and
        // description pair comes from the same resource.
        final String titu01 = getString(R.string.trx_01);
        final String des01 = getString(R.string.trx_01);
        final String titu02 = getString(R.string.trx_01);
        final String des02 = getString(R.string.trx_01);
        final String titu03 = getString(R.string.trx_01);
        final String des03 = getString(R.string.trx_01);
        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_01);
        final String des05 = getString(R.string.trx_01);
        final String titu06 = getString(R.string.trx_01);
        final String des06 = getString(R.string.trx_01);
        final String titu07 = getString(R.string.trx_01);
        final String des07 = getString(R.string.trx_01);
        final String titu08 = getString(R.string.trx_01);
        final String des08 = getString(R.string.trx_01);
        final String titu09 = getString(R.string.trx_01);
        final String des09 = getString(R.string.trx_01);
        final String titu10 = getString(R.string.trx_01);
        final String des10 = getString(R.string.trx_01);
        final String titu11 = getString(R.string.trx_01);
        final String des11 = getString(R.string.trx_01);
        final String titu12 = getString(R.string.trx_01);
        final String des12 = getString(R.string.trx_01);
        final String titu13 = getString(R.string.trx_01);
        final String des13 = getString(R.string.trx_01);
        final String titu14 = getString(R.string.trx_01);
        final String des14 = getString(R.string.trx_01);
        final String titu15 = getString(R.string.trx_01);
        final String des15 = getString(R.string.trx_01);


        // All fifteen row listeners follow this pattern and differ only in which captured title
        // and description they send.
        linearLayout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving. The running timer then cancels itself on its
                // next tick, and onPause sees isPaused already true, so it does not set
                // resumeOnReturn. Coming back from the detail screen therefore leaves the
                // countdown stopped until Continue is pressed.
                isPaused = true;
                isCanceled = true;

                // The extras are read by DetailActivityClases under these exact keys: "titulo",
                // "desc", "gif" and "video". Renaming a key here breaks that screen's lookup.
                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif","trx_01.gif");
                // Fixed id string passed through unchanged. Every row sends the same value.
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        linearLayout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });




        // The banner must be found before setUpBottomBanner runs, because that method calls loadAd
        // and setAdListener on this field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar flipped, so as onTick lowers the progress the filled
        // part shrinks toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        textView2 = (TextView)findViewById(R.id.timer2);
        // This start text stays visible until the first tick clears textView2.
        textView2.setText(R.string.start);

        // The manager is created and initialised here, before any handler that passes it text can
        // be triggered.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        ImageView buttonC = (ImageView)findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled makes a running timer cancel at its next tick and makes
                // onFinish return early, so MainActivity1 is not launched after the user closes
                // the screen.
                isCanceled = true;

                // finish() only marks the activity for finishing, so the startActivity call on the
                // next line still runs from this handler.
                Clase7ActivityNivel_3.this.finish();
                startActivity(new Intent(Clase7ActivityNivel_3.this.getApplicationContext(), RutinasActivity.class));
            }
        });

        ImageView buttonS = (ImageView)findViewById(R.id.buttonShare);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause is set before the share chooser covers the screen. onPause then finds
                // isPaused already true, so the countdown is not restarted automatically when the
                // user returns.
                isPaused = true;
                String sendtext = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendtext);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick a target app for the plain-text share instead of
                // the system choosing a default.
                Clase7ActivityNivel_3.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonM = (ImageView)findViewById(R.id.buttonMenu);
        buttonM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogMenu shows the dialog straight away. Nothing here touches
                // isPaused, so the countdown keeps running behind the dialog.
                new DialogMenu(Clase7ActivityNivel_3.this);
            }
        });

        ImageView buttonE = (ImageView)findViewById(R.id.buttonEditar);
        buttonE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first means that on return from UserSettingsActivity the countdown stays
                // stopped until Continue is pressed, rather than being restarted by onResume.
                isPaused = true;
                Clase7ActivityNivel_3.this.startActivity(new Intent(Clase7ActivityNivel_3.this.getApplication(), UserSettingsActivity.class));
            }
        });

        // Uses the app's default preferences file, so "voz" and "pito" are read from wherever the
        // rest of the app stores them under those keys.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonCon = (ImageView)findViewById(R.id.continuar);
        buttonCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue clears both flags and builds a fresh timer from timeRemaining, so
                // pressing it again while running restarts from the latest remaining time.
                start();
            }
        });

        ImageView buttonPau = (ImageView)findViewById(R.id.pausa);
        buttonPau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pause prompt is only given to the speech manager when "voz" is on (default
                // true). isPaused is set afterwards, and the timer stops at its next tick.
                if (sharedPref.getBoolean("voz",true)){
                    Resources res = Clase7ActivityNivel_3.this.getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });


        // Hands the launching intent to the inherited onNewIntent, because this class does not
        // override it.
        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Resets both flags, replaces any existing timer with a new one running from timeRemaining,
     * then queues the start prompt. onResume also calls it to continue a countdown that onPause
     * interrupted.
     */
    private void start() {

        // Both flags must be cleared before the new timer exists. Otherwise its first tick would
        // see a leftover flag and cancel it immediately.
        isPaused = false;
        isCanceled = false;

        // The countdown resumes from timeRemaining, which onTick keeps updated, so Continue after
        // Pause restarts from where the last timer stopped instead of from 10000 ms. Each call
        // builds a new timer after cancelling the old one.
        if (countDownTimer != null) countDownTimer.cancel();
        // The timer is built with timeRemaining as its length and 100 as its tick interval,
        // matching the divide-by-100 used for the progress value.
        countDownTimer = new CountDownTimer(timeRemaining, 100) { // Inicio
            public void onTick(long millisUntilFinished) {
                // A flag set since the last tick stops the countdown here. In that case
                // timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7350 ms shows "7" and anything below 1000 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is tenths of a second left: 10000 ms gives 100 and 7350 ms gives
                    // 73.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saving the time left on each tick is what lets a later start() resume from
                    // this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Calls the timer's own cancel from inside its callback. The new value of
                    // countDownTimer comes only from the next start().
                    cancel();
                }
            }

            public void onFinish() {
                // A countdown that was paused or cancelled but still reaches onFinish does
                // nothing, so it never plays the cues or leaves the screen.
                if (isPaused || isCanceled) return;
                // The "pito" flag gates the whistle and "voz" gates the spoken text. Both default
                // to true when the keys are absent.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(Clase7ActivityNivel_3.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    Resources res = Clase7ActivityNivel_3.this.getResources();
                    String text = res.getString(R.string.trx_01);
                    ttsManager.initQueue(text);
                }

                // Progress is reset before leaving because the last tick may have left a small
                // non-zero value.
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Clase7ActivityNivel_3.this, MainActivity1.class);
                Clase7ActivityNivel_3.this.startActivity(mainIntent);
                // Passing 0 for both animations switches to MainActivity1 with no transition.
                Clase7ActivityNivel_3.this.overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task with the
                // same affinity, so Back from MainActivity1 does not return here.
                Clase7ActivityNivel_3.this.finishAffinity();
            }
        }.start(); // Fin
        // Queued after the timer starts, so this prompt is repeated on every Continue and on every
        // automatic resume from onResume.
        if (sharedPref.getBoolean("voz",true)){
                Resources res = getResources();
                String text = res.getString(R.string.start2);
                ttsManager.initQueue(text);
            }
    }


    @Override
    public void onBackPressed() {
        // Same exit path as the Close button: the flag stops the countdown and blocks onFinish
        // before RutinasActivity is opened.
        isCanceled = true;
        Clase7ActivityNivel_3.this.finish();
        startActivity(new Intent(this, RutinasActivity.class));
    }


    /**
     * Non-static inner class, so its buttons can start activities through the enclosing activity
     * instance.
     */
    public class DialogMenu {
        /**
         * The constructor does all the work: it builds the dialog, wires its three buttons and
         * shows it. Callers only need to create an instance.
         */
        DialogMenu( Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses the dialog as well as the close
            // button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonPRO = (Button)dialog.findViewById(R.id.buttonPro);
            Button buttonOA = (Button)dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens a store page URI through ACTION_VIEW. Which app handles it is decided by the
            // system. The dialog stays open behind the new activity.
            buttonPRO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    Clase7ActivityNivel_3.this.startActivity(intent);
                }
            });
            // Same ACTION_VIEW pattern as the PRO button, with a different store URI.
            buttonOA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    Clase7ActivityNivel_3.this.startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds one AdRequest with DEVICE_ID registered as a test device and loads it into the
     * banner, then attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        //Set an AdListener on the AdView to respond to lifecycle events or button presses.
        mBottomBanner.setAdListener(new AdListener() {
            // Both overrides are empty, so ad close and load events change nothing on this screen.
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The null check covers onResume running when the banner field was never assigned.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that each interruption leads to a single restart.
        // Continue itself never sets it.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // Only a countdown that is actually running, with neither flag set, is stopped and marked
        // for restart. If a button had already set isPaused or isCanceled before leaving,
        // resumeOnReturn stays false and the countdown remains stopped on return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Setting isPaused as well as cancelling stops a tick that arrives late, and it keeps
            // a second onPause from overwriting the state.
            isPaused = true;
            resumeOnReturn = true;
        }
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the countdown so its callbacks cannot update views or start MainActivity1 after
        // this activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases the banner together with the activity. The null check covers a banner that was
        // never assigned.
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
