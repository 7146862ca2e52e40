/*
 * Shows the account's info and sends a chosen selection in one of three ways. A sticky EventBus
 * event picks the way through mCurrentType and fills either mContents or mFocus. onCreate
 * registers for events and then asks for the account info, and the reply to that request fills
 * mPublicInfo. The send button checks the selection and mPublicInfo, then runs one of three
 * requests, each of which closes the screen on success. The event and the info reply can come in
 * either order, so both write the selection count.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.IContent;
import com.mitezo.entity.MessageWrapper;
import com.mitezo.entity.PublicInfo;
import com.mitezo.entity.WeixinFouce;
import com.mitezo.network.APIS;
import com.mitezo.network.ContentService;
import com.mitezo.network.MessageService;
import com.mitezo.network.RetrofitUtil;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_publish_content)
public class PublishContentActivity extends BaseActivity {

    /**
     * Request codes checked against the sticky event; 100, 101 and 102 select TYPE_PUBLISH,
     * TYPE_POOL and TYPE_POOL_ALL.
     */
    public static final int REQUEST_PUBLISH_CONTENTS = 100;
    public static final int REQUEST_POOL_PUBLISH = 101;
    public static final int REQUEST_POOL_ALL = 102;
    /**
     * Values for mCurrentType. If no matching event arrives, the int field keeps its default of 0
     * and means TYPE_PUBLISH.
     */
    public static final int TYPE_PUBLISH = 0;
    public static final int TYPE_POOL = 1;
    public static final int TYPE_POOL_ALL = 2;
    @ViewInject(R.id.wx_icon)
    private ImageView mWxIcon;
    @ViewInject(R.id.wx_name)
    private TextView mWxName;
    @ViewInject(R.id.service_type)
    private TextView mServiceType;
    @ViewInject(R.id.rules)
    private TextView mRules;
    @ViewInject(R.id.send_count)
    private TextView mSendCount;

    @ViewInject(R.id.status)
    private TextView mStatus;

    @ViewInject(R.id.send)
    private Button mSend;

    /**
     * Stays null until the info request returns a body; sendClick does nothing while it is null.
     */
    private PublicInfo mPublicInfo;

    private ContentService mContentService;

    /**
     * Chooses both the list sendClick checks and the request it runs.
     */
    private int mCurrentType;

    /**
     * mContents holds the selection for TYPE_PUBLISH and TYPE_POOL; mFocus holds it for
     * TYPE_POOL_ALL.
     */
    private List<IContent> mContents;
    private List<WeixinFouce> mFocus;
    private MessageService mMsgService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering delivers any pending sticky EventWrapper, so the selection is normally set
        // before the info request is sent; onDestroy undoes the registration.
        EventBus.getDefault().register(this);
        mContentService = RetrofitUtil.getService(ContentService.class);
        mMsgService = RetrofitUtil.getService(MessageService.class);
        getPublicInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        // The three checks are independent; each matching request code sets the type and stores
        // event.data in the list for that type.
        if (EventWrapper.isMatch(event, this.getClass(), REQUEST_PUBLISH_CONTENTS)) {
            mCurrentType = TYPE_PUBLISH;
            mContents = (List<IContent>) event.data;
            if (mSendCount != null) {
                // For a three-item selection the text reads "选中3条发送内容".
                mSendCount.setText("选中" + mContents.size() + "条发送内容");
            }
        }
        if (EventWrapper.isMatch(event, this.getClass(), REQUEST_POOL_PUBLISH)) {
            mCurrentType = TYPE_POOL;
            mContents = (List<IContent>) event.data;
            if (mSendCount != null) {
                mSendCount.setText("选中" + mContents.size() + "条发送内容");
            }
        }
        if (EventWrapper.isMatch(event, this.getClass(), REQUEST_POOL_ALL)) {
            mCurrentType = TYPE_POOL_ALL;
            mFocus = (List<WeixinFouce>) event.data;
            if (mFocus != null) {
                mSendCount.setText("选中" + mFocus.size() + "条发送内容");
            }
        }
    }

    @Event(R.id.send)
    private void sendClick(View v) {
        // An empty selection shows a toast and closes the screen instead of leaving it open.
        if (mCurrentType == TYPE_POOL_ALL) {
            if (mFocus == null || mFocus.size() == 0) {
                Toast.makeText(m.mContext, "请选择要发送的内容", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else if (mCurrentType == TYPE_POOL || mCurrentType == TYPE_PUBLISH) {
            if (mContents == null || mContents.size() == 0) {
                Toast.makeText(m.mContext, "请选择要发送的内容", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // Until the account info has come (or when it was refused) nothing is sent. Only status 1
        // can send, shown as "可发送". For any other status the button reads "取消", and pressing it
        // just closes the screen.
        if (mPublicInfo == null) {
            return;
        }
        if (mPublicInfo.status != 1) {
            finish();
            return;
        }
        // The type set by the sticky event decides which request runs.
        if (mCurrentType == TYPE_PUBLISH) {
            publishContent();
        } else if (mCurrentType == TYPE_POOL) {
            poolPublish();
        } else if (mCurrentType == TYPE_POOL_ALL) {
            publishPoolAll();
        }
    }

    private void poolPublish() {
        // The pool id is read from the first item only.
        String poolID = mContents.get(0).getContentEngName();
        // Ids are joined with a comma after each one, so ids 7 and 9 give "7,9,".
        StringBuilder ids = new StringBuilder();
        for (IContent content : mContents) {
            ids.append(content.getId() + ",");
        }
        Call<CommonResult<String>> call = mContentService.publichPool(m.getAuthorization(), poolID, ids.toString());
        call.enqueue(new RetrofitCallback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                // The body is read only on a success status. errCode 0 toasts the item count and
                // closes the screen; any other code leaves it open for another try.
                if (response.isSuccessful()) {
                    CommonResult<String> result = response.body();
                    if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "已选" + mContents.size() + "条内容加入集中发布序列", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(m.mContext, "集中发布失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void publishContent() {
        CurrentUser user = m.getCurrentUser();
        // Builds a group message sent by the current user with mContents as its payload.
        MessageWrapper msgWrapper = new MessageWrapper(MessageWrapper.SEND_TYPE_SERVICE, user.userID, user.name, "", "0", "weixin_all", "",
                MessageWrapper.MSG_TYPE_GROUP, "0", 1, MessageWrapper.MSG_FROM_WX, MessageWrapper.MSG_SEND_TYPE_GROUP, mContents);

        // This request builds its header from "bearer " and the login token, while the other
        // requests use getAuthorization().
        Call<CommonResult<String>> result = mMsgService.sendMessage("bearer " + m.mLoginResult.accessToken, msgWrapper);
        result.enqueue(new Callback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                CommonResult<String> result = response.body();
                // An error status brings no body and counts as a failed send.
                if (result != null && result.errCode == 0) {
                    Toast.makeText(m.mContext, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(m.mContext, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }

            // On a network failure nothing happens and the screen stays open without a message.
            @Override
            public void onFailure(Call<CommonResult<String>> call, Throwable t) {

            }
        });
    }

    private void publishPoolAll() {
        // The whole mFocus list goes as the request body.
        Call<CommonResult<String>> call = mContentService.poolPublish(m.getAuthorization(), mFocus);
        call.enqueue(new RetrofitCallback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                if (response.isSuccessful()) {
                    CommonResult<String> result = response.body();
                    if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "发送成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(m.mContext, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult<String>> call, Throwable t) {

            }
        });
    }


    private void getPublicInfo() {
        // Fetches the account info that fills the header and decides whether sending is allowed.
        Call<PublicInfo> call = mMsgService.getWechatInfo(m.getAuthorization());
        call.enqueue(new RetrofitCallback<PublicInfo>() {
            @Override
            public void onResponse(Call<PublicInfo> call, Response<PublicInfo> response) {
                mPublicInfo = response.body();
                // An error status brings no info: the fields stay empty and send does nothing.
                if (mPublicInfo != null) {
                    setupView(mPublicInfo);
                }
            }
        });
    }

    private void setupView(PublicInfo publicInfo) {
        // The icon URL is APIS.BASE_URL followed by wxImg. The drawable wxpublic shows while
        // loading and if loading fails, and the application context keeps the load from being tied
        // to this screen.
        Glide.with(m.mContext.getApplicationContext())
                .load(APIS.BASE_URL + publicInfo.wxImg)
                .error(R.drawable.wxpublic)
                .placeholder(R.drawable.wxpublic)
                .into(mWxIcon);
        mWxName.setText(publicInfo.wxName);
        // serviceType 1 shows "服务号" and 0 shows "订阅号"; any other value leaves the text from the
        // layout.
        if (publicInfo.serviceType == 1) {
            mServiceType.setText("服务号");
        } else if (publicInfo.serviceType == 0) {
            mServiceType.setText("订阅号");
        }
        mRules.setText(publicInfo.wxRules);
        // The labels match the gate in sendClick: status 1 sends, and any other status turns the
        // button into a cancel.
        if (publicInfo.status == 1) {
            mSend.setText("发送");
            mStatus.setText("可发送");
        } else {
            mSend.setText("取消");
            mStatus.setText("不可发送");
        }
        // Writes the count again in case the event arrived before mSendCount could be set. Only
        // mContents is used here, so a TYPE_POOL_ALL count comes from the event handler alone.
        if (mContents != null && mContents.size() != 0) {
            mSendCount.setText("选中" + mContents.size() + "条发送内容");
        }
    }
}
