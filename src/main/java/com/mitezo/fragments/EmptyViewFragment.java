/*
 * Shows one placeholder image chosen by a type code, with a retry button only for the network
 * error type, and hides both on request. showType skips reloading when the type equals the last
 * one shown, and hide clears that record so the next showType reloads. Tapping retry posts an
 * event tagged "retry" with no data.
 */
package com.mitezo.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 默认显示图片
 */
@ContentView(R.layout.fragment_empty_view)
public class EmptyViewFragment extends BaseFragment
{
    public final static String TAG_RETRY = "retry";

    public final static int EMPTY_CONTACT_CONTENT = 0;
    public final static int EMPTY_SERVER_LIST = 1;
    public final static int EMPTY_CONTACT_LIST = 2;
    public final static int EMPTY_GROUP_LIST = 3;
    public final static int EMPTY_CONTENT_LIST = 4;
    public final static int NETWORK_ERROR = 5;
    public final static int EMPTY_ORDER = 6;

    @ViewInject(R.id.img)
    private ImageView mImg;
    @ViewInject(R.id.btn_retry)
    private Button mRetry;

    /**
     * -1 means nothing has been shown yet or the view was hidden, so any type 0 to 6 then counts
     * as a change.
     */
    private int mDrawableId = -1;
    private int mCurrentType = -1;

    /**
     * Before views are injected mImg is null, and hide does nothing. The next showType then sets
     * the image and the retry button again, whatever its type.
     */
    public void hide()
    {
        if (mImg != null)
        {
            mImg.setVisibility(View.GONE);
            mRetry.setVisibility(View.GONE);
            mCurrentType = -1;
        }
    }

    public void showType(int type)
    {
        if (mImg.getVisibility() != View.VISIBLE)
        {
            mImg.setVisibility(View.VISIBLE);
        }

        // If the type matches the last one shown, the image and button are already set and nothing
        // is reloaded.
        if (type != mCurrentType)
        {
            mDrawableId = getDrawableIdByType(type);
            if (mImg != null)
            {
                Glide.with(m.mContext.getApplicationContext()).load(mDrawableId).into(mImg);
            }

            if (type == NETWORK_ERROR)
            {
                mRetry.setVisibility(View.VISIBLE);
            } else
            {
                mRetry.setVisibility(View.GONE);
            }
            mCurrentType = type;
        }
    }

    @Event(R.id.btn_retry)
    private void retryClick(View v)
    {
        // Subscribers can match only on the "retry" tag, since the data is null.
        EventBus.getDefault().post(new EventWrapper(null, TAG_RETRY));
    }

    /**
     * Maps the seven type codes to drawables; any other value returns -1.
     */
    private int getDrawableIdByType(int type)
    {
        int drawableId = -1;
        switch (type)
        {
            case EMPTY_CONTACT_CONTENT:
                drawableId = R.drawable.empty_contact_content;
                break;
            case EMPTY_SERVER_LIST:
                drawableId = R.drawable.empty_service_list;
                break;
            case EMPTY_CONTACT_LIST:
                drawableId = R.drawable.empty_contact_list;
                break;
            case EMPTY_GROUP_LIST:
                drawableId = R.drawable.empty_group_list;
                break;
            case EMPTY_CONTENT_LIST:
                drawableId = R.drawable.empty_content_list;
                break;
            case NETWORK_ERROR:
                drawableId = R.drawable.network_error;
                break;
            case EMPTY_ORDER:
                drawableId = R.drawable.empty_order;
                break;
        }
        return drawableId;
    }
}
