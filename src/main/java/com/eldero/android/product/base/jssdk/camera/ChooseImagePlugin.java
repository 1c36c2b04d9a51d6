package com.eldero.android.product.base.jssdk.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.utils.FileUtils;
import com.eldero.android.platform.utils.ImageUtils;
import com.eldero.android.platform.utils.NetworkUtils;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.thirdgit.naming.NameGenerator;
import com.eldero.android.platform.widget.ImageChooseDialog;
import com.eldero.android.platform.widget.VideoAndPicDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import codec.base64.Base64Encoder;

/**
 * One instance keeps the callback, size limit and Handler of the latest request, so a new call
 * replaces what an earlier one stored.
 */
public class ChooseImagePlugin extends CordovaPlugin {
    /**
     * Replaced on every execute call: results always go to the context of the most recent call.
     */
    public CallbackContext callbackContext;
    File imageFile = null;
    private Handler handler;
    /**
     * Size limit in the units the page sends. chooseVideoAndPic never sets it, so media picks use
     * the last chooseImage value, or 500 if there was none.
     */
    private Double filesize = 500.00;//单图片的大小
    /**
     * One object kept for the plugin's life; each success overwrites its three keys before it is
     * sent.
     */
    JSONObject muijsonobject = new JSONObject();

    /**
     * Returns true for both known actions, even when only the old-version toast is shown; in that
     * case the callback is stored but never answered.
     */
    @Override
    public boolean execute(String action, JSONArray inputs, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        this.callbackContext = callbackContext;
        if ("chooseImage".equals(action)) {
            // The last argument must be exactly "jssdk1.3". Any other value only shows a toast.
            if ("jssdk1.3".equals(inputs.getString(inputs.length() - 1))) {
                // A non-numeric first argument throws JSONException out of execute.
                double mfilesize = inputs.getDouble(0);
                chooseImage(mfilesize);
            } else {
                Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
            }
        } else if ("chooseVideoAndPic".equals(action)) {
            if ("jssdk1.3".equals(inputs.getString(inputs.length() - 1))) {
                chooseVideoAndPic();
            } else {
                Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
            }


        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Stores the limit before the dialog opens, so onActivityResult reads it when the picture
     * comes back.
     */
    private void chooseImage(double filesize) {
        this.filesize = filesize;
        new ImageChooseDialog(cordova.getActivity(), this, cordova).show();

    }

    private void chooseVideoAndPic() {
        new VideoAndPicDialog(cordova.getActivity(), this, cordova).show();

    }


    /**
     * Results not equal to RESULT_OK, or with an unknown request code, are ignored, and the page's
     * callback is not answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageChooseDialog.PICK_IMAGES_REQUEST) {
                //多图片选择
                ArrayList<String> selectList = data.getStringArrayListExtra("select_result");
                // Collects one path per image that was copied and compressed. Images that fail are
                // left out, and a toast is shown for each.
                JSONArray filearr = new JSONArray();
                for (String imagepath : selectList) {
                    try {
                        File file = new File(imagepath);  //*******获取当前的图片
                        Bitmap photo = ImageUtils.getBitmap(imagepath);
                        // Name is the generated name, a dash, a random number from 0 to 99, and
                        // the source extension. For example, "IMG_1.png" gives "<name>-42.png"
                        // even though JPEG bytes are written to it. A name with no dot keeps its
                        // whole name as the extension.
                        String saveimgname = NameGenerator.generate() + "-" + (int) (Math.random() * 100) + "." + file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        String filepath = AppConfig.SAVE_DIR + saveimgname;
                        // The decoded bitmap is used only when copyFile returns 0. Any other value
                        // skips the image without a toast.
                        int copyflag = FileUtils.copyFile(file.getAbsolutePath(), filepath);
                        if (copyflag == 0) {
                            File savedFile = new File(filepath);
                            // Overwrites the copy with the bitmap compressed at JPEG quality 40,
                            // so the source file itself stays untouched.
                            FileOutputStream out = new FileOutputStream(savedFile);
                            photo.compress(Bitmap.CompressFormat.JPEG, 40, out);
                            out.close();
                            String filesizes = FileUtils.getFileSize(savedFile);
                            // Example: a limit of 500 gives a threshold of 500 / 1024 ≈ 0.488, in
                            // the units FileUtils.getFileSize returns. A non-numeric size throws,
                            // and the catch below drops this image with a toast.
                            if (Double.valueOf(filesizes) > (filesize / 1024)) {
                                // Rewrites the file once at quality 30. The result is listed
                                // whatever its new size, with no second check.
                                out = new FileOutputStream(savedFile);
                                photo.compress(Bitmap.CompressFormat.JPEG, 30, out);
                                out.close();
                                // Uri.decode turns percent escapes in the path back into plain
                                // characters before it is listed.
                                filearr.put(Uri.decode("content://com.eldero.android" + savedFile.getAbsolutePath()));
                            } else {
                                filearr.put(Uri.decode("content://com.eldero.android" + savedFile.getAbsolutePath()));
                            }

                        }

                    } catch (Exception e) {
                        Toast.makeText(cordova.getActivity(), "文件处理失败！", Toast.LENGTH_SHORT).show();
                    }
                }
                // Called even when every image failed; the empty array still reaches the upload
                // path.
                jsonarraytoupload(filearr, "0");

            } else if (requestCode == ImageChooseDialog.TAKE_PHOTO_REQUEST) {
                //照相
                if (ImageChooseDialog.photoFile != null) {
                    JSONArray filearr = new JSONArray();
                    try {
                        // Camera output is compressed in place, overwriting the captured file
                        // rather than copying it.
                        Bitmap photo = ImageUtils.getBitmap(ImageChooseDialog.photoFile.getAbsolutePath());
                        FileOutputStream out = new FileOutputStream(ImageChooseDialog.photoFile);
                        photo.compress(Bitmap.CompressFormat.JPEG, 40, out);
                        out.close();
                        String filesizes = FileUtils.getFileSize(ImageChooseDialog.photoFile);
                        if (Double.valueOf(filesizes) > (filesize / 1024)) {
                            out = new FileOutputStream(ImageChooseDialog.photoFile);
                            photo.compress(Bitmap.CompressFormat.JPEG, 30, out);
                            out.close();
                        }
                        // Listed only once decoded and compressed: a photo that failed is not
                        // uploaded.
                        filearr.put("content://com.eldero.android" + ImageChooseDialog.photoFile.getAbsolutePath());
                        jsonarraytoupload(filearr, "0");
                    } catch (Exception e) {
                        Toast.makeText(cordova.getActivity(), "文件处理失败！", Toast.LENGTH_SHORT).show();
                    }

                }


            } else if (requestCode == VideoAndPicDialog.PICK_MEDIA_REQUEST) {
                //多文件选择
                ArrayList<String> selectList = data.getStringArrayListExtra("select_result");
                // Same steps as the image pick above. Only the mode passed to the upload differs:
                // "1" instead of "0".
                JSONArray filearr = new JSONArray();
                for (String imagepath : selectList) {
                    try {
                        File file = new File(imagepath);  //*******获取当前的图片
                        Bitmap photo = ImageUtils.getBitmap(imagepath);
                        String saveimgname = NameGenerator.generate() + "-" + (int) (Math.random() * 100) + "." + file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        String filepath = AppConfig.SAVE_DIR + saveimgname;
                        int copyflag = FileUtils.copyFile(file.getAbsolutePath(), filepath);
                        if (copyflag == 0) {
                            File savedFile = new File(filepath);
                            FileOutputStream out = new FileOutputStream(savedFile);
                            photo.compress(Bitmap.CompressFormat.JPEG, 40, out);
                            out.close();
                            String filesizes = FileUtils.getFileSize(savedFile);
                            if (Double.valueOf(filesizes) > (filesize / 1024)) {
                                out = new FileOutputStream(savedFile);
                                photo.compress(Bitmap.CompressFormat.JPEG, 30, out);
                                out.close();
                                filearr.put(Uri.decode("content://com.eldero.android" + savedFile.getAbsolutePath()));
                            } else {
                                filearr.put(Uri.decode("content://com.eldero.android" + savedFile.getAbsolutePath()));
                            }

                        }

                    } catch (Exception e) {
                        Toast.makeText(cordova.getActivity(), "文件处理失败！", Toast.LENGTH_SHORT).show();
                    }
                }
                // "1" is stored by SubmitRevelation as its mode.
                jsonarraytoupload(filearr, "1");

            } else if (requestCode == VideoAndPicDialog.CAPTURE_REQUEST) {
                //拍照
                if (VideoAndPicDialog.captureFile != null) {
                    JSONArray filearr = new JSONArray();
                    try {
                        Bitmap photo = ImageUtils.getBitmap(VideoAndPicDialog.captureFile.getAbsolutePath());
                        FileOutputStream out = new FileOutputStream(VideoAndPicDialog.captureFile);
                        photo.compress(Bitmap.CompressFormat.JPEG, 40, out);
                        out.close();
                        String filesizes = FileUtils.getFileSize(VideoAndPicDialog.captureFile);
                        if (Double.valueOf(filesizes) > (filesize / 1024)) {
                            out = new FileOutputStream(VideoAndPicDialog.captureFile);
                            photo.compress(Bitmap.CompressFormat.JPEG, 30, out);
                            out.close();
                        }
                        // Unlike the picked images, the path is not passed through Uri.decode
                        // here.
                        filearr.put("content://com.eldero.android" + VideoAndPicDialog.captureFile.getAbsolutePath());
                        jsonarraytoupload(filearr, "1");
                    } catch (Exception e) {
                        Toast.makeText(cordova.getActivity(), "文件处理失败！", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (requestCode == VideoAndPicDialog.PICK_FILE_REQUEST) {
                //选择文件
                Uri uri = data.getData();
                // A picked file is sent as it is, without decoding or recompressing, and without
                // the content prefix.
                JSONArray filearr = new JSONArray();
                try {
                    if (uri != null) {
                        // A null Uri sends nothing, and no toast is shown.
                        File file = FileUtils.getFileFromUri(cordova.getActivity(), uri);
                        filearr.put(file.getAbsolutePath());
                        jsonarraytoupload(filearr, "1");
                    }
                } catch (Exception e) {
                    Toast.makeText(cordova.getActivity(), "文件处理失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Reverses the prefixing done in onActivityResult. This only works because org.json escapes
     * slashes as "\/" in toString, which is why the prefix is matched in its escaped form.
     */
    private void jsonarraytoupload(JSONArray files, String ismuti) {
        String joinedPaths = files.toString().replace("\"", "").replace("[", "").replace("]", "").replace("content:\\/\\/com.eldero.android", "").replace("\\", "");
        ArrayList<File> mselectedlist = new ArrayList<File>();
        // An empty array leaves "", which splits into one empty path. Reading that file fails
        // later in doInBackground, so the user sees the failure toast.
        String[] paths = joinedPaths.split(",");
        for (int i = 0; i < paths.length; i++) {
            // The field ends up holding the last file of the list.
            imageFile = new File(paths[i]);
            mselectedlist.add(imageFile);
        }
        upload(mselectedlist, ismuti);
    }


    /**
     * Splits a comma-joined string into a JSONArray, empty parts included. It also makes sure the
     * save folder exists.
     */
    public JSONArray jsontojsonarray(String files) {
        String[] parts = files.split(",");
        JSONArray selectarr = new JSONArray();
        for (String f : parts) {
            selectarr.put(f);
        }

        // createDirectory runs once for each non-empty part, not once in total.
        for (int i = 0; i < parts.length; i++) {
            if (!StringUtils.isEmpty(parts[i])) {
                FileUtils.createDirectory(AppConfig.SAVE_DIR);
            }
        }
        return selectarr;

    }


    /**
     * Builds a fresh Handler first, because the task's callbacks post their toasts through the
     * handler field.
     */
    private void upload(ArrayList<File> selectedlist, String ismulti) {
        //显示提示，
        // The no-argument Handler binds to the calling thread's Looper. Since upload runs from
        // onActivityResult, the toasts below run on the UI thread. It is replaced on every upload.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String mesg = (String) msg.obj;
                // For code 111 the message text is ignored; the toast depends only on whether a
                // network is available. Code 456 shows the text it carries. Any other code does
                // nothing.
                if (msg.what == 111) {
                    if (!NetworkUtils.isNetworkAvailable(cordova.getActivity())) {
                        Toast.makeText(cordova.getActivity(), "网络连接异常！", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(cordova.getActivity(), "连接超时,图片保存到云端失败！", Toast.LENGTH_SHORT).show();
                    }

                } else if (msg.what == 456) {
                    Toast.makeText(cordova.getActivity(), mesg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The upload URL comes from AppConfig. The mode string is stored, but the request built
        // below does not include it.
        SubmitRevelation submitRevelation = new SubmitRevelation(AppConfig.UPLOAD_URL, selectedlist, ismulti);
        submitRevelation.execute();
    }


    /**
     * Reads one file, encodes it as Base64, posts it with xUtils, and reports the result through
     * the outer handler and callbackContext.
     */
    public class SubmitRevelation extends AsyncTask<String, Integer, String> {
        private String interfaceurl = "";
        private ArrayList<File> filelist = new ArrayList<File>();
        private String ismuiti;
        private String mesg, filename;

        /**
         * Keeps a reference to the caller's list rather than copying it.
         */
        public SubmitRevelation(String interfaceurl, ArrayList<File> filelist, String ismuiti) {
            this.interfaceurl = interfaceurl;
            this.filelist = filelist;
            this.ismuiti = ismuiti;
        }

        /**
         * Only the first file of the list is read and sent. Returns null when the post is queued,
         * or "0" when anything before it throws. The server's reply arrives later, through the
         * callback, after this method has already returned.
         */
        @Override
        protected String doInBackground(String... params) {
            String message = null;

            try {
                byte[] file_buff = null;
                String filestr = "";
                String filePath = "";
                if (filelist.size() > 0) {

                    // An empty list skips reading, leaves filePath as "", and the name parsing
                    // below then throws, so the method returns "0".
                    filePath = filelist.get(0).getAbsolutePath();
                    File file = new File(filePath);
                    filename = file.getName();
                    // This sized array is replaced by the stream's bytes below. The file is read
                    // in 2048-byte chunks until read returns -1.
                    file_buff = new byte[(int) file.length()];
                    //读取文件以base64方式
                    try {
                        InputStream inStream = new FileInputStream(file);
                        //输出流
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        //每次多少字节
                        byte[] buffer = new byte[2048];
                        int len = inStream.read(buffer);
                        while (len != -1) {
                            outStream.write(buffer, 0, len);
                            len = inStream.read(buffer);
                        }
                        inStream.close();
                        file_buff = outStream.toByteArray();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing is sent for a file that could not be read: the outer catch
                        // reports the failure.
                        throw e;
                    }
                    // Encodes the whole file in memory at once, so the request body grows with the
                    // file size.
                    filestr = new Base64Encoder().encode(file_buff);
                }

                JSONArray finalarr = new JSONArray();
                JSONObject json = new JSONObject();
                try {
                    // Example: "/a/b/x.jpg" gives fileName "x", fileType "jpg" and fullName
                    // "x.jpg". A path with no dot makes substring throw, which the JSONException
                    // catch does not handle, so the outer catch returns "0".
                    json.put("fileName", filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
                    json.put("fileType", filePath.substring(filePath.lastIndexOf(".") + 1));
                    json.put("fileContent", filestr);
                    json.put("fullName", filePath.substring(filePath.lastIndexOf("/") + 1));
                    finalarr.put(json);//添加到json中

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A one-element array lets the anonymous callback store a value; the stored value
                // is not read anywhere in this class.
                final String[] result = new String[1];//定义1个result便于管理result
                //使用xutils提交
                RequestParams requestParams = new RequestParams(interfaceurl);
                requestParams.addBodyParameter("attachment", finalarr.toString());
                // xUtils posts the request on its own. Both success and error are reported from
                // these callbacks, not through onPostExecute.
                x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result_string) {
                        result[0] = result_string;//把result_string存在String[0]中
                        doOnSuccess(result_string, null);//把result_string传给doOnSuccess处理
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed post is told like a refused one, and the page hears of it.
                        mesg = "图片保存到云端失败";
                        Message message2 = new Message();
                        message2.what = 111;
                        message2.obj = mesg;
                        handler.sendMessage(message2);
                        callbackContext.error(mesg);
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
                // Only failures before the post set "0". onPostExecute turns it into message 111,
                // and the toast then depends on the network state.
                message = "0";
                e.printStackTrace();
            }
            return message;
        }


        /**
         * Parses {"state": ..., "data": [...]}. A missing "state" key makes getString throw, and
         * the reply is then ignored after the stack trace is printed.
         */
        public void doOnSuccess(String result_string, String msg) {
            if (!"".equals(result_string) && result_string != null) {
                try {
                    JSONObject json = new JSONObject(result_string);
                    String state = json.getString("state");
                    if (!json.isNull("state")) {
                        //转成了jsonarray对象
                        JSONArray jsdata = json.optJSONArray("data");
                        String imgdocid = "";
                        String imgurl = "";
                        if (jsdata != null && jsdata.length() > 0) {
                            // Keeps docid and url from the last entry that has an "scc" object.
                            // For example, entries with docids "a" then "b" report "b" and the
                            // second entry's url. Entries without "scc" do not reset earlier
                            // values.
                            for (int kk = 0; kk < jsdata.length(); kk++) {
                                JSONObject entry = new JSONObject(jsdata.get(kk).toString());
                                if (!entry.isNull("scc")) {
                                    JSONObject jsscc = entry.getJSONObject("scc");
                                    imgdocid = jsscc.optString("docid", "");
                                    imgurl = entry.optString("url", "");
                                }
                            }
                        }
                        // Only state "1" answers the page. State "0" shows a toast without calling
                        // callbackContext, and any other state does nothing.
                        if ("1".equals(state)) {
                            mesg = "图片保存到云端成功";
                            muijsonobject.put("result", "true");
                            muijsonobject.put("docid", imgdocid);
                            muijsonobject.put("imgurl", imgurl);
                            callbackContext.success(muijsonobject);
                            Message message = new Message();
                            message.what = 456;
                            message.obj = mesg;
                            handler.sendMessage(message);
                        } else if ("0".equals(state)) {
                            mesg = "图片保存到云端失败";
                            Message message = new Message();
                            message.what = 111;
                            message.obj = mesg;
                            handler.sendMessage(message);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on the UI thread after doInBackground returns, which is usually before the server
         * has answered.
         */
        @Override
        protected void onPostExecute(String result) {
            // mesg may still be null here if no callback has set it yet. That does not matter for
            // code 111, whose toast ignores the text.
            if ("1".equals(result)) {
                Message message = new Message();
                message.what = 456;
                message.obj = mesg;
                handler.sendMessage(message);
            } else if ("0".equals(result)) {
                Message message = new Message();
                message.what = 111;
                message.obj = mesg;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
            super.onPostExecute(result);
        }

    }


}
