/*
 * Pick-one list dialog. The caller sets the texts and a reply tag before showing; clicking a row
 * posts that TextBase together with the tag, then closes the dialog.
 */
package com.mitezo.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitezo.adapter.TextAdapter;
import com.mitezo.entity.TextBase;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_list)
public class DialogTextListFragment extends BaseDialogFragment {

    @ViewInject(R.id.list)
    private ListView mList;
    private List<TextBase> mTexts;
    private TextAdapter mAdapter;
    private String mTag;

    public void setTexts(List<TextBase> datas) {
        this.mTexts = datas;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    @Override
    protected void onSetPosition() {
        setPosition(0.7f, 0.7f, DEFAULT_GRAVITY);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // The adapter is created only when texts were set before the view is created; otherwise
        // the list is left without an adapter.
        if (mTexts != null) {
            mAdapter = new TextAdapter(mTexts);
            mList.setAdapter(mAdapter);
        }
    }

    @Event(value = R.id.list, type = ListView.OnItemClickListener.class)
    private void listClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list given to TextAdapter, so the item posted is the row that
        // was tapped.
        TextBase text = mAdapter.getItem(position);
        EventBus.getDefault().post(new EventWrapper(text, mTag));
        dismiss();
    }
}
