/*
 * Lets a seller change their display name and portrait, and opens video recording or playback.
 * initData fills the avatar and name from a SellerInfo intent extra or, without one, from
 * SharedPreferences; the TextWatcher keeps the save button enabled only while the name is
 * non-empty. Tapping the avatar starts a gallery or camera pick whose result comes back through
 * onActivityResult, is cropped into imageFile, re-encoded by saveBitmap and posted by uploadImage,
 * which stores the server's new portrait value. The save button posts only the name through
 * saveInfo, then broadcasts "action_profile" and closes the screen.
 */
package com.dalralia.company.android.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.SellerInfo;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.tools.UploadImage;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout view_video;
    private Button btn_save;
    private SimpleDraweeView user_icon;
    private EditText edit_name;
    /**
     * oldHeadIcon holds the portrait value in the form the server returns; it is decoded only for
     * display and is sent raw as oldPortraitPath on the next upload.
     */
    private String oldHeadIcon, username;
    private SellerInfo sellerInfo;
    /**
     * Crop output URI, which onActivityResult reads back once cropping returns; wherever it is
     * assigned, it points at imageFile.
     */
    Uri croppedImage;
    /**
     * Scratch file recreated by Tools.initUploadFile each time the avatar is tapped; the crop is
     * written here and it is what uploadImage posts.
     */
    private File imageFile;
    Uri uri;
    /**
     * When non-empty, onClick opens the playback screen instead of the recorder.
     */
    private String videoUrl;


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        // initData must follow setListeners: its setText on the name field fires the TextWatcher,
        // which enables the save button when the loaded name is non-empty.
        initData();
    }

    private void initViews() {
        btn_save = (Button) findViewById(R.id.btn_save);
        user_icon = (SimpleDraweeView) findViewById(R.id.user_icon);
        edit_name = (EditText) findViewById(R.id.edit_name);
        view_video = (RelativeLayout) findViewById(R.id.view_video);
    }

    private void setListeners() {
        user_icon.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        view_video.setOnClickListener(this);
        edit_name.addTextChangedListener(textWatcher);
    }

    private void initData() {
        title.setText(R.string.edit_info);
        // The intent extra takes precedence; without it only portrait and name come from
        // preferences and videoUrl stays null.
        sellerInfo = (SellerInfo) getIntent().getSerializableExtra("sellerInfo");
        if (sellerInfo == null) {
            oldHeadIcon = SharedPreferencesUtils.get(EditInfoActivity.this, "userPortrait", "") + "";
            username = SharedPreferencesUtils.get(EditInfoActivity.this, "userName", "") + "";
        } else {
            oldHeadIcon = sellerInfo.getUsHeadm();
            username = sellerInfo.getUsName();
            videoUrl = sellerInfo.getUsVideo();
        }
        if (!Tools.isEmpty(oldHeadIcon)) {
            // The stored value goes through Tools.Base64ToString before parsing, so oldHeadIcon
            // itself is never shown directly.
            Uri uri = Uri.parse(Tools.Base64ToString(oldHeadIcon));
            user_icon.setImageURI(uri);
        }
        if (username != null) {
            edit_name.setText(username);
            // Puts the cursor after the last character of the loaded name.
            edit_name.setSelection(username.length());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when returning from another activity, so a non-empty "videoUrl" preference
        // overwrites the value from the intent; an empty one keeps the current value.
        String tempVideoUrl = SharedPreferencesUtils.get(EditInfoActivity.this, "videoUrl", "") + "";
        if (!Tools.isEmpty(tempVideoUrl)) videoUrl = tempVideoUrl;
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String nickname = edit_name.getText() + "";
            // The watcher sits on edit_name, so s and the field's text are the same content and
            // the button is enabled exactly when the name has at least one character; clearing the
            // field disables it.
            if (s.length() != 0 && nickname.length() != 0) {
                btn_save.setEnabled(true);
            } else {
                btn_save.setEnabled(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_icon:

                // A fresh target file is made before each pick so that the crop and upload write
                // to and read from it.
                imageFile = Tools.initUploadFile();
                View view = LayoutInflater.from(EditInfoActivity.this).inflate(R.layout.custom_dialog_upload_bottom, null);
                final AlertDialog dialog = DialogTool.createUploadDialog(EditInfoActivity.this, view);
                view.findViewWithTag(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The option tagged 0 starts a pick with mode 0 without asking for any
                        // permission.
                        UploadImage.upload(EditInfoActivity.this, 0);
                    }
                });
                view.findViewWithTag(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // The option tagged 1 starts mode 1 only after CAMERA is granted; the
                        // denial Runnable is empty, so a refusal does nothing beyond the already
                        // dismissed dialog.
                        requestPermission(Constants.CAMERA, "android.permission.CAMERA", new Runnable() {
                            @Override
                            public void run() {
                                UploadImage.upload(EditInfoActivity.this, 1);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                });

                break;
            case R.id.view_video:
                // Both video screens are reached only once RECORD_AUDIO is granted; on refusal
                // nothing happens.
                requestPermission(Constants.RECORD_AUDIO, "android.permission.RECORD_AUDIO", new Runnable() {
                    @Override
                    public void run() {
                        if (Tools.isEmpty(videoUrl)) {
                            Intent intent = new Intent(EditInfoActivity.this, RECActivity.class);
                            startActivity(intent);
                        } else {
                            // videoType 1 and the current URL are passed so the next screen works
                            // on the existing video.
                            Intent intent = new Intent(EditInfoActivity.this, VideoAuthActivity.class);
                            intent.putExtra("videoType", 1);
                            intent.putExtra("videoURL", videoUrl);
                            startActivity(intent);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });

                break;

            case R.id.btn_save:
                saveInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and crops are ignored, leaving the avatar unchanged.
        if (resultCode == RESULT_OK) {
            // imageFile is lost when the process was killed while the camera or gallery was in front
            if (imageFile == null) imageFile = Tools.initUploadFile();
            switch (requestCode) {
                // picked from gallery
                case Constants.REQUEST_CODE_PHOTO_ALBUM:
                    croppedImage = Uri.fromFile(imageFile);
                    if (data != null) {
                        Uri uri = data.getData();
                        // The picked image is the crop source and imageFile the destination; a
                        // null data intent skips cropping entirely.
                        UploadImage.cropImage(this, uri, croppedImage);
                    }
                    break;
                // taken with camera
                case Constants.REQUEST_CODE_PHOTO_GRAPH:
                    croppedImage = Uri.fromFile(imageFile);
                    uri = croppedImage;
                    // The camera result lives in imageFile, so the same URI is passed as both crop
                    // source and destination.
                    UploadImage.cropImage(this, uri, croppedImage);
                    break;
                // crop finished
                case Constants.REQUEST_CODE_PHOTO_CUT:
                    if (croppedImage != null) {
                        Log.e("eeeeeeeeeeeeeeeee", "croppedImage:" + croppedImage);
                        try {
                            // If croppedImage was lost with the process this branch is skipped; a
                            // decoding failure is only printed and nothing is uploaded.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), croppedImage);
                            Log.e("eeeeeeeeeeeeeeeee", "bitmap:" + bitmap);
                            saveBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Re-encodes the cropped image into imageFile as JPEG at quality 90 and then starts the
     * upload.
     */
    public void saveBitmap(Bitmap bitmap) {
        try {
            // createNewFile returns false when the file already exists, and the stream below then
            // overwrites it.
            imageFile.createNewFile();
            OutputStream outStream = null;
            outStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Log.w("ImageFileCache", "FileNotFoundException");
        } catch (IOException e) {
            Log.w("ImageFileCache", "IOException");
        }
        // Runs after the try block, so the upload proceeds whether or not the write succeeded;
        // write errors are only logged.
        uploadImage();
    }

    /**
     * Posts imageFile as the "file" part together with the request head, the previous portrait
     * value and the seller id.
     */
    private void uploadImage() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(EditInfoActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(EditInfoActivity.this, R.string.uploading);

        RequestParams params = new RequestParams();
        String head = new JsonUtil(EditInfoActivity.this).httpHeadToJson(EditInfoActivity.this);
        params.put("head", head);
        Log.e("eeeeeeeeeeee", "oldHeadIcon:" + oldHeadIcon);
        params.put("oldPortraitPath", oldHeadIcon == null ? "" : oldHeadIcon);

        // Defaults to -1 when no id is stored; the cast expects the preference to hold an Integer.
        int userId = (Integer) SharedPreferencesUtils.get(EditInfoActivity.this, "userId", -1);
        params.put("usSeller", userId);
        try {
            // RequestParams.put throws FileNotFoundException when the file is missing; the dialog
            // is dismissed by hand here because no request is sent and so no onFinish follows.
            params.put("file", imageFile);
        } catch (FileNotFoundException e) {
            MyToast.makeTextAnim(EditInfoActivity.this, R.string.no_file_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            progressDialog.dismiss();
            return;
        }

        HttpUtil.post(new Constants().uploadPortrait, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "uploadPortrait onSuccess--jsonObject:" + jsonObject);
                // Only a false result from Tools.jsonResult lets the response be read; the
                // returned value then replaces oldHeadIcon in memory and in preferences, so the
                // next upload names it as the old portrait.
                if (!Tools.jsonResult(EditInfoActivity.this, jsonObject, progressDialog)) {
                    try {
                        oldHeadIcon = jsonObject.getString("dataCollection");
                        SharedPreferencesUtils.put(EditInfoActivity.this, "userPortrait", oldHeadIcon);
                        Uri uri = Uri.parse(Tools.Base64ToString(oldHeadIcon));
                        user_icon.setImageURI(uri);
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "uploadImg onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(EditInfoActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // no answer, or a JSON error body
                onFailure(statusCode, headers, "" + errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                // Called after both success and failure, so the progress dialog closes in every
                // case that reaches the request.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Sends only the edited name; the portrait was already uploaded when its crop finished.
     */
    private void saveInfo() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(EditInfoActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(EditInfoActivity.this, R.string.submit);

        RequestParams params = new RequestParams();
        String head = new JsonUtil(EditInfoActivity.this).httpHeadToJson(EditInfoActivity.this);
        params.put("head", head);
        params.put("usName", "" + edit_name.getText());

        HttpUtil.post(new Constants().updateSellerName, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "updateSellerName onSuccess--jsonObject:" + jsonObject);
                if (!Tools.jsonResult(EditInfoActivity.this, jsonObject, progressDialog)) {
                    // Preferences change only after the server accepts, and the "action_profile"
                    // broadcast lets listening screens pick up the new name before this one
                    // closes.
                    SharedPreferencesUtils.put(EditInfoActivity.this, "userName", edit_name.getText() + "");
                    Intent mIntent = new Intent("action_profile");
                    sendBroadcast(mIntent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "updateSellerName onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(EditInfoActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });

    }
}
