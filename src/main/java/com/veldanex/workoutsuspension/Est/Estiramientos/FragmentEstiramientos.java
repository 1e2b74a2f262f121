/*
 * Builds a screen with a bottom banner ad and a single-column list backed by AdaptadorEst.
 * onCreateView inflates the layout, starts the banner load and attaches the adapter. The
 * fragment's onResume, onPause and onDestroy then resume, pause and destroy the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.R;

public class FragmentEstiramientos extends Fragment {
    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdaptadorEst adaptadort;

    // Banner
    private AdView mBottomBanner;
    /**
     * Same value as AdaptadorEst.DEVICE_ID, kept as a separate constant.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * remain.
     */
    public FragmentEstiramientos() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmento_recetas, container, false);
        // Banner
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned before this call because setUpBottomBanner uses it
        // immediately.
        setUpBottomBanner();

        // Setup RecyclerView (Lista):

        recicladort=(RecyclerView)rootView.findViewById(R.id.recicladort);
        // A span count of 1 makes the grid lay rows out as a single vertical column.
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);

        //Creamos nuestro adaptador
        adaptadort = new AdaptadorEst(getContext());
        recicladort.setAdapter(adaptadort);
        return rootView;
    }

    // Creación de Banner
    private void setUpBottomBanner() {

        // addTestDevice makes the listed device receive test ads for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(FragmentEstiramientos.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener currently has no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned only in onCreateView, so these null checks cover lifecycle
        // calls made before the view exists.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
