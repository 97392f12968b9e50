/*
 * Lets the user pick an image from the camera folder. onCreate fills images only when the intent's
 * bucketId extra equals the camera bucket id and the folder can be listed. It keeps files ending
 * in .jpg, .jpeg or .png in any letter case, sorted by path. The list shows their names, and a tap
 * returns a file Uri for that entry as the RESULT_OK data and finishes the activity.
 */
package com.tencent.camera.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.camera.ImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks an image: lists the images of the bucket named by the extra "bucketId" (the camera
 * folder) by name; a tap returns the image's Uri as the result's data.
 */
public class Gallery extends Activity {
    private final ArrayList<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME).listFiles();
        // Any other bucket id, or a missing extra, leaves the list empty.
        if (ImageManager.CAMERA_IMAGE_BUCKET_ID.equals(getIntent().getStringExtra("bucketId"))
                && files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    images.add(file);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes images directly because names was built from images in the same
                // order.
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(images.get(position))));
                finish();
            }
        });
        setContentView(list);
    }
}
