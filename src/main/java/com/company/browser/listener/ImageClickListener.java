package com.company.browser.listener;

import android.view.View;
import android.widget.ImageView;

/**
 * Click callbacks carrying position and page id; image clicks also pass title and url.
 */
public interface ImageClickListener {

    void onViewClick(View layout, int position, int id);

    void onImageClick(ImageView imageView, int position, int id, String title, String url);

}
