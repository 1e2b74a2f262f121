/*
 * Shows the privacy policy screen from a layout resource, with a titled toolbar, an up arrow that
 * closes the activity and a banner ad at the bottom. onCreate finds the banner and starts its load
 * before setting up the toolbar. The resume, pause and destroy callbacks pass the activity's
 * lifecycle on to that banner.
 */
package com.veldanex.workoutsuspension;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PrivacyPolicyActivity extends AppCompatActivity {

    //Indicamos el id del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "0DDF5FA791572795DAD818CC1040FE17";
    private AdView mBottomBanner;

    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);

        //Inicializamos el banner para configurarlo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is used,
        // because the two calls after it configure that toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.privacyPolicy);


    }

    //Configuramos el banner
    private void setUpBottomBanner() {
        // Cogemos las peticiones de carga de anuncios y recogemos el id de los dispositivos de prueba
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Cargamos el anuncio en el banner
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

    //COnfiguramos el ciclo de vida del banner
    @Override
    protected void onResume() {
        // Forwarding resume, pause and destroy lets the banner stop its work while the screen is
        // hidden and free its resources when the activity ends.
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner !=null) {
            mBottomBanner.destroy();
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // The up arrow enabled in onCreate arrives with the platform id android.R.id.home. finish
        // returns to the previous screen, and returning true marks the event as handled; every
        // other item goes to the superclass.
        if(item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

}
