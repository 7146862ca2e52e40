/*
 * Edits or creates one contact. A sticky event chooses between loading an existing Contact and
 * starting a blank one; the views are filled from it, and getContact copies the views back into
 * that same object. Validation first runs the annotated name and mobile rules through Saripaar,
 * whose callbacks set mIsPass. It then checks email and ID number, but only when they are filled
 * in. Birthday, address and avatar come from a date dialog, an address event and a result in
 * onActivityResult, and are held on the fragment until getContact is called.
 */
package com.mitezo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mitezo.dialog.DialogSelectPhotoFragment;
import com.mitezo.entity.AddressInfo;
import com.mitezo.entity.Contact;
import com.mitezo.entity.Identity;
import com.mitezo.serviceprovider.AddressChoiceActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.IOUtils;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.BitmapUtil;
import com.like.likeutils.util.DateUtil;
import com.like.likeutils.util.PickFileUtil;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_editable_contact)
public class EditableContactFragment extends BaseFragment implements Validator.ValidationListener, DatePickerDialog.OnDateSetListener
{
    public static final String TAG_CONTACT = "add_edit_contact";
    // 页面状态 编辑联系人
    public static final int REQUEST_EDIT_CONTACT = 0;
    // 页面状态 添加联系人
    public static final int REQUEST_ADD_CONTACT = 1;

    // 联系人姓名
    @Order(0)
    @NotEmpty(message = "联系人姓名不能为空")
    @ViewInject(R.id.contact_name)
    EditText mContactName;
    // 手机
    @Order(1)
    @Pattern(message = "手机格式不正确", regex = "[1][358]\\d{9}")
    @ViewInject(R.id.mobile)
    EditText mMobile;
    @ViewInject(R.id.avatar)
    ImageView mAvatar;
    @ViewInject(R.id.rdo_male)
    RadioButton mRdoMale;
    @ViewInject(R.id.rdo_female)
    RadioButton mRdoFemale;
    // 出生年月
    @ViewInject(R.id.birthday)
    TextView mBirthday;
    // 证件号码
    @ViewInject(R.id.id_no)
    EditText mIdNo;
    @ViewInject(R.id.card_no)
    EditText mCardNo;
    // 电子邮箱
    @ViewInject(R.id.email)
    EditText mEmail;
    @ViewInject(R.id.address)
    TextView mAddress;
    // 家庭地址
    @ViewInject(R.id.address_detail)
    EditText mAddressDetail;

    /**
     * Set by the sticky edit event and cleared by the add event. When it is null, onOnlyOnceInit
     * replaces it with a new Contact, and getContact fills and returns this same instance.
     */
    private Contact mContact;
    private DialogSelectPhotoFragment mDialogSelectPhoto;
    private PickFileUtil mPickUtil;
    private Validator mValidator;
    /**
     * Starts false and is written only by the Saripaar callbacks. validate reads it right after
     * mValidator.validate() returns.
     */
    private boolean mIsPass = false;
    /**
     * Holds the last address received from the "address" event; it stays null until one arrives.
     */
    private AddressInfo mAddressInfo;
    private DatePickerDialog mDatePickerDialog;

    @Override
    protected void onOnlyOnceInit()
    {
        super.onOnlyOnceInit();
        // Registering must come before the null check below. The sticky edit or add event is
        // delivered during register, so mContact is already set or cleared by the time it is
        // tested.
        EventBus.getDefault().register(this);
        mDialogSelectPhoto = new DialogSelectPhotoFragment();
        mPickUtil = new PickFileUtil(getActivity());
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        // 出生日期
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's date, and onDateSet receives the user's pick.
        mDatePickerDialog = new DatePickerDialog(m.mContext, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // A null contact here means the add event arrived or no event did; the views then keep
        // their layout defaults.
        if (mContact == null)
        { // 初始化空的联系人，用于新增联系人
            mContact = new Contact();
        } else
        { // 初始化已存在的联系人，用于编辑联系人
            setupView(mContact);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register in onOnlyOnceInit, so the fragment stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the views from an existing contact. Gender "1" checks male and "2" checks female; any
     * other value leaves both buttons as they are. The avatar is loaded only when headImage is
     * non-empty, with the default avatar as placeholder and on error.
     */
    private void setupView(Contact contact)
    {
        mContactName.setText(contact.name);
        mMobile.setText(contact.mobile);
        mBirthday.setText(formatBirth(contact.birthday));
        if (TextUtils.equals("1", contact.gender))
        {
            mRdoMale.setChecked(true);
        } else if (TextUtils.equals("2", contact.gender))
        {
            mRdoFemale.setChecked(true);
        }
        mIdNo.setText(contact.zjhm);

        mEmail.setText(contact.email);
        mAddress.setText(contact.province + " " + contact.city + " " + contact.area + " " + contact.street);
        mAddressDetail.setText(contact.jtdz);
        mCardNo.setText(contact.kh);

        if (!TextUtils.isEmpty(contact.headImage))
        {
            Glide.with(this)
                    .load(contact.headImage)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mAvatar);
        }
    }

    /**
     * Turns the stored form into the shown form: for example, "1990-05-03 00:00:00" becomes
     * "1990年05月03日". Any exception from the conversion returns the empty string, so the birthday
     * view then shows nothing.
     */
    private String formatBirth(String date)
    {
        String regularFormatPattern = "yyyy-MM-dd HH:mm:ss";
        String newFormatPattern = "yyyy年MM月dd日";
        String newDate = "";
        try
        {
            newDate = DateUtil.convert(date, regularFormatPattern, newFormatPattern);
            return newDate;
        } catch (Exception e)
        {
            return newDate;
        }
    }

    @Event(R.id.address)
    private void addressClick(View v)
    {
        // Only opens the picker; the chosen address comes back as an "address" event handled in
        // onGetEvent.
        Intent intent = new Intent(m.mContext, AddressChoiceActivity.class);
        startActivity(intent);
    }

    /**
     * Copies the views into mContact. Gender is "1" unless female is checked. Birthday is stored
     * in the server form of the date shown in mBirthday. Address parts are replaced only when an address was
     * picked here; otherwise the loaded values stay, and street also stays when there is no
     * community.
     */
    private void initContact()
    {
        mContact.name = mContactName.getText().toString();
        mContact.mobile = mMobile.getText().toString();
        mContact.gender = "1";
        mContact.zjhm = mIdNo.getText().toString();
        if (mRdoFemale.isChecked())
        {
            mContact.gender = "2";
        }
        // Reverses the display form: "1990年05月03日" becomes "1990-05-03 00:00:00". Text without
        // that shape, such as an empty view, is left as it is.
        mContact.birthday = mBirthday.getText().toString().replaceAll("(\\d+)年(\\d+)月(\\d+)日", "$1-$2-$3 00:00:00");
        mContact.email = mEmail.getText().toString();
        mContact.kh = mCardNo.getText().toString();
        if (mAddressInfo != null)
        {
            mContact.province = mAddressInfo.province.provinceName;
            mContact.city = mAddressInfo.city.cityName;
            mContact.area = mAddressInfo.area.areaName;
            if (mAddressInfo.community != null)
            {
                mContact.street = mAddressInfo.community.name;
            }
        }
        mContact.jtdz = mAddressDetail.getText().toString();
    }

    @Event(R.id.birthday)
    private void birthdayClick(View v)
    {
        mDatePickerDialog.show();
    }

    @Event(R.id.btn_avatar)
    private void avatarClick(View v)
    {
        mDialogSelectPhoto.show(getActivity().getSupportFragmentManager(), "select_photo");
    }

    /**
     * Returns true only when the Saripaar rules pass and any non-empty email and ID number are
     * valid. The rules require a non-empty name and a mobile made of 1, then 3, 5 or 8, then nine
     * digits, so 13812345678 fits and 17012345678 does not. Each failure shows one toast and
     * returns false at once.
     */
    public boolean validate()
    {
        boolean passed = false;
        // The listener callbacks set mIsPass, which is read as soon as this call returns.
        mValidator.validate();
        if (mIsPass)
        {
            String email = mEmail.getText().toString();
            if (!TextUtils.isEmpty(email))
            {
                if (!email.matches("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"))
                {
                    Toast.makeText(m.mContext, "邮箱格式错误", Toast.LENGTH_SHORT).show();
                    return passed;
                }
            }
            String idCard = mIdNo.getText().toString();
            if (!TextUtils.isEmpty(idCard))
            {
                if (!Identity.checkIDCard(idCard))
                {
                    Toast.makeText(m.mContext, "身份证号码错误", Toast.LENGTH_SHORT).show();
                    return passed;
                }
            }
            passed = true;
        }
        return passed;
    }

    /**
     * Copies the current view values into mContact on each call and returns that same object; it
     * does no validation itself.
     */
    public Contact getContact()
    {
        initContact();
        return mContact;
    }

    @Override
    public void onValidationFailed(List<ValidationError> errs)
    {
        // Only the first error is shown; @Order puts the name rule ahead of the mobile rule.
        String msg = errs.get(0).getCollatedErrorMessage(m.mContext);
        Toast.makeText(m.mContext, msg, Toast.LENGTH_SHORT).show();
        mIsPass = false;
    }

    @Override
    public void onValidationSucceeded()
    {
        mIsPass = true;
    }

    /**
     * 修改联系人页面跳转到这个页面时，会传递联系人信息。
     */

    @Subscribe(sticky = true)
    public void onEditContactEvent(EventWrapper event)
    {
        // Both checks compare the event's target class and request code. An edit event carries the
        // Contact to edit, while an add event clears mContact so onOnlyOnceInit creates a new one.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_EDIT_CONTACT))
        {
            mContact = (Contact) event.data;
        }
        if (EventWrapper.isMatch(event, getClass(), REQUEST_ADD_CONTACT))
        {
            mContact = null;
        }
    }


    @Subscribe
    public void onGetEvent(EventWrapper event)
    {
        // Any event tagged "address" is taken to carry an AddressInfo. The shown text joins
        // province, city, area and, when present, community, separated by single spaces.
        if (EventWrapper.isMatch(event, "address"))
        {
            mAddressInfo = (AddressInfo) event.data;
            String address;
            if (mAddressInfo.community != null)
            {
                address = mAddressInfo.province.provinceName + " " + mAddressInfo.city.cityName + " " + mAddressInfo.area.areaName + " " + mAddressInfo.community.name;
            } else
            {
                address = mAddressInfo.province.provinceName + " " + mAddressInfo.city.cityName + " " + mAddressInfo.area.areaName;
            }
            mAddress.setText(address);
        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // monthOfYear counts from 0, hence the +1. With 1990, 4 and 3 the view shows
        // "1990年05月03日", the same form formatBirth produces and initContact parses.
        String month = String.format(Locale.getDefault(), "%02d", monthOfYear + 1);
        String day = String.format(Locale.getDefault(), "%02d", dayOfMonth);
        mBirthday.setText(year + "年" + month + "月" + day + "日");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any RESULT_OK result is treated as a picked image. It is reduced by getBitmapThumbnail
        // with 600 by 600 and written to a temp file named after the source. That file is kept on
        // mContact.avatarFile and shown in the avatar view.
        if (resultCode == Activity.RESULT_OK)
        {
            File file = mPickUtil.getFileByData(data);
            System.out.println("path --------- > " + file.getAbsolutePath());
            Bitmap compressBm = BitmapUtil.getBitmapThumbnail(file, 600, 600);
            File tmpFile = IOUtils.getTmpCompressFile(file.getName());
            BitmapUtil.saveBitmapFile(compressBm, tmpFile);
            mContact.avatarFile = tmpFile;
            Glide.with(this).load(mContact.avatarFile).into(mAvatar);
        }
    }
}
