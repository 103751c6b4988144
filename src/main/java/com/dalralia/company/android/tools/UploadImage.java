/*
 * Opens the system screens for picking a gallery image, taking a photo or cropping. Each is
 * started with startActivityForResult, so results return to the given activity's onActivityResult
 * under the album, photo and crop request codes from Constants. Photos go to the fixed upload file
 * from Tools.initUploadFile.
 */
package com.dalralia.company.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalralia.company.android.constants.Constants;

/**
 * 选择图片：相册、拍照、裁剪，结果回到发起的Activity的onActivityResult
 */
public class UploadImage {
    private static Activity activity;

    /**
     * type 0 相册，1 拍照（存到Tools.initUploadFile()）
     */
    public static void upload(Activity mActivity, int type) {
        activity = mActivity;
        // Any type other than 0 takes the camera path.
        if (type == 0) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_ALBUM);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to upload.jpg rather than
            // returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Tools.initUploadFile()));
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_GRAPH);
        }
    }

    /**
     * 系统裁剪，正方形，结果写入output
     */
    public static void cropImage(Activity activity, Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // A 1:1 aspect and a 300 by 300 output give a square 300-pixel image. return-data false
        // sends the result to output rather than into the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_CUT);
    }
}
