/*
 * Runs one timed exercise screen of a guided routine. It shows the exercise title and animated
 * GIF, counts 45 seconds down with a text readout and a progress bar, and when time runs out it
 * whistles, announces the next exercise by speech and moves on to the next pause screen. Handlers
 * stop the countdown by setting the shared flags isPaused and isCanceled, and the timer cancels
 * itself on its next tick when it sees either one. While it runs, the timer stores the remaining
 * time in timeRemaining, and the Continue button builds a fresh timer from that value. The arrow
 * buttons leave early, while Close and Back open a confirmation dialog that can end the routine,
 * and a bottom banner ad follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate: the display name, the description, the GIF asset file
     * name, the value sent to the detail screen as its video extra, and the name of the following
     * exercise used in spoken prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, 45 after onCreate; it also fixes the divisor that maps the
     * remaining milliseconds onto the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by the info, detail, pause, arrow, close, share and back handlers. Only Continue clears
     * it. A running timer checks it on each tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (by the arrows or by Exit in the close dialog), so a late
     * tick or onFinish does not run the end-of-exercise flow. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as stored by the last tick that ran unpaused. It stays 0 until the
     * first tick, and Continue restarts from whatever value it holds.
     */
    private long timeRemaining = 0l;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Boton INFO
        ImageView button_Info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and the countdown before showing the info dialog; the countdown resumes
        // only through Continue.
        button_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno5 dialogInfo = new DialogInfoClases5Nivel2Entreno5 (MainActivity13.this);
            }
        });

        //TEXTOS
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        //BACKGROUND
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // Asignación de textos
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. An IOException is
        // caught with nothing done, so the view has no animation but the rest of the screen still
        // works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the anonymous detail listener capture these values; they are sent to
        // DetailActivityClases under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView)findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout toDetail = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses first, so the countdown holds while that screen is in
        // front.
        toDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Preferences are read each time they are needed: "voz" gates the spoken prompts and
        // "pito" gates the whistle, and both count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity13.this);

        // The fixed length is parsed from the string "45", so duration becomes 45 and the first
        // timer runs 45000 ms.
        String value = "45";
        duration = Integer.parseInt(value);

        // The test device receives test ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton CONTINUAR
        ImageView button_Continuar = (ImageView) findViewById(R.id.continuar);
        button_Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the screen is paused, so tapping Continue while the timer
                // runs cannot start a second, parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the saved time, then cancels the current timer before a new one takes its
                // place in the field.
                long remaining = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // The new timer repeats the original tick logic but starts from the saved time.
                // For example, 30000 ms left shows 30 and sets progress to 30000 / 450 = 66.
                timer = new CountDownTimer(remaining, 100) {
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
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Speaks the continue prompt only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(a);
                }
            }
        });

        //Boton PAUSA
        ImageView button_Pause = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag. The timer stops on its next tick, and timeRemaining keeps
        // the value from the last tick before that.
        button_Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(a);
                }
                isPaused = true;
            }
        });

        //Boton LEFT
        ImageView button_Left = (ImageView) findViewById(R.id.left);
        button_Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so the abandoned timer neither updates the
                // views nor runs the end-of-exercise flow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioName;
                    // Speaks the pausa string followed directly by the current exercise's name.
                    ttsManager.initQueue(a + b);
                }
                // Left goes back to Pause_13, while right and the natural end both go to Pause_14.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                // overridePendingTransition(0, 0) right after startActivity removes the switch
                // animation, and finish() takes this screen off the back stack.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton RIGHT
        ImageView button_Right = (ImageView) findViewById(R.id.right);
        button_Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioNext;
                    // Speaks the pausa string joined to the next exercise's name, the same prompt
                    // onCountdownFinish uses.
                    ttsManager.initQueue(a + b);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Cerrar
        ImageView button_Close = (ImageView) findViewById(R.id.buttonClose);
        button_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is enough to show it. The countdown pauses alongside it
                // and stays paused after the dialog is dismissed, until Continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina (MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton SHARE
        ImageView button_Share = (ImageView) findViewById(R.id.buttonShare);
        button_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers the app's store link as plain text through the system share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                String playStoreLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar half a turn, so it is drawn from the opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the listeners that use it. That order is enough,
        // because clicks are handled on the main thread only after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // 45 * 1000 = 45000 ms, with a 100 ms tick interval.
        long milliseconds = duration * DateUtils.SECOND_IN_MILLIS;
        timer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer stops itself from inside its own tick; the handlers
                // only set flags.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division gives whole seconds, so 44950 ms shows 44. Progress divides
                    // by duration * 10 = 450, so 45000 ms gives 100 and 22500 ms gives 50, which
                    // scales the full exercise to 0..100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Returns without moving on if the exercise was paused or left before time ran
                // out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible again. The countdown is untouched
        // and, if it was paused, still needs Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back action: the activity stays, the close dialog opens and the
        // countdown pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This shares its ending with the right button: it announces the next exercise and moves on to
     * Pause_14 with no transition animation.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 at the end, whatever value the last tick left on it.
        progressBar.setProgress(0);
        // Plays the whistle only when the "pito" preference is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String a = getResources().getString(R.string.pausa);
            String b = ejercicioNext;
            ttsManager.initQueue(a + b);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //ANUNCIO
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID registered as a test device and loads it into the
        // banner. The listener is attached after loadAd, and both of its callbacks do nothing.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);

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

        // Forwards resume to the banner, guarded against a null banner.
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
        // Cancels whichever timer is current, either the first one or the one Continue created,
        // then destroys the banner.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialogo Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Confirmation dialog for leaving the routine. Each instance builds and shows its own
         * Dialog from this constructor.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent, so only the
            // layout's own content shows; setCancelable(true) lets back dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the Continue button only dismiss the dialog. The countdown stays
            // paused until the screen's own Continue button is used.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled, closes this activity and those below it in
                    // the task that share its affinity through finishAffinity, then starts
                    // Clase5Nivel2Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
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
}
