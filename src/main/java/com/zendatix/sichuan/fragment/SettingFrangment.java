/*
 * Runs the settings screen: it opens the other app screens from rows, shows a badge for new system
 * messages, toggles the auto-connect preference, logs the user out, and changes the user's avatar.
 * The avatar flow starts with a chooser dialog and goes to a gallery pick or a camera capture.
 * onActivityResult then either decodes the image directly (Marshmallow and later) or sends it
 * through a crop activity first. The result is shown, handed to MainActivity, saved to private
 * storage by SaveToDisc, and uploaded in two steps by updateUserPortrait. The fields
 * mCurrentPhotoPath, encryptedUserId and dialog carry state between these steps, so onStart must
 * have run before a photo file is created or saved.
 */
package com.zendatix.sichuan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.AboutUsActivity;
import com.zendatix.sichuan.activity.BindDeviceActivity;
import com.zendatix.sichuan.activity.CardActivationActivity;
import com.zendatix.sichuan.activity.Login;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.activity.MyCarData;
import com.zendatix.sichuan.activity.SystemMessageActivity;
import com.zendatix.sichuan.activity.ModifyPasswordActivity;
import com.zendatix.sichuan.activity.WebViewHaveHeadActivity;
import com.zendatix.sichuan.activity.WeizhangListActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.LogoutRequestModel;
import com.zendatix.sichuan.models.requestModels.UserPortraitRequestMode;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.LogoutRequest;
import com.zendatix.sichuan.request.UserPortraitRequest;
import com.zendatix.sichuan.ui_elements.ActionSheetDialog;
import com.zendatix.sichuan.utilities.BitmapUtils;
import com.zendatix.sichuan.utilities.CryptoUtils;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;
import com.zendatix.sichuan.utilities.ManagePermissions;
import com.zendatix.sichuan.utilities.ToastUtils;
import com.zendatix.sichuan.utilities.PreferenceStore;
import com.evvirix.journey.utils.JourneyConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click target except the auto-connect switch is routed through this fragment's onClick; the
 * switch has its own listener class.
 */
public class SettingFrangment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_CROP_ICON = 3;
    /**
     * Size in pixels of the crop output, and the floor decodeAvatar keeps both sides at or above
     * while halving.
     */
    private static final int DEFAULT_HEIGHT = 120;
    private static final int DEFAULT_WIDTH = 120;
    private ImageView system_messages;
    private CircleImageView avatarImageView;
    private Dialog dialog;
    private TextView mChooseFromPhotosLayout;
    private TextView mTakePhotoLayout;
    /**
     * Set in onStart only when the logged-in app id is non-zero; otherwise it keeps its default 0.
     */
    int userId;
    private RelativeLayout mBluetoothDevicesHolder;
    /**
     * Last bitmap returned by the crop activity.
     */
    private Bitmap photo;
    /**
     * Filesystem path of the image being processed, written by createImageFile for camera shots or
     * by the gallery query, and read by decodeAvatar and cropPicture.
     */
    private String mCurrentPhotoPath;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT, so the full-size capture lands in the temp
     * file.
     */
    private Uri uriPhoto;
    /**
     * HMAC-SHA1 of the user id keyed with the user's secret, computed in onStart; it is the
     * temp-file prefix and the name of the saved avatar file.
     */
    private String encryptedUserId;
    private String TAG = "SettingFrangment";
    /**
     * Storage key and upload token from the portrait request's response, read by the upload step.
     */
    private String portraitKey;
    private String portraittoken;
    /**
     * Created on the first upload and reused for later ones.
     */
    private UploadManager uploadManager;
    private TextView textTitle;
    private RelativeLayout messages;
    private ImageView iv_system_message_exist;
    /**
     * Cached badge flag; it is reread from preferences in onCreateView and again in onResume.
     */
    private boolean ishavemessage;
    private TextView mUserName;
    private RelativeLayout rl_my_car;
    private ImageView auto_check_cb; //自动连接行程的开关
    private boolean isAutocheckJourney;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        mBluetoothDevicesHolder = view.findViewById(R.id.bluetoothDevicesHolder);
        mBluetoothDevicesHolder.setOnClickListener(this);
        textTitle = view.findViewById(R.id.textTitle);
        textTitle.setText("设置");
        mBluetoothDevicesHolder.setClickable(true);

        avatarImageView = view.findViewById(R.id.user_portrait);
        avatarImageView.setOnClickListener(this); //头像
        //使用帮助 账户设置 违章查询 关于我们 激活 退出
        RelativeLayout use_helpe = view.findViewById(R.id.use_helpe);
        RelativeLayout illegalquery = view.findViewById(R.id.Illegal_query);
        RelativeLayout logout = view.findViewById(R.id.logout);
        RelativeLayout mUserSet = view.findViewById(R.id.account_set);
        RelativeLayout Illegal_query = view.findViewById(R.id.Illegal_query);
        Illegal_query.setOnClickListener(this);
        RelativeLayout aboutus = view.findViewById(R.id.about_us);
        RelativeLayout activation = view.findViewById(R.id.activation);
        activation.setOnClickListener(this);
        use_helpe.setOnClickListener(this);
        mUserName = view.findViewById(R.id.tv_username);
        rl_my_car = view.findViewById(R.id.rl_my_car);
        rl_my_car.setOnClickListener(this);
        mUserSet.setOnClickListener(this);
        logout.setOnClickListener(this);
        //自动连接的控件
        auto_check_cb = view.findViewById(R.id.auto_check_cb);
        // Not routed through onClick; OnShockClickListenerImpl flips the stored flag and the icon.
        auto_check_cb.setOnClickListener(new OnShockClickListenerImpl());  //自动连接行程的单击事件

        // Default true, so with nothing stored the switch starts in the on state.
        isAutocheckJourney = PreferenceStore.getInstance().getBoolean("isautocheckjourney", true);
        if (isAutocheckJourney == true) {
            auto_check_cb.setImageResource(R.drawable.setting_auto_check_on);
        } else {
            auto_check_cb.setImageResource(R.drawable.setting_auto_check_off);
        }

        illegalquery.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        //系统消息有是否新消息的小感叹号
        system_messages = view.findViewById(R.id.system_messages);
        iv_system_message_exist = view.findViewById(R.id.iv_system_message_exist);
        // Default false, so the badge stays hidden until a true flag has been stored.
        ishavemessage = PreferenceStore.getInstance().getBoolean("ishavemessage", false);
        if (ishavemessage == true) {
            iv_system_message_exist.setVisibility(View.VISIBLE);
        } else {
            iv_system_message_exist.setVisibility(View.INVISIBLE);
        }
        messages = view.findViewById(R.id.setting_messages);
        messages.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.user_portrait:
                // On Marshmallow and later the chooser opens only when the camera-permission check
                // returns true; otherwise this click does nothing further.
                if (GeneralUtils.isMarshmallowOrLater()) {
                    if (ManagePermissions.doWeHaveCameraPermissions(getActivity(), true))
                        photoChangeAction();
                } else {
                    photoChangeAction();
                }

                break;
            case R.id.bluetoothDevicesHolder:
                Intent bindDeviceIntent = new Intent(SDApplication.getAppContext(), BindDeviceActivity.class);
                startActivity(bindDeviceIntent);
                break;
            case R.id.rl_my_car:
                Intent myCarIntent = new Intent(getActivity(), MyCarData.class);
                startActivity(myCarIntent);
                break;
            case R.id.account_set:
                Intent intent = new Intent(SDApplication.getAppContext(), ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.Illegal_query:
                Intent weizhangIntent = new Intent(SDApplication.getAppContext(), WeizhangListActivity.class);
                startActivity(weizhangIntent);
                break;
            case R.id.setting_messages:
                // Clearing the stored flag before opening the list means onResume, which rereads
                // it, hides the badge when the user comes back.
                if (ishavemessage == true) {
                    PreferenceStore.getInstance().putBoolean(false, "ishavemessage");
                }
                Intent messagesIntent = new Intent(SDApplication.getAppContext(), SystemMessageActivity.class);

                startActivity(messagesIntent);
                break;
            case R.id.about_us:
                Intent aboutUsIntent = new Intent(SDApplication.getAppContext(), AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.activation:
                Intent activationIntent = new Intent(SDApplication.getAppContext(), CardActivationActivity.class);
                startActivity(activationIntent);
                break;

            case R.id.use_helpe:
                // The help page is shown in the web-view activity, which receives its address
                // through the linkUrl extra.
                Intent helpIntent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
                helpIntent.putExtra("linkUrl", "http://app.example/help/help_android.html");
                startActivity(helpIntent);
                break;
            case R.id.logout:

                // Logout goes through a confirmation sheet that cannot be cancelled or dismissed
                // by touching outside; logout() runs only when the item listener is called with
                // which equal to 1.
                new ActionSheetDialog(getActivity())
                        .builder()
                        .setTitle("退出后不会删除任何历史数据，" +
                                "下次登录依然可以使用本账号")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Red,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case 1:
                                                logout();
                                                break;
                                        }
                                    }
                                })
                        .show();
                break;


        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a logged-in user (non-zero app id) gets userId and encryptedUserId computed;
        // otherwise both keep their previous values.
        if (UserModel.getInstance() != null && UserModel.getInstance().getmAppId() != 0) {
            userId = UserModel.getInstance().getmAppId();
            encryptedUserId = CryptoUtils.hmacSha1(Integer.toString(userId),
                    UserModel.getInstance().getSecretKey());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is replaced only when MainActivity holds one, but the name is set on every
        // resume.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getAvatar() != null) {
            avatarImageView.setImageBitmap(MainActivity.getInstance().getAvatar());
        }
        mUserName.setText(MainActivity.getInstance().getFullName());
        // Reread so that a flag changed while another screen was open, including the one cleared
        // by the messages row, is reflected in the badge.
        ishavemessage = PreferenceStore.getInstance().getBoolean("ishavemessage", false);
        if (ishavemessage == true) {
            iv_system_message_exist.setVisibility(View.VISIBLE);
        } else {
            iv_system_message_exist.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched by show and hide gets onHiddenChanged instead of onResume, so the
        // avatar and name are refreshed here each time it becomes visible.
        if (!hidden) {
            if (MainActivity.getInstance() != null) {
                avatarImageView.setImageBitmap(MainActivity.getInstance().getAvatar());
                mUserName.setText(MainActivity.getInstance().getFullName());
            }
        }
    }

    /**
     * Sends a signed logout request for the current app id; when the transport succeeds, the local
     * session is reset and Login replaces the host activity.
     */
    private void logout() {

        LogoutRequestModel model = new LogoutRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());

        LogoutRequest request = new LogoutRequest(model);

        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) {
                if (GeneralUtils.isRequestSuccessful(request)) {
                    try {
                        // getBoolean throws JSONException when success is absent; the catch then
                        // skips the whole session reset below.
                        boolean success = request.getResponseJson().getBoolean("success");
                        // A false flag shows the error dialog, but execution continues and the
                        // session below is still cleared.
                        if (!success) {
                            showErrorDialog(SDApplication.getAppContext().getString(R.string.error_text),
                                    request.getErrorDescription());
                        }
                        // Reset the model's id, secret and device token to logged-out values
                        // before calling its logout.
                        UserModel.getInstance().setmAppId(-1);
                        UserModel.getInstance().setSecretKey("");
                        UserModel.getInstance().setmDeviceToken("");
                        UserModel.getInstance().logout();
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                        // Finishing the host removes it from the back stack, so Back from Login
                        // does not return here.
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    // On a transport failure only the error is shown and the user stays logged in.
                    showErrorDialog(SDApplication.getAppContext().getString(R.string.error_text),
                            request.getErrorDescription());
                }
            }
        });

        request.send(getActivity());

    }

    /**
     * Builds a title-less, transparent dialog from the photo chooser layout, stretched to full
     * width. It is kept in the dialog field so that both pick handlers can dismiss it.
     */
    private void photoChangeAction() {

        dialog = new Dialog(getActivity());

        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        // requestFeature has to come before setContentView; Android refuses window features once
        // content has been added.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the layout's own shapes are drawn.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        dialog.setContentView(R.layout.fragment_photo_gallery);

        // Applied after setContentView so the window keeps full width and content height.
        dialogWindow.setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        photoEdit(dialog);
        dialog.show();

    }

    /**
     * Wires the two rows of the chooser dialog: one opens the gallery, the other the camera.
     */
    private void photoEdit(Dialog dialog) {

        mChooseFromPhotosLayout = dialog.findViewById(R.id.chooseFromPhotosLayout);
        mTakePhotoLayout = dialog.findViewById(R.id.takePhotoLayout);
        //从相册选择
        mChooseFromPhotosLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadPhotoMethod();

            }
        });

        mTakePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    takePhotoMethod();
            }
        });
    }

    /**
     * Dismisses the chooser and starts the camera with a file for its output; nothing happens if
     * no camera app resolves or if the file cannot be created.
     */
    private void takePhotoMethod() {

        dialog.dismiss();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no installed app handles image capture.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                Logger.logMessage(TAG,"没有创建文件错误");
            } catch (IOException e) {

                Logger.logMessage("MyPhoto", "Occurred an error while creating the File");
                Logger.logStackTrace(TAG);
            }
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera writes to this file instead of returning a
                // thumbnail, and mCurrentPhotoPath already points at it for onActivityResult.
                uriPhoto = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }

        }
    }

    /**
     * Creates a new empty .jpg in the app's external cache directory. createTempFile adds a unique
     * middle part after the encryptedUserId prefix, and the absolute path is recorded for later
     * decoding or cropping.
     */
    private File createImageFile() throws IOException {

        File storageDir = getActivity().getExternalCacheDir();

        File image = File.createTempFile(encryptedUserId, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.logMessage("MyPhoto", "Resuming... " + requestCode + "," + resultCode);
        // The gallery branch needs data because the picked image's URI arrives in it.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {

            Uri selectedImage = data.getData();
            // The URI path is tested with its last segment removed, so only the directory part is
            // matched against the rejected word; a match shows a toast and stops.
            if (selectedImage.getPath().replace(selectedImage.getLastPathSegment(), "").contains("picasa")) {
                Toast.makeText(getActivity(), "无法被获取照片", Toast.LENGTH_SHORT).show();
            } else {
                // Queries the MediaStore DATA column to turn the content URI into a filesystem
                // path, which decodeAvatar and cropPicture both need.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                assert cursor != null;
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                mCurrentPhotoPath = cursor.getString(columnIndex);
                cursor.close();

                // On Marshmallow and later the picked image is decoded and used directly, reduced
                // by decodeAvatar. Earlier versions go through the 120x120 crop instead.
                if (GeneralUtils.isMarshmallowOrLater()) {
                    Bitmap bitmap = decodeAvatar(mCurrentPhotoPath);
                    if (bitmap == null) {
                        showErrorDialog(getActivity().getString(R.string.error_text), "获取照片出现了未知问题");
                        return;
                    }
                    avatarImageView.setImageBitmap(bitmap);
                    MainActivity.getInstance().setAvatar(bitmap);
                    updateUserPortrait(bitmap);
                    new SaveToDisc().execute(bitmap);
                } else {
                    cropPicture();
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (GeneralUtils.isMarshmallowOrLater()) {
                Bitmap bitmap = decodeAvatar(mCurrentPhotoPath);
                if (bitmap == null) {
                    showErrorDialog(getActivity().getString(R.string.error_text), "获取照片出现了未知问题");
                    return;
                }
                avatarImageView.setImageBitmap(bitmap);
                MainActivity.getInstance().setAvatar(bitmap);
                new SaveToDisc().execute(bitmap);
                updateUserPortrait(bitmap);
            } else {
                cropPicture();
            }
        }
        // A separate if rather than else-if: the crop result arrives as its own later
        // onActivityResult call with REQUEST_CROP_ICON.
        if (requestCode == REQUEST_CROP_ICON && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {

                // Because the crop was started with return-data true, the cropped bitmap comes
                // back in the data extra.
                photo = data.getExtras().getParcelable("data");
                avatarImageView.setImageBitmap(photo);
                // Handed to MainActivity, which onResume and onHiddenChanged read back.
                MainActivity.getInstance().setAvatar(photo);

                new SaveToDisc().execute(photo);
                updateUserPortrait(photo);
            } else {
                showErrorDialog(getActivity().getString(R.string.error_text), "获取照片出现了未知问题");
            }
        }
    }

    /**
     * The picture at the path, halved while both sides stay at least the crop size, so a camera
     * photo is not decoded at full size. Null when the path is null or holds no picture.
     */
    private Bitmap decodeAvatar(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only fills outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Example: for a 4000x3000 photo, halving passes at 2, 4, 8 and 16; at 16 the test is
        // 4000/32=125 and 3000/32=93, which fails, so the image decodes at about 250x188.
        while (options.outWidth / (options.inSampleSize * 2) >= DEFAULT_WIDTH
                && options.outHeight / (options.inSampleSize * 2) >= DEFAULT_HEIGHT) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Dismisses the chooser and opens the system picker on external images; the result returns
     * under RESULT_LOAD_IMAGE.
     */
    private void loadPhotoMethod() {

        dialog.dismiss();
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
    }

//    上传自定义头像
    private void updateUserPortrait(final Bitmap bitmap) {

        UserPortraitRequestMode model = new UserPortraitRequestMode();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setPortrait("pingjia");

        UserPortraitRequest request = new UserPortraitRequest(model);
        request.setSigned(true);

        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) {
                if (GeneralUtils.isRequestSuccessful(request)) {
                    try {
                        boolean success = request.getResponseJson().getBoolean("success");
                        if (success) {
                            portraitKey = request.getResponseJson().getString("portrait");
                            portraittoken = request.getResponseJson().getString("token");
                            // The upload starts only when both key and token are non-blank; the
                            // success toast appears as soon as put is started, before the upload
                            // finishes.
                            if (!GeneralUtils.isBlank(portraitKey) && !GeneralUtils.isBlank(portraittoken)) {
                                upload();
                                ToastUtils.showToast(getActivity(), "头像修改成功");
                            }

                        } else {
                            showErrorDialog(SDApplication.getAppContext().getString(R.string.error_text),
                                    request.getErrorDescription());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Logged whenever the request itself succeeded, even when the success flag was
                    // false or parsing failed.
                    Logger.logMessage("updateUserPortrait", "获取密匙和token成功");

                } else {
                    showErrorDialog(SDApplication.getAppContext().getString(R.string.error_text),
                            request.getErrorDescription());
                    Logger.logMessage("updateUserPortrait", "头像上传出错" + request.getErrorDescription());
                }
            }

            private void upload() {
                if (uploadManager == null) {
                    uploadManager = new UploadManager();
                }
                byte[] data = BitmapUtils.Bitmap2Bytes(bitmap);
                final String key = portraitKey;
                String token = portraittoken;
                // The completion handler calls fetchUserPortrait on every completion without
                // looking at info or response; the final null leaves the upload options at their
                // defaults.
                uploadManager.put(data, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {

                        MainActivity.getInstance().fetchUserPortrait();

                    }
                }, null);
            }
        });
        request.send(getActivity());
    }


    /**
     * Sends the file at mCurrentPhotoPath to an app that handles the crop action. It asks for a
     * square (2:2) crop of 120 by 120 pixels, returned as a bitmap in the result intent. It does
     * nothing when no path has been set.
     */
    private void cropPicture() {

        if (mCurrentPhotoPath != null) {
            File file = new File(mCurrentPhotoPath);
            Uri uri = Uri.fromFile(file);
            try {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(uri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 2);
                cropIntent.putExtra("aspectY", 2);
                cropIntent.putExtra("outputX", DEFAULT_HEIGHT);
                cropIntent.putExtra("outputY", DEFAULT_WIDTH);
                cropIntent.putExtra("return-data", true);
                startActivityForResult(cropIntent, REQUEST_CROP_ICON);
            } catch (ActivityNotFoundException ex) {
                String errorMessage = "Your device doesn't support the crop action!";
                Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                toast.show();
                Logger.logStackTrace(TAG);
            }
        }

    }

    /**
     * Writes the avatar to app-private storage on a background thread; onPostExecute runs on the
     * main thread and shows an error only when the write failed.
     */
    private class SaveToDisc extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... params) {

            ContextWrapper cw = new ContextWrapper(getActivity());

            // getDir creates the directory if needed, inside the app's private data area.
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File mypath = new File(directory, encryptedUserId + ".jpg");
            Boolean saved;
            // try-with-resources closes the stream on both success and failure.
            try (FileOutputStream fos = new FileOutputStream(mypath)) {
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }

            return saved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (!saved) {
                showErrorDialog(getString(R.string.error_text), "提交头像到服务器,连接失败~");
            }
        }
    }

    //自动连接行程的选择按钮的单击事件
    private class OnShockClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same default true as onCreateView, so an unset preference counts as on and the first
            // click turns it off.
            boolean isAutocheckJourney = PreferenceStore.getInstance().getBoolean("isautocheckjourney", true);
            if (isAutocheckJourney == true) {
                auto_check_cb.setImageResource(R.drawable.setting_auto_check_off);
                PreferenceStore.getInstance().putBoolean(false, "isautocheckjourney");
                // The static flag is set together with the stored preference, so both hold the
                // same value after each click.
                JourneyConfig.isAutoMode = false;
            } else {
                auto_check_cb.setImageResource(R.drawable.setting_auto_check_on);
                PreferenceStore.getInstance().putBoolean(true, "isautocheckjourney");
                JourneyConfig.isAutoMode = true;
            }
        }
    }
}
