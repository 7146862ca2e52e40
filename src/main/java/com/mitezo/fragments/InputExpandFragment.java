/*
 * Handles taps on the expanded input panel. The photo and camera items only start picking through
 * PickFileUtil. Each of the other six items posts a sticky event carrying a ContentIndex of its
 * content type to ChatContentActivity, then opens that activity.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.view.View;

import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.ContentIndex;
import com.mitezo.serviceprovider.ChatContentActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.PickFileUtil;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.fragment_input_expand)
public class InputExpandFragment extends BaseFragment
{
    private PickFileUtil mPickUtil;

    public static final int FROM_CHAT = 0;
    public static final int FROM_CONTENT = 1;


    @Override
    protected void onOnlyOnceInit()
    {
        super.onOnlyOnceInit();
        mPickUtil = new PickFileUtil(getActivity());
    }

    /**
     * An intent is built for every tap but started only when a content type was chosen; photo and
     * camera leave content null.
     */
    @Event({R.id.photo, R.id.camera, R.id.knowledge, R.id.healthy, R.id.policy, R.id.healthy_edu, R.id.service, R.id.note})
    private void itemClick(View v)
    {
        Intent intent = new Intent(m.mContext, ChatContentActivity.class);
        ContentIndex content = null;
        switch (v.getId())
        {
            case R.id.photo:
                mPickUtil.fromFile();
                break;
            case R.id.camera:
                mPickUtil.takePhoto(null);
                break;
            case R.id.knowledge:
                content = new ContentIndex(ContentBaseInfo.TYPE_KNOWLEDGE);
                break;
            case R.id.healthy:
                content = new ContentIndex(ContentBaseInfo.TYPE_HEALTH_BAR);
                break;
            case R.id.policy:
                content = new ContentIndex(ContentBaseInfo.TYPE_NEWS);
                break;
            case R.id.healthy_edu://健康教育
                content = new ContentIndex(ContentBaseInfo.TYPE_HEALTH_EDU);
                break;
            case R.id.service://服务
                content = new ContentIndex(ContentBaseInfo.TYPE_SERVICE);
                break;
            case R.id.note:// 记事
                content = new ContentIndex(ContentBaseInfo.TYPE_NOTICE);
                break;
        }
        if (content != null)
        {
            // The event is sticky, so it is still there when ChatContentActivity registers after
            // it starts.
            EventBus.getDefault().postSticky(new EventWrapper(content, ChatContentActivity.class, ChatContentActivity.REQUEST_CONTENT));
            startActivity(intent);
        }
    }
}
