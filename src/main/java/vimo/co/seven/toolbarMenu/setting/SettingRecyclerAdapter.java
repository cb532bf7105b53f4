/*
 * Shows six fixed profile setting cards in a RecyclerView: gender, birthday, email, username,
 * Google Fit and weight unit. Each position is its own view type, so onBindViewHolder switches on
 * that type to fill one shared card layout and attach a click handler. Birthday, gender and unit
 * are edited in place through dialogs that write to the current Parse user or to Utils, then call
 * notifyItemChanged with the type constant so the card is bound again from the stored value.
 * Email, username and Google Fit cards open separate activities instead. The two index fields
 * carry a dialog's selection from its list callback to its OK callback.
 */
package vimo.co.seven.toolbarMenu.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.parse.ParseUser;

import vimo.co.seven.OnBoardingActivity;
import vimo.co.seven.R;
import vimo.co.seven.Utils;

public class SettingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constant values double as adapter positions, because getItemViewType returns the
     * position unchanged; their order is the order the cards appear, gender first and unit last.
     */
    private static final int TYPE_GENDER = 0;
    private static final int TYPE_BIRTHDAY = 1;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_USERNAME = 3;
    private static final int TYPE_GOOGLEFIT = 4;
    private static final int TYPE_UNIT = 5;
    private static final String TAG = "settingAdapter";

    /**
     * Kept as an Activity because it both hosts the date and choice dialogs and starts the edit
     * activities.
     */
    private Activity mContext;
    /**
     * These hold the radio index picked in a single-choice dialog until OK is pressed. Each one is
     * reset to the stored value whenever its card is bound or its dialog opens.
     */
    private int isMaleIndex = 0;
    private int isImperialIndex = 0;

    public SettingRecyclerAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position equals view type, so each of the six rows gets its own type, and
        // notifyItemChanged can be handed a TYPE constant as the position to rebind.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every type inflates the same card layout; only the binding below differs.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_card, parent, false);

        CardViewHolder vh = new CardViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position){
        switch (viewHolder.getItemViewType()) {
            case TYPE_BIRTHDAY:
                CardViewHolder cards = (CardViewHolder) viewHolder;
                // Birthday is stored as a month/day/year string; a null or empty value falls back
                // to 1/1/2015 for both the shown text and the picker's start date.
                String birthday = ParseUser.getCurrentUser().getString("birthDay");
                if (TextUtils.isEmpty(birthday)) {
                    birthday = "1/1/2015";
                }
                cards.mTitle.setText("Birthday");
                // out[0] is the month, out[1] the day and out[2] the year; all three must parse as
                // integers when the card is tapped.
                final String[] out = birthday.split("/");

                cards.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The picker takes a zero-based month, so the stored month is lowered by
                        // one: for 3/14/1990 it opens at year 1990, month 2, day 14.
                        DatePickerDialog dialog = new DatePickerDialog(mContext
                                , new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                FlurryAgent.logEvent("setting_calendar");
                                ParseUser user = ParseUser.getCurrentUser();
                                // The month is raised back by one to keep the one-based stored
                                // form, so picking month index 2, day 14 of 1990 saves 3/14/1990.
                                user.put("birthDay", monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                                user.saveEventually();
                                // Rebinding reads birthDay from the current user again, which now
                                // holds the value just put, while saveEventually sends it to the
                                // server whenever it can.
                                notifyItemChanged(TYPE_BIRTHDAY);
                            }
                        }
                            , Integer.parseInt(out[2])
                            , Integer.parseInt(out[0]) - 1
                            , Integer.parseInt(out[1])
                        );
                        dialog.show();
                    }
                });

                cards.mDetail.setText(birthday);
                cards.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.setting_birthday));
                break;

            case TYPE_EMAIL:
                cards = (CardViewHolder) viewHolder;

                cards.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("setting_email");
                        Intent i = new Intent(mContext, EditSettingEmailActivity.class);
                        mContext.startActivity(i);
                    }
                });

                // The email is read when the card is bound, so a change made in
                // EditSettingEmailActivity shows only once this card is bound again.
                ParseUser user = ParseUser.getCurrentUser();
                cards.mTitle.setText("Email");
                cards.mDetail.setText(user.getEmail());
                cards.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.setting_mail));
                break;

            case TYPE_USERNAME:
                cards = (CardViewHolder) viewHolder;

                cards.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("setting_username");
                        Intent i = new Intent(mContext, EditSettingUsernameActivity.class);
                        mContext.startActivity(i);
                    }
                });

                String username = ParseUser.getCurrentUser().getString("displayName");
                cards.mTitle.setText("Username");
                cards.mDetail.setText(username);
                cards.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.setting_profile));
                break;

            case TYPE_GOOGLEFIT:
                cards = (CardViewHolder) viewHolder;

                cards.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("setting_googlefit");
                        Intent i = new Intent(mContext, EditSettingGoogleFitActivity.class);
                        mContext.startActivity(i);
                    }
                });

                // Reads the same preference flag that EditSettingGoogleFitActivity reads on open
                // and clears on disconnect; the text reflects the flag as of the last bind.
                boolean googlefitState = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("googleFitEnabled", false);
                cards.mTitle.setText("Google Fit");
                cards.mDetail.setText(googlefitState ? "Connected" : "Disconnected");
                cards.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.fit_192x192));
                break;

            case TYPE_UNIT:
                cards = (CardViewHolder) viewHolder;

                // isLb is captured by the click listener below, so the dialog preselects the unit
                // that was stored when the card was bound.
                final boolean isLb = Utils.getUserBodyWeightIsLb();

                // Index 0 means Imperial (lb) and 1 means Metric (kg), matching the order of the
                // dialog's array.
                isImperialIndex = isLb ? 0 : 1;

                cards.mTitle.setText("Unit");
                cards.mDetail.setText(isLb ? OnBoardingActivity.UNIT.Imperial.name() + "(lb)" : OnBoardingActivity.UNIT.Metric.name() + "(kg)");
                cards.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_straighten_black_24dp));
                cards.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order of this array must stay Imperial then Metric, since the index
                        // field and the preselected item both assume it.
                        final CharSequence[] array = new CharSequence[]{OnBoardingActivity.UNIT.Imperial.name(), OnBoardingActivity.UNIT.Metric.name()};
                        isImperialIndex = isLb ? 0 : 1;

                        new AlertDialog.Builder(mContext)
                                .setTitle("Unit")
                                .setSingleChoiceItems(array, isLb ? 0 : 1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        Log.d(TAG, "onClick() called with: " + "dialog = [" + dialog + "], which = [" + which + "]");
                                        isImperialIndex = which;
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        FlurryAgent.logEvent("setting_unit");

                                        // If OK is pressed without touching the list, the index
                                        // still holds the value set when the dialog opened, so the
                                        // current unit is kept.
                                        String strName = array[isImperialIndex].toString();
                                        // The picked name is compared with the Imperial enum name,
                                        // so index 0 stores pounds and index 1 stores kilograms.
                                        final boolean isLb = strName.equalsIgnoreCase(OnBoardingActivity.UNIT.Imperial.name());
                                        Utils.setUserBodyWeightIsLb(isLb);
                                        // Rebinding reads the unit from Utils again and resets
                                        // isImperialIndex to match it.
                                        notifyItemChanged(TYPE_UNIT);
                                    }
                                })
                                .show();
                    }
                });
                break;

            // default also takes any type not listed, so an unknown position would bind as a
            // gender card; with six items none reaches it.
            case TYPE_GENDER:
            default:
                cards = (CardViewHolder) viewHolder;
                final String gender = ParseUser.getCurrentUser().getString("gender");
                final boolean finalIsMale;

                // A null or empty gender shows as Female, as does any stored value other than male
                // in any letter case.
                boolean isMale = false;
                if (!TextUtils.isEmpty(gender)) {
                    isMale = gender.equalsIgnoreCase("male");
                }

                // A final copy is needed because the click listener below captures it.
                finalIsMale = isMale;

                isMaleIndex = isMale ? 0 : 1;

                cards.mTitle.setText("Gender");
                cards.mDetail.setText(isMale ? "Male" : "Female");
                cards.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, isMale ? R.drawable.setting_male : R.drawable.setting_female));
                cards.mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CharSequence[] array = new CharSequence[]{"Male", "Female"};
                        isMaleIndex = finalIsMale ? 0 : 1;

                        new AlertDialog.Builder(mContext)
                                .setTitle("Gender")
                                .setSingleChoiceItems(array, finalIsMale ? 0 : 1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        Log.d(TAG, "onClick() called with: " + "dialog = [" + dialog + "], which = [" + which + "]");
                                        isMaleIndex = which;
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        FlurryAgent.logEvent("setting_gender");

                                        // The index picks "Male" or "Female" from the array; OK
                                        // without touching the list keeps the index set when the
                                        // dialog opened.
                                        String strName = array[isMaleIndex].toString();
                                        final boolean isMale = strName.equalsIgnoreCase("male");

                                        ParseUser user = ParseUser.getCurrentUser();
                                        // Saved as the GENDER enum name, which the
                                        // case-insensitive check on bind reads back as male or not
                                        // male.
                                        user.put("gender", isMale ? OnBoardingActivity.GENDER.Male.name() : OnBoardingActivity.GENDER.Female.name());
                                        user.saveEventually();
                                        notifyItemChanged(TYPE_GENDER);
                                    }
                                })
                                .show();
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Fixed at six, one per TYPE constant; adding a card needs a new constant, a new case and
        // a larger count together.
        return 6;
    }

    /**
     * One holder type serves all six cards; its four views are looked up once per inflated card
     * and reused on every bind.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder {
        private CardView mCard;
        private TextView mTitle;
        private TextView mDetail;
        private ImageView mImage;

        public CardViewHolder(View itemView) {
            super(itemView);

            mCard = (CardView) itemView.findViewById(R.id.card);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mDetail = (TextView) itemView.findViewById(R.id.detail);
        }
    }

}
