/*
 * Builds a shareable workout summary image showing calories and duration over a background, which
 * is either a default drawable or a photo cropped square to 640x640. The camera and library
 * buttons set `request`, then either start their intent at once or ask for the missing
 * permissions; onRequestPermissionsResult re-checks the permissions and dispatches on `request`.
 * The camera output and the crop output both go to FILENAME in the public Pictures folder, whose
 * file: path mPhotoPath holds. onActivityResult chains a capture or a pick into a crop, and a crop
 * into the displayed image. Share renders the photo frame to a bitmap, writes it to that same file
 * on a worker thread, then opens a share chooser.
 */
package vimo.co.seven.trainer.WorkoutDetail.summary;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import vimo.co.seven.R;

public class SharePhotoActivity extends AppCompatActivity {
    /**
     * These are the intent extra keys read in onCreate. A missing extra shows as 0.
     */
    public static final String INPUT_CALORIE = "calorie";
    public static final String INPUT_TIME_SECOND = "TIME_SECOND";

    // for intent request
    private static final String FILENAME = "TrackMyFitness.jpeg";
    /**
     * The request codes tell the onActivityResult cases apart. PICK_IMAGE also serves as the
     * `request` value for the library flow.
     */
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int CROP_IMAGE = 1;
    private static final int PICK_IMAGE = 2;
    private static final int MY_PERMISSIONS_REQUESTS = 25;

    private static final String TAG = "SharePhotoActivity";

    /**
     * This holds a file: URI string set by createNewImageFile. It stays null until the first file
     * is named. The REQUEST_TAKE_PHOTO and CROP_IMAGE results read it.
     */
    private String mPhotoPath = null;
    // pending action after permission result: 1 = camera, 2 = library, 0 = none
    private int request = 0;

    private ImageView photo;
    /**
     * mPhotoFrame is the view rendered into the shared bitmap. The photo ImageView inside it shows
     * the chosen background.
     */
    private FrameLayout mPhotoFrame;
    /**
     * These are two alternative text layouts. toggleTextLocation keeps exactly one of them
     * visible.
     */
    private FrameLayout non_default_text;
    private LinearLayout default_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        photo = (ImageView) findViewById(R.id.square_image);
        mPhotoFrame = (FrameLayout) findViewById(R.id.photo_frame);

        int calorie = getIntent().getIntExtra(INPUT_CALORIE, 0);
        int second = getIntent().getIntExtra(INPUT_TIME_SECOND, 0);

        // setting text
        TextView time_text_non_default = (TextView) findViewById(R.id.time);
        TextView cal_text_non_default = (TextView) findViewById(R.id.caltext);
        TextView time_text_default = (TextView) findViewById(R.id.time1);
        TextView cal_text_default = (TextView) findViewById(R.id.caltext1);

        // The last format argument is the plural suffix: 1 gives "" and any other count, 0
        // included, gives "s".
        cal_text_non_default.setText(getString(R.string.cal_num, calorie, (calorie == 1) ? "" : "s"));
        cal_text_default.setText(getString(R.string.cal_num, calorie, (calorie == 1) ? "" : "s"));

        // Durations up to 60 seconds are shown in seconds only, so 60 gives the seconds form with
        // 60 and 61 gives the minutes form.
        if (second <= 60) {
            time_text_non_default.setText(getString(R.string.sec_num, second, (second == 1) ? "" : "s"));
            time_text_default.setText(getString(R.string.sec_num, second, (second == 1) ? "" : "s"));
        } else {
            // For example, 125 seconds gives minutes 2 and seconds 5, which become secString "05".
            int minutes = second / 60;
            int seconds = second % 60;
            String secString;
            // format seconds to always be 2 digits so that it looks good!
            if (seconds < 10) {
                secString = "0" + seconds;
            } else {
                secString = String.valueOf(seconds);
            }
            time_text_non_default.setText(getString(R.string.min_num, minutes, secString));
            time_text_default.setText(getString(R.string.min_num, minutes, secString));
        }

        non_default_text = (FrameLayout) findViewById(R.id.non_default_text);
        default_text = (LinearLayout) findViewById(R.id.default_text);

        // The screen starts with the default text layout shown.
        toggleTextLocation(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item closes the screen. Every other item goes to the superclass, whose
        // answer is returned.
        boolean returnVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // happens if requested intent is from camera operation
                if (resultCode == RESULT_OK && mPhotoPath != null) {
                    Log.d(TAG, "onActivityResult: REQUEST_TAKE_PHOTO result ok: " + mPhotoPath);
                    performCropImage(mPhotoPath);
                }
                break;
            case CROP_IMAGE:
                // happens if requested intent is the crop feature
                if (resultCode == RESULT_OK) {
                    // A crop app that reports OK without a result intent or data URI has written
                    // the crop to the requested output file, mPhotoPath.
                    String cropped = (data != null && data.getDataString() != null) ? data.getDataString() : mPhotoPath;
                    Log.d(TAG, "onActivityResult: CROP_IMAGE result ok :" + cropped);
                    // Only a screen recreated since the crop started has no output path left.
                    if (cropped == null) {
                        Snackbar.make(photo, "Error during displaying crop feature", Snackbar.LENGTH_LONG).show();
                    } else {
                        // Clearing the image first makes the ImageView reload it. setImageURI
                        // skips a URI equal to the current one, and the crop output always has the
                        // same path.
                        photo.setImageURI(null);
                        photo.setImageURI(Uri.parse(cropped));
                        // A custom photo switches to the non-default text layout.
                        toggleTextLocation(false);
                    }
                }
                break;
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "onActivityResult: PICK_IMAGE result ok");
                    // data is dereferenced directly on RESULT_OK. The content URI is turned into a
                    // file path before cropping.
                    String path = getRealPathFromURI(data.getData());
                    // This covers both a null and an empty path from getRealPathFromURI.
                    if (TextUtils.isEmpty(path)) {
                        Snackbar.make(photo, "Error opening image", Snackbar.LENGTH_LONG).show();
                    } else {
                        File imageFile;
                        imageFile = new File(path);
                        // The file: prefix makes Uri.parse in performCropImage produce a
                        // file-scheme URI.
                        String mCurrentPhotoPath = "file:" + imageFile.getAbsolutePath();
                        performCropImage(mCurrentPhotoPath);
                    }
                }
                break;
        }
        // The superclass receives every result, including codes this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a content URI to a filesystem path through the MediaStore DATA column. A null
     * cursor falls back to the URI's own path. A cursor with no rows gives null, and a failed
     * column read is logged and also gives null. The cursor is closed whenever one was returned.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result = null;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                try {
                    result = cursor.getString(idx);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "getRealPathFromURI: error: " + e.toString());
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Starts the system crop action on the given URI with a 1:1 aspect ratio and a 640x640 output.
     * return-data false asks for the result to be written to the EXTRA_OUTPUT file rather than
     * returned as a bitmap extra. Returns true once the crop activity is started, and false when
     * no activity handles it.
     */
    private boolean performCropImage(String mCurrentPhotoPath) {
        boolean returnVal = false;
        // photoURI
        Uri imageUri = Uri.parse(mCurrentPhotoPath);
        if (imageUri != null) {
            try {
                Intent cropIntent;
                cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(imageUri, "image/*");
                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("scale", true);
                // indicate output X and Y
                cropIntent.putExtra("outputX", 640);
                cropIntent.putExtra("outputY", 640);
                cropIntent.putExtra("return-data", false);
                // This also resets mPhotoPath to the FILENAME path, which the CROP_IMAGE result
                // falls back to when the crop app returns no URI.
                File f = createNewImageFile(FILENAME);
                Uri CroppedUri = Uri.fromFile(f);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, CroppedUri);
                startActivityForResult(cropIntent, CROP_IMAGE);
                returnVal = true;
            } catch (ActivityNotFoundException e) {
                Snackbar.make(photo, "No cropping support on your device.", Snackbar.LENGTH_LONG).show();
            }
        }

        return returnVal;
    }

    /**
     * Only names the file and does not create it on disk. The file sits in the public Pictures
     * folder, and its file: path is recorded in mPhotoPath. Calls with the same name always give
     * the same path.
     */
    private File createNewImageFile(String filename) {
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, filename);
        // remember the file: path of the new image
        mPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    public void onCameraClicked(View view) {
        // 1 marks the camera flow for onRequestPermissionsResult.
        request = 1;
        tryGetPermissionAndExecuteTaskWithCamera(true);
    }

    public void onDefaultClicked(View view) {
        // handle default image backgrond button, no photo operation necessary
        request = 0;
        // No permission or intent is involved here. Clearing `request` means a later permission
        // result opens nothing.
        photo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_share_bg));
        toggleTextLocation(true);
    }

    public void onLibraryClicked(View view) {
        // this method is executed when customized background feature is requested
        // request value is to be used to perform the correct operation
        // onRequest Permissions will use request variable to know what to do next!
        request = PICK_IMAGE;
        // false means the library flow, which needs only the storage permissions.
        tryGetPermissionAndExecuteTaskWithCamera(false);
    }

    /**
     * A new task is made on each click, since an AsyncTask runs only once. THREAD_POOL_EXECUTOR
     * keeps it from queuing behind other serial AsyncTasks.
     */
    public void onShareClicked(View view) {
        ShareOperation shareOperation = new ShareOperation();
        shareOperation.setContext(this);
        shareOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Renders mPhotoFrame, writes it into FILENAME in Pictures on a worker thread, then opens the
     * share chooser with that file, or reports that the image could not be made.
     */
    private class ShareOperation extends AsyncTask<String, Void, String> {

        private ProgressDialog progDialog;
        private Context mContext;
        /**
         * The bitmap is made on the UI thread in onPreExecute and only compressed in
         * doInBackground.
         */
        private Bitmap bitmap;

        protected void setContext(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // mContext must be set through setContext before execution, because the dialog is
            // built from it.
            progDialog = new ProgressDialog(mContext);
            progDialog.setMessage("Creating Image...");
            progDialog.show();
            // The dialog cannot be dismissed by the user. onPostExecute closes it.
            progDialog.setCancelable(false);
            // converting frame layout into image, here on the UI thread that owns the views
            bitmap = loadBitmapFromView(mPhotoFrame);
        }

        @Override
        protected String doInBackground(String... params) {
            String mPath;
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // This overwrites the same FILENAME file that the camera and crop steps write to.
            File file = new File(storageDir, FILENAME);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                // No path: onPostExecute reports the failure instead of sharing the file.
                return null;
            } finally {
                // The stream is closed on both paths. A close failure is only logged, and the path
                // is still returned.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The file: form lets Uri.parse give the file URI that the share intent attaches.
            mPath = "file:" + file.getAbsolutePath();
            return mPath;
        }

        @Override
        protected void onPostExecute(String path) {
            // The dialog is dismissed before either the error message or the chooser appears.
            if (progDialog != null && progDialog.isShowing()) {
                progDialog.dismiss();
                progDialog = null;
            }

            Log.d(TAG, "onPostExecute() called with: result = [" + path + "]");
            if (path == null) {
                Snackbar.make(photo, "Error creating image", Snackbar.LENGTH_LONG).show();
                return;
            }

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");
            // The image is attached as a stream URI, and the hashtag goes along as text.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "#TrackMyFitness");

            startActivity(Intent.createChooser(sharingIntent, "Share TrackMyFitness photo via:"));
        }

    }

    /**
     * Draws the view into a bitmap of its current laid-out size. RGB_565 drops alpha and uses 2
     * bytes per pixel. A view with zero width or height makes createBitmap throw.
     */
    private static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * All three permissions are checked first. The camera flow needs camera, read and write, and
     * the library flow needs read and write. If everything is already granted the task runs at
     * once; otherwise only the missing permissions are requested.
     */
    private void tryGetPermissionAndExecuteTaskWithCamera(boolean withCamera) {
        // a request is made to perform photo menu
        boolean permitCamera = false;
        boolean permitExternalStorageRead = false;
        boolean permitExternalStorageWrite = false;

        // check camera permission
        int cameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            permitCamera = true;
        }

        // check read external storage permission
        int readPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            permitExternalStorageRead = true;
        }

        // check write external storage permission
        int writeExternalStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
            permitExternalStorageWrite = true;
        }

        if (withCamera) {

            if (permitCamera && permitExternalStorageRead && permitExternalStorageWrite) {
                // all permission already granted
                performCameraTaskOrLoadLibrary(true);
            } else {
                // The camera flags are passed as they stand, so showSystemPermissionRequestWindow
                // requests only the denied ones.
                showSystemPermissionRequestWindow(permitCamera, permitExternalStorageRead, permitExternalStorageWrite);
            }

        } else {
            if (permitExternalStorageRead && permitExternalStorageWrite) {
                performCameraTaskOrLoadLibrary(false);
            } else {
                showSystemPermissionRequestWindow(null, permitExternalStorageRead, permitExternalStorageWrite);
            }
        }
    }

    /**
     * Whether the rationale dialog appears depends on the camera permission alone, for library
     * requests too. The dialog has only a positive button, and the request is made only when it is
     * pressed.
     */
    private void showSystemPermissionRequestWindow(Boolean permitCamera, boolean permitExternalStorageRead, boolean permitExternalStorageWrite) {
        // only permissions that are not yet granted get requested;
        // a null camera flag means the camera permission is not needed

        boolean requestCamera = false;
        if (permitCamera != null) {
            requestCamera = !permitCamera;
        }

        // These final copies are needed by the anonymous click listener.
        final boolean requestCameraConstant = requestCamera;
        final boolean requestExternalRead = !permitExternalStorageRead;
        final boolean requestExternalWrite = !permitExternalStorageWrite;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage("Without the following permission, we can't continue. Please allow.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionRequest(requestCameraConstant, requestExternalRead, requestExternalWrite);
                        }
                    })
                    .show();
        } else {
            // request the missing permissions directly
            permissionRequest(requestCameraConstant, requestExternalRead, requestExternalWrite);
        }
    }

    /**
     * The array holds only the flagged permissions. Both callers reach this only when at least one
     * permission is missing, so the array is never empty.
     */
    private void permissionRequest(boolean requestCamera, boolean requestExternalRead, boolean requestExternalWrite) {
        ArrayList<String> list = new ArrayList<>();
        if (requestCamera) {
            list.add(Manifest.permission.CAMERA);
        }

        if (requestExternalRead) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (requestExternalWrite) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        String[] mylist = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mylist[i] = list.get(i);
        }

        // final request code will be used to check again the permission calls
        ActivityCompat.requestPermissions(this,
                mylist,
                MY_PERMISSIONS_REQUESTS);
    }

    /**
     * grantResults is not read. Each permission is checked again, so permissions granted earlier
     * count too. For example, with request PICK_IMAGE and read and write granted but camera
     * denied, the library still opens, because it does not need the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUESTS: {
                Log.d(TAG, "onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + permissions.length + "], grantResults = [" + grantResults.length + "]");
                boolean permitCamera = false;
                boolean permitExternalStorageRead = false;
                boolean permitExternalStorageWrite = false;

                // check camera permission
                int cameraPermission = ContextCompat.checkSelfPermission(SharePhotoActivity.this,
                        Manifest.permission.CAMERA);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    permitCamera = true;
                }

                // check read external storage permission
                int readPermission = ContextCompat.checkSelfPermission(SharePhotoActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (readPermission == PackageManager.PERMISSION_GRANTED) {
                    permitExternalStorageRead = true;
                }

                // check write external storage permission
                int writeExternalStorage = ContextCompat.checkSelfPermission(SharePhotoActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
                    permitExternalStorageWrite = true;
                }

                // The camera flow is matched by the literal 1 that onCameraClicked sets, and the
                // library flow by PICK_IMAGE.
                if (request == 1 && permitCamera && permitExternalStorageRead && permitExternalStorageWrite) {
                    performCameraTaskOrLoadLibrary(true);
                } else if (request == PICK_IMAGE && permitExternalStorageRead && permitExternalStorageWrite) {
                    performCameraTaskOrLoadLibrary(false);
                } else {
                    Snackbar.make(photo, "Missing requested permission", Snackbar.LENGTH_LONG).show();
                }
                // `request` is cleared after every result. A later result without a new click ends
                // in the missing-permission message.
                request = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts either the camera or the image chooser. Both results come back through
     * onActivityResult.
     */
    private void performCameraTaskOrLoadLibrary(boolean withCamera) {
        if (withCamera) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile;
                photoFile = createNewImageFile(FILENAME);
                if (photoFile != null) {
                    // The full-size capture is written to FILENAME. The REQUEST_TAKE_PHOTO result
                    // then crops that file.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        } else {
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            // The chooser lists GET_CONTENT targets, with a MediaStore pick added as an extra
            // initial option. Either one reports back under PICK_IMAGE.
            Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(chooserIntent, PICK_IMAGE);
        }
    }

    /**
     * true shows the default text layout and false shows the non-default one. Exactly one is
     * visible after each call.
     */
    private void toggleTextLocation(boolean useDefault) {
        if (useDefault) {
            default_text.setVisibility(View.VISIBLE);
            non_default_text.setVisibility(View.GONE);
        } else {
            default_text.setVisibility(View.GONE);
            non_default_text.setVisibility(View.VISIBLE);
        }
    }
}
