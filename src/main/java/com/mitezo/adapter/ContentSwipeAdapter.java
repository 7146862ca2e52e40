/*
 * Shows content items as swipeable rows whose action buttons sit behind the front face. The base
 * swipe adapter creates each row in generateView and binds it in fillValues. Every bind tags the
 * row's clickable views with its position, and the handlers read that tag back to find the item.
 * Each action closes the swipe before it acts. Ticks are kept in a position-keyed map, which
 * getSelectedContent() reads and deleteSelectedContent() uses to remove items from the list. The
 * open state lives only in each item's WxShow value. Open changes, delete and reference go out as
 * EventBus events, while manage and preview post a sticky event and then start an activity.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.IContent;
import com.mitezo.fragments.NewContentFragment;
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
 * ContentSwipeAdapter是用来用 SwipeAdapter 的形式展示列表，主控制区域默认隐藏
 */
public class ContentSwipeAdapter extends BaseSwipeAdapter {
    private List<IContent> mContents; // 用来保存内容
    private Context mContext; // 承载列表的context
    /**
     * Only compared with 1, in initGroup: a value of 1 shows the personal area, and any other
     * value shows the reference button and the group area.
     */
    private int mGroupType; // 用来保存组的类型, 个人组为1
    /**
     * Keyed by list position. deleteSelectedContent() clears it; update() keeps only the ticks
     * whose content is back at the same position.
     */
    private SparseArray<IContent> mSelectedContents; // 用来保存已经选中的内容

    // 构造函数
    public ContentSwipeAdapter(Context context, int groupType, List<IContent> contents) {
        mContext = context;
        mContents = contents;
        mGroupType = groupType;
        // 设置保存数据的容器
        mSelectedContents = new SparseArray<>();
    }

    /**
     * 更新数据内容. A tick stays only where the same content is back at its position.
     */
    public void update(List<IContent> contents) {
        // The list is kept by reference, so deleteSelectedContent() removes items from this same
        // object, and the caller's list shrinks with it.
        mContents = contents;
        ContentUtils.keepSameTicks(mSelectedContents, mContents);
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
        // Every row reports id 0; rows are found through their position tags.
        return 0;
    }

    /**
     * 获取用户选中的内容
     * @return
     * 选中内容的列表
     */
    public List<IContent> getSelectedContent() {
        List<IContent> contents = new ArrayList<>();
        // Values come out in ascending position order, because SparseArray keeps its keys sorted.
        // A new list is built on each call.
        for (int i = 0; i < mSelectedContents.size(); ++i) {
            contents.add(mSelectedContents.valueAt(i));
        }
        return contents;
    }

    /**
     * 删除选择的内容
     */
    public void deleteSelectedContent() {
        // 从列表中移除掉指定标记的数据
        for (int i = 0; i < mSelectedContents.size(); ++i) {
            // Items are matched by id rather than by the stored position, because each removal
            // shifts the later positions down. For example, ids [5,7,9] with ticks at 0 and 2
            // remove 5 and leave [7,9], and 9 is then found at index 1.
            for (int j = 0; j < mContents.size(); ++j) {
                if (mContents.get(j).getId() == mSelectedContents.valueAt(i).getId()) {
                    mContents.remove(j);
                    // Only the first item with a matching id is removed for each tick. A tick
                    // whose id is no longer in the list removes nothing.
                    break;
                }
            }
        }

        // 清除标记
        mSelectedContents.clear();
        // 更新当前列表
        notifyDataSetChanged();
    }

    /**
     * 内容类型为2时，隐藏管理、个人操作区域和参考按钮
     * @param content 待区分的内容
     * @param vh 参与区分的View
     */
    private void specifyContentType(IContent content, ContentSwipeAdapter.ViewHolder vh) {
        // This method only hides views, so fillValues calls it after initGroup. In the other
        // order, initGroup would show the reference button or the personal area again for a
        // health-bar item.
        if (content.getContentType() == ContentBaseInfo.TYPE_HEALTH_BAR) {
            vh.sManage.setVisibility(View.GONE);
        }

        if (content.getContentType() == ContentBaseInfo.TYPE_HEALTH_BAR) {
            vh.sPersonalContainer.setVisibility(View.GONE);
        }

        if (content.getContentType() == ContentBaseInfo.TYPE_HEALTH_BAR) {
            vh.sRefrence.setVisibility(View.GONE);
        }
    }

    /**
     * 区分两种不同的组，个人组和非个人组
     * @param vh 参与区分的View
     */
    private void initGroup(ContentSwipeAdapter.ViewHolder vh) {
        // 以个人组显示还是以非个人组显示
        if (mGroupType != 1) {
            // Run on every bind, so a recycled row gets its group layout set again before the
            // content-type check hides anything.
            vh.sRefrence.setVisibility(View.VISIBLE);
            vh.sGroupContainer.setVisibility(View.VISIBLE);
            vh.sPersonalContainer.setVisibility(View.GONE);
        } else {
            vh.sRefrence.setVisibility(View.GONE);
            vh.sGroupContainer.setVisibility(View.GONE);
            vh.sPersonalContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fillValues(int position, View convertView) {
        // The holder was stored as this view's tag in generateView, so every row bound here
        // already has one.
        ContentSwipeAdapter.ViewHolder vh = (ContentSwipeAdapter.ViewHolder) convertView.getTag();
        final IContent content = getItem(position);
        // 给点唯一标记，以便事件响应函数能够获得
        vh.sContainer.setTag(position);
        vh.sManage.setTag(position);
        vh.sDelete.setTag(position);
        vh.sShowPublicCheck.setTag(position);

        Log.d("mc", "content.getWxShow():" + content.getWxShow());

        // WxShow 为1时，表示应该显示为打钩的状态
        if (content.getWxShow().equals("1"))
            vh.sShowPublicCheck.setChecked(true);
        else vh.sShowPublicCheck.setChecked(false);

        // 其他View的初始化，包括显示的组类型和内容类型
        initGroup(vh);
        // Must follow initGroup, as the comment on specifyContentType explains.
        specifyContentType(content, vh);

        // 给点唯一标记，以便事件响应函数能够获得
        vh.sRefrence.setTag(position);
        // Tags are rewritten on every bind because a recycled row keeps the position of its
        // previous row, and its handlers would act on that old item.
        vh.sCheck.setTag(position);
        vh.sPreview.setTag(position);

        // 尝试从缓存加载数据，针对之前选中的内容，维持选中状态
        if (mSelectedContents.indexOfKey(position) < 0) vh.sCheck.setChecked(false);
        else vh.sCheck.setChecked(true);

        // 初始化日期、头像等信息
        vh.sTime.setText(getFormatDate(content.getTime()));
        vh.sName.setText(content.getAuthor());
        // The image request uses the application context. default_avatar shows while loading and
        // also replaces a failed load.
        Glide.with(mContext.getApplicationContext())
                .load(content.getContentImage())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(vh.sAvatar);
        vh.sContent.setText(content.getTitle());

        // 显示引用次数，没有时显示0
        if (content.getreferenceCount() != null) {
            // A count is shown as given, for example "3". A null count or an empty one shows "0".
            vh.sShowPublic.setText(content.getreferenceCount());
            if (content.getreferenceCount().isEmpty()) {
                vh.sShowPublic.setText("0");
            }

        } else
            vh.sShowPublic.setText("0");
    }

    /**
     * 日期转换
     * @param time
     * 规定格式 yyyy-MM-dd HH:mm:ss
     * @return
     * 目标格式 yyyy-MM-dd HH:mm
     */
    private String getFormatDate(String time) {
        // Stays empty if the conversion throws, so a null or differently shaped time leaves the
        // time view blank.
        String date = "";
        try {
            // Parsed with the first pattern and written with the second, so only the seconds are
            // dropped.
            date = DateUtil.convert(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        } catch (Exception e) {}

        return date;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Creates a row and its holder. The holder set as this view's tag is what fillValues reads
        // back.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_swipe, parent, false);
        ViewHolder vh = new ContentSwipeAdapter.ViewHolder(v);
        v.setTag(vh);
        return v;
    }

    /**
     * 获取SwipeContainer的资源Id
     * @param position
     * @return
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Names the SwipeLayout inside each row, which is the same view the holder injects as
        // sSwipeLayout.
        return R.id.swipe;
    }

    /**
     * Holds one row's widgets and handlers. As an inner class, it reaches the adapter's list and
     * tick map directly.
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
        @ViewInject(R.id.front_container)
        public ViewGroup sFrontContainer;
        @ViewInject(R.id.back_container)
        public ViewGroup sBackContainer;
        /**
         * Closed by every action handler and by the row click before they act, so the row returns
         * to its front face.
         */
        @ViewInject(R.id.swipe)
        SwipeLayout sSwipeLayout;

        @Event(R.id.show_public_check)
        private void showClick(View v) {
            int pos = (int) v.getTag();
            IContent content = getItem(pos);

            // The box has already toggled when onClick runs, so isChecked() gives the new state.
            // The flag is set on the item itself, which is where fillValues reads it on the next
            // bind.
            if (sShowPublicCheck.isChecked()) {              // 用户选中，则标记为开放
                mContents.get(pos).setWxShow("1");
                EventBus.getDefault().post(new EventWrapper(content, NewContentFragment.class, NewContentFragment.REQUEST_WX_SHOW));
            } else {                                         // 用户未选中，则标记为不开放
                mContents.get(pos).setWxShow("0");
                EventBus.getDefault().post(new EventWrapper(content, NewContentFragment.class, NewContentFragment.REQUEST_WX_NOT_SHOW));
            }
        }

        @Event(R.id.manage)
        private void manageClick(View v) {
            sSwipeLayout.close(true);
            int pos = (int) v.getTag();
            IContent content = getItem(pos);
            // Posted sticky before the activity starts, so the event is still held when the new
            // activity registers for it.
            EventBus.getDefault().postSticky(new EventWrapper(content, AddEditContentActivity.class, AddEditContentActivity.REQUEST_UPDATE));
            Intent intent = new Intent(mContext, AddEditContentActivity.class);
            // Unlike the preview path, this intent also carries the isEdit extra, set to true.
            intent.putExtra("isEdit", true);
            mContext.startActivity(intent);
        }

        @Event(R.id.delete)
        private void deleteClick(View v) {
            sSwipeLayout.close(true);
            int pos = (int) v.getTag();
            IContent content = getItem(pos);
            // Only posts the request; this adapter's list is not changed here.
            EventBus.getDefault().post(new EventWrapper(content, NewContentFragment.class, NewContentFragment.REQUEST_CONTENT_DELETE));
        }

        @Event(R.id.preview)
        private void previewClick(View v) {
            sSwipeLayout.close(true);
            int pos = (int) v.getTag();
            IContent content = getItem(pos);
            EventBus.getDefault().postSticky(new EventWrapper(content, ContentDetailActivity.class, ContentDetailActivity.REQUEST_CONTENT));
            Intent intent = new Intent(mContext, ContentDetailActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.refrence)
        private void refrenceClick(View v) {
            sSwipeLayout.close(true);
            int pos = (int) v.getTag();
            IContent content = getItem(pos);
            EventBus.getDefault().post(new EventWrapper(content, ContentListActivity.class, ContentListActivity.REQUEST_REFRENCE));
        }

        public ViewHolder(View convertView) {
            // Injection must run first, because it fills sContainer, sCheck and sSwipeLayout,
            // which the listener below uses.
            x.view().inject(this, convertView);

            // The row click is set by hand rather than through @Event. It flips the tick in the
            // map based on the box's current state and then redraws, so fillValues sets the box
            // from the map.
            sContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read from the tag at click time, so it is the position of the row bound most
                    // recently.
                    int pos = (int) v.getTag();
                    sSwipeLayout.close(true);
                    IContent content = getItem(pos);

                    if (sCheck.isChecked()) {              // 已选中，则撤销缓存记录
                        mSelectedContents.remove(pos);
                    } else {                                         // 未选中，则添加到缓存
                        mSelectedContents.put(pos, content);
                    }

                    notifyDataSetChanged();
                }
            });
        }
    }
}
