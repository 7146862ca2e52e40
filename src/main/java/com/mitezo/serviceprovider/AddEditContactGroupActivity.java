/*
 * Screen for creating or editing a contact group. A sticky event supplies either a group object or
 * a group id. With an id, the detail is fetched first, then the category list, then the chosen
 * category's properties, each step filling the form and restoring the group's saved selections.
 * Saving validates the name and copies the name and type into the group, plus the category and
 * property for a dynamic group. It then starts the upload manager, whose onAllFinished callback
 * sets the group image and creates the group when it has no id, or updates it otherwise. On
 * destroy the group list is asked to refresh.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mitezo.adapter.GroupProAdapter;
import com.mitezo.adapter.PopupTextAdapter;
import com.mitezo.dialog.DialogSelectPhotoFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.GroupCategory;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.GroupProperties;
import com.mitezo.entity.TextBase;
import com.mitezo.fragments.ContactGroupFragment;
import com.mitezo.network.ContactService;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.utils.IOUtils;
import com.mitezo.utils.PopupsManager;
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
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_add_edit_contact_group)
public class AddEditContactGroupActivity extends BaseActivity implements Validator.ValidationListener, UploadListener {

    /**
     * Request codes matched in onEditGroupEvent: 0 carries the group itself, 101 only its id.
     */
    public static final int REQUEST_EDIT_GROUP = 0;
    public static final int REQUEST_EDIT_GROUP_ID = 101;

    @NotEmpty(message = "组名不能为空")
    @Order(0)
    @ViewInject(R.id.group_name)
    EditText mGroupName;
    @ViewInject(R.id.static_mode)
    RadioButton mStaticMode;
    @ViewInject(R.id.dynamic_mode)
    RadioButton mDynamicMode;
    @ViewInject(R.id.dynamic_container)
    ViewGroup mDynamicContainer;
    @ViewInject(R.id.avatar)
    ImageView mAvatar;
    @ViewInject(R.id.pro_list)
    private ListView mProList;
    // 组类别
    @ViewInject(R.id.cate_name)
    private TextView mCateName;

    /**
     * The group being edited or built: set from a sticky event or from the fetched detail, created
     * on save when still null, and sent whole to create or update.
     */
    private GroupContact mGroup;

    /**
     * Set only by a sticky event; when present, the form waits for the group's detail before
     * filling.
     */
    private String mGroupId;
    // 组操作
    private ContactService mContactService;
    // 选择头像的Dialog
    private DialogSelectPhotoFragment mSelectPhotoDialog;
    /**
     * The compressed copy of the last picked image, which is the file queued for upload.
     */
    private File mImgFile;
    // 上传头像
    private PickFileUtil mPickUtil;
    private UploadManager mUploadManager;
    // 判断输入框是否都验证通过
    private boolean mIsPass = false;
    /**
     * Checks the annotated fields; saveClick reads mIsPass right after validate(), so it relies on
     * the listener callbacks running before validate() returns.
     */
    private Validator mValidator;
    // 保存组时,组类别的Adapter
    private PopupTextAdapter mGroupCateAdapter;
    @ViewInject(R.id.title)
    private TextView mTitle;
    /**
     * Created on the first property answer and then updated in place; it stays null until a
     * property list has arrived, which saveClick checks.
     */
    private GroupProAdapter mGroupProAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(TextUtils.isEmpty(mGroupId)) {
            mTitle.setText("添加组");
        } else {
            mTitle.setText("编辑组");
        }
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        // Registering delivers a pending sticky edit event to onEditGroupEvent at once, so mGroup
        // or mGroupId is already set for the check below.
        EventBus.getDefault().register(this);
        // 选择头像
        mPickUtil = new PickFileUtil(this);
        mSelectPhotoDialog = new DialogSelectPhotoFragment();
        // 上传头像
        mUploadManager = UploadManager.newInstance();
        mUploadManager.setUploadListener(this);
        // 组操作
        mContactService = RetrofitUtil.getService(ContactService.class);

        // With an id, the form is filled and the categories fetched once the detail arrives, so
        // that the group's own category is the one selected. Otherwise the form is filled from
        // mGroup, which a sticky event may already have set.
        if (!TextUtils.isEmpty(mGroupId)) {
            // 获取组的详情
            getGroupDetail(mGroupId);
        } else {
            // 获取动态组类别列表
            getGroupCateList();
            setupView();
        }

    }

    /**
     * 当编辑组的时候，初始化界面数据
     */
    private void getGroupDetail(String groupId) {
        Call<CommonResult<GroupContact>> call = mContactService.getGroupDetail(
                m.getAuthorization(), groupId);
        call.enqueue(new RetrofitCallback<CommonResult<GroupContact>>() {
            @Override
            public void onResponse(Call<CommonResult<GroupContact>> call,
                    Response<CommonResult<GroupContact>> response) {
                // An answer without data is treated as a failure and goes through onFailure, which
                // closes the screen.
                if (response.isSuccessful() && response.body().data != null) {
                    mGroup = response.body().data;
                    setupView();
                    getGroupCateList();
                } else {
                    onFailure(call, null);
                }
            }

            /**
             * Without its detail (no answer, an error, a group deleted since) the group cannot be
             * edited, and a save would create a copy of it: the screen closes.
             */
            @Override
            public void onFailure(Call<CommonResult<GroupContact>> call, Throwable t) {
                Toast.makeText(m.mContext, "获取组信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 动态添加组
     * <p/>
     * 获取组类别
     */
    private void getGroupCateList() {
        Call<CommonResult<List<GroupCategory>>> call = mContactService.getGroupCategory(
                        m.getAuthorization());
        call.enqueue(new RetrofitCallback<CommonResult<List<GroupCategory>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<GroupCategory>>> call,
                    Response<CommonResult<List<GroupCategory>>> response) {
                if (response.isSuccessful()) {
                    List<GroupCategory> cates = response.body().data;
                    List<TextBase> texts = new ArrayList<TextBase>();
                    // Each category is initialised and added to the popup's text list; the adapter
                    // is created once and updated on later calls.
                    for (GroupCategory cate :cates) {
                        cate.init();
                        texts.add(cate);
                    }
                    if(mGroupCateAdapter == null) {
                        mGroupCateAdapter = new PopupTextAdapter(texts);
                    } else {
                        mGroupCateAdapter.update(texts);
                    }
                    // The group's saved category is matched by id: the first match is selected,
                    // its properties are loaded, and the return skips the default below. Example:
                    // with categories A, B, C and mGroup.category equal to B's id, position 1 is
                    // selected and B's properties are fetched.
                    if (mGroup != null && !TextUtils.isEmpty(mGroup.category)) {
                        for (int i =0 ; i < cates.size() ; i ++) {
                            if (cates.get(i).categoryID
                                    .equals(mGroup.category)) {
                                mGroupCateAdapter.setCurrentPosition(i);
                                initCatePro(cates.get(i));
                                return;
                            }
                        }
                    }
                    // With no saved category or no match, the first category is shown; an empty
                    // list leaves the name and properties as they were.
                    if (!cates.isEmpty()) {
                        initCatePro(cates.get(0));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult<List<GroupCategory>>> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the category name and replaces the property list with that category's properties.
     */
    private void initCatePro(GroupCategory cate) {
        mCateName.setText(cate.categoryName);
        getGroupProList(cate.categoryID);
    }

    /**
     * 组属性列表
     * @param categoryId
     */
    private void getGroupProList(String categoryId) {
        // Clearing first empties the list at once, so the previous category's properties are not
        // left on screen while the new ones load.
        if(mGroupProAdapter != null) {
            mGroupProAdapter.clear();
        }
        Call<CommonResult<List<GroupProperties>>> call = mContactService.getGroupProperties(
                m.getAuthorization(), categoryId);
        call.enqueue(new RetrofitCallback<CommonResult<List<GroupProperties>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<GroupProperties>>> call,
                    Response<CommonResult<List<GroupProperties>>> response) {
                if (response.isSuccessful()) {
                    List<GroupProperties> pros = response.body().data;
                    // Created and attached to the list view on the first answer; later answers
                    // update it in place.
                    if(mGroupProAdapter == null) {
                        mGroupProAdapter = new GroupProAdapter(pros);
                        mProList.setAdapter(mGroupProAdapter);
                    } else {
                        mGroupProAdapter.update(pros);
                    }
                    // The group's saved property is selected by id, stopping at the first match;
                    // with no match no position is set here.
                    if (mGroup != null && !TextUtils.isEmpty(mGroup.properties)) {
                        for (int i =0 ; i< pros.size(); i++) {
                            if (pros.get(i).propertyID
                                    .equals(mGroup.properties)) {
                                mGroupProAdapter.setCurrentPosition(i);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.mode_group)
    private void modeGroupClick(RadioGroup radioGroup, int resId) {
        // Category and property controls are visible only in dynamic mode; this only toggles
        // visibility, and saveClick reads the radio buttons themselves.
        switch (resId) {
            case R.id.static_mode:
                mDynamicContainer.setVisibility(View.GONE);
                break;
            case R.id.dynamic_mode:
                mDynamicContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 点击显示类别选择
     * @param view
     */
    @Event(R.id.cate)
    private void cateClick(View view) {
        // Shows the category popup with the category adapter; a pick comes back as a select_text
        // event handled in onGetEvent.
        PopupsManager.showGroupCateList(m.mContext,mCateName,mGroupCateAdapter,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted before unregistering so ContactGroupFragment reloads its list, whether or not
        // anything was saved.
        EventBus.getDefault().post(
                new EventWrapper<String>(null,ContactGroupFragment.class,ContactGroupFragment.REQUEST_REFRESH_LIST));
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置界面的值
     */
    private void setupView() {
        if(mGroup != null) {
            mGroupName.setText(mGroup.groupName);
            // groupType "2" checks dynamic and "1" checks static; any other value leaves the radio
            // buttons as they are.
            if(mGroup.groupType.equals("2")) {
                mDynamicMode.setChecked(true);
            } else if(mGroup.groupType.equals("1")) {
                mStaticMode.setChecked(true);
            }
            // The avatar shows default_avatar while loading and when the image cannot be loaded.
            Glide.with(getApplicationContext())
                    .load(mGroup.groupImage)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mAvatar);
        }
    }

    /**
     * 点击选择头像
     *
     * @param view
     */
    @Event(R.id.avatar_panel)
    private void avatarClick(View view) {
        mSelectPhotoDialog.show(getSupportFragmentManager(), "select_photo");
    }

    /**
     * 点击取消
     *
     * @param view
     */
    @Event(R.id.cancel)
    private void cancelClick(View view) {
        finish();
    }

    /**
     * 保存
     *
     * @param view
     */
    @Event(R.id.save)
    private void saveClick(View view) {
        mValidator.validate();
        if (mIsPass) {
            if (mGroup == null) {
                mGroup = new GroupContact();
            }
            mGroup.sortLetters = null;
            mGroup.groupName = mGroupName.getText().toString();
            if (mDynamicMode.isChecked()) {
                // A dynamic group needs a property: none is there before the list has loaded.
                if (mGroupProAdapter == null || mGroupProAdapter.getCount() == 0) {
                    Toast.makeText(m.mContext, "请选择组属性", Toast.LENGTH_SHORT).show();
                    return;
                }
                mGroup.groupType = "2";
                // The popup's selected category and the property adapter's selected property
                // supply the ids stored in the group.
                GroupCategory cate = (GroupCategory) mGroupCateAdapter.getSelectedCate();
                GroupProperties groupPro = mGroupProAdapter.getSelectedPro();
                mGroup.category = cate.categoryID;
                mGroup.properties = groupPro.propertyID;
            } else {
                // A static group keeps any category and property it already had; only its type
                // changes.
                mGroup.groupType = "1";
            }
            // The group is sent from onAllFinished, after any queued avatar upload; nothing is
            // sent from here.
            mUploadManager.start();
        }
    }

    /**
     * 更新组信息
     */
    private void updateGroup() {
        Call<CommonResult<String>> call = mContactService.updateGroup(
                m.getAuthorization(), mGroup);
        // On errCode 0 the screen closes and its onDestroy refreshes the group list; another code
        // shows a toast and keeps the form open for another try.
        call.enqueue(new RetrofitCallback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call,
                                   Response<CommonResult<String>> response) {
                if (response.isSuccessful()) {
                    CommonResult<String> result = response.body();
                    if(result.errCode == 0) {
                        Toast.makeText(m.mContext, "更新组成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(m.mContext, "更新出现异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 添加组到服务器
     */
    private void addGroup() {
        Call<CommonResult<String>> call = mContactService.createGroup(
                m.getAuthorization(), mGroup);
        // Handled like updateGroup: success closes the screen, and an error code shows a toast and
        // keeps the form open.
        call.enqueue(new RetrofitCallback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call,
                                   Response<CommonResult<String>> response) {
                if (response.isSuccessful()) {
                    CommonResult<String> result = response.body();
                    if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "添加组成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(m.mContext, "添加出现异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Subscribe(sticky = true)
    public void onEditGroupEvent(EventWrapper eventWrapper) {
        // Sticky, so an event posted before this screen started still reaches it on registration.
        // Request 0 must carry a GroupContact and request 101 a String id, since the casts rely on
        // that.
        if (EventWrapper.isMatch(eventWrapper, getClass(),REQUEST_EDIT_GROUP)) {
            mGroup = (GroupContact) eventWrapper.data;
        }

        if (EventWrapper.isMatch(eventWrapper, getClass(),REQUEST_EDIT_GROUP_ID)) {
            mGroupId = (String) eventWrapper.data;
        }
    }

    @Subscribe
    public void onGetEvent(EventWrapper<GroupCategory> eventWrapper) {
        // A category picked in the popup: its name is shown and its properties are reloaded, which
        // also drops any property chosen before.
        if(EventWrapper.isMatch(eventWrapper, "select_text")) {
            GroupCategory cate = eventWrapper.data;
            mCateName.setText(cate.categoryName);
            // 保存类别id
            getGroupProList(cate.categoryID);
            // 隐藏类别选择框
            PopupsManager.showGroupCateList(null, null, null,false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick leaves any queued image as it was.
        if (resultCode == RESULT_OK) {
            // 通过Uri获取File
            File file = mPickUtil.getFileByData(data);
            if (file == null) {
                Toast.makeText(m.mContext, "您选择的文件不存在或已删除", Toast.LENGTH_SHORT).show();
            } else {
                // 对文件进行压缩
                Bitmap compressBm = BitmapUtil.getBitmapThumbnail(file,
                        600, 600);
                // 将压缩后的文件存到本地
                File tmpFile = IOUtils.getTmpCompressFile(file.getName());
                BitmapUtil.saveBitmapFile(compressBm, tmpFile);
                mImgFile = tmpFile;
                // 上传的信息
                UploadManager.UploadInfo uploadInfo = m.mDataFetcher.getHeadImgUploadInfo(m.mLoginResult.accessToken,mUploadManager,mImgFile);
                // The image is only queued here, in place of one picked before. Uploading starts
                // when the user saves.
                mUploadManager.cancelAll();
                mUploadManager.addUploadInfo(uploadInfo);
                Glide.with(this)
                        .load(tmpFile)
                        .into(mAvatar);
            }
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        mIsPass = false;
        // Only the first error in the list is shown.
        String msg = errors.get(0).getCollatedErrorMessage(m.mContext);
        Toast.makeText(m.mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onValidationSucceeded() {
        mIsPass = true;
    }

    @Override
    public void onLoading(int position, int totalFiles, long total, long current) {

    }

    @Override
    public void onAllFinished(List<UploadManager.UploadInfo> result, List<UploadManager.UploadInfo> errorResult, boolean isAllSuccess) {
        // After an upload, the server's answer to the first file gives the new image value.
        // Without one, an existing image path is cut to the part after its last slash, e.g.
        // a/b/c.png becomes c.png.
        if(result.size() != 0) {
            CommonResult<String> commonResult = GsonConverter.toCommonResultString(result.get(0).result);
            mGroup.groupImage = commonResult.data;
        } else {
            if(!TextUtils.isEmpty(mGroup.groupImage)) {
                mGroup.groupImage = mGroup.groupImage.substring(mGroup.groupImage.lastIndexOf("/")+1);
            }
        }
        // A group without an id is new and is created; one that has an id is updated.
        if (TextUtils.isEmpty(mGroup.id)) {
            addGroup();
        } else {
            updateGroup();
        }
    }


}
