/*
 * Loads the signed-in user's profile into an editable form and sends the changes back. The
 * address, service time, introduction and skills are chosen on other screens, and their results
 * come back as EventBus events that onGetEvent handles. A picked photo is compressed and queued in
 * the upload manager. Saving validates the form and then starts the upload. When the upload
 * finishes, onAllFinished copies the form into mUserDetail.user and starts a chain of requests
 * (detail, then nickname, then head image) that ends by closing the screen. mUserDetail must have
 * loaded before the upload finishes, because onAllFinished writes into it.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mitezo.dialog.DialogSelectPhotoFragment;
import com.mitezo.entity.AddressInfo;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.User;
import com.mitezo.entity.UserDetail;
import com.mitezo.network.APIS;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.UserService;
import com.mitezo.utils.IOUtils;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;
import com.like.likeutils.network.ud.UploadListener;
import com.like.likeutils.network.ud.UploadManager;
import com.like.likeutils.util.BitmapUtil;
import com.like.likeutils.util.PickFileUtil;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_personal_settings)
public class PersonalSettingsActivity extends BaseActivity implements Validator.ValidationListener, UploadListener {
    /**
     * These tags are sent as the "request" extra to the text editor and matched against incoming
     * events, so a returned text is stored as the introduction or as the skills.
     */
    public static final String TAG_INTRODUCE = "introduce";
    public static final String TAG_SKILLS = "skills";
    /**
     * Holds the profile loaded by getUserDetail. It stays null until that reply arrives, and
     * onAllFinished edits it in place before sending it.
     */
    private UserDetail mUserDetail;
    private UserService mUserService;

    @ViewInject(R.id.avatar)
    private ImageView mAvatar;
    @ViewInject(R.id.name)
    private TextView mName;
    @ViewInject(R.id.company)
    private TextView mCompany;

    @NotEmpty(message = "昵称不能为空")
    @Order(0)
    @ViewInject(R.id.nick_name)
    private EditText mNickName;
    @NotEmpty(message = "职称不能为空")
    @Order(2)
    @ViewInject(R.id.doc_title)
    private EditText mDocTitle;
    @NotEmpty(message = "职业不能为空")
    @Order(1)
    @ViewInject(R.id.professional)
    private EditText mProfessional;
    @NotEmpty(message = "地址不能为空")
    @Order(3)
    @ViewInject(R.id.address)
    private EditText mAddress;
    @NotEmpty(message = "时间不能为空")
    @Order(4)
    @ViewInject(R.id.time)
    private EditText mTime;
    private PickFileUtil mPickUtil;
    private DialogSelectPhotoFragment mSelectPhotoDialog;
    private UploadManager mUploadManager;
    /**
     * Compressed copy of the picked photo; this is the file queued for upload.
     */
    private File mHeadImgFile;
    /**
     * Texts returned by the editor screens. Null means the text was not edited, so onAllFinished
     * keeps the loaded value.
     */
    private String mIntroduce;
    private String mSkills;
    private Validator mValidator;
    /**
     * Set by the validation callbacks and read by saveClick to decide whether to start the upload.
     */
    private boolean mIsPass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        // Registered here and unregistered in onDestroy, so results posted by the screens started
        // from here reach onGetEvent.
        EventBus.getDefault().register(this);
        mPickUtil = new PickFileUtil(this);
        mSelectPhotoDialog = new DialogSelectPhotoFragment();
        mUploadManager = UploadManager.newInstance();
        // Upload progress and completion come back to this activity's onLoading and onAllFinished.
        mUploadManager.setUploadListener(this);

        mUserService = RetrofitUtil.getService(UserService.class);
        // Fetched once on creation; the introduce and skill buttons ignore taps until it arrives.
        getUserDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        // Builds "province city area " with a space after each part, followed by the community
        // name when there is one.
        if (EventWrapper.isMatch(event, "address")) {
            AddressInfo addressInfo = (AddressInfo) event.data;
            StringBuilder sb = new StringBuilder();

            String province = addressInfo.province.provinceName;
            String city = addressInfo.city.cityName;
            String area = addressInfo.area.areaName;
            sb.append("" + province + " ").append(city + " ").append(area + " ");
            if (addressInfo.community != null)
                sb.append(addressInfo.community.name);
            mAddress.setText(sb.toString());
        }
        if (EventWrapper.isMatch(event, "week_select")) {
            WeekSelectActivity.DateRange dateRange = (WeekSelectActivity.DateRange) event.data;
            StringBuilder sb = new StringBuilder();
            // Gives "<begin week>~<end week>  HH:MM~HH:MM" with zero-padded fields. For example, a
            // begin of 8 and 5 with an end of 18 and 30 gives "08:05~18:30".
            sb.append(dateRange.beginWeek.name).append("~").append(dateRange.endWeek.name).append("  ")
                    .append(String.format("%02d", dateRange.begintHour) + ":" + String.format("%02d", dateRange.beginMin)).append("~")
                    .append(String.format("%02d", dateRange.endHour) + ":" + String.format("%02d", dateRange.endMin));
            mTime.setText(sb.toString());
        }

        if (EventWrapper.isMatch(event, TAG_INTRODUCE)) {
            mIntroduce = (String) event.data;
        }
        if (EventWrapper.isMatch(event, TAG_SKILLS)) {
            mSkills = (String) event.data;
        }
    }

    @Event(R.id.avatar)
    private void iconClick(View v) {
        mSelectPhotoDialog.show(getSupportFragmentManager(), "select_photo");
    }

    @Event({R.id.address, R.id.time})
    private void pickerClick(View v) {
        // One handler serves both fields: the address field opens the address chooser and the time
        // field opens the week selector.
        startActivity(new Intent(app.mContext, v.getId() == R.id.address ? AddressChoiceActivity.class : WeekSelectActivity.class));
    }

    @Event(R.id.introduce)
    private void introduceClick(View v) {
        // Reads the loaded detail: until getUserDetail has set it, the tap is ignored.
        if (mUserDetail == null) return;
        Intent intent = new Intent(app.mContext, MultiLineTextActivity.class);
        intent.putExtra("title", "个人简介");
        intent.putExtra("request", TAG_INTRODUCE);
        // The editor opens on the loaded text, not on an edited text held in mIntroduce, which is
        // only written into the user at save time.
        intent.putExtra("content", mUserDetail.user.introduce);
        startActivity(intent);
    }

    @Event(R.id.skill)
    private void skillClick(View v) {
        if (mUserDetail == null) return;
        Intent intent = new Intent(app.mContext, MultiLineTextActivity.class);
        intent.putExtra("title", "个人擅长");
        intent.putExtra("request", TAG_SKILLS);
        intent.putExtra("content", mUserDetail.user.skill);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result is taken as a photo pick; the request code is not checked.
        if (resultCode != RESULT_OK) return;

        File srcFile = mPickUtil.getFileByData(data);
        // The photo is scaled to a thumbnail within 600 by 600 and saved as a temp file named
        // after the source file.
        Bitmap compressBm = BitmapUtil.getBitmapThumbnail(srcFile, 600, 600);
        mHeadImgFile = IOUtils.getTmpCompressFile(srcFile.getName());
        BitmapUtil.saveBitmapFile(compressBm, mHeadImgFile);

        final UploadManager.UploadInfo uploadInfo = getUploadInfo(mHeadImgFile);
        // Only queued here, in place of a photo picked before; saveClick starts the upload.
        mUploadManager.cancelAll();
        mUploadManager.addUploadInfo(uploadInfo);

        // Shows the compressed copy at once, before any upload has happened.
        Glide.with(app.mContext.getApplicationContext())
                .load(mHeadImgFile).into(mAvatar);
    }

    private UploadManager.UploadInfo getUploadInfo(File file) {
        // Targets the head image endpoint. The file goes in the "image_name" part, and the headers
        // carry the login access token.
        UploadManager.UploadInfo uploadInfo = mUploadManager.getUploadInfo(APIS.UPLOAD_HEADER_IMG_BASE);
        uploadInfo.addParam("image_name", file);
        uploadInfo.headers = app.mDataFetcher.getHeaders(app.mLoginResult.accessToken);
        return uploadInfo;
    }

    /**
     * Last step of the save chain: on any response, whatever its status, it reports success and
     * closes the screen.
     */
    private void updateUserIcon(final User user) {
        mUserService.updateHeadImage(app.getAuthorization(), user.headImage)
                .enqueue(new RetrofitCallback<CommonResult<String>>() {
                    @Override
                    public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                        handleUpdateSuccess();
                    }
                });
    }

    /**
     * Second step, run after the detail update succeeds with errCode 0. An empty nickname ends the
     * chain here with the success message; otherwise the head image is sent next.
     */
    private void updateUserNick(final User user) {
        mUserService.updateUserNickName(app.getAuthorization(), user.nickName)
                .enqueue(new RetrofitCallback<CommonResult<String>>() {
                    @Override
                    public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                        if (response.isSuccessful()) {
                            CommonResult<String> result = response.body();
                            if (result.errCode == 0) {
                                if (TextUtils.isEmpty(user.nickName)) {
                                    handleUpdateSuccess();
                                    return;
                                }
                                updateUserIcon(user);
                            }
                        }
                    }
                });
    }

    /**
     * First step of the save chain, started from onAllFinished. Only an HTTP success with errCode
     * 0 moves on to the nickname; any other outcome leaves the screen open.
     */
    private void updateUserDetail(final User user) {
        mUserService.updateUserDetail(app.getAuthorization(), user)
                .enqueue(new RetrofitCallback<CommonResult<String>>() {
                    @Override
                    public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                        if (response.isSuccessful()) {
                            CommonResult<String> result = response.body();
                            if (result.errCode == 0) {
                                updateUserNick(user);
                            }
                        }
                    }
                });
    }

    /**
     * Shared end of the chain: shows the success message and closes the screen.
     */
    private void handleUpdateSuccess() {
        Toast.makeText(app.mContext, "更新个人信息成功", Toast.LENGTH_SHORT).show();
        PersonalSettingsActivity.this.finish();
    }

    private void getUserDetail() {
        mUserService.getUserDetail(app.getAuthorization())
                .enqueue(new RetrofitCallback<CommonResult<UserDetail>>() {
                    @Override
                    public void onResponse(Call<CommonResult<UserDetail>> call, Response<CommonResult<UserDetail>> response) {
                        CommonResult<UserDetail> result = response.body();
                        // An error status or an empty reply leaves nothing to edit: the screen closes.
                        if (result == null || result.data == null) {
                            Toast.makeText(app.mContext, "获取个人信息失败", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        mUserDetail = result.data;
                        setupView(mUserDetail);
                    }
                });
    }

    /**
     * Nickname, name, company and avatar come from the detail itself, while the other fields come
     * from its nested user.
     */
    private void setupView(UserDetail user) {
        Glide.with(app.mContext.getApplicationContext())
                .load(user.headImage)
                .asBitmap()
                .placeholder(R.drawable.default_unknown).error(R.drawable.default_unknown).into(mAvatar);
        mName.setText(user.name);
        mNickName.setText(user.nickName);
        mCompany.setText(user.company);
        mProfessional.setText(user.user.professional);
        mDocTitle.setText(user.user.title);
        mTime.setText(user.user.serviceTime);
        mAddress.setText(user.user.address);
    }

    @Event(R.id.save)
    private void saveClick(View v) {
        // The upload starts only when the validation callbacks have set mIsPass; the profile is
        // then sent from onAllFinished.
        mValidator.validate();
        if (mIsPass)
            mUploadManager.start();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errs) {
        // Only the first error is shown. mIsPass is cleared so that a save after an earlier pass
        // does not go ahead.
        ValidationError err = errs.get(0);
        String msg = err.getCollatedErrorMessage(app.mContext);
        Toast.makeText(app.mContext, msg, Toast.LENGTH_SHORT).show();
        mIsPass = false;
    }

    @Override
    public void onValidationSucceeded() {
        mIsPass = true;
    }

    @Override
    public void onLoading(int filePosition, int totalFileSize, long total, long current) {
    }

    @Override
    public void onAllFinished(List<UploadManager.UploadInfo> successUploads, List<UploadManager.UploadInfo> errorUploads, boolean isAllSuccess) {
        if (successUploads.size() > 0) {
            // Parses the reply of the first successful upload; its data is the stored image name,
            // which becomes the new head image. With no successful upload, the loaded head image
            // stays.
            String response = successUploads.get(0).result;
            CommonResult<String> result = GsonConverter.toCommonResultString(response);
            String imgName = result.data;
            mUserDetail.user.headImage = imgName;
        }

        // The form values overwrite the loaded user before it is sent; introduce and skill only
        // when their editors have given a text.
        String nickname = mNickName.getText().toString();
        String professional = mProfessional.getText().toString();
        String docTitle = mDocTitle.getText().toString();
        String address = mAddress.getText().toString();
        String time = mTime.getText().toString();

        mUserDetail.user.address = address;
        if (mIntroduce != null) mUserDetail.user.introduce = mIntroduce;
        mUserDetail.user.professional = professional;
        mUserDetail.user.title = docTitle;
        mUserDetail.user.serviceTime = time;
        if (mSkills != null) mUserDetail.user.skill = mSkills;
        mUserDetail.user.nickName = nickname;

        // Starts the request chain: detail, then nickname, then head image.
        updateUserDetail(mUserDetail.user);
    }
}
