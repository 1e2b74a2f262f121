/*
 * Runs a 40-second rest countdown before the next workout exercise and shows that exercise's name,
 * animated GIF and details. When the countdown ends unpaused, it opens MainActivity2. Pausing
 * works through the fields isPaused, isCanceled and timeRemaining. Pause, info, share, close and
 * back set isPaused, and the running timer cancels itself on its next tick. The continue control
 * then builds a new timer from timeRemaining. At the end, a whistle and the spoken exercise name
 * play when the "pito" and "voz" preferences allow; both default to on. The left and right arrows
 * skip the timer and open MainActivity1 or MainActivity2 directly.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.Clase4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.DialogInfoClases4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Shows the whole seconds left; each tick of the active timer rewrites it.
     */
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate. The progress formula divides by duration
     * * 10, so a zero here would throw ArithmeticException on the first tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Created and initialised with this activity in onCreate before any timer or button can call
     * initQueue on it.
     */
    private TTSManager ttsManager = null;


    /**
     * Upcoming exercise name. It is used as the screen title and as the detail screen's title. It
     * is also spoken when the countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Previous exercise name; only the left arrow speaks it, before returning to MainActivity1.
     */
    String ejercicio0Name;

    /**
     * True while the countdown should be stopped. Pause, info, share, close and back set it, and
     * only continue clears it. While it is true, each onTick cancels the timer and onFinish
     * returns at once.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left through an arrow or the exit dialog, so no timer can
     * still navigate. Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a live tick saw; the continue control uses it as the length of the
     * resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Timer currently in use. Continue replaces it, and onDestroy cancels whichever one is
     * current.
     */
    private CountDownTimer countDownTimer;

    private AdView mBottomBanner;
    // You can replace with your device ID.
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    /**
     * Builds the whole screen, wires every control to the shared pause flags, and starts the first
     * 40-second timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // The info icon pauses the GIF and the countdown and then shows the routine's info dialog.
        // The countdown stays stopped after the dialog closes until continue is pressed.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar gif
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases4Nivel3Entreno7(Pause_2.this);



            }
        });

        // Sets the data for this rest step: the next exercise's name, description, GIF asset and
        // video id, plus the previous exercise's name for the left arrow.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Hides markers ejer11 to ejer15 of the shared layout for this routine.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the GIF from assets into memory and starts it. On IOException, the view is left
        // without animation and setup continues.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Highlights marker ejer2 with the exercise icon tinted colorRojo.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);


        // Final local copies that the listener below captures, holding the values as set in
        // onCreate.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Tapping the info area pauses and opens DetailActivityClases. It passes the four values
        // under the keys "titulo", "desc", "gif" and "video".
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                //Pausar gif
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read at tick end and on button presses for the "pito" and "voz" switches, both
        // defaulting to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // "40" becomes 40 seconds, so the first timer runs 40 * 1000 = 40000 ms with a tick every
        // 100 ms.
        String timer = "40";
        duration = Integer.parseInt(timer);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, at 30000 ms left the text shows 30000 / 1000 = 30 and the bar 30000 / (40 *
        // 10) = 75. Integer division truncates, so 29950 ms shows 29 and 74.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause takes effect here on the next tick, at most about one 100 ms interval
                // later. timeRemaining keeps the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // A finish that arrives after pause or cancel changes nothing, so only an
                // uninterrupted countdown navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String sayStart = ejercicioName;
                    ttsManager.initQueue(sayStart);
                }
                // Empties the bar before leaving, for the frame shown during the switch.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and the ones below it in the task, so back
                // from MainActivity2 does not return to the paused screen or earlier steps.
                finishAffinity();
            }
        };
        countDownTimer.start();


        // The close icon opens the exit dialog and pauses. Choosing continue in that dialog does
        // not resume the countdown.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new DialogCerrarRutina(Pause_2.this);

                //Pausar gif
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        // Pauses and hands a fixed plain-text store link to the system share chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar gif
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });








        // Resumes only from a paused state. Otherwise a tap while a timer runs would start a
        // second timer alongside it.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
                    String sayContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sayContinue);
                }

                //Reanudar gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // The resumed countdown starts from the saved remainder, but its progress is still
                // scaled by the full duration, so the bar continues from where it stopped instead
                // of refilling. Any timer still running is cancelled first, so only one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, paused with timeRemaining 18300, the new timer first shows 18 and
                // sets progress 18300 / 400 = 45, matching the bar before the pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: if paused or cancelled again, reaching
                        // zero does not navigate.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String sayStart = ejercicioName;
                            ttsManager.initQueue(sayStart);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Only raises the flag and stops the GIF; the running timer cancels itself on its next
        // tick.
        ImageView buttonpause = findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausar gif
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String sayPause2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sayPause2);
                }


            }
        });

        // Goes back one step to MainActivity1 and speaks the previous exercise's name. finish()
        // closes just this screen.
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled, together with isPaused, makes any running countdown cancel on its
                // next tick. Without it, onFinish could still fire after this screen is left and
                // open MainActivity2 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String sayStart = ejercicio0Name;
                    ttsManager.initQueue(sayStart);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ends the rest early and opens MainActivity2 directly. Unlike the timer's own finish, it
        // plays no whistle and uses finish() only.
        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the running countdown, so skipping ahead does not also
                // trigger the timer's own navigation to MainActivity2.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String sayStart = ejercicioName;
                    ttsManager.initQueue(sayStart);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }
    /**
     * Restarts the GIF each time the screen becomes visible, whatever isPaused holds.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden; the countdown is not paused here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It shows the exit dialog and pauses, the same as the close
     * icon.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_2.this);

        //Pausar gif
        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Building an instance shows the exit dialog at once; no reference is kept. Closing or
     * continuing only dismisses it, leaving isPaused true, so the countdown stays stopped until
     * the continue control is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Marks the countdown cancelled before finishing, then returns to the routine
                    // screen Clase4Nivel3Entreno7.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno7.class));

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


    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener's callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
     * Resumes the banner with the activity; the null check covers a banner missing from the
     * layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the current timer so it cannot navigate after this activity is destroyed, then
     * releases the banner.
     */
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
