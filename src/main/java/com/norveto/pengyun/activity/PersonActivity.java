/*
 * Shows and edits the user's profile: sex, nickname, region and avatar. The screen is drawn from
 * values kept in SharedData, and onStart reloads them each time the screen returns to the front.
 * Sex changes go to the server through request(int), and the reply is routed to parseJson. An
 * avatar change runs as a chain: pick or shoot a photo, crop it in ClipImageActivity, show it
 * through the delayed handler, upload the file with RequestTask, then report the returned path
 * with request(String). That last reply is routed to parseJsonImg. Both server calls share the
 * mResponse callback, which tells them apart by their what tag.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.BitmapCache;
import com.norveto.pengyun.util.FileUtils;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.utils.util.httpUtilitys.fileUpload.HttpFileUpload;
import com.norveto.pengyun.view.CircleImageView;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements View.OnClickListener
{
    private CircleImageView personPhoto = null;
    private TextView personModifyPhoto = null;
    private ImageView personModifyingPhoto = null;
    private RelativeLayout personSexRl = null;
    private TextView personSexSelect = null;
    private RelativeLayout personNameRl = null;
    private TextView personNameSelect = null;
    private RelativeLayout personAddressRl = null;
    private TextView personAddressSelect = null;
    /**
     * Sex code as read from SharedData: setSex shows 1 as 女 and both 0 and 2 as 男. parseJson
     * writes this field, not the argument given to request(int), back to storage.
     */
    public int sex = 0;

    private RequestQueue mQueue = null;

    /**
     * File name in the app directory where the camera writes the full photo; photoClick and
     * onActivityResult share the resulting path through mPhotoUri.
     */
    public static final String TMP_PATH = "clip_temp.jpg";

    /**
     * Tags the sex-update request so mResponse sends its reply to parseJson. It has the same value
     * as PHOTO_CODE, but the two travel on separate channels and never meet.
     */
    private final int WHAT_REQUEST = 1;
    private final String IMAGE_TYPE = "image/*";
    private final int IMAGE_CODE = 0;
    private final int PHOTO_CODE = 1;
    /**
     * Used both as the crop activity's request code and as the what tag of request(String), so the
     * image-update reply is routed to parseJsonImg.
     */
    private final int CROP_RESULT_CODE = 3;
    private ImageLoader imageLoader = null;
    private Uri targetUri = null;
    /**
     * Output path handed to ClipImageActivity as "PicPath"; set by initPhotoFilePath.
     */
    protected String mUserPicPath = null;


    private String ico;
    private String nickName;
    private String address;
    private CustomProgressDialog progressSPDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        init();
        setContent();
        setListener();
        initPhotoFilePath();

    }

    private void initPhotoFilePath()
    {
        // Removes any file left at this path earlier, so an old crop is never taken for a new one.
        mUserPicPath = FileUtils.getDirectory() + "/" + "_pcloudtemp.jpg";
        File file = new File(mUserPicPath);
        if (file.exists())
        {
            file.delete();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloading here rather than in onCreate rereads the stored values every time the screen
        // comes back, for example after ModifyNameActivity or AddressActivity closes.
        initParams();
    }

    @Override
    protected void initParams()
    {
        setSex();
        setNickName();
        setAddress();
        setIco();
    }

    @Override
    protected void init()
    {
        personSexRl = (RelativeLayout) findViewById(R.id.personSexRl);
        personSexSelect = (TextView) findViewById(R.id.personSexSelect);
        personNameRl = (RelativeLayout) findViewById(R.id.personNameRl);
        personNameSelect = (TextView) findViewById(R.id.personNameSelect);
        personAddressRl = (RelativeLayout) findViewById(R.id.personAddressRl);
        personAddressSelect = (TextView) findViewById(R.id.personAddressSelect);
        personPhoto = (CircleImageView) findViewById(R.id.personPhoto);
        personModifyPhoto = (TextView) findViewById(R.id.personModifyPhoto);
        personModifyingPhoto = (ImageView) findViewById(R.id.personModifyingPhoto);

        /* 加载图片框架初始化 */
        mQueue = NetRequest.getInstance(this);
        // Volley loader over the shared request queue with BitmapCache; setIco depends on it, so
        // init must run before the first onStart.
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    protected void setContent()
    {
        setTop(R.drawable.menubar_return, -1, "我的资料");
    }

    @Override
    protected void setListener()
    {
        menubarLeft.setOnClickListener(this);
        personSexRl.setOnClickListener(this);
        personNameRl.setOnClickListener(this);
        personAddressRl.setOnClickListener(this);
        personModifyPhoto.setOnClickListener(this);
        personPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.menubarLeft:
            finish();
            break;
        case R.id.personSexRl:/* 设置性别 */
            // Hands DialogManager the current sex code and the label to update.
            DialogManager.getInstance().setSexDialog(this, sex, personSexSelect);
            break;
        case R.id.personNameRl:/* 设置昵称 */
            Intent intent = new Intent();
            intent.setClass(this, ModifyNameActivity.class);
            // Passes the nickname last read by setNickName so the edit screen starts from it.
            intent.putExtra("currentName", nickName);
            startActivity(intent);
            break;
        case R.id.personAddressRl:/* 设置地区 */
            startActivity(new Intent(this, AddressActivity.class));
            break;
        case R.id.personPhoto:
        case R.id.personModifyPhoto:

            // Swaps the modify label for the in-progress image before the photo dialog opens; both
            // views are handed to the dialog.
            personModifyingPhoto.setVisibility(View.VISIBLE);
            personModifyPhoto.setVisibility(View.INVISIBLE);
            DialogManager.getInstance()
                         .setPhotoDialog(this, personModifyingPhoto,
                                 personModifyPhoto);
            break;
        default:
            break;
        }
    }

    /**
     * Sends only the sex. The image goes as an empty string and the two other text fields are
     * empty too. The reply comes back tagged WHAT_REQUEST and goes to parseJson, which also closes
     * the progress dialog opened here.
     */
    public void request(int sex)
    {
        progressSPDialog = util.startProgressDialog(progressSPDialog, this);
        String userId = SharedData.readString(this, "userId");
        RequestData.improveUserInfo(this, mResponse, userId, "", sex, "", "",
                WHAT_REQUEST);
    }

    /**
     * Shared by both update requests. Success replies are sent on by their what tag; an error from
     * either request closes the dialog and shows the same toast.
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack()
    {
        @Override
        public void onResponseSuccess(JSONObject json, int what)
        {
            switch (what)
            {
            case WHAT_REQUEST:
                parseJson(json.toString());
                break;
            case CROP_RESULT_CODE:
                parseJsonImg(json.toString());
                break;
            default:
                break;
            }
        }

        @Override
        public void onResponseError(Object json)
        {
            progressSPDialog = util.stopProgressDialog(progressSPDialog);
            util.showToast(PersonActivity.this,
                    getString(R.string.requestError));
        }
    };

    /**
     * Built on the main thread, so it runs on the main looper and may touch views. It receives the
     * cropped file path from onActivityResult after a one-second delay, shows the image, then
     * starts the upload.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            // decodeFile returns null when the file can't be decoded, and setImageBitmap(null)
            // then clears the avatar; the upload still starts.
            Bitmap photo = BitmapFactory.decodeFile(path);
            personPhoto.setImageBitmap(photo);
            onFileSelected(path);

        };
    };

    private void parseJson(String json)
    {
        // The dialog is closed before any check, so it goes away even for an empty or refused
        // reply.
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
        if (ValidateUtils.isNullStr(json))
            return;
        Map<String, Object> codeMap = JsonParse.getJsonNoClass(json, null);
        String code = (String) codeMap.get("code");
        // Only code "1004" counts as failure; any other code, including none, is taken as success.
        if ("1004".equals(code))
        {
            util.showToast(this, "修改失败");
        }
        else
        {
            /* 更改本地数据 */
            SharedData.addInt(this, "sex", sex);
            // Redraws the label from storage so the screen matches what was just saved.
            setSex();
        }

    }

    private void setSex()
    {
        // Values other than 0, 1 and 2 leave the label as it was.
        sex = SharedData.readInt(this, "sex");
        switch (sex)
        {
        case 2: /* 为男 */
            personSexSelect.setText("男");
            Drawable manDrawable = getResources().getDrawable(
                    R.drawable.iconfont_man);
            personSexSelect.setCompoundDrawablesWithIntrinsicBounds(manDrawable,
                    null, null, null);
            break;
        case 1:
            personSexSelect.setText("女");
            Drawable womanDrawable = getResources().getDrawable(
                    R.drawable.iconfont_nv);
            personSexSelect.setCompoundDrawablesWithIntrinsicBounds(
                    womanDrawable, null, null, null);
            break;
        case 0:
            personSexSelect.setText("男");
            Drawable man2Drawable = getResources().getDrawable(
                    R.drawable.iconfont_man);
            personSexSelect.setCompoundDrawablesWithIntrinsicBounds(man2Drawable,
                    null, null, null);
            break;

        default:
            break;
        }
    }

    private void setNickName()
    {
        nickName = SharedData.readString(this, "nickName");
        if (!ValidateUtils.isNullStr(nickName))
            personNameSelect.setText(nickName + "");
        else
            personNameSelect.setText("点击设置昵称");
    }

    private void setAddress()
    {

        String city = SharedData.readString(this, "city");
        String province = SharedData.readString(this, "province");
        // If city is empty, address keeps its earlier value, which is null on first use, so the
        // placeholder shows.
        if (!ValidateUtils.isNullStr(city))
            if (city.equals(province))/* 如果和市相等，直接显示 */
                address = city;
            else
                address = province + city;

        if (!ValidateUtils.isNullStr(address))
            personAddressSelect.setText(address + "");
        else
            personAddressSelect.setText("点击填写地区");

    }

    private void setIco()
    {
        // Reads the URL that parseJsonImg stores after a successful upload, so the new avatar URL
        // is used from the next onStart on.
        ico = SharedData.readString(this, "userImgUrl");
        // The listener shows R.drawable.user while loading and again if loading fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(personPhoto,
                R.drawable.user, R.drawable.user);

        // Only values containing "http" are fetched; anything else shows the default avatar.
        if (ValidateUtils.isNullStr(ico) || !ico.contains("http")) 
            personPhoto.setImageResource(R.drawable.user);
        else
        imageLoader.get(ico, listener);
    }

    public void imgClick()
    {
        // Opens the gallery picker; the chosen image returns to onActivityResult under IMAGE_CODE.
        Intent mIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(mIntent, IMAGE_CODE);
    }

    private String mPhotoUri;

    public void photoClick()
    {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            // The path is kept in a field because the camera's result is read back from this file,
            // not from the returned intent.
            mPhotoUri = FileUtils.getAppDirPath() + "/" + TMP_PATH;
            File file = new File(mPhotoUri);
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, PHOTO_CODE);
        }
        catch (Exception e)
        {
            // On failure the camera is not opened and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed step returns here, which ends the avatar chain with nothing
        // changed.
        if (resultCode != RESULT_OK)
        { /** 此处的 RESULT_OK 是系统自定义得一个常量 */
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHOTO_CODE)
        {
            Intent cIntent = new Intent(this, ClipImageActivity.class);
            targetUri = Uri.parse("file://" + mPhotoUri);
            cIntent.putExtra("path_uri", targetUri);
            cIntent.putExtra("PicPath", mUserPicPath);
            startActivityForResult(cIntent, CROP_RESULT_CODE);
        }
        else if (requestCode == IMAGE_CODE)
        {
            Uri uriTmp = data.getData();
            String path = util.getPath(uriTmp, PersonActivity.this);
            targetUri = Uri.parse("file://" + path);
            Intent cIntent = new Intent(this, ClipImageActivity.class);
            cIntent.putExtra("path_uri", targetUri);
            cIntent.putExtra("PicPath", mUserPicPath);
            startActivityForResult(cIntent, CROP_RESULT_CODE);
        }
        else if (requestCode == CROP_RESULT_CODE)
        {
            if (data != null)
            {
                // The cropped file's path comes back under "crop_image"; with no data intent
                // nothing further happens.
                String path = data.getStringExtra("crop_image");
                Message msg = new Message();
                msg.obj = path;
                // 1 * 1000 gives a 1000 ms delay before the handler decodes the file and starts
                // the upload.
                handler.sendMessageDelayed(msg, 1 * 1000);
            }
        }
    }

    private HttpFileUpload mHttpFileUpload;
    private RequestTask mRequestTask;

    /**************************************************** 上传图片 *****************************************************/
    public void onFileSelected(String path)
    {
        // Each call makes a new task and uploader. The uploader gets the task as its listener, and
        // execute runs executeRequest on a background thread.
        File file = new File(path);
        mRequestTask = new RequestTask();
        mHttpFileUpload = new HttpFileUpload(
                "http://api.upload.example/static/js/plugin/uploadify/"
                        + "uploadInfo.php?action=img_circle", mRequestTask);
        // Multipart body: the file under "Filedata" plus a fixed field "filedata" with the value
        // "bar".
        mHttpFileUpload.addFile("Filedata", file);
        mHttpFileUpload.addParam("filedata", "bar");
        mRequestTask.execute();
    }

    /**
     * Runs the upload and also receives the uploader's progress and error callbacks; the
     * background result is the server's reply text.
     */
    private class RequestTask extends AsyncTask<Object, Integer, String>
            implements HttpFileUpload.HttpFileUploadListener
    {
        @Override
        protected String doInBackground(Object... params)
        {
            return mHttpFileUpload.executeRequest();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // An empty reply shows a toast and closes the whole screen.
            if (ValidateUtils.isNullStr(result))
            {
                util.showToast(PersonActivity.this, "上传失败");
                finish();
            }
            else
            {
                Map<String, Object> map = JsonParse.getJsonNoClass(result, null);
                if (!ValidateUtils.isNullStr(map))
                {
                    String host = (String) map.get("host");
                    String port = (String) map.get("port");
                    String lab_url = (String) map.get("lab_url");
                    // The full URL is built from the reply's host, port and lab_url and kept under
                    // "temporary" until the server accepts it. Only the relative lab_url is sent
                    // on.
                    String url = "http://" + host + ":" + port + "/" + lab_url;
                    SharedData.addString(PersonActivity.this, "temporary", url);
                    request(lab_url);
                }
            }
            // Runs on both the success and empty-reply paths, so the next upload starts from fresh
            // objects.
            cancle();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        public void onRequestProgress(int progress)
        {
            // The published progress reaches onProgressUpdate, which is empty, so nothing shows
            // it.
            this.publishProgress(progress);
        }

        @Override
        public void onRequestError(int errorCode)
        {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no toast appears
            // and cancle is not run.
            this.cancel(true);
        }
    }

    private void cancle()
    {
        // Called only from onPostExecute, when the task has already finished, so cancel has no
        // effect; the useful work is dropping both references.
        mRequestTask.cancel(true);
        mRequestTask = null;
        mHttpFileUpload = null;
    }

    public void request(String img)
    {
        String userId = SharedData.readString(this, "userId");
        // Sends the uploaded path with sex -1 and empty text fields. The reply is tagged
        // CROP_RESULT_CODE and goes to parseJsonImg. No progress dialog is opened for this
        // request.
        RequestData.improveUserInfo(this, mResponse, userId, img, -1, "", "",
                CROP_RESULT_CODE);
    }

    private void parseJsonImg(String json)
    {
        // The cropped image is already on screen. On success the stored "temporary" URL becomes
        // "userImgUrl"; on "1004" the stored avatar stays the old one.
        if (ValidateUtils.isNullStr(json))
            return;
        Map<String, Object> codeMap = JsonParse.getJsonNoClass(json, null);
        String code = (String) codeMap.get("code");
        if ("1004".equals(code))
        {
            util.showToast(this, "修改失败");
        }
        else
        {
            String url = SharedData.readString(PersonActivity.this,
                    "temporary");
            SharedData.addString(PersonActivity.this, "userImgUrl",
                    url);
        }
    }
}
