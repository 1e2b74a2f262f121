/*
 * Shows one day of a training plan as a fixed list of ten exercises and runs a short countdown
 * before handing over to the workout screen. onCreate fills the shared layout's rows with titles,
 * asset GIFs and durations, hides the spare rows, and wires the detail, navigation, share, menu,
 * start and pause controls, plus ads, speech and preferences. start() builds a timer from
 * timeRemaining, and the flags isPaused and isCanceled, written by click handlers and lifecycle
 * callbacks, are what stop it: a tick that sees either flag cancels the timer. onPause and
 * onResume use resumeOnReturn to stop and restart a running countdown while the screen is away. An
 * unflagged finish plays the enabled cues and opens MainActivity1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel1Entreno20 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before any control can queue speech through initQueue.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by the pause button, share button, exercise rows and onPause; cleared only by start().
     * While true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back press and exercise rows; cleared only by start(). It has the
     * same effect on the timer as isPaused, but onPause checks both.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left in the countdown, starting at 10000. Each unflagged tick overwrites it, so
     * a later start() carries on from there: pausing at 6250 makes the next start count down from
     * 6250 ms rather than 10000.
     */
    private long timeRemaining = 10000;
    private TextView textView;
    private TextView textView2;
    /**
     * Default preferences, assigned in onCreate before any button can call start(); the keys "voz"
     * and "pito" read as true when never stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Registered on every ad request built by setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation never recreates the activity while the countdown runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia27);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_14);

        // Rows 1 to 10 get the exercise names. The same z-key names the row text, the GIF asset,
        // the title string sent to the detail screen and the description key, so swapping an
        // exercise means changing all of those together.
        final TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z91);
        final TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z79);
        final TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z74);
        final TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z55);
        final TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z63);
        final TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z49);
        final TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z53);
        final TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z43);
        final TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z38);
        final TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z15);


        // Each GIF asset is read fully into a byte array and handed to its view before the
        // animation starts. If reading throws IOException, that view is left without an image and
        // the remaining rows still load.
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream01 = getAssets().open("z91.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = getAssets().open("z79.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = getAssets().open("z74.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = getAssets().open("z55.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = getAssets().open("z63.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = getAssets().open("z49.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = getAssets().open("z53.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream08 = getAssets().open("z43.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream09 = getAssets().open("z38.gif");
            byte[] bytes09 = IOUtils.toByteArray(inputStream09);
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream10 = getAssets().open("z15.gif");
            byte[] bytes10 = IOUtils.toByteArray(inputStream10);
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }
        // Every exercise shows 35 as plain text; the countdown on this screen does not use these
        // values.
        final TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        final TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        final TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        final TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        final TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        final TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        final TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        final TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        final TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");
        final TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("35");

        // The layout offers fifteen exercise rows; only the first ten are filled, and the rest are
        // hidden further down.
        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here, and the click listeners below capture
        // them as finals.
        final String titu01 = getString(R.string.z91);
        final String des01 = getString(R.string.Desc_z91);

        final String titu02 = getString(R.string.z79);
        final String des02 = getString(R.string.Desc_z79);

        final String titu03 = getString(R.string.z74);
        final String des03 = getString(R.string.Desc_z74);

        final String titu04 = getString(R.string.z55);
        final String des04 = getString(R.string.Desc_z55);

        final String titu05 = getString(R.string.z63);
        final String des05 = getString(R.string.Desc_z63);

        final String titu06 = getString(R.string.z49);
        final String des06 = getString(R.string.Desc_z49);

        final String titu07 = getString(R.string.z53);
        final String des07 = getString(R.string.Desc_z53);

        final String titu08 = getString(R.string.z43);
        final String des08 = getString(R.string.Desc_z43);

        final String titu09 = getString(R.string.z38);
        final String des09 = getString(R.string.Desc_z38);

        final String titu10 = getString(R.string.z15);
        final String des10 = getString(R.string.Desc_z15);

        // Setting both flags stops a running countdown at its next tick. Because onPause then sees
        // the flags, it does not arm resumeOnReturn, so after returning from the detail screen the
        // countdown stays stopped until start is pressed, resuming from timeRemaining. The extras
        // go under the keys "titulo", "desc", "gif" and "video".
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z91.gif");
                intent.putExtra("video", "z53Hkzkpvic");
                startActivity(intent);
            }
        });
        // Rows 2 to 10 repeat row 1's handler with their own strings, GIF file and video id.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z79.gif");
                intent.putExtra("video", "p4_2zLcvmLY");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z74.gif");
                intent.putExtra("video", "RbeZLKiAk50");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z53.gif");
                intent.putExtra("video", "aKRixbyS1wE");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        // The five spare rows are removed from layout with GONE, so they take no space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // The bar is drawn turned 180 degrees. start() feeds it millisUntilFinished / 100, which
        // runs from 100 down to 0 over the initial 10000 ms.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // 180 grados
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start label until the first tick clears it.
        textView2.setText(R.string.start);

        // Initialised once here; start(), the pause button and onFinish only queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonCloseBar = findViewById(R.id.buttonClose);
        // isCanceled makes a still-running timer cancel itself at its next tick and keeps onFinish
        // from opening the workout, so closing never leads into it. Then the level list opens.
        buttonCloseBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Only isPaused is set, before the chooser appears, so onPause does not arm resumeOnReturn
        // and the countdown stays stopped after sharing.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; nothing else is done with
                // the instance.
                DialogMenu dialogo = new DialogMenu(Clase6Nivel1Entreno20.this);
            }
        });

        ImageView buttonEdit = findViewById(R.id.buttonEditar);
        // No flag is touched here. If the countdown is running, onPause stops it and arms
        // resumeOnReturn, and onResume continues it from timeRemaining when the settings screen
        // closes.
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonStart = findViewById(R.id.continuar);
        // Each press calls start(), which cancels any existing timer first, so repeated presses do
        // not leave two timers ticking.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // The pause phrase is spoken only when "voz" is on. The flag alone does not stop the timer
        // here; it is cancelled at its next tick, within 100 ms, and timeRemaining keeps the last
        // tick's value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * At most one timer is kept; start() cancels the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    private void start() {
        // Both flags are cleared before the new timer exists. Otherwise its first tick would see a
        // flag left from a pause or a detail visit and cancel it straight away.
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        // Counts down from whatever timeRemaining holds, ticking every 100 ms.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 4350 ms shows "4" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // For example, 4350 ms gives progress 43 and 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how the pause button, the rows and the
                    // close button actually stop the countdown.
                    this.cancel();
                }
            }

            public void onFinish() {
                // A timer already stopped by a flag must not open the workout.
                if (isPaused || isCanceled) return;
                // The whistle plays unless "pito" is stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The announced text is the first row's exercise name, the same string as
                    // text01.
                    String siguiente = getResources().getString(R.string.z91);

                    ttsManager.initQueue(siguiente);
                }
                progressBar.setProgress(0);
                // Opens the workout without a transition animation. finishAffinity then finishes
                // this activity and the ones beneath it in the task with the same affinity, so
                // backing out of the workout does not return here.
                Intent intent = new Intent(Clase6Nivel1Entreno20.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        // The start phrase is queued after the timer starts, and again on every press of the start
        // button.
        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.start2);
            ttsManager.initQueue(start);
        }
    }

    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }

    /**
     * An inner, non-static class, so its listeners can call the activity's startActivity; all of
     * its work happens in the constructor.
     */
    public class DialogMenu    {
        DialogMenu(final Context c)    {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it. The transparent window background
            // lets the layout's own shape show.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            final ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            final Button buttonPro = dialog.findViewById(R.id.buttonPro);
            // Opens a store page through ACTION_VIEW, leaving the choice of handling app to the
            // system.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            final Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);
            // Opens a developer listing page through ACTION_VIEW in the same way.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });
            dialog.show();
        }
    }

    //Funcion para insertar publicidad y configurar el banner inferior
        private void setUpBottomBanner() {
            // Each request carries DEVICE_ID as a test device.
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
            mBottomBanner.loadAd(adRequest);
            // The listener is attached after loadAd, and both of its callbacks are empty, so ad
            // events change nothing on this screen.
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }

            // The flag is cleared before start() runs, so a later resume without a new pause does
            // not restart the countdown again. start() resets both flags and continues from
            // timeRemaining.
            if (resumeOnReturn) {
                resumeOnReturn = false;
                start();
            }
        }

        @Override
        public void onPause() {
            super.onPause();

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
            super.onDestroy();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
}
