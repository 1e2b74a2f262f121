/*
 * Runs a ten-second rest countdown before an exercise, showing the exercise's name and an animated
 * GIF loaded from assets. When the countdown ends it plays an optional whistle and spoken name,
 * then opens MainActivity5. Every button handler and both timer callbacks share the isPaused and
 * isCanceled flags: handlers set them, and the running CountDownTimer checks them on each 100 ms
 * tick and cancels itself, so a stop takes effect at the next tick. Each tick stores the remaining
 * time in timeRemaining, and the continue button uses it to start a fresh timer from that point.
 * Lifecycle methods keep the GIF animation and the bottom AdView in step with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest (info, share, close, back, pause, left,
     * right); the timer's onTick sees it and cancels, and onFinish then skips navigation. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves via left, right or the exit dialog, so a timer that still reaches
     * onFinish does not also open MainActivity5; it is cleared only by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, so it can lag the true value by up to 100 ms; the
     * continue handler restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going to MainActivity4 and ejercicioName otherwise; here both
     * are read from the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Banner
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView( R.layout.activity_clase_ejercicio_tabata );

        final ImageView buttonInfo = (ImageView) findViewById( R.id.buttonInfoClases );
        buttonInfo.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; it
                // resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno13(Pause_5.this);
            }
        } );

        ejercicio0Name = getResources().getString(R.string.z15 );
        ejercicioName = getResources().getString(R.string.z15 );
        ejercicioDesc = getResources().getString(R.string.Desc_z15 );
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        final TextView ejercicio = (TextView) findViewById( R.id.titulo );
        ejercicio.setText( ejercicioName );

        // Obtenemos el componente GIFImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Cargamos el gif desde los assets mediante un InputStream
        try {
            // The asset is read fully into memory and handed to the GIF view as bytes; on
            // IOException nothing is shown and the activity carries on.
            InputStream inputStream = getAssets().open( ejercicioGif );
            byte[] bytes = IOUtils.toByteArray( inputStream );
            gifImageView.setBytes(bytes );
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = (ImageView) findViewById( R.id.ejer5 );
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        Context context= getApplicationContext();
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(context, R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById( R.id.image );
        image.setImageResource( R.drawable.clases_06 );


        // Final locals so the anonymous listener below can capture them; they hold the values set
        // above when the listener was created.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfoTabata = (LinearLayout) findViewById( R.id.info );
        buttonInfoTabata.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases receives the exercise through the string extras titulo,
                // desc, gif and video; the countdown stays stopped on return until continue is
                // pressed.
                Intent intent = new Intent( Pause_5.this, DetailActivityClases.class );
                intent.putExtra( "titulo", titulo );
                intent.putExtra( "desc", desc );
                intent.putExtra( "gif", gif );
                intent.putExtra( "video", video );
                startActivity( intent );

            }
        } );

        // Publicidad Banner abajo
        mBottomBanner = (AdView) findViewById( R.id.av_bottom_banner );
        setUpBottomBanner();

        final TextView preparate = (TextView) findViewById( R.id.textPausa );
        preparate.setText( R.string.preparate );

        // Default preferences hold the "pito" (whistle) and "voz" (speech) switches read below,
        // both defaulting to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
        // Rest length in seconds; every progress calculation divides by duration * 10, so this
        // value also scales the bar.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        // Rotated 180 degrees, so the bar is drawn flipped and shrinks from the opposite end as
        // time runs out.
        progressBar.setRotation( 180 );

        textView = (TextView) findViewById( R.id.timer );


        ttsManager = new TTSManager();
        ttsManager.init( this );


        // 10 seconds gives 10000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer( millisInFuture, countDownInterval) {

            @Override
            public void onTick( long millisUntilFinished ) {
                // Si el usuario pausa o cancela, detenemos la cuenta atrás
                if (isPaused || isCanceled) {
                    cancel();

                    return;
                }

                // Integer division truncates, so 9950 ms shows 9 and the final second shows 0.
                textView.setText( String.valueOf(millisUntilFinished/1000));
                // Remaining time as a percentage of the full rest: with duration 10 the divisor is
                // 100, so 10000 ms gives 100 and 7500 ms gives 75.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // A timer stopped by a pause or by leaving the screen must not advance the
                // workout.
                if (isPaused || isCanceled) return;

                // Reproducimos el silbato
                Boolean pito = sharedPref.getBoolean( "pito", true );
                if (pito) {
                    SoundPool.playWhistle( getApplicationContext() );
                }

                // Text to speech
                Boolean voz = sharedPref.getBoolean( "voz", true );
                if (voz) {
                    String texto = ejercicioName;
                    ttsManager.initQueue( texto );
                }

                progressBar.setProgress(0);

                Intent intent = new Intent( Pause_5.this, MainActivity5.class );
                startActivity( intent );
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities below it in the
                // task that share its affinity; the left and right buttons use plain finish
                // instead.
                finishAffinity();

            }
        }.start();


        final ImageView buttonCerrarRutina = (ImageView) findViewById( R.id.buttonClose );
        buttonCerrarRutina.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                DialogCerrarRutina dialog = new DialogCerrarRutina( Pause_5.this );


                gifImageView.stopAnimation();
                isPaused = true;
            }
        } );


        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share_intent = new Intent( android.content.Intent.ACTION_SEND );
                share_intent.setType( "text/plain" );
                share_intent.putExtra( android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                startActivity( Intent.createChooser( share_intent, "Share with" ) );
            }
        });


        // Botón continuar
        final ImageView buttonContinuar = (ImageView) findViewById( R.id.continuar );
        buttonContinuar.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Continue only acts after a pause; pressing it while the countdown runs does
                // nothing, so a second timer is never started alongside the first.
                if (!isPaused) return;
                // Text to speech
                Boolean voz = sharedPref.getBoolean( "voz", true );
                if (voz) {
                    String texto = getResources().getString(R.string.sn_weiter );
                    ttsManager.initQueue( texto );
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuamos el tiempo del ejercicio
                long millisInFuture2 = timeRemaining;
                long countDownInterval2 = 100;
                // The old timer has normally already cancelled itself on a tick; cancelling again
                // keeps a single timer driving the views, and the field then points at the new one
                // for onDestroy.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer( millisInFuture2, countDownInterval2) {

                    @Override
                    public void onTick( long millisUntilFinished ) {
                        // Si el usuario pausa o cancela, detenemos la cuenta atrás
                        if (isPaused || isCanceled) {
                            cancel();

                            return;
                        }

                        textView.setText( String.valueOf(millisUntilFinished/1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: no whistle, speech or navigation once
                        // paused or cancelled.
                        if (isPaused || isCanceled) return;


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle( getApplicationContext() );
                        // Text to speech
                        String texto = ejercicioName;
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue( texto );
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent( Pause_5.this, MainActivity5.class );
                        startActivity( intent );
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        } );


        final ImageView buttonPausa = (ImageView) findViewById( R.id.pausa );
        buttonPausa.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // The countdown stops at its next tick; the pause announcement is spoken only when
                // voz is on.
                gifImageView.stopAnimation();
                isPaused = true;


                // Text to speech
                Boolean voz = sharedPref.getBoolean( "voz", true );
                if (voz) {
                    String texto = getResources().getString(R.string.sn_pause );
                    ttsManager.initQueue( texto );
                }
            }
        } );


        final ImageView buttonLeft = (ImageView) findViewById( R.id.left );
        buttonLeft.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Both flags are set so the running timer cancels itself and, should onFinish
                // still fire, does not open MainActivity5 as well.
                isPaused = true;
                isCanceled = true;

                // Text to speech
                Boolean voz = sharedPref.getBoolean( "voz", true );
                if (voz) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue( texto );
                }

                Intent intent = new Intent( Pause_5.this, MainActivity4.class );
                startActivity( intent );
                overridePendingTransition(0, 0);
                // Plain finish closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        } );


        final ImageView buttonRight = (ImageView) findViewById( R.id.right );
        buttonRight.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Opens MainActivity5 at once without waiting for the countdown; the flags keep
                // the timer from starting it a second time.
                isPaused = true;
                isCanceled = true;

                // Text to speech
                Boolean voz = sharedPref.getBoolean( "voz", true );
                if (voz) {
                    String texto = ejercicioName;
                    ttsManager.initQueue( texto );
                }

                Intent intent = new Intent( Pause_5.this, MainActivity5.class );
                startActivity( intent );
                overridePendingTransition(0, 0);
                finish();
            }
        } );
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever isPaused says; the
        // countdown itself stays halted until continue.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back shows the exit dialog instead of the default behaviour, and pauses the rest the same
     * way the close button does.
     */
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina( Pause_5.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation inside its constructor, so callers only need to
     * construct it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina( Context context ) {

            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Cancelable, so back or an outside touch dismisses it just like the close and
            // continue buttons; none of these resumes the countdown, which needs the activity's
            // continue button.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible around
            // the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));

            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );


            ImageView buttonCerrar = (ImageView) dialog.findViewById( R.id.buttonCerrar );
            Button buttonSalir = (Button) dialog.findViewById( R.id.buttonSalir );
            Button buttonContinuar = (Button) dialog.findViewById( R.id.buttonContinuar );


            buttonCerrar.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                }
            } );

            buttonSalir.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    // isCanceled keeps the paused timer from advancing if it fires again; the
                    // activity then finishes and Clase6Nivel2Entreno13 is started.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent( getApplicationContext(), Clase6Nivel2Entreno13.class );
                    startActivity( intent );
                }
            } );

            buttonContinuar.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                }
            } );

            dialog.show();
        }
    }


    /**
     * Loads the banner with a request built with addTestDevice(DEVICE_ID) and attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
        // Crear solicitud de anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        AdListener adListener = new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {
            }
        };
        mBottomBanner.setAdListener(adListener);
    }


    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

        // Forwards the lifecycle to the AdView so it can resume its ad activity.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first

        // Pauses the AdView while the activity is not in the foreground.
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); // Always call the superclass method first
        // Cancels whichever timer is current, including one restarted by continue, so no tick
        // touches views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
