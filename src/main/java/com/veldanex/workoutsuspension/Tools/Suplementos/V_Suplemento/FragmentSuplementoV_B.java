/*
 * Displays the fixed text suplemento22_2 in the shared fragmento_proteina layout and loads a
 * banner ad from the AdView in that layout. onCreateView builds the view and keeps the AdView in
 * mBottomBanner before loading; onResume, onPause and onDestroy then keep the ad's state matched
 * to the fragment's.
 */
package com.veldanex.workoutsuspension.Tools.Suplementos.V_Suplemento;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.R;

public class FragmentSuplementoV_B extends Fragment {
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    public interface OnFragmentInteractionListener {

    }


    /**
     * Public and argument-free so the framework can rebuild the fragment by itself.
     */
    public FragmentSuplementoV_B() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragmento_proteina, container, false);
        TextView textView = view.findViewById(R.id.Texto);
        textView.setText(R.string.suplemento22_2);

        //------ Ad Load
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // Placed after the field is set, because setUpBottomBanner dereferences mBottomBanner
        // right away.
        setUpBottomBanner();

        return view;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(FragmentSuplementoV_B.DEVICE_ID)
                .build();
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
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad while the fragment is not in the foreground; the null check covers a
        // fragment with no view created.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
