/*
 * Runs one day's timed workout screen. It shows eight exercises with looping GIFs, an ad banner,
 * spoken cues, and a 10-second countdown that hands off to the workout sequence. The countdown
 * never starts by itself: the continue button calls start, which builds a timer from
 * timeRemaining, and each uncancelled tick copies the remaining time back so a later start resumes
 * from there. Pausing, exiting, opening an exercise, sharing or editing settings only raise the
 * isPaused or isCanceled flags, which the running timer sees on its next tick. The lifecycle
 * methods stop and restart the timer through resumeOnReturn, and reaching zero plays a whistle,
 * speaks the first exercise name and opens MainActivity1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields shared by start, the click listeners and the lifecycle methods.
 * The two flags are the only way the listeners stop the timer, and start clears both.
 */
public class Clase5Nivel2Entreno3 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate, then used for the pause, start and first-exercise
     * announcements, each gated by the "voz" preference.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button and by the listeners that open other screens; a running timer
     * cancels itself on the first tick that sees it true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the close button, the back key or an exercise row. The
     * timer treats it like isPaused, and it also stops onPause from arranging an automatic
     * restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, starting at 10 seconds. Each uncancelled tick updates it and
     * start reads it as the next timer's length, so pausing and continuing resumes rather than
     * restarting from 10.
     */
    private long timeRemaining = 10000;
    /**
     * Assigned in onCreate before the continue and pause buttons that read it are wired. It is
     * queried on every use, so changes made in the settings screen apply to the next announcement.
     */
    private SharedPreferences sharedPref;

    /**
     * Fed millisUntilFinished / 100 on every running tick and set to 0 when the countdown
     * finishes.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Loaded in setUpBottomBanner, then paused, resumed and destroyed together with the activity.
     */
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice, so ad requests from that device are sent as test
     * requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds the whole screen, wires every listener and reads the preferences, but leaves the
     * countdown idle until the continue button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Evitar que rote la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before any findViewById below; otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_clase_tabata);

        //imagen del día
        ImageView gifView = (ImageView)findViewById(R.id.image);
        gifView.setImageResource(R.drawable.clases_05);

        //Título
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.dia3);
        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_18);

        //Textos de los ejercicios
        TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.z73);
        TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.z37);

        //gif con rutina
        final GifImageView gif01 = (GifImageView)findViewById(R.id.gif01);
        // Each GIF is read whole from the app assets into a byte array and handed to the view,
        // which starts animating at once. An IOException is swallowed, leaving that view empty
        // while the rest of the screen still loads. The asset name matches the string resource
        // used for the same row, here z11.
        try {
            InputStream  inputStream = getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {}

        final GifImageView gif02 = (GifImageView)findViewById(R.id.gif02);
        try {
            InputStream  inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {}

        final GifImageView gif03 = (GifImageView)findViewById(R.id.gif03);
        try {
            InputStream  inputStream = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {}

        final GifImageView gif04 = (GifImageView)findViewById(R.id.gif04);
        try {
            InputStream  inputStream = getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {}

        final GifImageView gif05 = (GifImageView)findViewById(R.id.gif05);
        try {
            InputStream  inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {}

        final GifImageView gif06 = (GifImageView)findViewById(R.id.gif06);
        try {
            InputStream  inputStream = getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {}

        final GifImageView gif07 = (GifImageView)findViewById(R.id.gif07);
        try {
            InputStream  inputStream = getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {}

        final GifImageView gif08 = (GifImageView)findViewById(R.id.gif08);
        try {
            InputStream  inputStream = getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {}

        //Textos de series e intervalo
        TextView secs01 = (TextView)findViewById(R.id.secs01);
        // Fixed labels set in code; nothing reads them back, and they are not tied to the
        // countdown or the preferences.
        secs01.setText("20");
        TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("20");

        //implementar listeners
        LinearLayout layout01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = (LinearLayout)findViewById(R.id.layoutEjer08);

        // Resolved once and captured by the listeners below. Each title and description pair
        // shares its suffix with the GIF asset name sent alongside it.
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z78);
        final String des03 = getString(R.string.Desc_z78);
        final String titu04 = getString(R.string.z01);
        final String des04 = getString(R.string.Desc_z01);
        final String titu05 = getString(R.string.z38);
        final String des05 = getString(R.string.Desc_z38);
        final String titu06 = getString(R.string.z73);
        final String des06 = getString(R.string.Desc_z73);
        final String titu07 = getString(R.string.z102);
        final String des07 = getString(R.string.Desc_z102);
        final String titu08 = getString(R.string.z37);
        final String des08 = getString(R.string.Desc_z37);

        // Raising both flags first makes any running countdown stop on its next tick. Because
        // isCanceled is set before the detail screen opens, onPause records no automatic restart,
        // so on return the user must press continue. All eight rows follow this pattern.
        layout01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                // The detail screen gets four extras under the keys titulo, desc, gif and video.
                // The gif extra is an asset file name and the video extra is an identifier string;
                // all rows use the same keys.
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });

        layout02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        layout03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });

        layout05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        layout06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });

        layout07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        layout08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Must come after mBottomBanner is assigned, because setUpBottomBanner uses the field
        // without a null check.
        setUpBottomBanner();

        //Barra de progreso de la cuenta atrás
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Invertir el progreso
        progressBar.setRotation(180);

        //textos 5, 4...
        textView = (TextView) findViewById(R.id.timer);
        // textView2 shows the start prompt until the first running tick clears it.
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        //Setup text to speech
        ttsManager = new TTSManager();
        // init receives this activity as its context; everything after this only queues text
        // through initQueue.
        ttsManager.init(this);

        //salir y volver a Clase5ActivityNivel_2
        ImageView btSalir = (ImageView) findViewById(R.id.buttonClose);
        btSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling before finish makes a running timer stop on its next tick and makes
                // onPause skip its restart bookkeeping. The level screen is then started
                // explicitly instead of relying on the back stack.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }
        });

        //compartir app
        ImageView btShare = (ImageView)findViewById(R.id.buttonShare);
        // Sends a plain-text store link through the system chooser. Only isPaused is set, but that
        // is enough for onPause to skip scheduling a resume, so the countdown stays stopped until
        // continue is pressed.
        btShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String appId = "com.veldanex.workoutsuspension";
                String url = "https://play.google.com/store/apps/details?id="+appId;
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //Cuadro de menu dialogo y sus botones
        ImageView btMenu = (ImageView)findViewById(R.id.buttonMenu);
        btMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, and the instance is not kept. No
                // flag is touched, so a running countdown keeps going while the dialog is open.
                new DialogMenu(Clase5Nivel2Entreno3.this);
            }
        });

        //Editar datos del entrenamiento
        ImageView btEditar = (ImageView)findViewById(R.id.buttonEditar);
        btEditar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like sharing, the flag stops the timer and keeps onResume from restarting it.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        //Inicialización cuenta atras y boton continuar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // start is the only place the flags are cleared. Pressing continue again replaces the
        // timer, so the count resumes from timeRemaining rather than running two countdowns at
        // once.
        ImageView btContinuar = (ImageView)findViewById(R.id.continuar);
        btContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView btPause = (ImageView)findViewById(R.id.pausa);
        btPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause cue plays even when no countdown is running; the flag itself
                // stops the timer on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent to onNewIntent. The class declares no override of its own,
        // so the inherited handler receives it.
        this.onNewIntent(getIntent());
    }

    /**
     * Replaced on every start, and cancelled before replacement, in onPause and in onDestroy. It
     * stays null until continue is first pressed, which also keeps onPause from marking a restart
     * before then.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Inicia o reanuda la cuenta atrás desde el tiempo restante
     */

    private void start(){
        // Both flags must be cleared before the timer is built; otherwise the first tick would see
        // a stale flag and cancel the new timer at once.
        isPaused = false;
        isCanceled = false;

        // Example: a countdown stopped at a tick with 6400 ms left restarts as a 6400 ms timer, so
        // the display resumes at 6 and the bar at 64.
        long initialTime = timeRemaining;
        // Without this cancel, a second press of continue would leave the earlier timer ticking,
        // and both would write to timeRemaining and the views.
        if (countDownTimer != null) countDownTimer.cancel();
        // The 100 ms interval sets the resolution of timeRemaining and of the progress value.
        countDownTimer = new CountDownTimer(initialTime, 100) {

            public void onTick(long millisUntilFinished) {
                // Apart from onPause, pausing and cancelling only set flags, so the timer stops
                // itself on its next tick, up to 100 ms later. The tick where the flag is seen does
                // not update timeRemaining, so the resume point is the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Cuando están en marcha representan el tiempo que queda para el final
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    //Cuando están en marcha es el progreso realizado
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Only ticks that passed the flag check reach this line, which is why start
                    // can resume from the last displayed value.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Neither flag is checked here, so this runs whenever the timer reaches zero without
            // being cancelled. The "pito" and "voz" preferences default to true when
            // they have never been set.
            public void onFinish() {
                // If a flag went up after the final tick, the finish returns early: no whistle, no
                // speech, no navigation. timeRemaining keeps its last ticked value, so continue
                // then runs that short remainder again.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue is the first exercise's name, the same string shown on row
                    // one.
                    String text = getResources().getString(R.string.z11);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0); // reset progress
                Intent intent = new Intent(Clase5Nivel2Entreno3.this, MainActivity1.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the workout screen
                // immediate.
                overridePendingTransition(0, 0);
                // Finishes this activity and the activities below it in the task that share its
                // affinity, so back from MainActivity1 cannot return to this countdown or to the
                // level list.
                finishAffinity(); // Closing all the Activities
            }
        }.start();
        // The start announcement is queued after the timer has started, so the speech overlaps the
        // first ticks.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    //cuadro de dialogo de menú y sus botones
    public class DialogMenu{
        /**
         * A non-static inner class, so its listeners can call the enclosing activity's
         * startActivity. The constructor does all the work: it builds, wires and shows the dialog.
         */
        DialogMenu(Context mContexto) {

            final Dialog dialog = new Dialog(mContexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible,
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView btCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button btApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            btCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens a store page through ACTION_VIEW; the dialog is not dismissed and is still
            // there on return.
            btPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // Works like the button above and also leaves the dialog open.
            btApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            // Because the dialog is cancelable, the back key dismisses it as well as the close
            // image does.
            dialog.show();

        }}

    //Si se pulsa atrás
    @Override
    public void onBackPressed() {
        // Replaces the default back handling rather than calling super. The flag stops any
        // countdown, the activity finishes, and the level screen is opened explicitly.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_2.class));
    }

    /**
     * Builds the request with the test device, starts loading, and only then attaches a listener.
     */
    private void setUpBottomBanner() {
        // [START ad_request]
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // [END ad_request]
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the result of the load changes nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes the banner first, then restarts the countdown only if onPause interrupted a running
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The marker is cleared before start, so a later resume does not restart the timer without
        // a new interruption.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a timer with neither flag raised is stopped and marked. If the user already paused
        // or left through a listener, nothing is recorded and the count stays stopped on return.
        // Example: pressing home at 5200 ms cancels the timer, and onResume then starts a new one
        // from the last ticked value.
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
        // The ad view is destroyed and the countdown cancelled on teardown. The speech engine is
        // not stopped here.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
