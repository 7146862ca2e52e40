/*
 * Keeps the chosen row's index in mCurrentPosition, and getView draws the check and indicator of
 * each row from that index. The click listener is set once per inflated row in the ViewHolder. It
 * reads the row's position from the button's tag, stores it, redraws all rows and posts the chosen
 * Team on the EventBus. update replaces the list but keeps mCurrentPosition, so the same index
 * stays marked.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.mitezo.fragments.NewContentFragment;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Single-choice list of teams for the team popup. A tap marks the team and posts it to
 * NewContentFragment with code 106 (REQUEST_SELECT_TEAM), which NewContentFragment and
 * ChatContentFragment wait for.
 */
public class TeamAdapter extends BaseAdapter {

    private List<Team> mTeams;
    /**
     * -1 means no team is chosen yet.
     */
    private int mCurrentPosition = -1;

    public TeamAdapter(List<Team> teams) {
        mTeams = teams;
    }

    public void update(List<Team> teams) {
        mTeams = teams;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTeams.size();
    }

    @Override
    public Team getItem(int position) {
        return mTeams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Team team = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The position is read back by the click listener after recycling.
        vh.sName.setTag(position);
        vh.sName.setText(team.teamName);
        // Set on every bind, because a recycled row still carries the check state of the row it
        // showed before.
        vh.sName.setChecked(position == mCurrentPosition);
        vh.sIndicator.setVisibility(position == mCurrentPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.indicator)
        public View sIndicator;

        @ViewInject(R.id.name)
        public RadioButton sName;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
            // Attached once per inflated row, not per bind, so the handler can't capture a
            // position itself.
            sName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Integer stored in getView.
                    int position = (int) v.getTag();
                    mCurrentPosition = position;
                    // Redraws all rows so the previously chosen one loses its check and indicator.
                    notifyDataSetChanged();
                    // The Team is the event's data, addressed to NewContentFragment's class with
                    // its select-team code.
                    EventBus.getDefault().post(new EventWrapper(getItem(position), NewContentFragment.class, NewContentFragment.REQUEST_SELECT_TEAM));
                }
            });
        }
    }
}
