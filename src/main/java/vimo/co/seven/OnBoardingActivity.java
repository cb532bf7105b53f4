/*
 * Walks a new or anonymous user through a paged questionnaire covering experience level, gender,
 * birthday, height and weight, then stores the answers on their Parse user once they sign up and
 * opens the main screen. A non-anonymous signed-in user skips the questionnaire entirely. The
 * pager adapter inflates each page and, for pages 2 to 4, stores that page's input views in the
 * activity's fields. Card clicks fill userInfo directly, and getAllInfos reads the stored views
 * into userInfo. Sign-up and Facebook start the Parse login screen only after getAllInfos reports
 * every answer present. onActivityResult then writes userInfo to the current user and calls
 * setFirstActivity.
 */
package vimo.co.seven;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginBuilder;

import vimo.co.seven.toolbarMenu.TrackerMainActivity;

public class OnBoardingActivity extends AppCompatActivity {
    /**
     * Request code for sign-up and Facebook login; only a successful result with this code makes
     * onActivityResult save the collected answers.
     */
    public static int PARSE_SAVE_INFO_KEY = 101;
    ViewPager viewPager;
    ViewSwitcher heightViewSwitcher;
    ViewSwitcher weightViewSwitcher;
    EditText feetET;
    EditText inchET;

    EditText cmET;

    EditText lbET;
    EditText kgET;

    /**
     * Answers gathered across the pages: gender and level are set by the card clicks, while
     * birthday, height, weight and unit are filled from the views by getAllInfos and
     * clickOnSwitchUit.
     */
    UserInfo userInfo = new UserInfo();
    DatePicker birthdayPicker;

    public enum UNIT {
        Metric,
        Imperial;
    }
    public enum LEVEL {
        Beginner,
        Intermediate,
        Advanced;
    }
    public enum GENDER {
        Male,
        Female;
    }

    /**
     * Holds the questionnaire answers and the Parse user field names they are stored under. After
     * getAllInfos, height is in centimetres and weight in kilograms, whichever unit was shown.
     */
    public class UserInfo {
        LEVEL level;
        GENDER gender;
        String birthday;
        int height;
        int weight;
        String EXPERIENCE_KEY= "level";
        String GENDER_KEY = "gender";
        String BIRTHDAY_KEY = "birthDay";
        String HEIGHT_KEY = "height";
        String WEIGHT_KEY= "weightKg";
        String UNIT_KEY= "unit";
        /**
         * Imperial matches child 0 of the height and weight switchers, the one clickOnSwitchUit
         * maps back to Imperial.
         */
        UNIT unit = UNIT.Imperial;

        /**
         * Stores each enum by name and height and weight as ints. level and gender must be
         * non-null or name() throws, so this is called only after getAllInfos has returned true.
         */
        public void saveToUser(ParseUser user) {
            user.put(EXPERIENCE_KEY, level.name());
            user.put(GENDER_KEY, gender.name());
            user.put(BIRTHDAY_KEY, birthday);
            user.put(HEIGHT_KEY, height);
            user.put(WEIGHT_KEY, weight);
            user.put(UNIT_KEY, unit.name());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a non-anonymous current user goes straight on; no user or an anonymous one gets the
        // questionnaire.
        if (null != ParseUser.getCurrentUser() && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            setFirstActivity();
        }else {
            setContentView(R.layout.activity_on_boarding);
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // A limit of one less than the page count keeps all six pages alive, so the views
            // stored by instantiateItem stay attached and typed values survive paging back and
            // forth.
            viewPager.setOffscreenPageLimit(CustomPagerEnum.values().length - 1);
            viewPager.setAdapter(new CustomPagerAdapter(this));

            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    View focusedView = OnBoardingActivity.this.getCurrentFocus();

                    // Positions 3 and 4 are the height and weight pages; moving to any other page
                    // drops focus and hides the keyboard.
                    if (null != focusedView && position != 3 && position != 4) {
                        focusedView.clearFocus();
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }

                    if (3 == position || 4 == position) {
                        // Focuses the imperial field of the page, feet for height and pounds for
                        // weight, whichever unit the switcher shows.
                        int fId = (3 == position) ? R.id.feet_editText: R.id.lb_editText;
                        final EditText editText = (EditText) OnBoardingActivity.this.findViewById(fId);
                        if (null != editText) {
                            editText.requestFocus();
                        }

                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only sign-up and Facebook use PARSE_SAVE_INFO_KEY, and both start only after
        // getAllInfos() succeeds. Sign-in uses request code 0 and keeps the user's saved answers.
        // Either way the signed-in user's exercise names are loaded now.
        if (RESULT_OK == resultCode) MyApplication.loadExerciseNames();
        // Writes the answers gathered before login onto the now signed-in user, saves in the
        // background and leaves onboarding.
        if (RESULT_OK == resultCode && requestCode == PARSE_SAVE_INFO_KEY) {
            userInfo.saveToUser(ParseUser.getCurrentUser());
            ParseUser.getCurrentUser().saveInBackground();
            setFirstActivity();
        } else if (RESULT_OK == resultCode && requestCode == 0) {
            setFirstActivity();
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // On the first step, go back to the guide screen and close this activity.
            Intent i = new Intent(this, GuideActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else {
            // Otherwise, select the previous step.
            goToPrePage();
        }
    }

    /**
     * Used by the back button to step one page back; position 0 is handled in onBackPressed
     * instead.
     */
    private void goToPrePage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    private void goToNextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }

    public void clickOnGetStarted(View v) {
        goToNextPage();
    }

    public void clickOnGender(View v) {
        clickOnGender(v.getId() == R.id.male_card);
    }

    /**
     * Highlights the chosen card, un-highlights the other, records the gender and moves on to the
     * next page.
     */
    private void clickOnGender(boolean isMale) {
        findViewById(R.id.male_card).setBackgroundResource(isMale ? R.drawable.background_card_selected:R.drawable.background_card);
        findViewById(R.id.female_card).setBackgroundResource(isMale ? R.drawable.background_card : R.drawable.background_card_selected);
        userInfo.gender = isMale? GENDER.Male : GENDER.Female;

        goToNextPage();
    }

    public void clickOnNext(View v) {
        goToNextPage();
    }

    /**
     * Highlights the tapped level card and records its level. An id matching no case leaves level
     * and backgrounds unchanged but still advances.
     */
    public void clickOnLevel(View v) {
        int id = v.getId();
        View beginner_card = findViewById(R.id.beginner_card);
        View intermediate_card = findViewById(R.id.intermediate_card);
        View advanced_card = findViewById(R.id.advanced_card);

        switch (id) {
            case R.id.beginner_card:
                userInfo.level = LEVEL.Beginner;
                beginner_card.setBackgroundResource(R.drawable.background_card_selected);
                intermediate_card.setBackgroundResource(R.drawable.background_card);
                advanced_card.setBackgroundResource(R.drawable.background_card);;
                break;
            case R.id.intermediate_card:
                userInfo.level = LEVEL.Intermediate;
                beginner_card.setBackgroundResource(R.drawable.background_card);
                intermediate_card.setBackgroundResource(R.drawable.background_card_selected);
                advanced_card.setBackgroundResource(R.drawable.background_card);;
                break;
            case R.id.advanced_card:
                userInfo.level = LEVEL.Advanced;
                beginner_card.setBackgroundResource(R.drawable.background_card);
                intermediate_card.setBackgroundResource(R.drawable.background_card);
                advanced_card.setBackgroundResource(R.drawable.background_card_selected);;
                break;
        }

        goToNextPage();
    }

    /**
     * Toggles the height page between its two children and makes the weight page show the same
     * child, so both pages always use one unit system.
     */
    public void clickOnSwitchUit(View v){
        heightViewSwitcher.showNext();
        weightViewSwitcher.setDisplayedChild(heightViewSwitcher.getDisplayedChild());
        userInfo.unit = heightViewSwitcher.getDisplayedChild() == 0 ? UNIT.Imperial: UNIT.Metric;
    }

    /**
     * Sign-in needs no answers, so it uses request code 0, whose result only opens the next
     * screen.
     */
    public void clickOnSignIn(View v) {
        ParseLoginBuilder builder = new ParseLoginBuilder(this);

        Intent parseLoginIntent = builder.build();
        startActivityForResult(parseLoginIntent, 0);
    }

    public void clickOnFacebook(View v) {
        // Incomplete answers show a dialog instead of starting login.
        if (!getAllInfos()) {
            showAlertDialog();
        }else {
            ParseLoginBuilder builder = new ParseLoginBuilder(this);

            Intent parseLoginIntent = builder.build();
            // Records which login flow was chosen in the shared MyApplication state before the
            // login screen opens.
            MyApplication.parseMode = MyApplication.ParseMode.Facebook;
            startActivityForResult(parseLoginIntent, PARSE_SAVE_INFO_KEY);
        }
    }

    public void clickOnSignUp(View v) {
        if (!getAllInfos()) {
            showAlertDialog();
        } else {
            ParseLoginBuilder builder = new ParseLoginBuilder(this);
            Intent parseLoginIntent = builder.build();
            MyApplication.parseMode = MyApplication.ParseMode.SignUp;
            startActivityForResult(parseLoginIntent,PARSE_SAVE_INFO_KEY);
        }
    }

    private void showAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Missing Info")
                .setMessage("Oops! Looks like we are missing something here.")
                .setPositiveButton("I'll check", null)
                .show();
    }

    /**
     * Copies the birthday picker and unit fields into userInfo and returns true only if level,
     * gender, birthday, height and weight are all set. It returns false while the birthday page
     * has not been built. Imperial: 5 ft 10 in gives 152.4 + 25.4 = 177.8, stored as 178 cm, and
     * 160 lb gives 72.57 kg, stored as 73. Metric values are stored as typed.
     */
    private boolean getAllInfos() {
        if (null == birthdayPicker) return false;

        // DatePicker months start at 0, so March 5, 1990 is stored as "3/5/1990".
        int month = birthdayPicker.getMonth() + 1;
        int day = birthdayPicker.getDayOfMonth();
        int year = birthdayPicker.getYear();
        userInfo.birthday = month + "/" + day + "/"+year;

        if (userInfo.unit == UNIT.Imperial) {
            double height = 0.0;
            String feetStr = feetET.getText().toString();
            if(!"".equals(feetStr)) {
                height += 30.48 * Integer.parseInt(feetStr);
            }
            String inchStr = inchET.getText().toString();
            if(!"".equals(inchStr)) {
                height += 2.54 * Integer.parseInt(inchStr);
            }

            // Height is overwritten only when a value was entered, so with both fields empty any
            // earlier height is kept. Blank weight fields likewise keep the old weight.
            if (height > 0.0) {
                userInfo.height = (int)(Math.round(height));
            }

            String lbStr = lbET.getText().toString();
            if(!"".equals(lbStr)) {
                double lb = 0.453592 * Integer.parseInt(lbStr);
                userInfo.weight = (int)(Math.round(lb));
            }
        } else {
            String heightStr = cmET.getText().toString();
            if (!TextUtils.isEmpty(heightStr)) userInfo.height = Integer.parseInt(heightStr);

            String weightStr = kgET.getText().toString();
            if (!TextUtils.isEmpty(weightStr)) userInfo.weight = Integer.parseInt(weightStr);
        }

        // Weight and height start at 0, so a never-filled field fails the positive checks.
        return null != userInfo.birthday && !TextUtils.isEmpty(userInfo.birthday) && null != userInfo.level
                && null != userInfo.gender && userInfo.weight > 0 && userInfo.height > 0;
    }

    /**
     * The trainer flag picks the workout screen, otherwise the tracker. finish() removes
     * onboarding so back does not return to it.
     */
    private void setFirstActivity() {
        Intent i;
        if (MyApplication.isTrainer) {
            i = new Intent(OnBoardingActivity.this, vimo.co.seven.toolbarMenu.WorkoutActivity.class);
        } else {
            i = new Intent(OnBoardingActivity.this, TrackerMainActivity.class);
        }
        startActivity(i);
        finish();
    }

    /**
     * Input Filter that will validate the input
     * between certain values
     */
    public class InputFilterMinMax implements InputFilter {

        /**
         * The bounds may be given in either order; isInRange accepts both.
         */
        private int min, max;

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            try
            {
                // the text as it will read: the source replaces dest's dstart..dend
                int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe)
            {
                Log.e("Number wrong",nfe.toString());
            }
            return "";
        }

        /**
         * Inclusive range test that works whether a or b is the larger bound.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Each constant's ordinal is its page position. The hard-coded positions 2, 3 and 4 in the
     * adapter and the page listener rely on this order.
     */
    public enum CustomPagerEnum {

        EXP(R.string.experience_page, R.layout.page_exp),
        GEN(R.string.gender_page, R.layout.page_gen),
        BIR(R.string.birthday_page, R.layout.page_birth),
        HEI(R.string.height_page, R.layout.page_hei),
        WEI(R.string.weight_page, R.layout.page_wei),
        COMP(R.string.complete_page, R.layout.page_comp);

        private int mTitleResId;
        private int mLayoutResId;

        CustomPagerEnum(int titleResId, int layoutResId) {
            mTitleResId = titleResId;
            mLayoutResId = layoutResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getLayoutResId() {
            return mLayoutResId;
        }

    }

    public class CustomPagerAdapter extends android.support.v4.view.PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The page position indexes the enum directly, so getCount must stay equal to its
            // size.
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
            // The page is added to the pager before the lookups below, since findViewById on the
            // activity finds only views already in its hierarchy.
            collection.addView(layout);

            // Position 2 is the birthday page, 3 the height page and 4 the weight page; their
            // views are stored for getAllInfos, clickOnSwitchUit and onPageSelected.
            if (2 == position) {
                birthdayPicker = (DatePicker)findViewById(R.id.datePicker);
            } else if (3 == position) {
                heightViewSwitcher = (ViewSwitcher)findViewById(R.id.height_switcher);
                feetET = (EditText)findViewById(R.id.feet_editText);
                inchET = (EditText)findViewById(R.id.inch_editText);
                cmET = (EditText)findViewById(R.id.cm_editText);
                // Inches are limited to 1 through 11.
                inchET.setFilters(new InputFilter[]{new InputFilterMinMax("1", "11")});
            } else if (4 == position) {
                weightViewSwitcher = (ViewSwitcher)findViewById(R.id.weight_switcher);
                lbET = (EditText)findViewById(R.id.lb_editText);
                kgET = (EditText)findViewById(R.id.kg_editText);
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return CustomPagerEnum.values().length;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are the
            // same.
            return view == object;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            return mContext.getString(customPagerEnum.getTitleResId());
        }

    }

}
