/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 40 seconds on a progress bar and a text label, and then moves on
 * to a pause screen. Two shared flags tie the handlers together: pause, info, detail, share and
 * close set isPaused, the running timer sees it on its next tick and cancels itself, and the
 * continue button builds a fresh timer from the saved timeRemaining. The arrows and the timer's
 * own finish set isCanceled as needed, speak when the "voz" preference is on, open Pause_2 or
 * Pause_3 and finish this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2  extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds. It is set to 40 in onCreate and used both to size the first
     * timer in milliseconds and as the divisor for the progress value.
     */
    private int duration;

    /**
     * Read on every timer tick. Once true, the timer cancels itself, and only the continue button
     * sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog so that a tick or finish arriving after leaving stops
     * the timer. The continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds reported by a tick, so a resumed timer starts where the paused one
     * stopped. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();

                isPaused = true;
               new DialogInfoClases9Nivel3(MainActivity2.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z52);


        ImageView ejerImage = findViewById(R.id.image);
        ejerImage.setImageResource(R.drawable.clases_07);

        TextView ejerTitulo = findViewById(R.id.titulo);
        ejerTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory because the view takes raw bytes. If the asset can't
            // be read, the exception is dropped and the view is left without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif); // Ruta relativa a la carpeta assets

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); // Opcional: iniciar la animación automáticamente

        } catch (IOException e) {
            // Se ignora (p. ej., archivo no encontrado)
        }

        // These final copies are what the anonymous detail handler below captures.
        final String titu= ejercicioName;
        final String des = ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView ejerImage2 = findViewById(R.id.ejer2);
        ejerImage2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout cuadroInfo = findViewById(R.id.info);
        cuadroInfo.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){

                gifImageView.stopAnimation();

                isPaused = true;
                // Sends the title, description, GIF file name and video id under the keys titulo,
                // desc, gif and video.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);

                // Pasar datos a DetailActivityClases
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds, kept as an int and multiplied by 1000 when the first timer is built.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Ignores presses while the countdown is running, so a second timer is not started
                // alongside the live one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled= false;

                // This local shadows the field and holds milliseconds left, not seconds.
                long duration = timeRemaining;

                // Cancels the previous timer before the reference is replaced, so the old instance
                // is not left ticking unreferenced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides the remaining milliseconds by duration times 10. With 40
                            // seconds the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50
                            // and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The "voz" preference defaults to true, so speech is on unless it was switched
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate has returned, so it is set by then.
                    ttsManager.initQueue(text);
                }


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only the flag is set here. The timer stops itself on its next tick and leaves
                // timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){

                // Both flags are set before leaving, so the still-running timer cancels itself
                // instead of reaching onFinish and opening Pause_3 as well.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;

                    // Speaks the pause word followed directly by the current exercise name, with
                    // no separator added.
                    ttsManager.initQueue(text+text2);
                }

                Intent intent = new Intent (MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Disables the transition animation. The finish call then removes this screen from
                // the back stack, so going back never lands on a stale countdown.
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){

                isPaused = true;
                isCanceled= true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;

                    // Unlike the left arrow, this announces the next exercise, matching what the
                    // timer's own finish says.
                    ttsManager.initQueue(text+text2);
                }

                Intent intent = new Intent (MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Shows the exit confirmation. The countdown stays paused whichever dialog button
                // is chosen.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Wraps the plain-text share in a system chooser titled "Share with".
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, and the timer is asked to tick every 100 ms.
        long duration = (this.duration * 1000);

        // The first countdown starts as soon as the screen is created. Its body matches the one
        // the continue button builds when resuming.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A finish that comes after pause or cancel is dropped, so only an uninterrupted
                // run advances to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }


    /**
     * Reached only from a timer finish with both flags false. It plays the whistle when "pito" is
     * on, speaks the next exercise when "voz" is on, then replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text+text2);
        }

        Intent intent = new Intent (MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }

    /**
     * Builds and shows the dialog in its constructor. Callers create it only for that effect and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //declared views in custom dialog layout
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog. isPaused stays true, so the countdown
                    // resumes only through the continue button.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the run as canceled so a late tick stops the timer. It then clears
                    // every activity in this task before opening the plan's level screen as a
                    // fresh start.
                    isCanceled=true;

                    dialog.dismiss();
                    finishAffinity();

                    Intent i = new Intent(getApplicationContext(), Clase9ActivityNivel_3.class);
                    startActivity(i);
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

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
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

        // Forwards the activity lifecycle to the banner so it can resume or pause its own work
        // along with the screen.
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
        // Stops whichever timer is current, so its ticks no longer update views of the destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
