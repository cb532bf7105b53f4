/*
 * Lists three fixed items: positions 0 and 1 use a shared card layout with nothing bound to it,
 * and position 2 uses a button layout. The button gets a click listener that logs the click and
 * shows a short toast. The toast uses mContext, which onCreateViewHolder stores from the parent.
 */
package vimo.co.seven.toolbarMenu.profile.posts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import vimo.co.seven.R;

public class PostsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag used for the click log message.
     */
    private static final String TAG = "DbRecyclerAdapter";

    private static final int TYPE_CALORIE = 0;
    private static final int TYPE_WEIGHT = 1;
    private static final int TYPE_BUTTON = 2;

    /**
     * Reassigned from the parent on every onCreateViewHolder call; the listener reads it when
     * clicked, so it holds whatever context was stored last.
     */
    private Context mContext;

    /**
     * Positions 0 and 1 get the two card types; 2 and any higher position get the button.
     */
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return TYPE_CALORIE;
            case 1:
                return TYPE_WEIGHT;
            default:
                return TYPE_BUTTON;
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        RecyclerView.ViewHolder holder;
        View v;
        switch (viewType) {
            case TYPE_CALORIE:
            // Both card types share one layout and one holder class.
            case TYPE_WEIGHT: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card, parent, false);
                holder = new CardViewHolder(v);
                break;
            }
            default: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_button, parent, false);
                holder = new ButtonViewHolder(v);
                break;
            }
        }
        return holder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_CALORIE:
            case TYPE_WEIGHT: {

                // Card items have no data to bind.
                break;
            }
            default: {
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) viewHolder;
                // A new listener is set on every bind and replaces the one left on a recycled
                // button.
                buttonViewHolder.cardButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick() called with: v = [" + v + "]");
                        Toast.makeText(mContext, "msg msg", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
        }
    }

    /**
     * Three items: the two cards and the button.
     */
    public int getItemCount() {
        return 3;
    }

    /**
     * Wraps the card view and keeps no child views.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder {

        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the view with id button so binding can attach the click listener.
     */
    private class ButtonViewHolder extends RecyclerView.ViewHolder {

        private Button cardButtonView;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            cardButtonView = itemView.findViewById(R.id.button);
        }
    }
}
