/*
 * Shows a 40-second get-ready countdown before the second exercise of this routine, together with
 * that exercise's title, its looping GIF from assets and a red marker on the second step of the
 * sequence row. onCreate wires every control and starts a countdown. Each tick updates the seconds
 * label and progress bar and records timeRemaining. At the end it whistles and speaks according to
 * the "pito" and "voz" preferences, then opens MainActivity2. Pausing works through two flags,
 * isPaused and isCanceled, which all listeners and both timer bodies share: a raised flag makes
 * the live timer cancel itself on its next tick, and Continue builds a fresh timer from
 * timeRemaining. The arrows jump to MainActivity1 or MainActivity2, and Back or the close icon
 * opens an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Length of the pause in seconds. It also sets the progress scale: duration*10 milliseconds
     * make one percent of the run, which is 400 ms for 40 s.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;


    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Created and initialised in onCreate. Every spoken cue on this screen goes through its
     * initQueue: exercise names, the pause cue and the continue cue.
     */
    private TTSManager ttsManager = null;


    /**
     * Name, description, asset GIF file and video id of the exercise that follows this pause.
     * ejercicio0Name is the one spoken when the left arrow steps back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Raised by pause, info, share, close and Back, and read by both timer bodies on every tick.
     * Only the Continue button lowers it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and the exit dialog when this screen is being left, so that no timer
     * can finish afterwards. Continue lowers it together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first tick, and
     * Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced here, and the layout is the same one Pause_6 uses, so every id looked
        // up below must exist in it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //botón de descripción--------------------------
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the routine info dialog pauses the countdown. Closing the dialog does not resume
        // it; only the Continue button does.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno15 dialog = new DialogInfoClases5Nivel1Entreno15(Pause_2.this);
            }
        });

        //nombre-------------------------------
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // The asset file name and the video identifier are not used on this screen; they are only
        // forwarded to DetailActivityClases by the info listener below.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        //titulo---------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif--------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array. If opening the asset fails, the
        // exception is swallowed, the view stays empty and the rest of the setup still runs.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){}

        //en que lugar de la secuencia estas-------------------------
        ImageView ejercicioActual = findViewById(R.id.ejer2);
        ejercicioActual.setImageResource(R.drawable.ic_ejercicios);
        ejercicioActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen de fondo dependiendo del plan y nivel-----------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //info------------______________________________------------------------------------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this , DetailActivityClases.class);
                intent.putExtra("titulo" , titu);
                intent.putExtra("desc" , des);
                intent.putExtra("gif" , g);
                intent.putExtra("video" , v);
                startActivity(intent);
            }
        });





        //banner publicidad-----------------------------------------------------------------

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the
            // ad straight into it.
            setUpBottomBanner();



        //Preparate--------------------------------------
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar =findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts so that onFinish can queue the exercise name.
        ttsManager.init(Pause_2.this);

        final long millisInFuture = duration*1000;
        // Ticks every 100 ms. Example: with 20 000 ms left the label reads 20 and progress is
        // 20000 / 400 = 50. With 39 950 ms left the label reads 39, because the integer division
        // truncates.
        countDownTimer = new CountDownTimer(millisInFuture, 100){
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancelling here means onFinish never runs for this timer. A pause or skip
                    // therefore never starts MainActivity2 from the old countdown.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Even if a flag is raised after the last tick, this check still blocks the
                // whistle, the speech and the hand-off.
                if (isPaused || isCanceled) return;
                // Both preferences read as true when they have never been set, so the whistle and
                // the voice are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Calling overridePendingTransition(0, 0) straight after startActivity suppresses
                // the switch animation between screens.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, so back
                // from MainActivity2 does not return into the routine.
                finishAffinity();
            }
        }.start();

        //boton cerrar, compartir
        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //pause start
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown resumes from timeRemaining, the value of the last unpaused tick.
                // Any time that passed between that tick and the pause, at most one 100 ms
                // interval, is counted again.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long millisInFuture = timeRemaining;
                // The old timer is cancelled before the field is overwritten, so it cannot keep
                // running unreferenced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same hand-off as the first timer: whistle and spoken name if enabled,
                        // then MainActivity2 replaces this screen and the ones below it.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //botón pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag and speaks. The live timer sees the flag on its next
                // tick and cancels itself, so timeRemaining keeps the previous tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        //skip
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick.
                // Otherwise it could still reach onFinish and open MainActivity2 after this screen
                // has gone back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // The left arrow returns to the previous step, MainActivity1, and speaks
                // ejercicio0Name. The right arrow jumps straight to MainActivity2.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right skips the rest of the pause. It speaks the next exercise's name like the
                // timer does, but plays no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, finish() here closes only this screen and
                // leaves any screens below it in place.
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart whether or not isPaused is set. After returning from
        // the detail or share screen it animates while the countdown still waits for Continue.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves the screen directly. It opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * The constructor builds and shows the dialog itself, so creating an instance is enough and no
     * reference needs to be kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so tapping outside it or pressing Back dismisses it just
            // as the close icon does. None of these paths resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the running timer cancel itself on its next tick, so it
                    // cannot start MainActivity2 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //banner publicidad app--------------------------------------------------

    private void setUpBottomBanner() {
        // Registers the test device id so that this device receives test ads. The listener
        // callbacks below are left empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed together with the activity. The null check covers the
        // lifecycle hooks that run before onCreate has assigned it.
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
        // On destroy the current timer is cancelled and the banner's resources are released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
