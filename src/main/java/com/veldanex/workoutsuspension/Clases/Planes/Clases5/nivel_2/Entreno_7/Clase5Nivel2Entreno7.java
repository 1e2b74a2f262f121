/*
 * Shows the exercise list for one workout and a 10-second lead-in countdown before its first
 * exercise. Ten rows get a title, a GIF from assets and a "40" label, and tapping a row opens
 * DetailActivityClases; the other five rows are hidden. The countdown starts only from the
 * continue button, which calls start(). start() builds a CountDownTimer from timeRemaining that
 * checks the shared isPaused and isCanceled flags on each tick. When the countdown ends, it opens
 * MainActivity1 and calls finishAffinity(). onPause stops a running countdown and sets
 * resumeOnReturn, so onResume can start it again.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The listeners, start() and the lifecycle methods share the two flags, timeRemaining and
 * countDownTimer.
 */
public class Clase5Nivel2Entreno7 extends AppCompatActivity {

    /**
     * Passed to the ad request in setUpBottomBanner as a test-device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView, textView2;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the share button and row taps, and cleared by start(). onPause also
     * sets it when it stops a running countdown.
     */
    private boolean isPaused = false;
    /**
     * Set by row taps and by leaving through the close or back button, and cleared only by
     * start().
     */
    private boolean isCanceled = false;
    /**
     * Lead-in length in milliseconds and also the resume point; each unpaused tick overwrites it.
     * Starting at 10000, the bar begins at 10000 / 100 = 100.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
                image.setImageResource(R.drawable.clases_05);

        TextView titu = findViewById(R.id.titulo);
                titu.setText(R.string.planes56_entreno7);
        TextView desc = findViewById(R.id.desc);
                desc.setText(R.string.planes56_desc_entreno7);

        // The layout has fifteen row slots. Rows 01 to 10 are filled below, and 11 to 15 are
        // hidden near the end of onCreate.
        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // Row titles come from string resources, in the same order as the GIF assets and the
        // detail extras below.
        TextView text01 = findViewById(R.id.text01);
                text01.setText(R.string.z11);
        TextView text02 = findViewById(R.id.text02);
                text02.setText(R.string.z15);
        TextView text03 = findViewById(R.id.text03);
                text03.setText(R.string.z32);
        TextView text04 = findViewById(R.id.text04);
                text04.setText(R.string.z38);
        TextView text05 = findViewById(R.id.text05);
                text05.setText(R.string.z39);
        TextView text06 = findViewById(R.id.text06);
                text06.setText(R.string.z43);
        TextView text07 = findViewById(R.id.text07);
                text07.setText(R.string.z49);
        TextView text08 = findViewById(R.id.text08);
                text08.setText(R.string.z74);
        TextView text09 = findViewById(R.id.text09);
                text09.setText(R.string.z75);
        TextView text10 = findViewById(R.id.text10);
                text10.setText(R.string.z99);

        // Each GIF is read fully from assets and started. Each load has its own try block, so a
        // read failure leaves only that row without animation and the others still load.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(this.getAssets().open("z11.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(this.getAssets().open("z15.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(this.getAssets().open("z32.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(this.getAssets().open("z38.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(this.getAssets().open("z39.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(this.getAssets().open("z43.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(this.getAssets().open("z49.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(this.getAssets().open("z74.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            gif09.setBytes(IOUtils.toByteArray(this.getAssets().open("z75.gif")));
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            gif10.setBytes(IOUtils.toByteArray(this.getAssets().open("z99.gif")));
            gif10.startAnimation();
        } catch (IOException e) {
        }

        // Every row's length label is the literal text "40"; nothing here derives it from a timer
        // value.
        final TextView secs01 = findViewById(R.id.secs01);
                secs01.setText("40");
        final TextView secs02 = findViewById(R.id.secs02);
                secs02.setText("40");
        final TextView secs03 = findViewById(R.id.secs03);
                secs03.setText("40");
        final TextView secs04 = findViewById(R.id.secs04);
                secs04.setText("40");
        final TextView secs05 = findViewById(R.id.secs05);
                secs05.setText("40");
        final TextView secs06 = findViewById(R.id.secs06);
                secs06.setText("40");
        final TextView secs07 = findViewById(R.id.secs07);
                secs07.setText("40");
        final TextView secs08 = findViewById(R.id.secs08);
                secs08.setText("40");
        final TextView secs09 = findViewById(R.id.secs09);
                secs09.setText("40");
        final TextView secs10 = findViewById(R.id.secs10);
                secs10.setText("40");

        // Title and description pairs are read once here and captured by the row listeners.
        String titu01 =  getString(R.string.z11);
        String des01 =  getString(R.string.Desc_z11);
        String titu02 =  getString(R.string.z15);
        String des02 =  getString(R.string.Desc_z15);
        String titu03 =  getString(R.string.z32);
        String des03 =  getString(R.string.Desc_z32);
        String titu04 =  getString(R.string.z38);
        String des04 =  getString(R.string.Desc_z38);
        String titu05 =  getString(R.string.z39);
        String des05 =  getString(R.string.Desc_z39);
        String titu06 =  getString(R.string.z43);
        String des06 =  getString(R.string.Desc_z43);
        String titu07 =  getString(R.string.z49);
        String des07 =  getString(R.string.Desc_z49);
        String titu08 =  getString(R.string.z74);
        String des08 =  getString(R.string.Desc_z74);
        String titu09 =  getString(R.string.z75);
        String des09 =  getString(R.string.Desc_z75);
        String titu10 =  getString(R.string.z99);
        String des10 =  getString(R.string.Desc_z99);

        // Raising both flags before leaving makes the lead-in timer cancel on its next tick.
        // Because isPaused is already true when onPause runs, resumeOnReturn stays false, so after
        // returning the countdown waits for the continue button.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu01);
                intent.putExtra("desc",des01);
                // The GIF asset name and video id sent to the detail screen belong to this row's
                // title. Rows 02 to 10 repeat this pattern with their own values.
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");

                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");

                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");

                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");

                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");

                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");

                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");

                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu08);
                intent.putExtra("desc",des08);
                intent.putExtra("gif", "z74.gif");
                intent.putExtra("video", "RbeZLKiAk50");

                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu09);
                intent.putExtra("desc",des09);
                intent.putExtra("gif", "z75.gif");
                intent.putExtra("video", "sFNgGBd9M7w");

                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titu10);
                intent.putExtra("desc",des10);
                intent.putExtra("gif", "z99.gif");
                intent.putExtra("video", "eEH107-AsGI");

                startActivity(intent);
            }
        });

        // Only ten exercises are used, so the remaining row slots are removed from the layout.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar fills and empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Raises isCanceled so a pending tick cancels the timer, then leaves for
        // Clase5ActivityNivel_2. onBackPressed does the same.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isPaused is raised, so onPause does not schedule an automatic resume, and
                // the user continues with the continue button after sharing.
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The menu leaves the flags untouched. If one of its links leaves the app, onPause
                // stops a running countdown and onResume restarts it.
                new DialogMenu(Clase5Nivel2Entreno7.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens settings; onPause pauses the countdown until return. Preference changes
                // made there are read again the next time a sound or voice cue fires.
                Intent startSettingsActivity = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(startSettingsActivity);
            }
        });

        // Listeners and timer callbacks read sharedPref only when they fire, all after onCreate
        // returns, so assigning it here is early enough.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Continue button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping continue while the countdown runs replaces the timer, starting from the
                // current timeRemaining, and speaks the start cue again.
                start();
            }
        });

        // Pause button
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }

                // Raising the flag before any onPause means onPause will not schedule an automatic
                // resume.
                isPaused = true;
            }
        });

        // Hands the launching intent to onNewIntent; this class has no override of it, so only the
        // inherited handling runs.
        onNewIntent(getIntent());
    }

    /**
     * The current lead-in timer. It is null until start() first runs, which also makes onPause
     * skip its automatic pause before then.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or restarts the lead-in from timeRemaining. Both flags are cleared first so the new
     * timer's ticks are not cancelled at once. Called by the continue button and by onResume after
     * an automatic pause.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // Cancels any earlier timer so only one ticks at a time.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Apart from onPause, pausing or cancelling only raises a flag. The running timer
                // sees it on its next tick and cancels itself, so up to 100 ms can pass before it
                // stops. timeRemaining keeps the value from the last tick before the flag was seen.
                if (isPaused || isCanceled) {

                    cancel();
                } else {

                    // Shows whole seconds truncated, so 9950 ms displays 9, and clears the start
                    // prompt on the first tick.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // Progress is milliseconds divided by 100, which is the percentage of a 10000
                    // ms lead-in; 7350 ms gives 73.
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Returns early when either flag is set, so a paused or exited screen never opens
                // the first exercise.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise, the same title as row 01.
                    String speech = getResources().getString(R.string.z11);
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);
                Intent j = new Intent(Clase5Nivel2Entreno7.this, MainActivity1.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                // Closes this screen and those below it in the task that share its affinity, so
                // back from the exercise does not return to this list.
                finishAffinity();
            }
        }.start();

        // The start cue is spoken on every call, including a restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.start2);
            ttsManager.initQueue(speech);
        }
    }

    @Override
    public void onBackPressed() {

        // Same as the close button: cancel, finish, then open Clase5ActivityNivel_2.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_2.class));
    }

    private void setUpBottomBanner() {

        // Builds the ad request with the test-device id and loads the bottom banner. Both listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        public void onResume () {
            super.onResume();
            if(mBottomBanner != null) {
                mBottomBanner.resume();
            }

            // Clearing the flag before calling start() gives exactly one restart per automatic
            // pause.
            if (resumeOnReturn) {
                resumeOnReturn = false;
                start();
            }
        }

        @Override
        public void onPause () {
            super.onPause();

            // Stops only a countdown that is running and not already paused or cancelled, so one
            // paused by a button stays paused. For example, leaving mid-count at 6200 ms cancels
            // the timer, and onResume then calls start(), which continues from about 6200 ms.
            if (countDownTimer != null && !isPaused && !isCanceled) {
                countDownTimer.cancel();
                isPaused = true;
                resumeOnReturn = true;
            }
            if(mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            // Cancelling here keeps onFinish from opening MainActivity1 after this screen is
            // destroyed.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if(mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }

    /**
     * Builds and shows the menu in its constructor. The close icon dismisses it, while the two
     * buttons open store pages with ACTION_VIEW and leave the dialog open.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });

            dialog.show();
        }
    }
}
