/*
 * Single-field text editor. It shows "请填写" followed by the title extra, pre-fills any content
 * extra, and on save posts the entered text on the default EventBus tagged with the request extra,
 * then closes. The tag lets the screen that opened this one tell which field the text belongs to.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_multiline_text)
public class MultiLineTextActivity extends BaseActivity {
    /**
     * Intent extra keys. The value passed under TAG is echoed back in the posted EventWrapper.
     */
    public static final String TAG = "request";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    @ViewInject(R.id.title)
    private TextView mTitle;

    @ViewInject(R.id.content)
    private EditText mContent;

    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        mTag = data.getStringExtra(TAG);
        String title = data.getStringExtra(TITLE);
        mTitle.setText("请填写" + title);

        String content = data.getStringExtra(CONTENT);
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(content);
        }
    }

    @Event(R.id.save)
    private void saveClick(View view) {
        String content = mContent.getText().toString();
        // Empty input is refused with a toast, and the screen stays open.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(m.mContext, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            EventBus.getDefault().post(new EventWrapper(content, mTag));
            finish();
        }
    }

}
