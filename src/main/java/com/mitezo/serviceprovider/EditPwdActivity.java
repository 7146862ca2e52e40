/*
 * Changes the signed-in user's password. Saripaar checks the three fields against their
 * annotations, and its listener callbacks record the outcome in mIsPass. The save click sends the
 * update request through the Retrofit user service only when that flag is true. A successful reply
 * shows a toast and closes the screen.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mitezo.entity.CommonResult;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.UserService;
import com.like.likeutils.network.RetrofitCallback;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_edit_pwd)
public class EditPwdActivity extends BaseActivity implements Validator.ValidationListener {
    @NotEmpty(message = "请输入原密码")
    @ViewInject(R.id.old_pwd)
    @Order(0)
    private EditText mOldPwd;
    @NotEmpty(message = "请输入新密码")
    @ViewInject(R.id.new_pwd)
    @Order(1)
    @Password
    private EditText mNewPwd;
    @ConfirmPassword(message = "两次密码不一致")
    @ViewInject(R.id.confirm_pwd)
    @Order(2)
    private EditText mConfirmPwd;
    private UserService mUserService;
    private Validator mValidator;
    /**
     * Only the validation callbacks write this flag. It stays false until a validation passes and
     * is reset on every failure, so a later failed attempt blocks the request again.
     */
    private boolean mIsPass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserService = RetrofitUtil.getService(UserService.class);
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    @Event(R.id.save)
    private void saveClick(View v) {
        // The listener callbacks run inside validate(), so mIsPass already reflects this attempt
        // when the next line reads it.
        mValidator.validate();
        if (mIsPass) {
            String oldPwd = mOldPwd.getText().toString();
            String newPwd = mNewPwd.getText().toString();
            String confirmPwd = mConfirmPwd.getText().toString();
            // The authorization comes from the shared login state, and the three raw field values
            // go in the request body. The call runs asynchronously.
            mUserService.updatePwd(m.getAuthorization(), new com.mitezo.entity.Password(oldPwd, newPwd, confirmPwd)).enqueue(new RetrofitCallback<CommonResult<String>>() {
                @Override
                public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                    super.onResponse(call, response);
                    CommonResult<String> result = response.body();
                    // An error status has no body; it and any non-zero errCode show a message and
                    // the screen stays open.
                    if (result == null)
                        Toast.makeText(m.mContext, "服务器错误", Toast.LENGTH_SHORT).show();
                    else if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else
                        Toast.makeText(m.mContext, result.errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errs) {
        // Only the first error's message is shown, so the user fixes one field at a time.
        String msg = errs.get(0).getCollatedErrorMessage(m.mContext);
        Toast.makeText(m.mContext, msg, Toast.LENGTH_SHORT).show();
        mIsPass = false;
    }

    @Override
    public void onValidationSucceeded() {
        mIsPass = true;
    }
}
