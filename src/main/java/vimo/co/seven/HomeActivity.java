/*
 * Drives the home screen where the user picks a fitness level, workout type and length, then loads
 * a workout from the Parse backend and hands it to PreviewActivity. Three loaders (a fixed
 * seven-minute list, a single debug exercise, and a cloud-built custom workout) each fill the
 * shared mWorkout field. The two that fetch images call checkToLaunch from every download
 * callback, so the preview opens only once every exercise has image bytes. Spinner defaults come
 * from shared preferences and the Parse login state: refreshUI runs on each resume and after login
 * or logout, and the fitness-level listener re-derives the length through setWorkoutLength. The
 * activity also owns the text-to-speech engine kept in PageFragment.mTTS, creating it in onCreate
 * and shutting it down in onDestroy.
 */
package vimo.co.seven;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ParsePush;
import com.parse.ui.ParseLoginBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Registered as the item listener for the fitness-level and workout-type spinners only; the length
 * spinner has no listener, so its position matters only when launchClicked reads it.
 */
public class HomeActivity extends Activity implements AdapterView.OnItemSelectedListener{
    /**
     * Tags the login screens started from titleClicked and the history menu item, so
     * onActivityResult knows to rebuild the menu and spinners afterwards.
     */
    private final int LOGIN_REQUEST_CODE = 10;
    private String TAG = this.getClass().getSimpleName();
    private Spinner mFitnessLevel;
    private Spinner mWorkoutType;
    private Spinner mWorkoutLength;
    private TextView mMoreOptionsTitle;
    private TextView mMorePrompt;
    private ViewGroup mMoreOptions;
    /**
     * Tracks whether the extra options panel is showing; moreClicked flips it together with the
     * prompt text and the panel visibility.
     */
    private boolean mMoreOptionsOpen = false;
    /**
     * Workout built by the most recent loader; checkToLaunch, getOneExercise and onStartWorkout
     * send it to PreviewActivity as the "workout" extra.
     */
    private Workout mWorkout;
    /**
     * Loading dialog shown by each loader. Every dismiss path checks that it is non-null and
     * showing, then clears it, so repeated launch checks or late error callbacks never dismiss it
     * twice.
     */
    private ProgressDialog mProgress;
    /**
     * Last real positions of the two listened spinners, used to snap back when the user picks the
     * take-a-test or seven-minute entry, which act as actions rather than choices.
     */
    private int mFitnessLevelLastSelection;
    private int mWorkoutTypeLastSelection;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        setContentView(R.layout.activity_home);

        mContext = this;

        // Init TTS in HomeActivity
        PageFragment.mTTS = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // The engine is shared through a static field in PageFragment; the US
                        // locale is set only when initialisation did not report an error,
                        // otherwise the engine keeps its default language.
                        if (status != TextToSpeech.ERROR) {
                            PageFragment.mTTS.setLanguage(Locale.US);
                        }
                    }
                });

        ParseAnalytics.trackAppOpened(getIntent());

        // Check Anonymous user
        ParseUser currentUser = ParseUser.getCurrentUser();
        // With no cached user, an anonymous Parse account is created in the background; once it
        // exists it subscribes to a push channel named "User-" plus its object id, the same format
        // used for an existing user below and after logout.
        if (currentUser == null) {
            ParseAnonymousUtils.logIn(new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e != null) {
                        Log.d("VimoFit", "Anonymous login failed.");
                    } else {
                        ParsePush.subscribeInBackground("User-" + user.getObjectId());
                        Log.d("VimoFit", "Anonymous user logged in.");
                    }
                }
            });
        }
        // A user restored from cache re-subscribes to its per-user channel on every launch; the
        // object id check skips a user that has not yet been saved to the server.
        if(currentUser != null && currentUser.getObjectId() != null) {
            ParsePush.subscribeInBackground("User-" + currentUser.getObjectId());
        }

        // The panel, its prompt and its title are kept in fields so moreClicked and refreshUI can
        // update them later.
        mMoreOptions = (ViewGroup) findViewById(R.id.moreOptions);
        mMorePrompt = (TextView)findViewById(R.id.morePrompt);
        mMoreOptionsTitle = (TextView)findViewById(R.id.moreOptionsTitle);

        // Set up home screens
        mFitnessLevel = (Spinner)findViewById(R.id.fitnessLevel);
        mWorkoutLength = (Spinner)findViewById(R.id.workoutLength);
        mWorkoutType = (Spinner)findViewById(R.id.workoutType);

        ArrayAdapter<CharSequence> adapter;
        // The fitness-level list depends on whether a level is already stored: until one is saved
        // the fitnessLevelsWTest list is used, and onItemSelected treats an entry matching the
        // take_a_test string as an action that opens the fitness test.
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        if(spref.contains("prefFitnessLevel"))
            adapter = ArrayAdapter.createFromResource(this, R.array.fitnessLevels, R.layout.spinner_layout);
        else
            adapter = ArrayAdapter.createFromResource(this, R.array.fitnessLevelsWTest, R.layout.spinner_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFitnessLevel.setAdapter(adapter);
        mFitnessLevel.setOnItemSelectedListener(this);

        adapter = ArrayAdapter.createFromResource(this, R.array.workoutTypes, R.layout.spinner_small_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWorkoutType.setAdapter(adapter);
        mWorkoutType.setOnItemSelectedListener(this);

        adapter = ArrayAdapter.createFromResource(this, R.array.workoutLength, R.layout.spinner_small_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // No listener here; the length spinner only changes through setWorkoutLength or the user,
        // and its position is read when launchClicked builds the request.
        mWorkoutLength.setAdapter(adapter);
    }

    /**
     * Loads the fixed seven-minute workout: every Exercise with a positive seq, in ascending seq
     * order, each timed at 30 seconds with 10 seconds rest in a single set. It is also called from
     * the workout-type spinner with a null view, which works because the view is never used.
     */
    public void get7minWorkout(View v) {
        mProgress = ProgressDialog.show(mContext, "Loading workout...", "Please wait ...");

        mWorkout = new Workout();
        mWorkout.workoutTime = 30;
        mWorkout.restTime = 10;
        mWorkout.sets = 1;

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Exercise");
        query.orderByAscending("seq");
        // Only positive seq values belong to the fixed sequence; the loop below repeats the same
        // test for each returned object.
        query.whereGreaterThan("seq", 0);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> exercises, ParseException e) {
                if (e == null) {
                    Log.d(TAG, "Found " + exercises.size() + " exercises");
                    // An empty result only closes the dialog; nothing is launched and mWorkout
                    // stays a workout with no exercises.
                    if(exercises.isEmpty()) {
                        if(mProgress != null && mProgress.isShowing())
                            mProgress.dismiss();
                        mProgress = null;
                    }
                    else {
                        for(ParseObject obj : exercises) {
                            if(obj.getInt("seq") > 0) {
                                ParseFile video = obj.getParseFile("video");
                                // Starts fetching the video with no callback, so nothing waits on
                                // it; only the images gate the launch.
                                video.getDataInBackground((GetDataCallback) null);

                                // The raw object is stored in the application-wide map under the
                                // same object id that is copied into the Exercise, so the two can
                                // be matched later.
                                MyApplication.exerciseMap.put(obj.getObjectId(), obj);

                                final Exercise exercise = new Exercise();
                                exercise.objectID = obj.getObjectId();
                                exercise.name = obj.getString("name");
                                // Calories comes back as text and is parsed here into the float
                                // multiplier.
                                exercise.caloriesFactor = Float.parseFloat(obj.getString("Calories"));
                                exercise.algorithm = obj.getString("algorithm");
                                exercise.gap = obj.getInt("gap");
                                exercise.threshold = (float) obj.getDouble("threshold");
                                exercise.lpf = obj.getBoolean("lpf");
                                exercise.split = obj.getBoolean("split");

                                ParseFile image = obj.getParseFile("image");
                                // An exercise with no image file, or whose download fails, goes
                                // without a picture rather than holding the launch forever.
                                if (image == null) exercise.image = new byte[0];
                                else image.getDataInBackground(new GetDataCallback() {
                                    @Override
                                    public void done(byte[] bytes, ParseException e) {
                                        exercise.image = bytes != null ? bytes : new byte[0];
                                        checkToLaunch();
                                    }
                                });

                                // Each exercise is added with its image still null whenever a
                                // download was started, which makes checkToLaunch wait until that
                                // download's callback fills in the bytes.
                                mWorkout.exercises.add(exercise);
                            }
                        }
                        // Launches here when no download is pending; otherwise the last one does.
                        checkToLaunch();
                    }
                } else {
                    // On a query error the dialog closes without any message, unlike
                    // launchClicked, which shows a toast.
                    if(mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    mProgress = null;
                }
            }
        });
    }

    /**
     * Loads a single exercise for testing: the first Debug object supplies an exercise name, and
     * the first Exercise with that name becomes a one-exercise workout with a target of 10 reps.
     * No image is fetched, so PreviewActivity is started directly rather than through
     * checkToLaunch.
     */
    public void getOneExercise(View v) {
        mProgress = ProgressDialog.show(mContext, "Loading workout...", "Please wait ...");

        mWorkout = new Workout();
        mWorkout.workoutTime = 30;
        mWorkout.restTime = 10;
        mWorkout.sets = 1;

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Debug");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> names, ParseException e) {
                if (e == null) {
                    // Only the first Debug row is used; its name field selects the exercise to
                    // load.
                    String name = names.get(0).getString("name");

                    ParseQuery<ParseObject> que = ParseQuery.getQuery("Exercise");
                    que.whereEqualTo("name", name);
                    que.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> exercises, ParseException e) {
                            // The dialog closes before the result is checked, so a failed second
                            // query simply leaves the user on the home screen.
                            if(mProgress != null && mProgress.isShowing())
                                mProgress.dismiss();
                            mProgress = null;

                            if (e == null) {
                                ParseObject obj = exercises.get(0);
                                Exercise exercise = new Exercise();
                                exercise.objectID = obj.getObjectId();
                                exercise.name = obj.getString("name");
                                exercise.caloriesFactor = Float.parseFloat(obj.getString("Calories"));
                                exercise.algorithm = obj.getString("algorithm");
                                exercise.gap = obj.getInt("gap");
                                exercise.threshold = (float) obj.getDouble("threshold");
                                exercise.lpf = obj.getBoolean("lpf");
                                exercise.split = obj.getBoolean("split");
                                exercise.targetReps = 10;
                                mWorkout.exercises.add(exercise);

                                Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
                                intent.putExtra("workout", mWorkout);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    if(mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    mProgress = null;
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the panel's layout space, so the surrounding views do not shift when it
     * opens or closes.
     */
    public void moreClicked(View v) {
        if(mMoreOptionsOpen) {
            mMoreOptionsOpen = false;
            mMorePrompt.setText(R.string.more_customization);
            mMoreOptions.setVisibility(View.INVISIBLE);
        }
        else {
            mMoreOptionsOpen = true;
            mMorePrompt.setText(R.string.less_customization);
            mMoreOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing or anonymous user is sent to the Parse login screen, with the result handled in
     * onActivityResult; a signed-in user without a first fitness goal is sent to settings;
     * otherwise the tap does nothing.
     */
    public void titleClicked(View v) {
        if(ParseUser.getCurrentUser() == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            // Prompt login
            ParseLoginBuilder builder = new ParseLoginBuilder(this);
            startActivityForResult(builder.build(), LOGIN_REQUEST_CODE);
        }
        else {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
            if(!spref.contains("prefFitnessGoal1")) {
                // User not set profile yet, prompt them to set one
            	Intent intent = new Intent(this, SettingsActivity.class);
            	startActivity(intent);
            }
        }
    }

    /**
     * Builds a custom workout through the getCusWorkout cloud function from the three spinner
     * positions. Example: fitness position 2, type position 1 and length position 1 send wk_level
     * 3, wk_type Hypertrophy and wk_duration 20.
     */
    public void launchClicked(View v) {
        mProgress = ProgressDialog.show(mContext, "Loading workout...", "Please wait ...");

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("wk_level", mFitnessLevel.getSelectedItemPosition() + 1);
        // The type spinner position indexes this array directly, so the first four spinner entries
        // must keep this order.
        String types[] = new String[] {"Strength", "Hypertrophy", "Cardio", "HIIT"};
        param.put("wk_type", types[mWorkoutType.getSelectedItemPosition()]);
        param.put("wk_duration", (mWorkoutLength.getSelectedItemPosition() + 1) * 10);

        // Each element of the result is read as a pair: index 0 holds the Exercise object and
        // index 1 its template row.
        ParseCloud.callFunctionInBackground("getCusWorkout", param, new FunctionCallback<ArrayList<ArrayList<ParseObject>>>() {
            public void done(ArrayList<ArrayList<ParseObject>> result, ParseException e) {
                if (e == null) {
                    mWorkout = new Workout();

                    // Records whether any image callback is pending; if none is, checkToLaunch is
                    // called once after the loop, because no callback will call it.
                    boolean downloading = false;
                    for(final ArrayList<ParseObject> container : result) {
                        ParseObject template = container.get(1);
                        ParseObject exeobj = container.get(0);

                        final ParseFile video = exeobj.getParseFile("video");
                        // The video download starts without a callback, as in get7minWorkout, so
                        // only the images gate the launch.
                        video.getDataInBackground((GetDataCallback) null);

                        MyApplication.exerciseMap.put(exeobj.getObjectId(), exeobj);

                        final Exercise exercise = new Exercise();
                        exercise.objectID = exeobj.getObjectId();
                        exercise.name = exeobj.getString("name");
                        exercise.caloriesFactor = Float.parseFloat(exeobj.getString("Calories"));
                        exercise.algorithm = exeobj.getString("algorithm");
                        exercise.gap = exeobj.getInt("gap");
                        exercise.threshold = (float) exeobj.getDouble("threshold");
                        exercise.lpf = exeobj.getBoolean("lpf");
                        exercise.split = exeobj.getBoolean("split");

                        // Get template data from workoutTemplate
                        mWorkout.restTime = Integer.parseInt(template.getString("wkoRest"));
                        String set = template.getString("wkoSet").trim();
                        // A set string such as "3x30 sec" means timed sets: cutting the suffix
                        // leaves "3x30", so sets becomes 3 and workoutTime 30 seconds. Without the
                        // suffix, as in "3x12", the second number becomes this exercise's target
                        // rep count instead.
                        if(set.endsWith(" sec")) {
                            set = set.substring(0, set.length() - 4);
                            String setinfo[] = set.split("x");
                            mWorkout.sets = Integer.parseInt(setinfo[0]);
                            mWorkout.workoutTime = Integer.parseInt(setinfo[1]);
                        }
                        else {
                            String setinfo[] = set.split("x");
                            mWorkout.sets = Integer.parseInt(setinfo[0]);
                            exercise.targetReps = Integer.parseInt(setinfo[1]);
                        }
                        ParseFile image = exeobj.getParseFile("image");
                        // With no image on the server, the bundled placeholder drawable is encoded
                        // as a full-quality JPEG, so the exercise still has image bytes and does
                        // not hold up checkToLaunch.
                        if(image == null) {
                            try {
                                Resources res = getResources();
                                Drawable drawable = res.getDrawable(R.drawable.placeholder);
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                exercise.image = stream.toByteArray();
                            }catch (Exception e1){
                            }
                        } else {
                            // Set before the request starts so the check after the loop is
                            // skipped; the callback calls checkToLaunch itself.
                            downloading = true;
                            image.getDataInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] bytes, ParseException e) {
                                    // A failed download leaves the exercise without a picture
                                    // rather than holding the launch forever.
                                    exercise.image = bytes != null ? bytes : new byte[0];
                                    checkToLaunch();
                                }
                            });
                        }

                        mWorkout.exercises.add(exercise);
                    }
                    if(!downloading)
                        checkToLaunch();
                } else {
                    if(mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    mProgress = null;
                    // Unlike the other loaders, a cloud error is shown to the user together with
                    // the exception text.
                    Toast.makeText(getApplicationContext(), "Could not find workout. Error: " + e, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Launches PreviewActivity once every exercise in mWorkout has non-null image bytes; while any
     * download is pending it returns early, so the last callback to finish performs the launch. An
     * empty byte array counts as done, which is how missing or failed images are let through.
     * Example: with three exercises and two finished downloads, the third still has null and the
     * call returns; that download's own callback then launches.
     */
    private void checkToLaunch() {
        // Check to see if all images have been downloaded
        if(mWorkout != null) {
            for(Exercise e : mWorkout.exercises) {
                if(e.image == null)
                    return;
            }
            if(mProgress != null && mProgress.isShowing())
                mProgress.dismiss();
            mProgress = null;

            Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
            intent.putExtra("workout", mWorkout);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Both listened spinners share this handler and are told apart by the parent view.
        if(parent == mFitnessLevel) {
            String fitnesslevel = (String)parent.getItemAtPosition(pos);
            // The take-a-test entry is an action, not a level: the spinner is put back on the last
            // real level before the fitness test opens in PreviewActivity.
            if(fitnesslevel.equals(getResources().getString(R.string.take_a_test))) {
                mFitnessLevel.setSelection(mFitnessLevelLastSelection);

                Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
                intent.putExtra("fitnessTest", true);
                startActivity(intent);
            } else {
                // A real level is remembered and, through setWorkoutLength, picks the default
                // length unless a saved length applies.
                mFitnessLevelLastSelection = pos;
                setWorkoutLength();
            }
        }
        else if(parent == mWorkoutType) {
            String workouttype = (String)parent.getItemAtPosition(pos);
            // Picking the seven-minute entry restores the previous type and starts loading that
            // fixed workout at once.
            if(workouttype.equals(getResources().getString(R.string.sevenminworkout))) {
                mWorkoutType.setSelection(mWorkoutTypeLastSelection);
                get7minWorkout(null);
            } else {
                mWorkoutTypeLastSelection = pos;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Opens the preview with whatever mWorkout the last loader left, without loading anything new.
     */
    public void onStartWorkout(View view) {
        Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
        intent.putExtra("workout", mWorkout);
        startActivity(intent);    }

    public void onLearnmore(View v){
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up profile and level changes made in SettingsActivity
        // and rolls a new random workout type.
        refreshUI();
    }

    /**
     * Resets the spinners from stored preferences and login state. Both spinners are re-enabled
     * first, so only the no-user or anonymous branch leaves them disabled.
     */
    private void refreshUI() {
        mWorkoutLength.setEnabled(true);
        mWorkoutType.setEnabled(true);

        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        if(spref.contains("prefFitnessLevel")) {
            ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>)mFitnessLevel.getAdapter();
            // The stored level text is mapped back to its position in the adapter set in onCreate;
            // ArrayAdapter.getPosition gives -1 when the text is not in that list.
            int pos = adapter.getPosition(spref.getString("prefFitnessLevel", getResources()
                    .getString(R.string.out_of_shape)));
            mFitnessLevel.setSelection(pos);
            mFitnessLevelLastSelection = pos;
        } else {
            mFitnessLevel.setSelection(0);
            mFitnessLevelLastSelection = 0;
        }

        // Without a real account the type and length spinners are locked and the type is forced to
        // position 3; the title text differs only by whether a first goal is stored.
        if(ParseUser.getCurrentUser() == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            if(spref.contains("prefFitnessGoal1")) {
                mMoreOptionsTitle.setText(R.string.option_signin_remindprofile);
            } else {
                mMoreOptionsTitle.setText(R.string.option_signin);
            }
            mWorkoutLength.setEnabled(false);
            mWorkoutType.setEnabled(false);
            mWorkoutType.setSelection(3);
            mWorkoutTypeLastSelection = 3;
        }
        else {
            // A signed-in user with goals gets a random workout type weighted by up to three
            // stored goals, blended by the getSplit overloads.
            if(spref.contains("prefFitnessGoal1")) {
                mMoreOptionsTitle.setText(R.string.option_tailored);
                int split[] = new int[4];
                if (spref.contains("prefFitnessGoal2") && spref.contains("prefFitnessGoal3")) {
                    getSplit(spref.getString("prefFitnessGoal1", getResources().getString(R.string.lose_weight)),
                            spref.getString("prefFitnessGoal2", getResources().getString(R.string.lose_weight)),
                            spref.getString("prefFitnessGoal3", getResources().getString(R.string.lose_weight)), split);
                } else if (spref.contains("prefFitnessGoal2")) {
                    getSplit(spref.getString("prefFitnessGoal1", getResources().getString(R.string.lose_weight)),
                            spref.getString("prefFitnessGoal2", getResources().getString(R.string.lose_weight)), split);

                } else {
                    getSplit(spref.getString("prefFitnessGoal1", getResources().getString(R.string.lose_weight)), split);
                }
                // rand runs from 0 to 99 and is compared with cumulative shares of the first three
                // positions, working down from position 3. Example: split 15,0,45,40 gives
                // position 3 for 61 to 99, position 2 for 16 to 60, never position 1 since its
                // share is 0, and position 0 for 0 to 15.
                int rand = new Random().nextInt(100);
                if (rand > (split[0] + split[1] + split[2])) {
                    mWorkoutType.setSelection(3);
                    mWorkoutTypeLastSelection = 3;
                } else if (rand > (split[0] + split[1])) {
                    mWorkoutType.setSelection(2);
                    mWorkoutTypeLastSelection = 2;
                } else if (rand > (split[0])) {
                    mWorkoutType.setSelection(1);
                    mWorkoutTypeLastSelection = 1;
                } else {
                    mWorkoutType.setSelection(0);
                    mWorkoutTypeLastSelection = 0;
                }
            } else {
                // Signed in but without a profile: the title asks for one and the type is fixed at
                // position 3, while both spinners stay enabled.
                mMoreOptionsTitle.setText(R.string.option_remindprofile);
                mWorkoutType.setSelection(3);
                mWorkoutTypeLastSelection = 3;
            }
        }

        // Runs last so the length reflects both the level just selected and the login state.
        setWorkoutLength();
    }

    /**
     * Chooses the default workout length. A signed-in, non-anonymous user with a stored length
     * gets that entry's position; everyone else gets one derived from the fitness-level position:
     * 0 gives length 0, 1 or 2 give 1, 3 or 4 give 2, and any other position leaves the length
     * unchanged.
     */
    private void setWorkoutLength() {
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        if(ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) && spref.contains("prefLength")) {
            ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>)mWorkoutLength.getAdapter();
            int pos = adapter.getPosition(spref.getString("prefLength", getResources().getString(R.string.tenmin)));
            mWorkoutLength.setSelection(pos);
        } else {
            switch(mFitnessLevel.getSelectedItemPosition()) {
                case 0:
                    mWorkoutLength.setSelection(0);
                    break;
                case 1:
                case 2:
                    mWorkoutLength.setSelection(1);
                    break;
                case 3:
                case 4:
                    mWorkoutLength.setSelection(2);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Shutdown TTS in HomeActivity
        if (PageFragment.mTTS != null) {
            // stop halts any speech in progress before shutdown frees the engine; the static field
            // is then nulled instead of being left pointing at a shut-down engine.
            PageFragment.mTTS.stop();
            PageFragment.mTTS.shutdown();
            PageFragment.mTTS = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a login screen started here, successful or cancelled, rebuilds the menu
        // and the spinners, since the result code is not checked.
        if(requestCode == LOGIN_REQUEST_CODE) {
            invalidateOptionsMenu();
            refreshUI();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(ParseUser.getCurrentUser() == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            getMenuInflater().inflate(R.menu.home, menu);
        } else {
            getMenuInflater().inflate(R.menu.homewlogout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.menu_learnmore) {
            Intent intent = new Intent(this, InstructionActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.menu_history) {
            // History needs a real account: anyone else gets the login screen with its own logo,
            // and the result comes back to onActivityResult.
            if(ParseUser.getCurrentUser() == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                // Prompt login
                ParseLoginBuilder builder = new ParseLoginBuilder(this);
                builder.setAppLogo(R.drawable.history_login_prompt);
                startActivityForResult(builder.build(), LOGIN_REQUEST_CODE);
            }
            else {
                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
            }
            return true;
        }
        // Logging out immediately starts a new anonymous login in the background, which subscribes
        // to its own per-user channel, and then rebuilds the menu and spinners for the signed-out
        // state.
        if (id == R.id.menu_logout) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            ParseUser.logOut();
            ParseAnonymousUtils.logIn(new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e != null) {
                        Log.d("VimoFit", "Anonymous login failed.");
                    } else {
                        ParsePush.subscribeInBackground("User-" + user.getObjectId());
                        Log.d("VimoFit", "Anonymous user logged in.");
                    }
                }
            });
            invalidateOptionsMenu();
            refreshUI();
            currentUser = ParseUser.getCurrentUser();
            Toast.makeText(getApplicationContext(), "Successfully logged out", Toast.LENGTH_LONG).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills split with the percentage share for workout-type positions 0 to 3 for a single goal;
     * each recognised goal sums to 100. An unrecognised goal leaves the array untouched, so a
     * freshly created array stays all zeros.
     */
    private void getSplit(String goal, int split[]) {
        if(goal.equals(getResources().getString(R.string.lose_weight))) {
            split[0] = 25;
            split[1] = 0;
            split[2] = 25;
            split[3] = 50;
        }
        else if(goal.equals(getResources().getString(R.string.endurance))) {
            split[0] = 0;
            split[1] = 0;
            split[2] = 75;
            split[3] = 25;
        }
        else if(goal.equals(getResources().getString(R.string.gain_muscle))) {
            split[0] = 25;
            split[1] = 75;
            split[2] = 0;
            split[3] = 0;
        }
        else if(goal.equals(getResources().getString(R.string.gain_strength)))  {
            split[0] = 75;
            split[1] = 25;
            split[2] = 0;
            split[3] = 0;
        }
        else if(goal.equals(getResources().getString(R.string.be_more_fit)))  {
            split[0] = 25;
            split[1] = 25;
            split[2] = 25;
            split[3] = 25;
        }
    }

    /**
     * Blends two goals at 60 and 40 percent, truncating each share to an int. Example: lose weight
     * (25,0,25,50) with endurance (0,0,75,25) gives 15,0,45,40.
     */
    private void getSplit(String goal1, String goal2, int split[]) {
        int secsplit[] = new int[4];
        getSplit(goal1, split);
        getSplit(goal2, secsplit);

        split[0] = (int)(split[0] * 0.6 + secsplit[0] * 0.4);
        split[1] = (int)(split[1] * 0.6 + secsplit[1] * 0.4);
        split[2] = (int)(split[2] * 0.6 + secsplit[2] * 0.4);
        split[3] = (int)(split[3] * 0.6 + secsplit[3] * 0.4);
    }

    /**
     * Blends three goals at 50, 30 and 20 percent. Truncation can leave the total below 100: lose
     * weight, endurance and gain muscle give 17,15,35,32, a total of 99; refreshUI compares only
     * with the first three shares, so the shortfall goes to position 3.
     */
    private void getSplit(String goal1, String goal2, String goal3, int split[]) {
        int secsplit[] = new int[4];
        int thirdsplit[] = new int[4];
        getSplit(goal1, split);
        getSplit(goal2, secsplit);
        getSplit(goal3, thirdsplit);

        split[0] = (int)(split[0] * 0.5 + secsplit[0] * 0.3 + thirdsplit[0] * 0.2);
        split[1] = (int)(split[1] * 0.5 + secsplit[1] * 0.3 + thirdsplit[1] * 0.2);
        split[2] = (int)(split[2] * 0.5 + secsplit[2] * 0.3 + thirdsplit[2] * 0.2);
        split[3] = (int)(split[3] * 0.5 + secsplit[3] * 0.3 + thirdsplit[3] * 0.2);
    }
}
