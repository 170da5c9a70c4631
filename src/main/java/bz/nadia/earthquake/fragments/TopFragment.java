/*
 * Landing screen with a registration button and a menu button; each opens its activity with a
 * slide-up transition. setBg scales the bg_login drawable to a given width and crops its top-left
 * width×height region. It shows that crop in the background view and stores it as Base64 PNG text
 * in PreferenceUtils.
 */
package bz.nadia.earthquake.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.activities.GuestGuideActivity;
import bz.nadia.earthquake.activities.RegistrationActivity;
import bz.nadia.earthquake.utils.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TopFragment extends Fragment {

    /**
     * Null until onViewCreated; setBg returns early while it is unset.
     */
    private ImageView bg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_top, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bg = view.findViewById(R.id.top_bg);
        LinearLayout registration = view.findViewById(R.id.button_registration);
        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToRegister();
            }
        });
        Button menu = view.findViewById(R.id.button_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToMenu();
            }
        });
    }

    private void setBg(int width,int height) {
        if (bg == null) return;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A full decode; outWidth and outHeight then hold the decoded bitmap's size, which the
            // scaling below uses.
            options.inJustDecodeBounds = false;
            Bitmap reducedBitmap =  BitmapFactory.decodeResource(getResources(),
                    R.drawable.bg_login, options);
            // Height is scaled by the same rate, keeping the aspect ratio. Example: width 1080
            // with a 720×1280 decode gives rate 1.5 and a 1080×1920 bitmap.
            float widthRate = (float) width / options.outWidth;
            Bitmap scaledBitmap =   Bitmap.createScaledBitmap(reducedBitmap, (int) (options.outWidth * widthRate), (int) (options.outHeight * widthRate), true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 has no effect. The bytes are needed
            // because BitmapRegionDecoder reads an encoded stream.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] byteArray = stream.toByteArray();
            // Crops the region starting at the top-left corner, width by height pixels, out of the
            // scaled image.
            Bitmap croppedBitmap =  BitmapRegionDecoder.newInstance(new ByteArrayInputStream(byteArray), true ).decodeRegion(new Rect(0, 0, width, height), options);
            bg.setImageBitmap(croppedBitmap);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream2);
            byte[] resizedBytes = stream2.toByteArray();
            // Base64.DEFAULT inserts line breaks into the stored string.
            String resizedImage = Base64.encodeToString(resizedBytes, Base64.DEFAULT);
            PreferenceUtils.setTopImage(getActivity(), resizedImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void moveToMenu() {
        Intent intent = new Intent(getActivity(), GuestGuideActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void moveToRegister() {
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }
}
