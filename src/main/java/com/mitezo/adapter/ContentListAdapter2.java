/*
 * Binds a list of content items to ListView rows, reusing each inflated row through a ViewHolder
 * whose widgets and click handlers xUtils injects. On every bind, each clickable view of a row is
 * tagged with its position, and the handlers read that tag back to find the item. For that reason
 * both the tick map and the open-to-outside map are keyed by position. Ticks are kept locally and
 * read back with getSelectedContent(). The open box writes the item's WxShow flag and posts an
 * event to ContentFragment. Manage and preview post a sticky event and then start an activity,
 * while delete and reference only post events.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.IContent;
import com.mitezo.fragments.ContentFragment;
import com.mitezo.serviceprovider.AddEditContentActivity;
import com.mitezo.serviceprovider.ContentDetailActivity;
import com.mitezo.serviceprovider.ContentListActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.ContentUtils;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ContentListAdapter2 用来展示内容列表
 */
public class ContentListAdapter2 extends BaseAdapter {
    private List<IContent> mContents; // 用来保存内容
    private Context mContext; // 承载列表的context
    /**
     * Only compared with 1: a value of 1 shows the personal action area, and any other value shows
     * the reference button and the group area instead.
     */
    private int mGroupType; // 用来保存组的类型, 个人组为1

    /**
     * Both maps are keyed by list position, not by item. update() keeps only the ticks whose content
     * is back at the same position and clear() drops them; each bind sets a row's open mark again
     * from its item.
     */
    private SparseArray<IContent> mSelectedContents; // 用来保存已经选中的内容
    private SparseArray<IContent> mShowPublic; // 用来保存开放到外部的内容

    // 构造函数
    public ContentListAdapter2(Context context, int groupType, List<IContent> contents) {
        mContext = context;
        // The caller's list is kept by reference, not copied, so clear() later empties that same
        // list object.
        mContents = contents;
        mGroupType = groupType;

        // 设置保存数据的容器
        mSelectedContents = new SparseArray<>();
        mShowPublic = new SparseArray<>();
    }

    /**
     * 更新数据内容. A tick stays only where the same content is back at its position.
     */
    public void update(List<IContent> contents) {
        // Only the tick map is filtered here. mShowPublic is left as it is, because getView
        // rewrites a position's entry whenever it binds that row.
        mContents = contents;
        ContentUtils.keepSameTicks(mSelectedContents, mContents);
        notifyDataSetChanged();
    }

    /**
     * 获取用户选中的内容
     * @return
     * 选中内容的列表
     */
    public List<IContent> getSelectedContent() {
        List<IContent> contents = new ArrayList<>();
        // SparseArray keeps its keys in ascending order, so the result lists ticked items by row
        // position: ticks made at rows 4 and then 1 come back as item 1, then item 4. A fresh list
        // is built on each call.
        for (int i = 0; i < mSelectedContents.size(); ++i) {
            contents.add(mSelectedContents.valueAt(i));
        }
        return contents;
    }

    public void clear() {
        // Empties the list object passed to the constructor or to update(), so the caller's own
        // list becomes empty too. The tick map is cleared with it, while mShowPublic is not
        // touched.
        mContents.clear();
        mSelectedContents.clear();
        notifyDataSetChanged();
    }

    // 下面是BaseAdapter的必须需要重写的方法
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
        // Every row reports id 0. Rows are identified through the position tags, not through ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IContent content = getItem(position);

        // Fill View
        ViewHolder vh;
        // A row is inflated only when the ListView offers no recycled view. Otherwise the holder
        // stored as the view's tag is reused with all its injected handlers.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_detail, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // 给点唯一标记，以便事件响应函数能够获得
        vh.sContainer.setTag(position);
        // Tags are rewritten on every bind because a recycled row still carries the position of
        // the row it showed before. Without this, its handlers would act on that old item.
        vh.sManage.setTag(position);
        vh.sDelete.setTag(position);
        vh.sShowPublicCheck.setTag(position);


        // WxShow 为1时，表示应该显示为打钩的状态
        if (content.getWxShow().equals("1")) {
            vh.sShowPublicCheck.setChecked(true);
            // The entry follows the item bound here: a position whose item is not open drops it
            // below, and a tap writes its state onto the item.
            mShowPublic.put(position, content);          // 同时记录到对应的缓存里面
        } else {
            vh.sShowPublicCheck.setChecked(false);
            // The recycled position may have held an open item before, so its entry is removed
            // whenever this item's flag is anything but "1".
            mShowPublic.remove(position);
        }

        // 以个人组显示还是以非个人组显示
        if (mGroupType != 1) {
            // Visibility is set on every bind, which also undoes a GONE that the health-bar check
            // left on a recycled row's personal area.
            vh.sRefrence.setVisibility(View.VISIBLE);
            vh.sGroupContainer.setVisibility(View.VISIBLE);
            vh.sPersonalContainer.setVisibility(View.GONE);
        } else {
            vh.sRefrence.setVisibility(View.GONE);
            // For a health-bar item the personal area still ends up hidden in a personal group,
            // because that check runs after this block.
            vh.sGroupContainer.setVisibility(View.GONE);
            vh.sPersonalContainer.setVisibility(View.VISIBLE);
        }

        // 内容类型为2时，隐藏个人操作区域
        if (content.getContentType() == ContentBaseInfo.TYPE_HEALTH_BAR)
            vh.sPersonalContainer.setVisibility(View.GONE);

        // 给点唯一标记，以便事件响应函数能够获得
        vh.sRefrence.setTag(position);
        vh.sCheck.setTag(position);
        vh.sPreview.setTag(position);

        // 尝试从缓存加载数据，针对之前开放的内容，维持打钩状态
        if (mShowPublic.indexOfKey(position) < 0) vh.sShowPublicCheck.setChecked(false);
        else vh.sShowPublicCheck.setChecked(true);

        // 尝试从缓存加载数据，针对之前选中的内容，维持选中状态
        if (mSelectedContents.indexOfKey(position) < 0) vh.sCheck.setChecked(false);
        else vh.sCheck.setChecked(true);

        // 初始化日期、头像等信息
        vh.sTime.setText(getFormatDate(content.getTime()));
        vh.sName.setText(content.getAuthor());
        // Glide loads the item image into the avatar, showing default_avatar both while loading
        // and when the load fails.
        Glide.with(mContext)
                .load(content.getContentImage())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(vh.sAvatar);
        vh.sContent.setText(content.getTitle());

        return convertView;
    }

    /**
     * 日期转换
     * @param time
     * 规定格式 yyyy-MM-dd HH:mm:ss
     * @return
     * 目标格式 yyyy-MM-dd HH:mm
     */
    private String getFormatDate(String time) {
        // Stays empty if the conversion throws, for example on a null time or one in another
        // layout, so the time view then shows nothing.
        String date = "";
        try {
            // Parsed with the first pattern and written with the second, so only the seconds are
            // dropped.
            date = DateUtil.convert(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        } catch (Exception e) {}

        return date;
    }

    /**
     * Holds one row's widgets and the handlers bound to them. As an inner class, its handlers
     * reach the adapter's list and maps directly.
     */
    public class ViewHolder {
        @ViewInject(R.id.check)
        public CheckBox sCheck;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.show_public_check)
        public CheckBox sShowPublicCheck;
        @ViewInject(R.id.show_public)
        public TextView sShowPublic;
        @ViewInject(R.id.name)
        public TextView sName;
        @ViewInject(R.id.content)
        public TextView sContent;
        @ViewInject(R.id.time)
        public TextView sTime;
        @ViewInject(R.id.personal_container)
        public ViewGroup sPersonalContainer;
        @ViewInject(R.id.preview)
        public Button sPreview;
        @ViewInject(R.id.manage)
        public Button sManage;
        @ViewInject(R.id.group_container)
        public ViewGroup sGroupContainer;
        @ViewInject(R.id.delete)
        public Button sDelete;
        @ViewInject(R.id.refrence)
        public Button sRefrence;
        @ViewInject(R.id.container)
        public ViewGroup sContainer;

        @Event(R.id.show_public_check)
        private void showClick(View v) {
            // This is the position tagged in getView, so it names the row that this view shows
            // now.
            int pos = (int) v.getTag();
            IContent content = getItem(pos);

            // The box has already toggled when onClick runs, so isChecked() gives the new state.
            // The flag is written onto the item, so the next bind of this row shows the same
            // state.
            if (sShowPublicCheck.isChecked()) {              // 用户选中，则添加相应到缓存
                content.setWxShow("1");
                mShowPublic.put(pos, content);
                EventBus.getDefault().post(new EventWrapper(content, ContentFragment.class, ContentFragment.REQUEST_WX_SHOW));
            } else {                                         // 用户未选中，则撤销缓存记录
                content.setWxShow("0");
                mShowPublic.remove(pos);
                EventBus.getDefault().post(new EventWrapper(content, ContentFragment.class, ContentFragment.REQUEST_WX_NOT_SHOW));
            }
        }

        @Event(R.id.container)
        private void containerClick(View v) {
            int pos = (int) v.getTag();
            IContent content = getItem(pos);

            // The row's own box is flipped directly and the map is changed to match, without
            // redrawing the list. getView later restores the box from the map when the row is
            // bound again.
            if (sCheck.isChecked()) {              // 已选中，则取消选中并撤销缓存记录
                sCheck.setChecked(false);
                mSelectedContents.remove(pos);
            } else {                                         // 未选中，则选中并添加到缓存
                sCheck.setChecked(true);
                mSelectedContents.put(pos, content);
            }
        }

        @Event(R.id.manage)
        private void manageClick(View v) {
            int pos = (int) v.getTag();
            IContent content = getItem(pos);

            // Posted sticky before the activity starts, so the event is still held when the new
            // activity registers for it.
            EventBus.getDefault().postSticky(new EventWrapper(content, AddEditContentActivity.class, AddEditContentActivity.REQUEST_UPDATE));
            Intent intent = new Intent(mContext, AddEditContentActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.delete)
        private void deleteClick(View v) {
            int pos = (int) v.getTag();
            IContent content = getItem(pos);

            // Only posts the request; this method takes nothing out of the list.
            EventBus.getDefault().post(new EventWrapper(content, ContentFragment.class, ContentFragment.REQUEST_CONTENT_DELETE));
        }

        @Event(R.id.preview)
        private void previewClick(View v) {
            int pos = (int) v.getTag();
            IContent content = getItem(pos);

            // Sticky for the same reason as in manageClick: the detail activity starts after the
            // post.
            EventBus.getDefault().postSticky(new EventWrapper(content, ContentDetailActivity.class, ContentDetailActivity.REQUEST_CONTENT));
            Intent intent = new Intent(mContext, ContentDetailActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.refrence)
        private void refrenceClick(View v) {
            int pos = (int) v.getTag();
            IContent content = getItem(pos);

            EventBus.getDefault().post(new EventWrapper(content, ContentListActivity.class, ContentListActivity.REQUEST_REFRENCE));
        }

        public ViewHolder(View convertView) {
            // Fills the annotated fields and binds the @Event handlers to this row's views. Until
            // this runs, the fields are null.
            x.view().inject(this, convertView);
        }
    }
}
