package com.company.browser.listener;

import android.view.View;
import android.widget.ImageView;

/**
 * Click callbacks carrying position and size; image clicks also pass url and path.
 */
public interface ImageClickListener {

    void onViewClick(View layout, int position, int size);

    void onImageClick(ImageView imageView, int position, int size, String url, String path);

}
