/*
 * Shows one workout as eight exercise rows, each with a title, an animated GIF read from assets
 * and a count label, and runs a 10 second lead-in countdown before the workout screen opens. The
 * continue button calls start(), which builds a helper CountDownTimer from timeRemaining. Each
 * tick updates the number, the progress bar and timeRemaining, and the finish plays a whistle and
 * a voice cue, then opens MainActivity1 and calls finishAffinity. The flags isPaused and
 * isCanceled are shared by the click handlers, the timer callbacks and the lifecycle methods, and
 * onPause and onResume use resumeOnReturn to stop and restart a countdown that was still running.
 * Whether cues play is read from the default shared preferences keys voz and pito, both defaulting
 * to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timer state lives in three flags: a countdown keeps running only while isPaused and isCanceled
 * are both false, isCanceled marks leaving the screen, and resumeOnReturn records that onPause,
 * not the user, stopped it.
 */
public class Clase6Nivel1Entreno3 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every voice cue on this screen goes through its
     * initQueue call.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * textView shows the whole seconds left and textView2 the start text, which the first tick
     * clears.
     */
    private TextView textView, textView2;
    /**
     * Setting this flag makes a running timer's next onTick call cancel(), so a pause takes effect
     * within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (close, back, opening an exercise) so a running countdown stops
     * on its next tick and onResume does not restart it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the lead-in countdown, starting at 10 000. Each tick overwrites it, so
     * start() after a pause continues from the last tick instead of from 10 seconds; for example,
     * pausing at 6 400 ms restarts a 6 400 ms timer.
     */
    private long timeRemaining = 10 * 1000;
    /**
     * Assigned in onCreate before any button can call start(); voz and pito are read at each cue
     * rather than cached, so the values stored at that moment decide whether a cue plays.
     */
    private SharedPreferences sharedPref;
    /**
     * Set in onCreate; onResume, onPause and onDestroy forward the activity lifecycle to it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner's request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait before the layout is inflated, so the screen is built in that
        // orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.planes56_entreno3);

        final TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.planes56_desc_entreno3);

        // TEXTO EJERCICIOS -----------------------------------------------------//

        final TextView text01 = (TextView) findViewById(R.id.text01);
        // Each row's title uses the string resource named like its GIF asset and like the title
        // sent to the detail screen, so the text, the GIF and the layout listener for a row must
        // stay in step when an exercise is swapped.
        text01.setText(R.string.z11);

        final TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.z15);

        final TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.z78);

        final TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.z01);

        final TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.z38);

        final TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.z73);

        final TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.z102);

        final TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.z37);

        // GIFS EJERCICIOS -----------------------------------------------------//

        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // The asset is read fully into a byte array and handed to the GIF view before its
        // animation starts; an IOException from opening or reading it skips to the next row.
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("z11.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("z01.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("z73.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("z102.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("z37.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // SERIES EJERCICIOS -----------------------------------------------------//

        final TextView secs01 = (TextView) findViewById(R.id.secs01);
        // Every row's count label is the fixed text 20; it is not derived from timeRemaining or
        // from any preference.
        secs01.setText("20");

        final TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("20");

        final TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("20");

        final TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("20");

        final TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("20");

        final TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("20");

        final TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("20");

        final TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("20");

        // CLICK EN ELEGIR EJERCICIO -----------------------------------------------------//

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        // The whole row layout is the touch target that opens that exercise's detail screen.
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // EJERCICIOS ----------------------------------------------------- //

        final String titu01 = this.getString(R.string.z11);
        // Title and description are resolved once here and captured as finals by the row click
        // listeners below.
        final String des01 = this.getString(R.string.Desc_z11);

        final String titu02 = this.getString(R.string.z15);
        final String des02 = this.getString(R.string.Desc_z15);

        final String titu03 = this.getString(R.string.z78);
        final String des03 = this.getString(R.string.Desc_z78);

        final String titu04 = this.getString(R.string.z01);
        final String des04 = this.getString(R.string.Desc_z01);

        final String titu05 = this.getString(R.string.z38);
        final String des05 = this.getString(R.string.Desc_z38);

        final String titu06 = this.getString(R.string.z73);
        final String des06 = this.getString(R.string.Desc_z73);

        final String titu07 = this.getString(R.string.z102);
        final String des07 = this.getString(R.string.Desc_z102);

        final String titu08 = this.getString(R.string.z37);
        final String des08 = this.getString(R.string.Desc_z37);

        // Each row listener sets both flags before leaving. A running countdown therefore cancels
        // on its next tick and its onFinish does not open the workout, while onPause sees the
        // timer as stopped and leaves resumeOnReturn false. Coming back shows a stopped countdown
        // that waits for the continue button. The extras titulo, desc, gif and video carry the
        // row's strings to DetailActivityClases.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu01);
                intent.putExtra("desc",des01);
                intent.putExtra("gif","z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif","z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif","z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif","z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif","z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif","z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif","z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu08);
                intent.putExtra("desc",des08);
                intent.putExtra("gif","z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });

        // The banner is looked up before setUpBottomBanner runs because that method uses
        // mBottomBanner directly.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // NUMERO Y BARRA PROGRESO ----------------------------------------------- //

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so it drains from
        // the other side as the progress value falls each tick.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // VOZ ------------------------------------------------------------------- //

        ttsManager = new TTSManager();
        // init runs here, before any initQueue call can happen, since all callers are click
        // handlers and timer callbacks.
        ttsManager.init(this);

        // BOTON MENU CERRAR ----------------------------------------------------- //

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the countdown before leaving.
                isCanceled = true;
                // Close and back behave alike: flag the countdown as cancelled, finish this screen
                // and open Clase6ActivityNivel_1 as a new activity.
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });

        // BOTON MENU COMPARTIR -------------------------------------------------- //

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Share only sets isPaused, so the countdown stops on its next tick and onPause then
        // leaves resumeOnReturn false; on return the user must tap continue. The store link is
        // sent as plain text through an ACTION_SEND chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON MENU DIALOG ----------------------------------------------------- //

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        // A new DialogMenu is built and shown on every tap; nothing keeps the instance, and the
        // countdown is not paused while the dialog is open.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogMenu dialogMenu= new DialogMenu(Clase6Nivel1Entreno3.this);
            }
        });

        // BOTON MENU EDITAR ----------------------------------------------------- //

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        // Opening settings leaves the flags alone, so onPause stops a running countdown with
        // resumeOnReturn set, and onResume starts it again from timeRemaining, speaking the start
        // cue again if voz is on.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // SONIDO Y VOZ -------------------------------------------------------- //

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // BOTON CONTINUAR --------------------------------------------------- //

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue always goes through start(), which clears both flags; tapping it while a
        // countdown runs replaces that timer with a new one from the latest timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                start();
            }
        });

        // BOTON PAUSA --------------------------------------------------------- //

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // The pause cue is queued at once, but the timer stops only at its next tick, when onTick
        // sees isPaused and cancels. That tick does not update timeRemaining, so the value from
        // the tick before is kept.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // INTENT DE ENTRADA -------------------------------------------------- //

        onNewIntent(getIntent());
    }

    // NUMERO ------------------------------------------------------------------ //

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags before building the timer, because a flag left set would make the new
     * timer cancel itself on its first tick. The timer gets timeRemaining and a 100 ms interval.
     */
    private void start() {
        this.isPaused = false;
        this.isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(this.timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The click handlers stop a countdown only through this check; they set flags and
                // never call cancel themselves.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9 950 ms shows 9 and anything under 1 000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // One progress step per 100 ms: 10 000 ms gives 100 and 6 400 ms gives 64.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved only on a tick that ran, which is the value the next start() resumes
                    // from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or a leave plays no cues and does not
                // open the workout.
                if (isPaused || isCanceled) return;
                // pito and voz are both read with a default of true, so with nothing stored both
                // the whistle and the voice cue play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The finishing voice cue speaks the z11 string, the same title shown in the
                    // first exercise row.
                    String text = getResources().getString(R.string.z11);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // MainActivity1 opens with the transition animation turned off by
                // overridePendingTransition(0, 0), and finishAffinity finishes this activity and
                // those below it in the task with the same affinity, so back from the workout does
                // not return here.
                Intent intent = new Intent(Clase6Nivel1Entreno3.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // A timer still running is cancelled first, so only one counts down.
        if (sharedPref.getBoolean("voz", true)) {
            // start2 is queued every time start() runs, including the restart from onResume.
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    // BOTON DE VOLVER ------------------------------------------------------- //

    @Override
    public void onBackPressed() {
        // super is not called. The countdown is flagged as cancelled so a pending onFinish cannot
        // open MainActivity1, and the level screen is started after this one finishes.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }

    // BANNER ----------------------------------------------------------------- //

    private void setUpBottomBanner() {
        // The listener only forwards onAdLoaded and onAdClosed to the base class, so load results
        // change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is cleared before start() so that a later onResume without a pause in
        // between does not start a second timer.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is still running is stopped here. If the user already paused or
        // left, resumeOnReturn stays false and returning leaves the countdown stopped. cancel is
        // called directly, and isPaused is set so that the stopped timer counts as paused.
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
        super.onDestroy();
        // cancel is called on any timer that was created, whatever the flags say.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The banner is destroyed after the timer, together with the activity.
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // DIALOG MENU BOTON MAS --------------------------------------------------------------------------- //

    public class DialogMenu {

        /**
         * Everything happens in the constructor: it builds a titleless, cancelable dialog with a
         * transparent window background so only the layout's own drawing shows, wires its three
         * buttons and shows it.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // BOTON DE CERRAR ----------------------------------------------------- //

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // The buttons belong to the dialog's layout, so they are looked up through
            // dialog.findViewById and not the activity's.
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button only dismisses the dialog; because the dialog is cancelable,
                    // back or a tap outside also closes it.
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both link buttons use ACTION_VIEW with a web URI and the outer activity's
                    // startActivity, and neither dismisses the dialog before the new screen opens.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // BOTON OTRAS APPS ------------------------------------------------- //

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });
            // show comes last, after every listener is attached.
            dialog.show();
        }
    }
}
