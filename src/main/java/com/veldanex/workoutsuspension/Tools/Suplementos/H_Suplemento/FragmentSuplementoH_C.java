/*
 * Shows one supplement text together with an ad banner. onCreateView inflates the shared layout,
 * sets its text view from a string resource and hands the banner to setUpBottomBanner, which loads
 * an ad. onResume, onPause and onDestroy then pass the fragment's lifecycle on to that banner
 * through mBottomBanner.
 */
package com.veldanex.workoutsuspension.Tools.Suplementos.H_Suplemento;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.R;

public class FragmentSuplementoH_C extends Fragment {

    private AdView mBottomBanner;

    //Dispositivo de prueba: colocar aquí el ID de tu dispositivo
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The layout needs a view with id Texto and one with id
        // av_bottom_banner, or the lookups below return null and the calls on them fail.
        View view = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView texto = view.findViewById(R.id.Texto);

        texto.setText(R.string.suplemento8_3);

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // Runs only after the field is assigned, since setUpBottomBanner reads mBottomBanner.
        setUpBottomBanner();

        return view;

    }

    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Bottom
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner stays null until onCreateView runs, so each lifecycle forward checks it
        // before use.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

    public interface OnFragmentInteractionListener {

    }
}
