/*
 * Runs a rest screen between two exercises of a routine. It shows the upcoming exercise's name and
 * animation, counts down 55 seconds on a text label and progress bar, and then opens the next
 * exercise screen with a whistle and spoken name. Three shared fields tie the timer to the
 * buttons: isPaused, isCanceled and timeRemaining. A pause only raises a flag, and the running
 * timer cancels itself on its next tick. Resuming builds a fresh timer from the last remaining
 * time the old one recorded. The arrow buttons leave for the previous or next exercise, and close
 * or back ask through a dialog whether to quit the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * ejercicioName is the exercise that follows this rest and is announced on finish or the right
     * arrow; ejercicio0Name is spoken only when the left arrow goes back.
     */
    String ejercicioName, ejercicio0Name, ejercicioVideo, ejercicioDesc, ejercicioGif;


    //Animation
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on every resume, so it always refers to the most recently started
     * countdown, which onDestroy cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows or the quit button); it stops the ticks and blocks
     * onFinish for good, while isPaused can be cleared again by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count written by an unpaused tick; it starts at 0 and is the starting
     * length of the timer built on resume.
     */
    private long timeRemaining = 0;
    //Fin Animation


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

//Inicio info button
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // Opening the info dialog pauses the countdown; only the continue arrow restarts it,
            // not closing the dialog.
            gifImageView.stopAnimation();
            isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(Pause_7.this);
            }
        });
//Fin info button

    //Inicio del Nombre del ejercicio actual
        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);
        //Fin del Nombre del ejercicio actual
    //Inicio GifImage
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because GifImageView takes raw bytes; if it
            // can't be read, the exception is swallowed and the screen runs without animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        //Fin GifImage

    //Inicio Main Image
        ImageView image7 = (ImageView) findViewById(R.id.ejer7);
        image7.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer7 indicator red with SRC_IN, so only the icon's opaque pixels take the
        // colour.
        image7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        //Fin Main Image


    //Inicio Informacion about exercise
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    // The detail screen receives title, description, GIF asset name and video id
                    // under these four keys; the countdown stays paused while it is open.
                    Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
            }
        });
        //Fin Informacion about exercise



    //Inicio quitar estas imagenes
        ImageView image11 = (ImageView) findViewById(R.id.ejer11);
        // Indicators ejer11 to ejer15 are removed from the shared layout; GONE also frees their
        // space.
        image11.setVisibility(View.GONE);

        ImageView image12 = (ImageView) findViewById(R.id.ejer12);
        image12.setVisibility(View.GONE);

        ImageView image13 = (ImageView) findViewById(R.id.ejer13);
        image13.setVisibility(View.GONE);

        ImageView image14 = (ImageView) findViewById(R.id.ejer14);
        image14.setVisibility(View.GONE);

        ImageView image15 = (ImageView) findViewById(R.id.ejer15);
        image15.setVisibility(View.GONE);
        //Fin quitar estas imagenes


    //Inicio Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //fin Ads

    //Inicio del Textview de Pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
    //fin Textview de Pausa

    //Inicio el contador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the tick code also uses it to scale the progress bar.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

    // Seconds to milliseconds: 55 * 1000 = 55000.
    long _duration = duration * 1000;
    countDownTimer = new CountDownTimer(_duration, 100) {
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
                // Whole seconds left, truncated: 54999 ms shows as 54.
                textView.setText("" + millisUntilFinished / 1000);
                // Dividing by duration * 10 gives a percentage of the full rest: 55000 / 550 =
                // 100, 27500 / 550 = 50.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            } else {
                // Pausing is done here, on the first tick after the flag is set, so timeRemaining
                // keeps the value from the tick before the pause and a resumed rest can gain up to
                // one 100 ms interval.
                cancel();
            }
        }

        public void onFinish() {
            // A timer that runs out after a pause or exit must not whistle or open the next
            // screen.
            if (isPaused || isCanceled) return;
            // Both sound preferences default to true, so the whistle and voice play unless they
            // were stored as false.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String phraseToSpeak = ejercicioName;
                ttsManager.initQueue(phraseToSpeak);
            }

            progressBar.setProgress(0);
            //Ir a la siguiente actividad!!!!!!!!!!!!
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from the next exercise does not return to this rest.
                finishAffinity();
        }
    }.start();
//Fin el contador


    //Invocar dialogo CerrarRutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The dialog does not resume the countdown on close or continue; isPaused stays true
            // until the continue arrow is used.
            new DialogCerrarRutina(Pause_7.this);
            gifImageView.stopAnimation();
            isPaused = true;
            }
        });


    //ImageView Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Sharing pauses the rest like the other overlays, so the countdown doesn't run
                // out while the chooser is open.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Fin ImageView Boton compartir

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused; otherwise a second timer would be started alongside the
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phraseToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick was recorded before the pause, this is still 0 and the new timer
                // starts with no time left.
                long millis = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // to keep only one countdown alive.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the full duration, not millis, as the scale, so the bar resumes
                            // at the same level: 30000 ms left still gives 30000 / 550 = 54.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit before the end keeps the
                        // next screen from opening.
                        if (isPaused || isCanceled) return;


                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String phraseToSpeak = ejercicioName;
                                ttsManager.initQueue(phraseToSpeak);
                            }

                        progressBar.setProgress(0);

                            //Ir a la siguiente actividad!!!!!!!!!!!!
                            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // Same exit as the first timer: the next exercise opens with no
                            // transition animation and the rest screen is cleared from the back
                            // stack.
                            finishAffinity();
                    }

                }.start();
            }
        });
    //Fin ImageView Boton flecha de reanudar


    //Inicio ImageView Boton flecha de pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phraseToSpeak);
                }
            }
        });
    //Fin ImageView Boton flecha de pausa


    //Inicio ImageView Boton flecha Izquierda
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that neither a pending tick nor onFinish of the running
                // timer acts after this screen starts leaving.
                isPaused=true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToSpeak = ejercicio0Name;
                    ttsManager.initQueue(phraseToSpeak);
                }

                //Ir a la actividad anterior
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                // Going back opens the previous exercise screen and finishes only this activity,
                // unlike the timed exit, which uses finishAffinity.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    //Fin ImageView Boton flecha Izquierda

    //Inicio ImageView Boton flecha Derecha
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: the upcoming exercise is announced and opened at
                // once, with the same flags set as for the left arrow.
                isPaused=true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToSpeak = ejercicioName;
                    ttsManager.initQueue(phraseToSpeak);
                }

                //Ir a la siguiente actividad!!!!!!!!!!!!
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //Fin ImageView Boton flecha Derecha
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the quit dialog and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor; callers keep no reference, and the
     * buttons act on the outer activity's fields and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog, with the same effect as the close
            // icon.
            dialog.setCancelable(true);
            // The window's default background is made transparent so only the custom layout's own
            // shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing, so a late tick or
                    // onFinish of the paused timer does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to Clase5Nivel1Entreno2 after finishing the exercise screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));

                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog; the countdown stays paused until the continue arrow
                    // is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();

        }
    }


    private void setUpBottomBanner() {
        // Requests a banner for the bottom ad view, registering DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity; the null checks cover lifecycle
            // calls made before onCreate assigned the view.
            mBottomBanner.resume();
        }

    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current countdown so its callbacks cannot open another screen after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
