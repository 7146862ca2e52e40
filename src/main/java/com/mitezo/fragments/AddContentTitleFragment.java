/*
 * Collects a content item's title, author, cover image and a WeChat-show flag ("1" or "0") into
 * one Content object. When setContent is called before the first view, the fields are prefilled
 * from an IContent. A picked cover is previewed from a compressed local file and held as a pending
 * upload. beginSave validates the form, copies the fields, queues that upload if there is one and
 * starts the UploadManager. onAllFinished then sets the image name and posts the Content on
 * EventBus, addressed to AddEditContentActivity with its REQUEST_GET_CONTENT code.
 */
package com.mitezo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mitezo.dialog.DialogSelectPhotoFragment;
import com.mitezo.entity.Content;
import com.mitezo.entity.IContent;
import com.mitezo.entity.UploadedImgInfo;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.AddEditContentActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.IOUtils;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.ud.UploadListener;
import com.like.likeutils.network.ud.UploadManager;
import com.like.likeutils.util.BitmapUtil;
import com.like.likeutils.util.PickFileUtil;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 内容标题相关的。标题、封面等等
 */
@ContentView(R.layout.fragment_add_content_title)
public class AddContentTitleFragment extends BaseFragment implements Validator.ValidationListener, UploadListener {
    /**
     * Set as the photo dialog's request code; getActivityResult does not check it.
     */
    public static final int REQUEST_COVER = 100;

    @NotEmpty(message = "标题不能为空")
    @Order(0)
    @ViewInject(R.id.content_title)
    private EditText mContentTitle;

    @ViewInject(R.id.author)
    private EditText mAuthor;

    @ViewInject(R.id.cover)
    private ImageView mCover;

    @ViewInject(R.id.wx_show)
    private CheckBox mWxShow;


    private Validator mValidator;

    /**
     * Written by the validation callbacks. getContent and beginSave read it right after
     * validate(), so they rely on the listener being called during that call.
     */
    private boolean mIsPass;

    private DialogSelectPhotoFragment mSelectPhotoDialog;

    private PickFileUtil mPickUtil;

    private UploadManager mUploadManager;

    /**
     * The last cover picked and not yet uploaded; beginSave queues it, and a failed upload keeps it
     * for the next save.
     */
    private UploadManager.UploadInfo mCoverUpload;

    /**
     * Created once and reused on every save, so fields from an earlier save remain unless
     * overwritten.
     */
    private Content mContent;

    private IContent mIContent;

    /**
     * Runs after xUtils injection, so the form views exist for setupView. mContent must be created
     * before setupView, which writes into it.
     */
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        mSelectPhotoDialog = new DialogSelectPhotoFragment();
        mPickUtil = new PickFileUtil(getActivity());
        mSelectPhotoDialog.setRequest(REQUEST_COVER);
        mContent = new Content();
        setupView(mIContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Made once, on the first onCreateView call; a recreated view keeps the same manager.
        if (mUploadManager == null) {
            mUploadManager = UploadManager.newInstance();
            mUploadManager.setUploadListener(this);
        }
        return view;
    }

    /**
     * Must be called before the first onCreateView; setupView reads it only from onOnlyOnceInit.
     */
    public void setContent(IContent content) {
        mIContent = content;
    }

    /**
     * Copies the IContent into mContent and the form; its description becomes mContent.content
     * until beginSave overwrites it.
     */
    private void setupView(IContent content) {
        if (content != null) {
            mContent.author = content.getAuthor();
            mContent.title = content.getTitle();
            mContent.content = content.getDescription();
            mContent.id = content.getId();

            mContent.weixinShow = content.getWxShow();
            mContent.image = content.getHeadImage();

            // The stored image prefers the head image and falls back to the content image, but the
            // preview below always loads the content image.
            if (TextUtils.isEmpty(mContent.image)) {
                mContent.image = content.getContentImage();
            }

            mContentTitle.setText(content.getTitle());
            mAuthor.setText(content.getAuthor());

            Glide.with(mModel.mContext).load(content.getContentImage())
                    .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(mCover);

            // Only the exact string "1" checks the box; null or any other value leaves it
            // unchecked.
            if (TextUtils.equals("1", mIContent.getWxShow())) {
                mWxShow.setChecked(true);
            } else {
                mWxShow.setChecked(false);
            }
        }
    }

    /**
     * Returns mContent as it stands, or null if validation fails. The form fields are copied into
     * it only by beginSave.
     */
    public Content getContent() {
        mValidator.validate();
        if (!mIsPass) {
            return null;
        } else {
            return mContent;
        }
    }

    @Event(R.id.cover)
    private void coverClick(View v) {
        mSelectPhotoDialog.show(getChildFragmentManager(), "select_photo");
    }

    @Override
    public void onValidationFailed(List<ValidationError> errs) {
        // Only the first error is shown.
        String msg = errs.get(0).getCollatedErrorMessage(mModel.mContext);
        Toast.makeText(mModel.mContext, msg, Toast.LENGTH_SHORT).show();
        this.mIsPass = false;
    }

    @Override
    public void onValidationSucceeded() {
        mIsPass = true;
    }

    @Override
    public void onAllFinished(List<UploadManager.UploadInfo> successUploads, List<UploadManager.UploadInfo> errorUploads, boolean isAllSuccess) {
        // A failed cover upload posts nothing: the cover stays picked for the next save.
        if (!isAllSuccess) {
            mModel.showLoading(false);
            Toast.makeText(mModel.mContext, "封面上传失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server's image_name replaces the stored image, and the pending upload is cleared so
        // the next save does not resend it.
        if (successUploads.size() > 0) {
            String response = successUploads.get(0).result;
            UploadedImgInfo imgInfo = GsonConverter.toUploadedImgInfo(response);
            mContent.image = imgInfo.image_name;
            mCoverUpload = null;
        } else {
            String img = mContent.image;
            if (!TextUtils.isEmpty(img)) {
                img = img.substring(img.lastIndexOf("/") + 1);
                mContent.image = img;
            }
        }
        EventBus.getDefault().post(new EventWrapper(mContent, AddEditContentActivity.class, AddEditContentActivity.REQUEST_GET_CONTENT));
    }

    @Override
    public void onLoading(int filePosition, int totalFileSize, long total, long current) {

    }

    /**
     * The cover is bounded to 600x600 and previewed at once from the local file. The upload is
     * only kept here, replacing an earlier pick; beginSave queues and starts it.
     */
    public void getActivityResult(int requestCode, int resultCode, Intent data) {
        // The 600x600 thumbnail is saved to a temp file named after the picked file, and that file
        // is both previewed and uploaded.
        if (resultCode == Activity.RESULT_OK) {
            File file = mPickUtil.getFileByData(data);
            Bitmap compressBm = BitmapUtil.getBitmapThumbnail(file, 600, 600);
            File compressFile = IOUtils.getTmpCompressFile(file.getName());
            BitmapUtil.saveBitmapFile(compressBm, compressFile);
            Glide.with(mModel.mContext).load(compressFile).into(mCover);
            mCoverUpload = mModel.mDataFetcher.getImgUploadInfo(mModel.mLoginResult.accessToken, mUploadManager, compressFile);
        }
    }

    /**
     * 开始保存
     */
    public void beginSave(String content) {
        // Validation covers only the title's @NotEmpty; the explicit empty check below repeats it.
        // A null content is how an empty body is rejected.
        mValidator.validate();
        if (mIsPass) {
            String title = mContentTitle.getText().toString();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(mModel.mContext, "请输入标题", Toast.LENGTH_SHORT).show();
                return;
            }
            if (content == null) {
                Toast.makeText(mModel.mContext, "请编辑正文", Toast.LENGTH_SHORT).show();
                return;
            }
            // Loading stays visible until onAllFinished; on a failed upload that method hides it.
            mModel.showLoading(true);
            mContent.title = mContentTitle.getText().toString();
            mContent.author = mAuthor.getText().toString();
            mContent.content = content;
            if (mWxShow.isChecked()) {
                mContent.weixinShow = "1";
            } else {
                mContent.weixinShow = "0";
            }
            // Only a cover picked since the last successful upload is queued. start() runs even
            // when nothing is queued.
            if (mCoverUpload != null) {
                mUploadManager.addUploadInfo(mCoverUpload);
            }
            mUploadManager.start();
        }
    }

}
