/*
 * Runs one timed exercise of a workout: it shows the exercise title and its GIF from assets,
 * counts down 30 seconds with a progress bar and spoken cues, then opens a pause screen. Buttons
 * and dialogs only set isPaused or isCanceled. Each tick of the running timer checks those flags
 * and cancels itself. timeRemaining keeps the last ticked value, so the play button can start a
 * new timer from there. Previous goes to Pause_6. Next and a completed countdown both go to
 * Pause_7, and each of these routes finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.DialogInfoClases5Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" key that gates speech and the "pito" key that
     * gates the whistle; both count as enabled when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is halted by pause, info, share, close or back. Once it is set, the
     * running timer cancels itself on its next tick, and the play button acts only while it is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (previous, next, or exit from the close dialog). Like
     * isPaused, it stops ticks and blocks onFinish, and only the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The play button builds its new
     * timer from this value; it stays 0 until such a tick has happened.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, set to 30 in onCreate; it feeds both the first timer (30 * 1000
     * = 30000 ms) and the progress formula.
     */
    private int duration;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Title, description, GIF asset name and video id of the current exercise, filled in onCreate;
     * ejercicioName is also spoken by the previous-exercise button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title of the following exercise, announced before Pause_7 opens from the next button or from
     * onCountdownFinish.
     */
    String ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;

    /**
     * gifImageView is assigned in onCreate, which always runs before onStart, so it can be
     * restarted here each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Only the GIF is stopped here; isPaused is left unchanged, so the timer flags are not
     * affected by the activity being hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back does not close the activity. It shows the exit dialog and
     * pauses the exercise until the user presses play.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the screen and starts the first countdown at once. The listeners read progressBar,
     * textView and ttsManager, which are assigned further down; this works because no click can
     * arrive before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Boton informacion
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the timer halts on its next tick before the
        // workout's info dialog is built.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno8 info = new DialogInfoClases5Nivel2Entreno8(MainActivity6.this);
            }
        });

        //Ejercicios
        String titulo = ejercicioName = getResources().getString(R.string.z73);
        // Each chained assignment stores the value in both a field and a local. The locals are
        // copied into finals below for the info-row listener.
        String desc = ejercicioDesc = getResources().getString(R.string.Desc_z73);
        String gif = ejercicioGif = "z73.gif";
        String video = ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);
        ImageView image = (ImageView) findViewById(R.id.image);
        int id = R.drawable.clases_05;
        image.setImageResource(id);
        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(titulo);
        // Obtener el imageView a mostrar GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array with Commons IO and then handed to the
        // view. If the asset cannot be opened or read, the IOException is caught and setup
        // continues with no animation.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }
        // Final copies captured by the anonymous listener on the info row.
        final String titu2=titulo;
        final String desc2=desc;
        final String gif2=gif;
        final String video2=video;

        //Ejercicios


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        // ejer6 in the activity_clase_ejercicio layout gets the ic_tool_8 drawable; the views
        // ejer9 through ejer15 are hidden below.
        int id_2 = R.drawable.ic_tool_8;
        ejer6.setImageResource(id_2);


        LinearLayout layout1 = findViewById(R.id.info);
        // Pauses the exercise and opens DetailActivityClases with title, description, GIF name and
        // video id under the keys "titulo", "desc", "gif" and "video". This activity stays
        // underneath, so coming back leaves it paused until play is pressed.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);


        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);


        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);


        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);


        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);


        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Load Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Exercise duration in seconds
        duration = Integer.parseInt("30");

        //Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Presionar Boton Continuar Ejercicio
        ImageView buttonPlay = (ImageView)findViewById(R.id.continuar);
        // An extra press while running returns at once. On resume, the previous timer must be
        // cancelled explicitly: once isPaused is false again, its own tick check would no longer
        // stop it. The new timer starts from timeRemaining with a 100 ms interval. For example,
        // pausing at 12400 ms left resumes a 12400 ms countdown that shows "12".
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Resume gif animation
                gifImageView.startAnimation();
                //Start Countdown
                isPaused = false;
                // Cleared as well; otherwise the new timer would cancel itself on its first tick.
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds, truncated: 29950 ms displays "29".
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the time left onto 0–100 for a 30 s exercise: 30000 / 300 = 100
                            // at the start, 15000 / 300 = 50 halfway, and 299 / 300 = 0 at the
                            // very end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // The guard keeps a timer that was paused or cancelled from advancing to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //Check if speak is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });



        //Presionar Boton Pausar Ejercicio
        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        // Pause does not cancel the timer directly. Setting isPaused makes it cancel on its next
        // tick, within about 100 ms, and timeRemaining keeps the last ticked value. isCanceled
        // stays false, so play can resume.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });

        //Presionar Boton Ejercicio Anterior
        ImageView left = (ImageView)findViewById(R.id.left);
        // Announces the "pausa" string joined directly to this exercise's own name, then replaces
        // this activity with Pause_6.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes any running timer stop on its next tick. Without it, its
                // onFinish could start Pause_7 after this activity has already moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String message_ = ejercicioName;
                    ttsManager.initQueue(message + message_);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // The zero animations make the switch instant. finish() removes this screen, so
                // back from Pause_6 does not return here.
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonSkip3 = (ImageView)findViewById(R.id.right);
        // Mirrors the previous button but names the following exercise and opens Pause_7, the same
        // destination as a completed countdown.
        buttonSkip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String message_ = ejercicioNext;
                    ttsManager.initQueue(message + message_);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //Presionar Boton Cerrar
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Same handling as back: shows the exit dialog and pauses the exercise.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Presionar Boton Compartir
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses, then offers a fixed link as plain text through the system chooser with
        // ACTION_SEND. The exercise stays paused on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        //Get Textview
        textView = (TextView) findViewById(R.id.timer);
        //Start Speaker
        ttsManager = new TTSManager();
        // Created before the first timer starts, so onCountdownFinish and the button handlers
        // always find it set.
        ttsManager.init(this);
        //Get Timer
        long durationMillis = duration * 1000;

        // The first countdown runs for durationMillis = 30 * 1000 = 30000 ms; the int product fits
        // before it is widened to long. Its tick body matches the play button's timer, so both
        // update the label, bar and timeRemaining the same way.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //Close App Dialog
    private class DialogCerrarRutina {
        /**
         * Constructing an instance builds and shows the exit dialog at once. The close icon,
         * Continue and the back key, since the dialog is cancelable, only dismiss it, which leaves
         * the exercise paused until play is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the cuadro_dialogo_cerrar_rutina layout is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops any running timer and blocks its onFinish before the activities close.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity; Clase5Nivel2Entreno8 is then started as the screen to land on.
                    finishAffinity();
                    Intent intent= new Intent(getApplicationContext(), Clase5Nivel2Entreno8.class);
                    startActivity(intent);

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

    //On count down finish
    private void onCountdownFinish() {
        // Reached only from a timer's onFinish while neither flag is set. It empties the bar and
        // plays the whistle when "pito" is on. It also announces the next exercise when "voz" is
        // on.
        progressBar.setProgress(0);
        //Check if sound effect is enabled
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Check if speak is enabled
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String message_ = ejercicioNext;
            ttsManager.initQueue(message + message_);
        }
        // Finishing the countdown leads to the same screen as the next-exercise button: Pause_7
        // with no transition animation. This activity then closes, so the back button cannot
        // return to it.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    //Admob Methods
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads. The listener
        // attached afterwards has empty callbacks.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity, so ad processing stops while
        // the screen is in the background.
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
        // Cancels the timer held in countDownTimer so no tick or onFinish runs after destruction.
        // The play button cancels any earlier timer before replacing it, so this is the one that
        // can still be active.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
