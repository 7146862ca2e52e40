/*
 * Lists team members as radio-style rows where at most one is selected at a time. The selected
 * position lives in mCurrentPosition, with -1 meaning none, and getView checks the radio button
 * and shows the indicator only for that row. A click on an unselected row stores its position,
 * posts the member to NewContentFragment through EventBus and redraws the list so the old
 * selection is cleared.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.mitezo.entity.TeamMember;
import com.mitezo.fragments.NewContentFragment;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeamMemberAdapter extends BaseAdapter {

    private List<TeamMember> mMembers;
    /**
     * -1 means nothing is selected; update does not reset it, so it still names a position after
     * the list changes.
     */
    private int mCurrentPosition = -1;

    public TeamMemberAdapter(List<TeamMember> members){
        mMembers = members;
    }

    public void update(List<TeamMember> members){
        this.mMembers = members;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public TeamMember getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamMember member = getItem(position);
        ViewHolder vh;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_member, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The tag lets the click handler find this row's position after the view has been
        // recycled.
        vh.setTag(position);
        vh.sName.setText(member.name);
        // Set on every bind, since a recycled radio button may still be checked from another
        // position.
        vh.sName.setChecked(mCurrentPosition == position);
        if(position == mCurrentPosition){
            vh.sIndicator.setVisibility(View.VISIBLE);
        }else {
            vh.sIndicator.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class ViewHolder{
        @ViewInject(R.id.indicator)
        public View sIndicator;

        @ViewInject(R.id.name)
        public RadioButton sName;

        public ViewHolder(View view){
            x.view().inject(this, view);
            // Attached once per holder; the position is read from the tag set in getView, so the
            // listener stays correct when the row is reused.
            sName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    TeamMember member = getItem(position);
                    // Clicking the row already selected posts nothing and leaves mCurrentPosition
                    // unchanged.
                    if(position != mCurrentPosition){
                        mCurrentPosition = position;
                        EventBus.getDefault().post(new EventWrapper(member, NewContentFragment.class, NewContentFragment.REQUEST_SELECT_TEAM_MEMBER));
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public void setTag(int position){
            sName.setTag(position);
        }

        /**
         * Applies the same selection and event as the listener above, but does not redraw the
         * list.
         */
        @Event(R.id.name)
        private void nameClick(View v){
            int position = (int) v.getTag();
            TeamMember member = getItem(position);
            if(position != mCurrentPosition){
                mCurrentPosition = position;
                EventBus.getDefault().post(new EventWrapper(member, NewContentFragment.class, NewContentFragment.REQUEST_SELECT_TEAM_MEMBER));
            }
        }
    }
}
