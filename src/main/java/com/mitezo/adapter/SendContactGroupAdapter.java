/*
 * Adapter for a letter-sorted picker whose rows are Contact or GroupContact items taken from the
 * inherited mSorts list. showView inflates or reuses a row, stores its holder in the view's tag
 * and fills in the name. The letter-header overrides then show or hide the row's header text on a
 * view that showView produced. For a contact, the email check box appears only when the contact
 * has an email address; for a group only the name is set. update swaps in a new list and redraws.
 */
package com.mitezo.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitezo.entity.Contact;
import com.mitezo.entity.GroupContact;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发送中选择联系人适配器
 */
public class SendContactGroupAdapter extends BaseSortAdapter {

    public SendContactGroupAdapter(List<BaseSort> sorts) {
        super(sorts);
    }

    @Override
    public int getCount() {
        return mSorts.size();
    }

    @Override
    public BaseSort getItem(int position) {
        return mSorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View showView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        BaseSort sort = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_contact_group, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if (sort instanceof Contact) {
            Contact contact = (Contact) sort;
            vh.sName.setText(contact.name);
            // TextUtils.isEmpty treats both null and "" as empty, so either one hides the email
            // box.
            if (TextUtils.isEmpty(contact.email)) {
                vh.sEmail.setVisibility(View.GONE);
            } else {
                vh.sEmail.setVisibility(View.VISIBLE);
            }
        } else if (sort instanceof GroupContact) {
            GroupContact group = (GroupContact) sort;
            vh.sName.setText(group.groupName);
        }

        return convertView;
    }

    public void update(List<BaseSort> sorts) {
        mSorts = sorts;
        notifyDataSetChanged();
    }

    @Override
    protected void hideLetterHeader(View convertView) {
        // Reads the holder from the view's tag, so the view must be one that showView returned.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.sHeaderText.setVisibility(View.GONE);
    }

    @Override
    protected void showLetterHeader(View convertView, BaseSort base) {
        ViewHolder vh = (ViewHolder) convertView.getTag();
        // The header shows the item's sortLetters text.
        vh.sHeaderText.setText(base.sortLetters);
        vh.sHeaderText.setVisibility(View.VISIBLE);
    }

    public class ViewHolder {
        @ViewInject(R.id.name_check)
        public CheckBox sName;
        @ViewInject(R.id.email)
        public CheckBox sEmail;
        @ViewInject(R.id.contact_feature)
        public TextView sFeature;
        @ViewInject(R.id.text_msg)
        public TextView sTextMsg;
        @ViewInject(R.id.msg_board)
        public CheckBox sMsgBoard;
        @ViewInject(R.id.header_text)
        public TextView sHeaderText;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
