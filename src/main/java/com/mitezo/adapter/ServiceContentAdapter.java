/*
 * Backs a list of service cards, casting each IContent to Service to show its title, type,
 * address, status, validity period, price and images. Each row has a tick, kept in a SparseArray
 * keyed by position, plus delete, edit and preview buttons. Edit and preview post the content as a
 * sticky EventBus event before starting their activity. Delete only posts a plain event to
 * NewContentFragment. deleteSelectedService removes the ticked items from the list and resets the
 * selection.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.IContent;
import com.mitezo.entity.Service;
import com.mitezo.fragments.NewContentFragment;
import com.mitezo.serviceprovider.AddEditContentActivity;
import com.mitezo.serviceprovider.ContentDetailActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.ContentUtils;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceContentAdapter extends BaseAdapter {

    /**
     * Ticked services keyed by row position. A row is ticked exactly when its position is a key.
     */
    private SparseArray<IContent> mSelectedService;
    private Context mContext;
    private List<IContent> mContents;
    private LayoutInflater mInflater;

    public ServiceContentAdapter(Context context, List<IContent> contents) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mContents = contents;
        mSelectedService = new SparseArray<IContent>();
    }

    /**
     * A tick stays only where the same service is back at its position.
     */
    public void update(List<IContent> list) {
        this.mContents = list;
        ContentUtils.keepSameTicks(mSelectedService, mContents);
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place. The ticked services stay in mSelectedService.
     */
    public void clear() {
        mContents.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取已选择的Service
     */
    public List<IContent> getSelectedService() {
        // The items come back in ascending position order because SparseArray keeps its keys
        // sorted.
        List<IContent> contents = new ArrayList<IContent>();
        for (int i = 0; i < mSelectedService.size(); i++) {
            contents.add(mSelectedService.valueAt(i));
        }
        return contents;
    }

    /**
     * Each ticked item removes at most one entry from mContents, the first one whose getId
     * matches. The selection is cleared afterward because the removals shift positions, which
     * would make the keys point at the wrong rows. For example, with A, B, C and ticks on B and C:
     * B is removed, leaving A, C; then C is removed, leaving A; then the selection is emptied.
     */
    public void deleteSelectedService() {
        for (int i = 0; i < mSelectedService.size(); i++) {
            for (int j = 0; j < mContents.size(); j++) {
                if (mContents.get(j).getId() == mSelectedService.valueAt(i).getId()) {
                    mContents.remove(j);
                    // The inner scan stops after the first match, because removing an element
                    // shifts the later indices.
                    break;
                }
            }
        }
        mSelectedService.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public IContent getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("position    " + position);
        IContent content = getItem(position);
        // This cast requires every item in mContents to be a Service.
        Service service = (Service) content;
        final ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(
                    R.layout.item_service_content, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four click handlers read the current position back from these tags when a click
        // happens.
        holder.sContainer.setTag(position);
        holder.sDelete.setTag(position);
        holder.sPreview.setTag(position);
        holder.sEdit.setTag(position);

        holder.sContent.setText(service.serviceTitle);
        holder.sTime.setText(content.getTime());
        holder.sTitle.setText(service.serviceTypeName);
        holder.sAddress.setText(service.getAddress());
        holder.sStatus.setText(service.getStatus());

        // Only the exact value "1" shows the long-term label. Anything else, including null, shows
        // beginTime to endTime.
        if (TextUtils.equals("1", service.longTerm)) {
            holder.sDuration.setText("有效期：长期有效");
        } else {
            holder.sDuration.setText("有效期：" + service.beginTime + "至"
                    + service.endTime);
        }

        // Both branches set the old-price visibility because a recycled row may have hidden it
        // earlier. setFlags replaces the paint's flags with strike-through only.
        if (TextUtils.equals("1", service.isCharges)) {
            holder.sOldPrice.setVisibility(View.VISIBLE);
            holder.sOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.sOldPrice.setText(service.charge);
            holder.sPrice.setText(service.preferentialPrice);
        } else {
            holder.sPrice.setText("免费");
            holder.sOldPrice.setVisibility(View.GONE);
        }

        // Both images load as bitmaps through Glide with the application context. The user icon is
        // also centre-cropped and uses its own placeholder and error drawable.
        Glide.with(mContext.getApplicationContext()).load(content.getContentImage()).asBitmap()
                .error(R.drawable.default_img).placeholder(R.drawable.default_img)
                .into(holder.sPreviewImg);
        Glide.with(mContext.getApplicationContext()).load(content.getHeadImage()).asBitmap().centerCrop()
                .error(R.drawable.service_user_icon).placeholder(R.drawable.service_user_icon)
                .into(holder.sUserIcon);

        // The tick state is restored on every bind so that recycled rows do not keep another
        // position's state.
        if (mSelectedService.indexOfKey(position) < 0) {
            holder.sCheck.setChecked(false);
        } else {
            holder.sCheck.setChecked(true);
        }

        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.content_container)
        public ViewGroup sContainer;
        @ViewInject(R.id.user_icon)
        public ImageView sUserIcon;
        @ViewInject(R.id.name)
        public TextView sName;
        @ViewInject(R.id.title)
        public TextView sTitle;
        @ViewInject(R.id.time)
        public TextView sTime;
        @ViewInject(R.id.address)
        public TextView sAddress;
        @ViewInject(R.id.content)
        public TextView sContent;
        @ViewInject(R.id.duration)
        public TextView sDuration;
        @ViewInject(R.id.preview_img)
        public ImageView sPreviewImg;
        @ViewInject(R.id.status)
        public TextView sStatus;
        @ViewInject(R.id.price)
        public TextView sPrice;
        @ViewInject(R.id.old_price)
        public TextView sOldPrice;
        @ViewInject(R.id.preview)
        public Button sPreview;
        @ViewInject(R.id.edit)
        public Button sEdit;
        @ViewInject(R.id.check)
        public CheckBox sCheck;
        @ViewInject(R.id.delete)
        public Button sDelete;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);

            // The listener chooses between remove and put from the checkbox's current state. It
            // then redraws through notifyDataSetChanged, so the checkbox follows mSelectedService.
            sContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    IContent content = getItem(position);
                    if (sCheck.isChecked()) {
                        mSelectedService.remove(position);
                    } else {
                        mSelectedService.put(position, content);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The post is not sticky, so only subscribers registered at that moment receive it. The
         * adapter itself neither removes the item nor changes the selection here.
         */
        @Event(value = {R.id.delete})
        private void deleteClick(final View v) {
            int position = (int) v.getTag();
            IContent content = getItem(position);

            EventWrapper<IContent> event = new EventWrapper<IContent>(content,
                    NewContentFragment.class,
                    NewContentFragment.REQUEST_CONTENT_DELETE);
            EventBus.getDefault().post(event);
        }

        /**
         * The sticky post comes before startActivity so that the content is still held by EventBus
         * once AddEditContentActivity is running.
         */
        @Event(value = {R.id.edit})
        private void editCick(final View v) {
            int position = (int) v.getTag();
            IContent content = getItem(position);

            EventWrapper<IContent> event = new EventWrapper<IContent>(content,
                    AddEditContentActivity.class,
                    AddEditContentActivity.REQUEST_UPDATE);
            EventBus.getDefault().postSticky(event);

            Intent i = new Intent(mContext, AddEditContentActivity.class);
            mContext.startActivity(i);
        }

        /**
         * This follows the same sticky-event-then-start order as the edit button, but targets
         * ContentDetailActivity.
         */
        @Event(value = {R.id.preview})
        private void previewClick(final View v) {
            int position = (int) v.getTag();
            IContent content = getItem(position);
            EventWrapper<IContent> event = new EventWrapper<IContent>(content,
                    ContentDetailActivity.class,
                    ContentDetailActivity.REQUEST_CONTENT);
            EventBus.getDefault().postSticky(event);

            Intent i = new Intent(mContext, ContentDetailActivity.class);
            mContext.startActivity(i);
        }
    }

}
