/*
 * Runs a 35-second "get ready" countdown while showing the title and animated GIF of one exercise,
 * then plays a whistle, speaks that exercise's name and opens MainActivity2. A CountDownTimer
 * ticking every 100 ms updates the seconds text and a reversed progress bar and keeps
 * timeRemaining current. The isPaused and isCanceled flags are shared by every button, and the
 * running timer checks them and cancels itself on its next tick. Continue builds a fresh timer
 * from timeRemaining, left goes back to MainActivity1, right skips to MainActivity2, and the close
 * dialog can leave for Clase6Nivel1Entreno8. An AdMob banner is loaded in onCreate and follows the
 * activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity{

    /**
     * Set by pause, info, detail, share, close and back. The running timer reads it on each tick
     * and cancels itself, so pausing takes effect within about 100 ms, not at once.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set only when leaving the screen (left, right, Salir). It also blocks onFinish, so a timer
     * that is already ending cannot open a second screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused. Continue starts its new timer
     * from this value, so a pause at 20400 ms resumes with 20400 ms left.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. Both the timer length and the progress divisor come from
     * it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Name spoken by the left button, which returns to the previous exercise screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses both the GIF and the countdown. Closing the dialog does
        // not resume them; the continue button must be pressed.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno8 dialogInfo = new DialogInfoClases6Nivel1Entreno8(Pause_2.this);
            }
        });

        // ejercicioName is used for the title, the detail screen and every announcement that moves
        // forward to MainActivity2.
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is ignored and the screen works
        // without an animation.
        InputStream inputStream;
        try{
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex){

        }

        // The ejer2 slot in the header gets the exercise icon tinted red, and ejer9 to ejer15 are
        // hidden below.
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies are made so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        LinearLayout lista;
        lista = (LinearLayout) findViewById(R.id.info);
        lista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF asset name and video id as
                // extras. The countdown stays paused when the user comes back.
                Intent abrir = new Intent(Pause_2.this, DetailActivityClases.class);
                abrir.putExtra("titulo",titu);
                abrir.putExtra("desc",des);
                abrir.putExtra("gif",gifName);
                abrir.putExtra("video",videoName);
                startActivity(abrir);
            }
        });


        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Shows the "get ready" text instead of the layout's default label.
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Use to read the preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed pause length in seconds
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this is 35000 ms. The multiplication is in int, which is enough for
        // this length.
        final long mInterval = duration * 1000;


        // The timer is created here but only runs once start() is called below, after all views it
        // touches have been looked up.
        mCountDownTimer = new CountDownTimer(mInterval,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {

                    // Integer division rounds down, so 34999 ms shows "34" and the last 999 ms
                    // show "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 gives a 0 to 100 value. With duration 35 the divisor
                    // is 350, so 35000 ms gives 100 and 17500 ms gives 50. The 180° rotation set
                    // earlier makes the bar empty in the other direction.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }

            @Override
            public void onFinish() {
                // A tick may already have cancelled the timer. This guard still stops a finish
                // that arrives after pausing or leaving.
                if (isPaused || isCanceled) return;
                //Set the End Sound
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Set the Start Text to Speech

                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                //End Text To Speech
                progressBar.setProgress(0);

                // The zero-duration transition swaps screens without animation.
                Intent abrir = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(abrir);
                overridePendingTransition(0, 0);
                // Clears the whole task so returning from MainActivity2 cannot land back on this
                // pause screen.
                finishAffinity();
            }
        };
        mCountDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog object is created. Its constructor builds and shows the dialog,
                // so the returned reference is not needed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless paused, because the old timer is still running
                // otherwise.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
                // Flags are cleared before the new timer starts, because its first tick checks
                // them.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer normally cancels itself on its next paused tick. Cancelling here
                // also covers the case where no tick has run since the pause.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                mCountDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //Set the Start Text to Speech
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        // The announcement is queued before the screen change. It relies on the
                        // TTSManager still speaking after this activity is finished.
                        if (sharedPref.getBoolean("voz",true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        //End Text To Speech
                        progressBar.setProgress(0);

                        Intent abrir = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(abrir);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mCountDownTimer.start();
            }
        });


        // The timer is not stopped directly. It cancels itself on its next tick because isPaused
        // is now true.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String go = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(go);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the running timer at its next tick, so onFinish cannot start
                // MainActivity2 after this screen has moved to MainActivity1.
                isPaused = true;
                isCanceled = true;

                //Set the Start Text to Speech
                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the earlier exercise, since this goes back to MainActivity1.
                    String inicio = ejercicio0Name;
                    ttsManager.initQueue(inicio);
                }
                //End Text To Speech

                Intent abrir = new Intent(Pause_2.this, MainActivity1.class);
                // finish() drops only this screen from the back stack, while the timer's finish
                // clears the whole task with finishAffinity.
                startActivity(abrir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps the old timer from firing onFinish and starting
                // MainActivity2 a second time.
                isPaused = true;
                isCanceled = true;
                //Set the Start Text to Speech
                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                //End Text To Speech
                Intent abrir = new Intent(Pause_2.this, MainActivity2.class);
                // This is the same destination as the timer's finish, reached at once without the
                // whistle.
                startActivity(abrir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again. The countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dcr = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog. Its buttons change the enclosing activity's
     * flags and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // The transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing, so a timer finish that was still pending cannot open
                    // MainActivity2 after the user leaves.
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this activity is finished before the workout screen opens. Other
                    // activities in the task stay on the back stack.
                    finish();
                    Pause_2.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar only closes the dialog, and the countdown stays paused until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //region AdMob
    /**
     * Configures the AdMob banner and
     * loads the ad request.
     */
    private void setUpBottomBanner() {

        // The request is built once per onCreate, so rotation or re-creation would load a new ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad does not affect the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Forward the activity lifecycle to the banner.
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that happen before onCreate has assigned the
        // banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a finish that would otherwise start MainActivity2 after this
        // screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

}
