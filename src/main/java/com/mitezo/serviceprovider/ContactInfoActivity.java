/*
 * Displays one contact's details read-only and lets the user go on to edit them, pick a group,
 * start a chat or open health records. The contact id arrives as a sticky EventWrapper, which is
 * handed over when onCreate registers with EventBus. Each onResume then fetches the detail from
 * the server and fills the views through setupView. The fetched Contact is kept in mContactDetail
 * and passed to the edit and group screens as a sticky event posted just before they start. An
 * intent extra under SET_CAN_EDIT decides whether the edit button and gender radios can be used.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.fragments.EditableContactFragment;
import com.mitezo.network.GsonConverter;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.DateUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_contact_info)
public class ContactInfoActivity extends BaseActivity {

    /**
     * Request codes that onGetDetailEvent matches incoming sticky wrappers against; one carries a
     * contact id, the other marks a new contact.
     */
    public static final int REQUEST_GET_CONTACT_DETAIL = 0;
    public static final int REQUEST_ADD_CONTACT = 1;
    public static final String SET_CAN_EDIT = "can_edit";

    @ViewInject(R.id.title)
    TextView mTitle;

    @ViewInject(R.id.avatar)
    ImageView mAvatar;

    @ViewInject(R.id.contact_name)
    TextView mName;

    @ViewInject(R.id.birthday)
    TextView mBirthday;

    @ViewInject(R.id.healthy_num)
    TextView mHealthyNum;

    @ViewInject(R.id.mobile)
    TextView mMp;

    @ViewInject(R.id.rdo_male)
    RadioButton mRdoMale;

    @ViewInject(R.id.rdo_female)
    RadioButton mRdoFemale;

    @ViewInject(R.id.id_no)
    TextView mIdNum;

    @ViewInject(R.id.card_no)
    TextView mCardNum;

    @ViewInject(R.id.email)
    TextView mEmail;

    @ViewInject(R.id.address)
    TextView mAddress;

    @ViewInject(R.id.address_detail)
    EditText mAddressDetail;

    @ViewInject(R.id.edit)
    Button mEdit;

    /**
     * Set only by onGetDetailEvent; when it is null or empty, getContactDetail sends no request.
     */
    private String mContactId;
    private boolean mCanEdit = true;
    /**
     * Holds the last successful fetch and is null until one succeeds, so the edit and group clicks
     * forward null before that.
     */
    private Contact mContactDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the key listeners keeps the text fields showing data without accepting typed
        // input.
        setReadOnly();
        // Registering delivers any pending sticky EventWrapper here, so mContactId is set before
        // onResume runs getContactDetail.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so the screen is editable unless a caller
            // explicitly passes false.
            mCanEdit = intent.getBooleanExtra(SET_CAN_EDIT,true);
        }
        setEditable(mCanEdit);

    }

    /**
     * These overrides are left empty and do not call super, so the default saving and restoring of
     * view state are skipped; onResume reloads the data instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    private void setReadOnly() {
        mName.setKeyListener(null);
        mHealthyNum.setKeyListener(null);
        mMp.setKeyListener(null);
        mIdNum.setKeyListener(null);
        mCardNum.setKeyListener(null);
        mEmail.setKeyListener(null);
        mAddress.setKeyListener(null);
        mAddressDetail.setKeyListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume shows changes made on the edit screen once the user returns.
        getContactDetail();
    }

    private void setEditable(boolean editable) {
        if (editable) {
            mEdit.setVisibility(View.VISIBLE);
            mRdoMale.setEnabled(true);
            mRdoFemale.setEnabled(true);
        } else {
            mEdit.setVisibility(View.GONE);
            mRdoMale.setEnabled(false);
            mRdoFemale.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky subscription lets the id posted before this activity started still reach it.
     */
    @Subscribe(sticky = true)
    public void onGetDetailEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_GET_CONTACT_DETAIL, false)) {
            mContactId = (String) event.data;
        }

        // An add request clears the id, which makes getContactDetail skip the fetch.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_ADD_CONTACT)) {
            // 新增联系人
            mContactId = "";
        }
    }

    private void getContactDetail() {
        if (!TextUtils.isEmpty(mContactId)) {
            app.mDataFetcher.fetchContactDetail(app.mLoginResult.accessToken, mContactId, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        CommonResult<Contact> result = GsonConverter.toCommonResultContactList(response);
                        // Views and the cached contact are only updated when errCode is 0; any
                        // other code leaves the screen as it was.
                        if (result.errCode == 0) {
                            setupView(result.data);
                            mContactDetail = result.data;
                        }
                    } catch (Exception e) {
                        // A parsing failure, or any exception thrown while filling the views, ends
                        // up here and shows a short network-error toast.
                        Toast.makeText(ContactInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }, app.mErrorListener);
        }
    }

    private void setupView(Contact contact) {
        Glide.with(getApplicationContext()).load(contact.headImage).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(mAvatar);
        mTitle.setText(contact.name);
        // Only the string "1" checks the male radio; every other value, including null, checks
        // female.
        if (TextUtils.equals(contact.gender, "1")) {
            mRdoMale.setChecked(true);
        } else {
            mRdoFemale.setChecked(true);
        }
        mName.setText(contact.name);
        mBirthday.setText(formatDate(contact.birthday));
        mMp.setText(contact.mobile);
        mIdNum.setText(contact.zjhm);
        mCardNum.setText(contact.kh);
        mEmail.setText(contact.email);
        // Province, city, area and street are joined with single spaces into one line.
        mAddress.setText(contact.province + " " + contact.city+" "+contact.area+" "+contact.street);
        mAddressDetail.setText(contact.jtdz);
    }

    /**
     * Turns a full "yyyy-MM-dd HH:mm:ss" timestamp into its date part only; if conversion throws,
     * an empty string is returned.
     */
    private String formatDate(String strDate) {
        String result = "";
        try {
            result = DateUtil.convert(strDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } catch (Exception e) {
        }
        return result;
    }

    @Event(R.id.edit)
    private void editClick(View view) {
        // The sticky post comes before startActivity so the edit fragment finds the contact as
        // soon as it registers.
        EventBus.getDefault().postSticky(new EventWrapper(mContactDetail, EditableContactFragment.class, EditableContactFragment.REQUEST_EDIT_CONTACT));
        Intent i = new Intent(app.mContext, EditContactActivity.class);
        startActivity(i);
    }

    @Event(R.id.group)
    private void groupClick(View view) {
        // Same hand-off as the edit click, but addressed to SelectGroupActivity with its contact
        // request code.
        EventBus.getDefault().postSticky(new EventWrapper(mContactDetail, SelectGroupActivity.class, SelectGroupActivity.REQUEST_CONTACT));
        Intent i = new Intent(app.mContext, SelectGroupActivity.class);
        startActivity(i);
    }

    @Event(R.id.send)
    private void sendClick(View view) {
        // The chat screen receives the contact id rather than the whole Contact, plus a "tag"
        // extra of 1.
        EventBus.getDefault().postSticky(new EventWrapper(mContactId,ChatActivity.class,ChatActivity.REQUEST_SINGLE_CHAT,false));
        Intent i = new Intent(app.mContext,ChatActivity.class);
        i.putExtra("tag",1);
        startActivity(i);

    }

    @Event(R.id.phr)
    private void phrClick(View view) {

        Intent i = new Intent(app.mContext, PHRActivity.class);
        startActivity(i);

    }
}
