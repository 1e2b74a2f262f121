/*
 * Runs one 35-second exercise of a workout circuit: it shows the exercise name, picture and an
 * animated GIF, counts down in a text view and a progress bar, and moves to a rest screen when
 * time runs out. The flags isPaused and isCanceled and the field timeRemaining are shared by the
 * buttons and both timers. Pausing only sets a flag, and the running timer cancels itself on its
 * next tick. Continue then starts a fresh timer from timeRemaining. Left, right and the end of the
 * countdown each finish this activity and open a rest screen, speaking through TTS when the "voz"
 * preference is on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    // CLASE
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds, set once in onCreate; both timers divide by it to scale
     * the progress bar.
     */
    private int duration;


    // TEXTO
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken before moving on with the right button or when the countdown ends.
     */
    String ejercicioNext;

    // GIF
    private GifImageView gifImageView;

    // BARRAS DE PROGRESO
    private ProgressBar progressBar;
    private TextView textView;

    // VOZ
    private TTSManager ttsManager = null;

    // PAUSA
    private boolean isPaused = false;
    /**
     * Latest timer; Continue cancels it before replacing it, and onDestroy cancels it so no tick
     * touches views after the activity is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving (left, right, exit dialog), so late ticks and onFinish do
     * nothing and no second rest screen is started.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; Continue restarts from here, so a pause
     * loses at most about one tick interval.
     */
    private long timeRemaining = 0;

    // PUBLICIDAD
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // ORIENTACIÓN DE LA PANTALLA
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // UBICACIÓN DE LA ACTIVIDAD
        setContentView( R.layout.activity_clase_ejercicio );


        // INFORMACIÓN DIALOGO
        ImageView buttonInfoClases = findViewById( R.id.buttonInfoClases );

        // Opening the info dialog pauses the exercise; nothing here clears isPaused, so the
        // countdown stays stopped until Continue is pressed.
        buttonInfoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1( MainActivity6.this );
            }
        } );


        // INFORMACIÓN DE LA ACTIVIDAD
        ejercicioName = getResources().getString( R.string.trx_04 );
        ejercicioDesc = getResources().getString( R.string.trx_04 );
        // Asset file name, read from the app's assets below and also passed to the detail screen.
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString( R.string.trx_05 );

        // IMAGEN DEL EJERCICIO
        ImageView image = (ImageView) findViewById( R.id.image );
        image.setImageResource( R.drawable.clases_b_04 );

        // NOMBRE DEL EJERCICIO
        TextView txt = (TextView) findViewById( R.id.titulo );
        txt.setText( ejercicioName );

        // GIF
        gifImageView = (GifImageView) findViewById( R.id.gifImageView );
        try {
            // The whole GIF is read into memory before the view gets it; if the asset can't be
            // opened, the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray( getAssets().open( ejercicioGif ) );
            gifImageView.setBytes( bytes );
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // ICONO DEL EJERCICIO
        ImageView ejer = (ImageView) findViewById( R.id.ejer6 );
        ejer.setImageResource( R.drawable.ic_tool_8 );


        // INFORMACIÓN DE LA ACTIVIDAD TOTAL
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout rowl = (LinearLayout) findViewById( R.id.info );
        rowl.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets these four values under the keys "titulo", "desc", "gif"
                // and "video"; opening it also pauses the countdown.
                Intent detailIntent = new Intent(MainActivity6.this, DetailActivityClases.class );
                detailIntent.putExtra( "titulo", titulo );
                detailIntent.putExtra( "desc", desc );
                detailIntent.putExtra( "gif", gif );
                detailIntent.putExtra( "video", video );
                MainActivity6.this.startActivity( detailIntent );
            }
        } );


        // RECONOCIMIENTOS DE AJUSTES
        sharedPref = PreferenceManager.getDefaultSharedPreferences( this );

        // DURACIÓN DE CADA EJERCICIO (SEG)
        String tiempo = "35";

        //noinspection UnnecessaryLocalVariable
        int duracion = Integer.parseInt( tiempo );
        // From the fixed string, 35 gives duration 35 and a first countdown of 35000 ms.
        duration = duracion;

        //PUBLICIDAD PIE
        mBottomBanner = findViewById( R.id.av_bottom_banner );
        setUpBottomBanner();


        // BOTÓN CONTINUAR
        ImageView buttonContinuar = findViewById( R.id.continuar );
        buttonContinuar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Ignored unless paused, so a tap while counting can't start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // CONTINUAR TEMPORIZADOR
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer( millisInFuture, countDownInterval ) {

                    public void onTick( long millisUntilFinished ) {
                        if ((!isPaused) && (!isCanceled)) {
                            textView.setText( String.valueOf( millisUntilFinished / 1000 ) );
                            // Divisor is duration*10 = 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50; the bar goes from 100 down toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress( progress );
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself here; timeRemaining keeps
                            // the last running value for the next Continue.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit must not start the
                        // rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // VOZ CONTINUAR
                if (sharedPref.getBoolean( "voz", true )) {
                    String weiter = getResources().getString( R.string.sn_weiter );
                    // ttsManager is created later in onCreate, which ends before any click can be
                    // handled, so it is set by then.
                    ttsManager.initQueue( weiter );
                }
            }
        } );


        // BOTÓN PAUSA
        ImageView buttonPause = findViewById( R.id.pausa );
        buttonPause.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The timer is not canceled here; setting isPaused makes it cancel itself on its
                // next tick.
                gifImageView.stopAnimation();

                // VOZ PAUSA
                if (sharedPref.getBoolean( "voz", true )) {
                    String pause = getResources().getString( R.string.sn_pause );
                    ttsManager.initQueue( pause );
                }
                isPaused = true;
            }
        } );


        // BOTÓN LEFT
        ImageView buttonLeft = findViewById( R.id.left );
        buttonLeft.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Both flags are set before leaving so any tick or onFinish still pending does
                // nothing.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean( "voz", true )) {
                    String pause = getResources().getString( R.string.pausa );
                    String next = ejercicioName;
                    // Left repeats the current exercise's name, while right and the end of the
                    // countdown announce the next one.
                    ttsManager.initQueue( pause + next );
                }
                // Pause_6 is the rest screen before this exercise; finish drops this one from the
                // back stack and the zero transition removes the animation.
                Intent pauseIntent = new Intent(MainActivity6.this, Pause_6.class );
                MainActivity6.this.startActivity( pauseIntent );
                overridePendingTransition( 0, 0 );
                finish();
            }
        } );


        // BOTÓN RIGHT
        ImageView buttonRight = findViewById( R.id.right );
        buttonRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean( "voz", true )) {
                    String pause = getResources().getString( R.string.pausa );
                    String next = ejercicioNext;
                    ttsManager.initQueue( pause + next );
                }
                // Pause_7 is the rest screen reached by skipping forward, the same one the end of
                // the countdown opens.
                Intent pauseIntent = new Intent(MainActivity6.this, Pause_7.class );
                MainActivity6.this.startActivity( pauseIntent );
                overridePendingTransition( 0, 0 );
                finish();
            }
        } );


        // BOTÓN CERRAR
        ImageView buttonClose = findViewById( R.id.buttonClose );
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Closing asks for confirmation; the dialog's buttons decide whether the routine
                // is left.
                new DialogCerrarRutina( MainActivity6.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        } );


        // BOTÓN COMPARTIR
        ImageView buttonShare = findViewById( R.id.buttonShare );
        buttonShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of a fixed store link through the system chooser; this also
                // pauses the countdown.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        } );


        // BARRA DE PROGRESO
        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        // Turning the bar 180 degrees makes it shrink toward the other end as progress falls.
        progressBar.setRotation( 180 );


        // CUENTA ATRÁS
        textView = (TextView) findViewById( R.id.timer );

        // TTS voz en off
        ttsManager = new TTSManager();
        // Started before the first timer so the voice is being set up as the countdown begins.
        ttsManager.init( this );

        // Definir duración en milisegundos
        long millisInFuture = (duration*1000);
        long countDownInterval = 100;

        // Same tick and finish rules as the timer made by Continue; only the starting length
        // differs.
        countDownTimer = new CountDownTimer( millisInFuture, countDownInterval ) {

            public void onTick( long millisUntilFinished ) {
                if ((!isPaused) && (!isCanceled)) {
                    textView.setText( String.valueOf( millisUntilFinished / 1000 ) );
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress( progress );
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again and stops it in onStop, so
        // it doesn't animate off screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving at once.
        new DialogCerrarRutina( MainActivity6.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs only from onFinish of a running, uncanceled timer; it plays the whistle and speaks the
     * next exercise, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {

        // The last tick may leave the bar just above zero, so it is cleared here.
        progressBar.setProgress( 0 );

        if (sharedPref.getBoolean( "pito", true )) {
            SoundPool.playWhistle( getApplicationContext() );
        }
        if (sharedPref.getBoolean( "voz", true )) {
            String pause = getResources().getString( R.string.pausa );
            String next = ejercicioNext;
            ttsManager.initQueue( pause + next );
        }
        Intent pauseIntent = new Intent(this, Pause_7.class );
        startActivity( pauseIntent );
        overridePendingTransition( 0, 0 );
        finish();

    }


    private void setUpBottomBanner() {

        // Builds the bottom banner request with a registered test device; the listener's callbacks
        // are empty.
        final AdRequest adRequestBottom = new AdRequest.Builder ()
                .addTestDevice( DEVICE_ID )
                .build();

        mBottomBanner.loadAd( adRequestBottom );
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    /**
     * Building an instance shows the dialog at once, so callers only write new
     * DialogCerrarRutina(...). Dismissing it leaves isPaused true.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina( Context context ) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );

            ImageView buttonCerrar = dialog.findViewById( R.id.buttonCerrar );
            Button buttonSalir = dialog.findViewById( R.id.buttonSalir );
            Button buttonContinuar = dialog.findViewById( R.id.buttonContinuar );

            buttonCerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                }
            } );

            buttonSalir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // isCanceled stops the paused timer from acting before the activity goes away.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, then the routine's start screen is opened fresh.
                    finishAffinity();
                    Intent mainIntent = new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class );
                    startActivity( mainIntent );
                }
            } );

            // Closes the dialog only; the countdown resumes only through the Continue button.
            buttonContinuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                }
            } );

            dialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity and destroyed in onDestroy; the null
        // checks cover a layout without it.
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
