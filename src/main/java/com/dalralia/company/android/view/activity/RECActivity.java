/*
 * Records a video with the system capture app and uploads it for the logged-in seller. Recording
 * starts as soon as the screen opens and again from the button, and both go through a camera
 * permission request. When the capture app returns a video Uri, uploadVideo posts it with the
 * stored userId. On success it saves the returned address under videoUrl in preferences and closes
 * the screen.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制服务视频：用系统相机录制，上传后保存视频地址
 */
public class RECActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_VIDEO = 1;
    private Button btn_rec;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_rec;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        // Capture is launched straight away, so the button is only there to try again, for example
        // after a cancelled recording.
        startRecord();
    }

    private void initViews() {
        title.setText(R.string.screen_rec_title);
        btn_rec = (Button) findViewById(R.id.btn_rec);
    }

    private void setListeners() {
        btn_rec.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rec:
                startRecord();
                break;
        }
    }

    private void startRecord() {
        // requestPermission gets the camera permission and two Runnables. The first opens any app
        // handling ACTION_VIDEO_CAPTURE; the second is empty.
        requestPermission(Constants.CAMERA, "android.permission.CAMERA", new Runnable() {
            @Override
            public void run() {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_VIDEO);
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture that returns a content Uri is uploaded. A cancelled recording
        // or a result without data is ignored, and the screen stays open.
        if (requestCode == REQUEST_CODE_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadVideo(data.getData());
        }
    }

    private void uploadVideo(Uri video) {
        // This check comes first, so with no network nothing is read and no dialog appears.
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        params.put("usSeller", (int) SharedPreferencesUtils.get(this, "userId", -1));
        try {
            // The stream is sent as video.mp4 with type video/mp4, and the last argument lets the
            // library close the stream after sending.
            params.put("file", getContentResolver().openInputStream(video), "video.mp4", "video/mp4", true);
        } catch (FileNotFoundException e) {
            MyToast.makeTextAnim(this, R.string.no_file_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, R.string.uploading);
        HttpUtil.post(new Constants().uploadVideo, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "uploadVideo onSuccess--jsonObject:" + jsonObject);
                // When Tools.jsonResult, given the dialog, returns true, the handler stops without
                // saving anything.
                if (Tools.jsonResult(RECActivity.this, jsonObject, progressDialog)) {
                    return;
                }
                try {
                    // If dataCollection is missing, the JSONException is caught, nothing is saved
                    // and the screen stays open.
                    SharedPreferencesUtils.put(RECActivity.this, "videoUrl", jsonObject.getString("dataCollection"));
                    finish();
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "uploadVideo onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(RECActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both onSuccess and onFailure, so the dialog is dismissed
                // either way.
                progressDialog.dismiss();
            }
        });
    }
}
