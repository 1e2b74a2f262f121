/*
 * Runs a 40-second rest countdown before the next exercise of a fixed workout sequence, showing
 * that exercise's title and animated GIF and opening MainActivity6 when the countdown ends. One
 * CountDownTimer field drives the seconds label and progress bar. The pause, info, detail, share,
 * close and back actions set isPaused without cancelling the timer directly, so the timer cancels
 * itself on its next tick and leaves the last seen time in timeRemaining. The continue button
 * builds a new timer from that saved time. The preferences "pito" and "voz", both true by default,
 * gate the whistle and the spoken cues.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it gives the first timer's length (40 ×
     * 1000 = 40000 ms) and the progress divisor (40 × 10 = 400) for every timer, including ones
     * rebuilt by continue.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick and by onFinish of the current timer; only the continue button clears it,
     * so each action that sets it keeps the countdown stopped until continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Once true, a running timer cancels itself on its next tick and onFinish returns without
     * navigating; set by left, right and the exit dialog, and cleared again by continue.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that ran while neither flag was set; continue
     * restarts the countdown from this value, and it holds 0 until such a tick has happened.
     */
    private long timeRemaining = 0;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Spoken by the left arrow before it opens MainActivity5; the fields below describe the
     * exercise shown on this screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed unchanged to DetailActivityClases as the "video" extra; nothing else here reads it.
     */
    String ejercicioVideo;

    /**
     * Only ejer11 to ejer15 are assigned in onCreate, where they are hidden; ejer8 to ejer10 stay
     * null.
     */
    ImageView
            ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Wires the screen and starts the countdown; textView, progressBar, sharedPref and ttsManager
     * are set before the timer starts because its onTick and onFinish read them, and every
     * listener reads or writes the shared isPaused, isCanceled, timeRemaining and countDownTimer
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag before DialogInfoClases6Nivel1Entreno7 is
                // constructed with this activity, so the countdown halts on its next tick.
                gifImageView.stopAnimation();
                //Pause aktivieren
                isPaused = true;
                DialogInfoClases6Nivel1Entreno7 dialogo = new DialogInfoClases6Nivel1Entreno7 (Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_18);
        ejercicioName = getResources().getString(R.string.trx_13);
        // The description comes from the same string resource as the title, so the detail screen
        // receives identical "titulo" and "desc" text.
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the icons ejer11 to ejer15 in the shared layout.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view; an
            // IOException is caught so the rest of onCreate still runs, leaving the GIF view
            // without content.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer6 icon with colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colours.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        final String titulo2;
        // These final locals capture the field values at this point for the detail listener below.
        titulo2 = ejercicioName;

        final String desc2;
        desc2 = ejercicioDesc;

        final String gif2;
        gif2 = ejercicioGif;

        final String video2;
        video2 = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before opening the detail screen, so coming back from it leaves the
                // countdown stopped until continue is pressed.
                gifImageView.stopAnimation();
                //Pause aktivieren
                isPaused = true;
                Intent detail = new Intent(Pause_6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo2);
                detail.putExtra("desc", desc2);
                detail.putExtra("gif", gif2);
                detail.putExtra("video", video2);
                startActivity(detail);
            }
        });


        // BANNERS PUBLICITARIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner from the line above, since it loads an ad into that view.
        setUpBottomBanner();

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //Melden wir uns mal unseren Shared Preferences am
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the bar is drawn reversed as its progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish and the button handlers queue
        // speech on this instance.
        ttsManager.init(this);

        // Counts down 40000 ms with a 100 ms tick interval, so the label and bar refresh about ten
        // times a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left by integer division: 39950 ms shows 39, and anything
                    // below 1000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100: 40000 / 400 = 100 at the start, 20000 /
                    // 400 = 50 halfway, 399 / 400 = 0 at the end.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing or cancelling does not stop the timer from outside; it stops here on
                    // the first tick that sees a flag, which is why timeRemaining keeps the last
                    // unpaused value.
                    this.cancel();
                }
            }


            @Override
            public void onFinish() {
                // Without this check, a flag set after the last tick would still let the finished
                // timer navigate onward.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announces the exercise the next screen shows, using the same name as this
                // screen's title.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Zero animations make the switch to the next screen immediate.
                overridePendingTransition(0, 0);

                // Unlike the arrow handlers, which call finish(), this closes this activity and
                // every activity below it in the task with the same affinity.
                finishAffinity();

            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the GIF and countdown are paused
                // behind it, and none of its buttons clears isPaused.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                //Pause aktivieren
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //Pause aktivieren
                isPaused = true;
                // Pauses first, since the share chooser covers this screen; the shared text is a
                // plain-text app link.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Taken before the old timer is cancelled; cancelling does not change
                // timeRemaining.
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    // Stops the previous timer in case it has not yet cancelled itself on a tick.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not by remaining, so the bar
                            // resumes at its earlier level: 25000 ms left gives 62, as it did
                            // before the pause.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same early return as the first timer: a pause or cancel after its last
                        // tick keeps it from opening MainActivity6.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer itself stops on its next tick; the spoken pause cue is queued only
                // when "voz" is on.
                gifImageView.stopAnimation();
                //Pause aktivieren
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pause aktivieren
                isPaused = true;
                // Setting isCanceled as well as isPaused makes the running timer cancel itself on
                // its next tick, so it cannot fire onFinish and open MainActivity6 after the user
                // has already navigated to MainActivity5.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    // Announces the exercise of the screen being returned to, not the one shown
                    // here.
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Only this activity finishes, unlike the timer's onFinish, which calls
                // finishAffinity().
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pause aktivieren
                isPaused = true;
                // Cancelling before jumping ahead prevents the timer's own onFinish from launching
                // a second MainActivity6.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    // Announces the exercise MainActivity6 shows, the same cue the timer gives
                    // when it ends.
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, regardless of isPaused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();

    }

    /**
     * super.onBackPressed() is not called, so Back opens the exit dialog and pauses instead of
     * closing the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        //Pause aktivieren
        isPaused = true;

    }

    //########################################################################################
    // FUNCIONES PARA LOS BANNERS DE PUBLICIDAD
    //########################################################################################
    private void setUpBottomBanner() {


        // Builds the ad request with DEVICE_ID registered as a test device and loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// My test device.
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events do not affect the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    //########################################################################################
    // LIFECYCLE DE CADA BANNER
    //########################################################################################
    @Override
    public void onResume() {
        super.onResume();
        // Resume each of the banner ads.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause each of the banner ads before going to the background.
        if (mBottomBanner != null) {
            // Forwarded so the banner pauses when the activity leaves the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or the one continue built.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy each of the banner ads before destroying the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    //##############################################################################
    //VENTANA PARA SALIR DE LA RUTINA, DIALOGO PERSONALIZADO
    //##############################################################################
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less exit dialog on construction; the wrapper keeps no state,
         * and its listeners act on the dialog and on the enclosing activity.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside can dismiss it, which, like the close icon, leaves the
            // screen paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Makes any timer still alive cancel itself or return early from onFinish
                    // instead of opening MainActivity6.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Returns to Clase6Nivel1Entreno7 after finishing this screen; the intent is
                    // built from the application context.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));

                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only dismisses; the countdown stays stopped until the screen's continue
                    // button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
