/*
 * Dialog that starts a photo pick, either from the camera or from a file, through PickFileUtil. An
 * optional request code picks between the util's overloads, and the dialog closes after either
 * choice.
 */
package com.mitezo.dialog;

import android.os.Bundle;
import android.view.View;

import com.mitezo.serviceprovider.R;
import com.like.likeutils.util.PickFileUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.dialog_select_photo)
public class DialogSelectPhotoFragment extends BaseDialogFragment {

    /**
     * -1 marks "no request code set"; in that case the overloads without a code are used.
     */
    private int mRequest = -1;

    PickFileUtil mPickUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPosition(0.7f, WRAP_CONTENT, DEFAULT_GRAVITY);
        // Built in onCreate from the host activity, so both click handlers depend on onCreate
        // having run.
        mPickUtil = new PickFileUtil(getActivity());
    }

    public void setRequest(int request) {
        this.mRequest = request;
    }

    @Event(R.id.from_camera)
    private void fromCameraClick(View v) {
        if (mRequest != -1) {
            mPickUtil.takePhoto(null, mRequest);
        } else {
            mPickUtil.takePhoto(null);
        }
        dismiss();
    }

    @Event(R.id.from_file)
    private void fromFileClick(View v) {

        if (mRequest != -1) {
            mPickUtil.fromFile(mRequest);
        } else {
            mPickUtil.fromFile();
        }
        dismiss();
    }
}
