/*
 * Edits a content item's body as HTML in a RichEditor and loads the item's saved body and its list
 * of template types once the view is first built. Picking a type, then a template name, is routed
 * through EventBus back to onGetEvent, which fetches the names and then the template HTML into the
 * editor. Toolbar buttons undo, redo, bold, italicise, colour text or its background, or open a
 * photo dialog. An image passed to getActivityResult is shrunk, uploaded, and its returned URL
 * inserted. setContent or setContentIndex must be called before the first onCreateView, because
 * onOnlyOnceInit reads them only once.
 */
package com.mitezo.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.mitezo.adapter.TemplateNameAdapter;
import com.mitezo.adapter.TemplateTypeAdapter;
import com.mitezo.dialog.DialogSelectPhotoFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentDetail;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.IContent;
import com.mitezo.entity.TemplateContent;
import com.mitezo.entity.TemplateName;
import com.mitezo.entity.TemplateType;
import com.mitezo.entity.UploadedImgInfo;
import com.mitezo.network.ContentService;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.IOUtils;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;
import com.like.likeutils.network.ud.UploadListener;
import com.like.likeutils.network.ud.UploadManager;
import com.like.likeutils.util.BitmapUtil;
import com.like.likeutils.util.PickFileUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.fragment_add_content_content)
public class AddContentContentFragment extends BaseFragment implements UploadListener {
    /**
     * Tag for the event the type grid posts when a new type is clicked; onGetEvent matches it and
     * loads that type's template names.
     */
    public static final int REQUEST_TYPE_SELECT = 100;
    /**
     * Tag that onGetEvent matches for a chosen TemplateName; the name's id selects the template
     * HTML to load into the editor.
     */
    public static final int REQUEST_NAME_SELECT = 101;

    @ViewInject(R.id.editor)
    private RichEditor mEditor;

    @ViewInject(R.id.template_type_grid)
    private GridView mTypeGrid;
    @ViewInject(R.id.template_grid)
    private GridView mNameGrid;

    private TemplateTypeAdapter mTypeAdapter;
    private TemplateNameAdapter mNameAdapter;

    private DialogSelectPhotoFragment mSelectPhotoFragment;

    //取色控件使用的一个颜色目标颜色
    private int mCurrentColor = Color.TRANSPARENT;

    private PickFileUtil mPickUtil;
    private UploadManager mUploadManager;

    /**
     * The item being edited. When set, its saved body is fetched into the editor, and its content
     * type picks the template types unless mContentIndex is also set.
     */
    private IContent mContent;

    /**
     * Takes precedence over mContent as the source of the content type used to list template
     * types.
     */
    private ContentIndex mContentIndex;

    private ContentService mContentService;

    private boolean isEdit;

    /**
     * Runs once, from BaseFragment.onCreateView after injection, so mEditor and both grids exist
     * here. The EventBus registration made here is undone in onDestroy.
     */
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        EventBus.getDefault().register(this);
        mUploadManager = UploadManager.newInstance();
        mUploadManager.setUploadListener(this);
        initEditor();
        mPickUtil = new PickFileUtil(getActivity());
        mSelectPhotoFragment = new DialogSelectPhotoFragment();
        setupView(mContent);
        // Must be created before getTemplateType runs below, because that call starts getContent,
        // which uses this service.
        mContentService = RetrofitUtil.getService(ContentService.class);
        // With neither value set, no template types are listed and no saved body is loaded.
        if (mContentIndex != null) {
            getTemplateType(mContentIndex.contentInfo.contentType);
        } else if (mContent != null) {
            getTemplateType(mContent.getContentType());
        }
        getContext();
        // A click on the already selected type is ignored. Otherwise the highlight moves and the
        // type is posted for onGetEvent, so the names grid reloads only on a real change.
        mTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int currentPosi = mTypeAdapter.getmCurrentSelectedPosition();
                if (position != currentPosi) {
                    mTypeAdapter.setmCurrentSelectedPosition(position);
                    mTypeAdapter.notifyDataSetChanged();
                    TemplateType type = mTypeAdapter.getItem(position);
                    EventBus.getDefault().post(new EventWrapper(type, AddContentContentFragment.class, REQUEST_TYPE_SELECT));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than when the view goes, matching the single
        // registration in onOnlyOnceInit.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every EventWrapper. isMatch keeps only events addressed to this class with one of
     * the two request codes, and the two checks are independent.
     */
    @Subscribe
    public void onGetEvent(EventWrapper eventWrapper) {
        if (EventWrapper.isMatch(eventWrapper, getClass(), REQUEST_TYPE_SELECT)) {
            TemplateType type = ((TemplateType) eventWrapper.data);
            getTemplateName(type);
        }
        if (EventWrapper.isMatch(eventWrapper, getClass(), REQUEST_NAME_SELECT)) {
            TemplateName name = (TemplateName) eventWrapper.data;
            getTemplateContent(name.id);
        }
    }

    /**
     * Loads the saved body over Retrofit, keyed by the content's English name and its id.
     * Integer.valueOf throws NumberFormatException if the id string is not a decimal int. Does
     * nothing when mContent is null.
     */
    private void getContent() {
        if (mContent != null) {
            if (mContentService == null) {
                Log.d("mc", "aaaaaaa");
            } else {
                Log.d("mc", "bbbbbb");
            }
            Call<CommonResult<ContentDetail>> call = mContentService.detail(mModel.getAuthorization(), mContent.getContentEngName(), Integer.valueOf(mContent.getId()));
            call.enqueue(new RetrofitCallback<CommonResult<ContentDetail>>() {
                @Override
                public void onResponse(Call<CommonResult<ContentDetail>> call, Response<CommonResult<ContentDetail>> response) {
                    // A non-2xx reply has no body, and an error result may lack its message and data.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    Log.d("mc", response.body().errMsg + "");
                    Log.d("mc", response.body().errCode + "");
                    // Only errCode 0 replaces the editor's HTML. Any other code leaves what is
                    // already there.
                    if (response.body().errCode == 0) {
                        Log.d("mc", response.body().data.content + "");
                        mEditor.setHtml(response.body().data.content);
                    }
                }

                @Override
                public void onFailure(Call<CommonResult<ContentDetail>> call, Throwable t) {
                    super.onFailure(call, t);
                    t.printStackTrace();
                    // Transport failures only print the stack trace and show a "network error"
                    // toast; the editor is left unchanged.
                    Toast.makeText(mModel.mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Pads 10 on every side, shows placeholder text while the editor is empty, and starts
     * left-aligned.
     */
    private void initEditor() {
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("在此输入文字");
        mEditor.setAlignLeft();
    }

    /**
     * Stores the item for onOnlyOnceInit; a call made after the first view is built is not picked
     * up there.
     */
    public void setContent(IContent content, boolean isEdit) {
        mContent = content;
        this.isEdit = isEdit;
    }

    /**
     * Same timing rule as setContent; the index's contentInfo.contentType is read once in
     * onOnlyOnceInit.
     */
    public void setContentIndex(ContentIndex contentIndex) {
        mContentIndex = contentIndex;
    }

    private void setupView(IContent content) {
    }

    /**
     * Returns null with a toast when the editor holds no HTML, and null with no toast when the
     * view has not been injected yet. Callers should treat null as having no body.
     */
    public String getHtml() {
        String html = null;
        if (mEditor != null) {
            html = mEditor.getHtml();
            if (TextUtils.isEmpty(html)) {
                Toast.makeText(mModel.mContext, "请输入正文", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        return html;
    }


    /**
     * Starts the saved-body load first, then requests template types over Volley, so both requests
     * are in flight together.
     */
    private void getTemplateType(int contentType) {
        getContent();

        mModel.mDataFetcher.getContentTemplateType(mModel.mLoginResult.accessToken, contentType, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("mc88", response);
                CommonResult<List<TemplateType>> result = null;
                // A response that fails to parse is dropped silently; the grid keeps whatever it
                // showed before.
                try {
                    result = GsonConverter.toCommonResultTemTypeList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (result != null && result.errCode == 0) {
                    List<TemplateType> types = result.data;
                    // A null list becomes empty, so a success with no data clears the grid instead
                    // of failing. The adapter is built on the first success and only updated after
                    // that.
                    if (types == null) {
                        types = new ArrayList<>();
                    }
                    if (mTypeAdapter == null) {
                        mTypeAdapter = new TemplateTypeAdapter(types);
                        mTypeGrid.setAdapter(mTypeAdapter);
                    } else {
                        mTypeAdapter.update(types);
                    }
                } else {
                    Toast.makeText(mModel.mContext, "获取模板类型失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, mModel.mErrorListener);
    }

    /**
     * Unlike the type load, a parse failure here is treated as having no templates: a toast is
     * shown and the names grid is emptied.
     */
    private void getTemplateName(TemplateType type) {
        mModel.mDataFetcher.getContentTemplateName(mModel.mLoginResult.accessToken, type.id, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("mc88", response);
                CommonResult<List<TemplateName>> result = null;
                try {
                    result = GsonConverter.toCommonResultTemNameList(response);
                } catch (Exception e) {
                    Toast.makeText(mModel.mContext, "没有模版数据", Toast.LENGTH_SHORT).show();
                    List<TemplateName> names = new ArrayList<>();

                    if (mNameAdapter == null) {
                        mNameAdapter = new TemplateNameAdapter(names);
                        mNameGrid.setAdapter(mNameAdapter);
                    } else {
                        mNameAdapter.update(names);
                    }


                    return;
                }
                // Null data is shown as an empty grid. Any non-zero errCode shows the failure
                // toast and leaves the grid as it was.
                if (result != null && result.errCode == 0) {
                    List<TemplateName> names = result.data;
                    if (names == null) {
                        names = new ArrayList<>();
                    }
                    if (mNameAdapter == null) {
                        mNameAdapter = new TemplateNameAdapter(names);
                        mNameGrid.setAdapter(mNameAdapter);
                    } else {
                        mNameAdapter.update(names);
                    }
                } else {
                    Toast.makeText(mModel.mContext, "获取模板类型失败", Toast.LENGTH_SHORT).show();
                    Log.d("mc88", "aaaassdz");
                }
            }
        }, mModel.mErrorListener);
    }


    /**
     * setHtml replaces the whole editor body with the template, so any text already typed is lost.
     */
    private void getTemplateContent(String templateId) {
        mModel.mDataFetcher.getContentTemplate(mModel.mLoginResult.accessToken, templateId, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<TemplateContent> result = null;
                try {
                    result = GsonConverter.toCommonResultTemContent(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (result != null && result.errCode == 0) {
                    TemplateContent content = result.data;
                    // A success with no data leaves the editor untouched.
                    if (content != null) {
                        mEditor.setHtml(content.templateContent);
                    }
                } else {
                    Toast.makeText(mModel.mContext, "获取模板类型失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, mModel.mErrorListener);
    }


    /**
     * xUtils binds clicks on these seven ids to this method. The camera button only opens the
     * photo dialog; the picked image arrives later through getActivityResult.
     */
    @Event({
            R.id.undo, R.id.italic, R.id.redo, R.id.text_color, R.id.bg,
            R.id.cam, R.id.bold
    })
    private void editorClick(View v) {
        switch (v.getId()) {
            case R.id.undo:
                mEditor.undo();
                break;
            case R.id.redo:
                mEditor.redo();
                break;
            case R.id.text_color:
                showTextColorPicker();
                break;
            case R.id.bg:
                showBgColorPicker();
                break;
            case R.id.cam:
                mSelectPhotoFragment.show(getChildFragmentManager(), "select_photo");
                break;
            case R.id.bold:
                mEditor.setBold();
                break;
            case R.id.italic:
                mEditor.setItalic();
                break;
        }
    }

    /**
     * Opens at mCurrentColor (transparent at first) with a flower wheel of density 12. Confirming
     * stores the colour and applies it to the text; cancelling changes nothing.
     */
    private void showTextColorPicker() {
        ColorPickerDialogBuilder
                .with(mModel.mContext)
                .setTitle("请选择颜色")
                .initialColor(mCurrentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("确定", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        mCurrentColor = selectedColor;
                        mEditor.setTextColor(mCurrentColor);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Shares mCurrentColor with the text picker, so each picker opens on whichever colour was last
     * confirmed in either one.
     */
    private void showBgColorPicker() {
        ColorPickerDialogBuilder
                .with(mModel.mContext)
                .setTitle("请选择颜色")
                .initialColor(mCurrentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("确定", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        mCurrentColor = selectedColor;
                        mEditor.setTextBackgroundColor(mCurrentColor);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }


    /**
     * Not an override, so this runs only when the host forwards an activity result. requestCode is
     * not checked, and any RESULT_OK is treated as a picked image. The image is bounded to
     * 400x400, saved to a temp file named after the original, queued and uploaded. The loading
     * indicator stays up until onAllFinished.
     */
    public void getActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            File file = mPickUtil.getFileByData(data);
            Bitmap compressBm = BitmapUtil.getBitmapThumbnail(file, 400, 400);
            File compressFile = IOUtils.getTmpCompressFile(file.getName());
            BitmapUtil.saveBitmapFile(compressBm, compressFile);
            UploadManager.UploadInfo uploadInfo = mModel.mDataFetcher.getImgUploadInfo(mModel.mLoginResult.accessToken, mUploadManager, compressFile);
            mUploadManager.addUploadInfo(uploadInfo);
            mUploadManager.start();
            mModel.showLoading(true);
        }
    }

    /**
     * Upload progress is not shown.
     */
    @Override
    public void onLoading(int filePosition, int totalFileSize, long total, long current) {

    }

    /**
     * Hides the loading indicator first, on every outcome. Only the first successful upload is
     * read. Its image_url is inserted with alt text "img" when errCode is 0, and a non-zero code
     * shows a toast. With no success nothing else happens.
     */
    @Override
    public void onAllFinished(List<UploadManager.UploadInfo> successUploads, List<UploadManager.UploadInfo> errorUploads, boolean isAllSuccess) {
        mModel.showLoading(false);
        if (successUploads.size() > 0) {
            String response = successUploads.get(0).result;
            CommonResult<UploadedImgInfo> result = GsonConverter.toCommonResultUploadedImgInfo(response);
            if (result.errCode != 0) {
                Toast.makeText(mModel.mContext, "上传图片异常", Toast.LENGTH_SHORT).show();
            } else {
                UploadedImgInfo imgInfo = result.data;
                mEditor.insertImage(imgInfo.image_url, "img");
            }
        }
    }

}
