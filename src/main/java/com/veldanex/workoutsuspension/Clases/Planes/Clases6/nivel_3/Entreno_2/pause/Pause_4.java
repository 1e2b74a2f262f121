/*
 * Runs a 45-second rest countdown before the next exercise. It shows the seconds left and a
 * draining progress bar. When the countdown ends it whistles and speaks the exercise name, as
 * preferences allow, then opens MainActivity4 and closes the task's earlier screens. isPaused,
 * isCanceled and timeRemaining are shared by the timer callbacks and the buttons: a control sets
 * isPaused, the running timer sees it on its next tick and stops, and Continue builds a fresh
 * timer from the saved time. The arrows set both flags before leaving so the old timer cannot open
 * a screen later.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. It counts down, announces the exercise, then moves
 * on to MainActivity4. The countdown can be paused and resumed, or skipped either way.
 */
public class Pause_4 extends AppCompatActivity {


    private AdView mBottomBanner;
    /**
     * Registered as a test device when setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in whole seconds. The timer length (duration * 1000 ms) and the progress divisor
     * (duration * 10) both come from it, so the bar stays on a 0 to 100 scale for any value.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken only by the left arrow. The other four describe the exercise that
     * follows and feed the title, the gif view and the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; only Continue clears it. A paused countdown
     * therefore stays paused through dialogs and after returning from other screens.
     */
    private boolean isPaused = false;
    /**
     * Replaced rather than restarted on each Continue; onDestroy cancels whichever instance is
     * current.
     */
    private CountDownTimer timer;
    /**
     * Set only by the two arrows and the close dialog's exit button, each of which leaves this
     * screen; Continue resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Written only by ticks that run while not paused, so it holds the time left at the moment of
     * pausing for Continue to resume from.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the gif and pauses the countdown before constructing the info dialog,
                // whose instance is not kept. Nothing but Continue resumes the countdown
                // afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno2 dialog = new DialogInfoClases6Nivel3Entreno2(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Must name a file in the app's assets; it is opened by exactly this name below. The video
        // id is only forwarded to the detail screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GifImageView. If opening or reading throws
            // IOException, the catch swallows it and the rest of the screen still sets up, with
            // the gif view left without data.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView Imagen2 = findViewById(R.id.image);
        Imagen2.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture the values assigned just above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;



                // Opens the detail screen over this one. When the user returns, the countdown is
                // still paused because isPaused was set above and onStart restarts only the gif.
                Intent detailActivity = new Intent(Pause_4.this, DetailActivityClases.class);

                // Pass the exercise details to the detail activity.
                detailActivity.putExtra("titulo", titulo);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);




            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        //declaramos y creamos nuestra instancia del objeto
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner uses mBottomBanner
        // without a null check.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        // Read when the timer finishes and by the buttons for the whistle ("pito") and voice
        // ("voz") switches; both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");



        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the filled part shrink from the opposite edge as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Initialised before the timer starts because onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts 45000 ms down in 100 ms steps. Continue builds a second timer that repeats this
        // tick and finish logic, so a change here must be mirrored there.
        timer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {


                if (!isPaused && !isCanceled) {

            // Integer division truncates, so 44999 ms shows 44 and the last partial second shows
            // 0.
            textView.setText(String.valueOf(millisUntilFinished / 1000));

            // Maps the time left to 0..100. With duration 45 the divisor is 450, so 45000 ms gives
            // 100 and 22500 ms gives 50.
            int progress = (int)(millisUntilFinished / (duration * 10));
            progressBar.setProgress(progress);
            timeRemaining = millisUntilFinished;

                }

                    else {
                    // A tick that sees either flag set stops this timer, and the text and bar
                    // freeze at their last values.
                    cancel();
                }


            }

            public void onFinish() {
                // A finish that arrives while paused or after leaving does nothing, so only an
                // uninterrupted countdown advances to the exercise.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true))
                SoundPool.playWhistle(getApplicationContext());



                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);




                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity4 does not return here. The arrows use finish
                // instead.
                Intent skipIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(skipIntent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        };
        timer.start();



        //BOTON CERRAR RUTINA
        ImageView buttonCerrar2 = findViewById(R.id.buttonClose);
        buttonCerrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm dialog and pauses. Closing that dialog by any means except its
                // exit button leaves the countdown paused until Continue is tapped.
                DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;



                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }



                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Captured before the new timer exists; that timer's ticks overwrite timeRemaining
                // as it runs.
                long tiempo = timeRemaining;

                if (timer != null) {
                    // Cancelling the previous instance stops a timer that has not yet seen
                    // isPaused on a tick from reaching onFinish alongside the new one.
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(tiempo, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration, not by tiempo, so the bar
                            // continues from where it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }


                    public void onFinish() {
                        if (isPaused || isCanceled) return;


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);




                        // Same exit as the first timer: MainActivity4 opens with no transition and
                        // finishAffinity closes the earlier screens.
                        Intent skipIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(skipIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }



                };
                timer.start();



            }
        });


        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only pauses. The running timer stops on its next tick, and the time left is
                // already saved in timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }


            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels on its next tick. Otherwise its
                // onFinish could still open MainActivity4 after leaving this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name rather than ejercicioName, since this arrow goes back
                    // to MainActivity3 instead of forward.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }


                // finish, not finishAffinity, closes only this screen before MainActivity3
                // appears.
                Intent skipIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(skipIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the remaining rest. The flags stop the running timer so it cannot start
                // MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;

                // Speaks the next exercise's name but, unlike onFinish, plays no whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }



                Intent skipIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(skipIntent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the gif whenever the screen becomes visible again, but does not resume the
        // countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the gif while the screen is hidden; the countdown is governed only by the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly. It shows the same confirm
        // dialog and pauses, just like the close button.
        DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers only create an instance. As
     * an inner class it can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, with the same result as its
            // close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // isCanceled makes any later tick or finish of the timer do nothing. The
                    // activity is then finished and Clase6Nivel3Entreno2 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));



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

        // The listener attached below has empty callbacks, so loading the banner changes nothing
        // else on screen.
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


    /**
     * Resumes the bottom banner ad.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the bottom banner ad.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the bottom banner ad.
     */
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from reaching onFinish and opening MainActivity4
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
