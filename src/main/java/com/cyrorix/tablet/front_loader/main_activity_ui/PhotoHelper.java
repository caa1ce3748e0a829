/*
 * Turns camera captures and gallery picks into an event record that carries images and a caption.
 * Each dispatch method first takes the event parameters from newRecordsHelper and then starts an
 * activity for a result. requestTakePhotoHandler and requestGalleryImageHandler then load the
 * returned images into two parallel lists, one of file paths and one of JPEG bytes, and open a
 * caption dialog. sendEventWithAlbum pairs each entry with the caption, attaches both lists to the
 * first event parameter object and sends it. One shared instance holds this state between those
 * calls, so they have to run in that order.
 */
package com.cyrorix.tablet.front_loader.main_activity_ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper methods for handling photos from the camera and gallery.
 */
public class PhotoHelper {

    /**
     * Single shared instance, so the fields below persist between the dispatch, result-handler and
     * send calls.
     */
    private static PhotoHelper instance = null;

    private MainActivity mainActivity;
    /**
     * Absolute path of the file the camera writes into; createImageFile sets it and
     * requestTakePhotoHandler reads it back.
     */
    private String currentPhotoPath;
    /**
     * Event parameters taken when a photo flow starts; sendEventWithAlbum adds Album and URIs to
     * its first object.
     */
    private JSONArray eventParams;
    /**
     * Parallel to imageByteArrays: entry i is the path of the image whose compressed bytes are
     * entry i there.
     */
    private List<String> imageUris;
    private ArrayList<byte[]> imageByteArrays;

    private PhotoHelper(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Creates the instance on the first call only; later calls return that instance and do not use
     * the activity argument.
     */
    public static PhotoHelper getInstance(MainActivity activity) {
        if (instance == null) {
            // If an instance is null, just create a new instance with the supplied activity.
            instance = new PhotoHelper(activity);
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Resolves a picked URI to a file path and stores it, then decodes the image and stores it as
     * JPEG at quality 50. URIs whose authority equals the google_photos string resource are first
     * copied into the MediaStore to obtain a path. Any exception is printed and not rethrown, so a
     * loop over several URIs goes on to the next one.
     */
    private void addUriToPaths(Uri uri) {
        try {
            String filePath;
            if (Objects.equals(uri.getAuthority(), mainActivity.getResources().getString(R.string.google_photos))) {
                filePath = getImagePathWithAuthority(uri);
            } else {
                filePath = getFullImagePath(uri);
            }

            imageUris.add(filePath);
            Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), uri);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            imageByteArrays.add(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Given the URI of a file, return the absolute path.
     * @param uri --> file uri
     * @return image path
     */
    private String getFullImagePath(Uri uri) {
        // Expects a document ID of the form type:id; for example "image:42" splits to id "42",
        // which is then matched against the MediaStore _ID column.
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        String id = split[1];

        String[] column = { MediaStore.Images.Media.DATA };
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = mainActivity.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);

        // Stays empty when no row matches the id.
        String filePath = "";

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();

        return filePath;
    }

    /**
     * Decodes the image behind the URI, inserts a copy into the MediaStore and returns that copy's
     * DATA path; returns null if the URI has no authority or cannot be opened.
     */
    private String getImagePathWithAuthority(Uri uri) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = mainActivity.getApplicationContext().getContentResolver()
                        .openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                Uri tempImageContentURI = writeToTempImageAndGetPathUri(
                        mainActivity.getApplicationContext(), bmp);
                return getMediaStorePathFromURI(mainActivity.getApplicationContext(),
                        tempImageContentURI);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * insertImage stores the bitmap under the title "Title" and returns the new entry's content
     * URI as a string, which is parsed back into a Uri.
     */
    private static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media
                .insertImage(inContext.getContentResolver(),
                        inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row for the given content URI; getColumnIndexOrThrow
     * throws if that column is absent, and the finally block closes the cursor in every case.
     */
    private String getMediaStorePathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context
                    .getContentResolver().query(contentUri, proj, null,
                            null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Initiate taking a photo with the device camera.
     */
    public void dispatchTakePictureIntent() {
        // Taken now and kept until sendEventWithAlbum attaches the captured image to it.
        eventParams = mainActivity.newRecordsHelper.getEventParams();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no installed activity can handle image capture.
        if (takePictureIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
            // Create the File where the photo should be saved
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error creating file.
            }
            // Continue if the File was successfully created.
            if (photoFile != null) {
                // The content URI gives the camera app access to the file; the authority string
                // has to match a FileProvider declared for this app.
                Uri photoURI = FileProvider.getUriForFile(mainActivity,
                        "com.cyrorix.tablet.front_loader.provider",
                        photoFile);
                // With EXTRA_OUTPUT the camera app writes the full image to this file, which
                // requestTakePhotoHandler later reads through currentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                try {
                    mainActivity.startActivityForResult(takePictureIntent, MainActivity.REQUEST_TAKE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only failures whose message mentions permission get an alert; other failures
                    // are only printed.
                    if (e.getMessage().contains("permission")) {
                        mainActivity.dialogUtil.showAlert("No Camera Permissions", "OK", mainActivity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                    }
                }
            }
        }
    }

    /**
     * Initiate the selection of an image via a gallery application
     */
    @SuppressLint("IntentReset")
    public void dispatchGalleryIntent() {
        // Taken here so that sendEventWithAlbum can attach the chosen images to it.
        eventParams = mainActivity.newRecordsHelper.getEventParams();
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.setAction(Intent.ACTION_GET_CONTENT);
        mainActivity.startActivityForResult(Intent.createChooser(i, "Select Pictures"), MainActivity.REQUEST_GALLERY_IMAGE);
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_ plus the timestamp plus an underscore; createTempFile appends a
        // unique number and the .jpg suffix, so two captures in the same second still get separate
        // files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);

        // Remember the path so the photo can be read back later
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Grab the image from the camera and prompt the user for a caption.
     */
    public void requestTakePhotoHandler() {
        try {
            // An empty path means no camera file was prepared, so nothing is loaded and no dialog
            // opens.
            if (!currentPhotoPath.equals("")) {
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), Uri.fromFile(new File(currentPhotoPath)));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                // Both lists are replaced with one-element lists, dropping images from any earlier
                // flow.
                imageByteArrays = new ArrayList<>();
                imageUris = new ArrayList<>();
                imageByteArrays.add(byteArrayOutputStream.toByteArray());
                imageUris.add(currentPhotoPath);
                mainActivity.dialogUtil.showEditTextDialog("Enter Caption:", "Done", "No Thanks", "", "event-photo-caption");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grab the image path from the gallery and prompt the user for a caption.
     * @param data --> intent data from gallery intent
     */
    public void requestGalleryImageHandler(Intent data) {
        // The lists are reset only when the result carries images; otherwise the earlier lists
        // remain and no dialog is shown.
        if (data.getClipData() != null || data.getData() != null) {
            imageByteArrays = new ArrayList<>();
            imageUris = new ArrayList<>();
        }

        // Add all selected images, if multiple were selected
        if (data.getClipData() != null) {
            // Multiple selection returns its items in ClipData, which takes precedence over the
            // single data URI.
            ClipData mClipData = data.getClipData();
            for (int i = 0; i < mClipData.getItemCount(); i++) {

                ClipData.Item item = mClipData.getItemAt(i);

                addUriToPaths(item.getUri());
            }
            // Add the currently selected image
        } else if (data.getData() != null) {
            addUriToPaths(data.getData());
        }

        // Prompt if any images were selected
        if (data.getClipData() != null || data.getData() != null) {
            mainActivity.dialogUtil.showEditTextDialog("Enter Caption:", "Done", "No Thanks", "", "event-gallery-caption");
        }
    }

    /**
     * Needs a handler above to have filled the two lists and a dispatch method to have set
     * eventParams. Entries at the same index are paired, so imageUris must be at least as long as
     * imageByteArrays.
     */
    public void sendEventWithAlbum(String caption) {
        try {
            JSONArray album = new JSONArray();
            JSONArray uris = new JSONArray();

            for (int i = 0; i < imageByteArrays.size(); i++) {
                // Each image is sent as Base64 text of its JPEG bytes, with the same caption on
                // every entry; the URIs array carries the matching paths.
                String image = Base64.encodeToString(imageByteArrays.get(i), Base64.DEFAULT);

                JSONObject newObject = new JSONObject();
                newObject.put("Image", image);
                newObject.put("Caption", caption);
                album.put(newObject);

                newObject = new JSONObject();
                String uri = imageUris.get(i);
                newObject.put("Image", uri);
                newObject.put("Caption", caption);
                uris.put(newObject);
            }

            ((JSONObject)eventParams.get(0)).put("Album", album);
            ((JSONObject)eventParams.get(0)).put("URIs", uris);

            // Album and URIs were put on the first parameter object just above, so they go out
            // with this event.
            mainActivity.newRecordsHelper.sendNewRecord(eventParams, "Event", mainActivity.getResources().getString(R.string.events_api_endpoint));

            // After the send, the last stop info is refreshed and the route selection moves to the
            // next stop.
            mainActivity.mainUIHelper.updateLastStopInfo(0, true, false, false, false, false);
            mainActivity.routeList.moveRouteStopSelectedToNext(true, false,false);
        } catch (Exception e) {
            // Any failure, including JSON or index errors, is printed, and the remaining send and
            // route steps are skipped.
            e.printStackTrace();
        }
    }

}
