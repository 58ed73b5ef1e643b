/*
 * Shows a poster-style tutorial as a three-column grid and lets the user add a step by taking a
 * photo or picking one, which is then uploaded to the server. Cell 0 shows the tutorial's home
 * info and cell 1 a fixed last page. Cells from 2 on show the steps held in the inherited
 * tempCreateGuide map, which refreshData fills from a GuideContent. Adding a step runs
 * showPicturePicker; the result comes back through onActivityResult, which starts the upload task.
 * The upload's result reaches handler, and on success handler starts a second task that reloads
 * the tutorial and rebuilds the map. The isReady flag is shared along this chain: once a source
 * has been launched it refuses new picks and keeps step images from loading, until the upload task
 * or a failure branch sets it back.
 */
package com.selbemex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ImageTools;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.manager.CreateGuideUiManger;
import com.selbemex.view.ui.smartimage.SmartImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 *
 * 查看/创建海报教程
 */
public class ViewCreateGuideTabloid extends BaseView {
    private String TAG=ViewCreateGuideTabloid.class.getSimpleName();
    private View viewAddStep;
    private Button iv_addStep;
    private AbsListView listView;// 输入教程页面的GridView
    private HashMap<String, String> currentStepMap;
    private static LinkedList<Thread> savePicThreadPool;// 保存图片线程池

    private GuideContent guideContent;// 教程详情

    private ArrayList<GuideContentTools> guideTools;// 工具
    private ArrayList<GuideContentTools> guideMaterial;// 材料
    private ArrayList<GuideContentStep> guideSteps;// 步骤

    /**
     * Shared ImageLoader singleton, handed to PauseOnScrollListener so image loading pauses while
     * the grid scrolls or flings.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public CreatedGuideAdapter mAdapter; // 步骤的adapter

    /**
     * Message codes for handler; one switch serves them together with LOAD_READY (0) and the
     * upload codes, so all values must stay distinct.
     */
    private final int LOAD_GUIDE_SUCCESS = 0x03;// 下载教程信息成功
    private final int LOAD_GUIDE_FAIL = 0x04;// 下载教程信息失败

    private final int angleSize = 15;

    /**
     * Name of the camera output file, a millisecond timestamp set when the camera is launched;
     * onActivityResult rebuilds the file from it, so it must still hold that value when the result
     * returns.
     */
    private String FILE_NAME_TEMP_PHOTO = null;

    /**
     * Name of the single temp file the downscaled picture is written to before upload;
     * createTempFile reuses that file for later uploads.
     */
    private final String FILE_NAME_TEMP_UP = "crafter_up_temp.jpg";

    private File originalFile;// 即将上传至服务器的原图文件
    private File file;// 上传前压缩后的临时图片文件
    private Uri currentPicUri;// 当前照相获得/相册选取的图片在本地的路径
    private Uri imageUri = null;// 照相获取的图片URI

    private final int LOAD_READY = 0;

    private int tabloidItemWidth;// 海报教程步骤宽度
    private int tabloidItemHeight;// 海报教程步骤高度
    private int tabloidItemTipheight;// 海报教程步骤简介部分高度

    private int ROW_NUMBER = 3;// 网格/列表的列数,
    /**
     * Recomputed from the map size on resume, before each upload and after each reload; with n
     * steps plus the four info maps that refreshData adds, it comes to n + 2.
     */
    private int currentStep = 1;// 实时当前步骤
    private final int MAX_SAVETASK_NUM = 3;// 保存图片线程池最大数目
    private static int currentSavePicTaskNum = 0;// 当前需要保存的图片数目

    /** 0表示拍照 **/
    private static final int TAKE_PICTURE = 0;
    /** 1代表相册 **/
    private static final int CHOOSE_PICTURE = 1;
    /** 请求参数 **/
    public static int REQUEST_CODE;

    /**
     * Cleared when a picker source is launched; set back by the upload task's finally block, or by
     * setReady(true) in each failure branch of onActivityResult and on a cancelled result.
     */
    private boolean isReady = true;// 裁剪/选择图片完毕

    private CommonResp upImageResp;// 上传图片返回的信息

    private static final int CROP = 2;// 裁剪图片参数

    /**
     * One map reused for every upload; the upload task clears it, then puts the picture name and
     * tutorial id, so nothing from an earlier request is carried over.
     */
    private HashMap<String, String> paramsMap;// 保存步骤信息的map

    public ViewCreateGuideTabloid(Context context, LayoutInflater inflater,
                                  Bundle bundle) {
        super(context, inflater, bundle);
    }

    @Override
    protected void Layout() {
    }

    @Override
    public void onResume() {
        applyScrollListener();
        // With the four info maps present, size minus 2 gives n + 2; for example, 3 steps make a
        // map of 7 entries and currentStep 5. Without the tools map the raw size is used.
        if(tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO)){
            currentStep = tempCreateGuide.size() - 2;
        }else {
            currentStep = tempCreateGuide.size();
        }

        // A bundle flagged isChanged asks for a reload from the server. Without network the flag
        // stays set, so the next resume tries again; once the reload has started the flag is
        // cleared so later resumes don't repeat it.
        if(bundle!=null&&bundle.getBoolean("isChanged")){
            if(!NetUtil.cheackNet(context)){
                Utils.showToast(context,"当前没有网络，数据不同步,请重新点击'完成'", Toast.LENGTH_SHORT);
            }else{
                String guideInfoUrl = "http://www.crafts.example/index.php?m=Mob_handmade&a=edit&id="
                        + FragmentCreateGuide.guideId ;
                // The reload's outcome comes back through handler as LOAD_GUIDE_SUCCESS or
                // LOAD_GUIDE_FAIL. runningTask is assigned inside AsynFillData, so the call must
                // come before the dialog is given the task.
                AsynFillData(guideInfoUrl);
                PromptManager.showProgressDialog(context, "正在更新教程数据...",
                        runningTask);
                bundle.putBoolean("isChanged",false);
            }
        }
    }

    @Override
    public void onPause() {
        applyScrollListener();
    }

    /**
     * 给imageLoader加滚动监听
     */
    private void applyScrollListener() {
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, true));
    }

    @Override
    public Integer getId() {
        return ConstantValue.MODULE_CREATE_GUIDE_TABLOID;
    }

    /**
     * Sizes the cells, inflates the grid and seeds the map from a GuideContent passed in the
     * bundle before the adapter is attached, so the first layout already counts its steps.
     */
    @Override
    protected void init() {
        // Three columns separated by four 11dp gaps. Example: a 1080px-wide window where 11dp is
        // 33px gives (1080 - 132) / 3 = 316px wide, 316 * 1.38 = 436px high after truncation, and
        // a tip height of 436 * 2 / 3 = 290px.
        tabloidItemWidth = (app.winWidth - DensityUtil.dip2px(context, 11.0F) * 4)
                / 3;
        tabloidItemHeight = (int) (tabloidItemWidth * 1.38);
        tabloidItemTipheight = tabloidItemHeight * 2 / 3;
        showView = (ViewGroup) inflater.inflate(R.layout.crafter_cguide_tabloid,null);
        listView = (GridView) findViewById(R.id.gv_create_guide_tabloid);
        iv_addStep = (Button) findViewById(R.id.iv_create_guide_addstep);
        if(bundle!=null){
            guideContent = (GuideContent) bundle.getSerializable("guideContent");
            if(guideContent!=null){
                refreshData(guideContent);
            }
        }
        paramsMap = new HashMap<String, String>();

        mAdapter = new CreatedGuideAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Holds the latest task of either kind; each AsynFillData overload replaces it, and the
     * progress dialog shown right after the call is handed this reference.
     */
    private MyHttpTask<String, Boolean> runningTask;
    /**
     * 加载教程详情
     *
     */
    private void AsynFillData(String url) {
        // Fetches the tutorial from the given address through GuideContentEngine. A true result
        // means the engine holds a parsed GuideContent, and that content's status then picks the
        // success or the failure message.
        runningTask = new MyHttpTask<String, Boolean>() {
            private GuideContentEngine guideContentEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory
                        .getImpl(GuideContentEngine.class);
                return guideContentEngine.getGuideContentInfo(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A false result only closes the progress dialog, with no toast, and guideContent
                // keeps its earlier value.
                if(result){
                    guideContent=guideContentEngine.getGuideContentInfo();
                    if(guideContent.isStatus()){
                        handler.sendEmptyMessage(LOAD_GUIDE_SUCCESS);
                    }else {
                        handler.sendEmptyMessage(LOAD_GUIDE_FAIL);
                    }

                }else{
                    PromptManager.closeProgressDialog();
                }
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);
    }
    /**
     * 上传图片
     *
     */
    private void AsynFillData(String url,final File originalFile,final HashMap<String, String> paramsMap) {
        // Upload task: downscales the chosen picture, writes it to the temp file and sends it
        // along with paramsMap. Both the file and the map are shared fields, and the isReady gate
        // is what keeps a second pick from starting while one is being prepared.
        runningTask = new MyHttpTask<String, Boolean>() {
            private CreateGuideEngine createGuideEngine;
            private Bitmap newBitmap;
            String picName1 = null;

            @Override
            protected Boolean doInBackground(String... params) {
                // The step picture name sent to the server is the start time in milliseconds.
                picName1 = String.valueOf(System.currentTimeMillis());
                paramsMap.clear();
                paramsMap.put("step_pic", picName1);
                paramsMap.put("hand_id", FragmentCreateGuide.guideId);

                currentStep =tempCreateGuide.size()-2;

                // The angle read from the original file is passed to ImageTools with the target
                // width 593. zoomOriginalPic has already subsampled the decode to roughly that
                // width, so a full-size photo is never decoded at full resolution.
                int angle = ImageTools.readPictureDegree(originalFile
                        .getAbsolutePath());
                newBitmap = ImageTools.zoomBitmapByWidth(
                        zoomOriginalPic(originalFile.getAbsolutePath()), 593,
                        angle);
                try {
                    // The server is called only if the downscaled picture was saved; otherwise the
                    // task falls through and returns false.
                    if (ImageTools.savePicToSDCard(newBitmap, file)) {
                        createGuideEngine = BeanFactory
                                .getImpl(CreateGuideEngine.class);
                        return createGuideEngine.upImage(params[0], file, paramsMap);
                    }
                }finally {
                    isReady=true;
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // A reply with status false goes to UP_IMAGE_FAIL, with the reply kept in
                    // upImageResp so handler can show its message.
                    upImageResp = createGuideEngine.getUpInfoRep();
                    if (upImageResp.isStatus()) {
                        handler.sendEmptyMessage(UP_IMAGE_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(UP_IMAGE_FAIL);
                    }
                }else{
                    PromptManager.closeProgressDialog();
                }
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);
    }

    /**
     * Rebuilds the map from a GuideContent: steps go under keys 1..n in server order, each holding
     * stepDesc and imageUri, followed by four info maps under ConstantValue keys. Example: 3 steps
     * give keys 1, 2 and 3 plus tools, material, home and cover, 7 entries if those keys differ
     * from the step numbers. Clearing first drops steps that are gone on the server; a null
     * content leaves the map untouched.
     */
    private void refreshData(GuideContent guideContent) {
        if(guideContent!=null){
            tempCreateGuide.clear();
            HashMap<String , String> toolMap=new HashMap<String, String>();
            HashMap<String , String> materialMap=new HashMap<String, String>();
            HashMap<String, String> homeInfo=new HashMap<String, String>();
            HashMap<String, String> coverInfo=new HashMap<String, String>();
            guideTools=(ArrayList<GuideContentTools>) guideContent.getTools();
            guideMaterial=(ArrayList<GuideContentTools>) guideContent.getMaterial();
            guideSteps=(ArrayList<GuideContentStep>) guideContent.getStep();
            homeInfo.put("guideTitle", guideContent.getSubject());
            homeInfo.put("guideBrief", guideContent.getSummary());
            homeInfo.put("userPic", guideContent.getFace_pic());
            // Tools and materials are keyed by name, so two entries with the same name keep only
            // the later count.
            for(GuideContentTools tool:guideTools){
                toolMap.put(tool.getName(), tool.getNum());
            }
            for (GuideContentTools material : guideMaterial) {
                materialMap.put(material.getName(), material.getNum());
            }
            coverInfo.put("host_pic", guideContent.getHost_pic());
            int i=1;
            for(GuideContentStep stepInfo:guideSteps){
                HashMap<String, String> stepMap=new HashMap<String, String>();
                stepMap.put("stepDesc",stepInfo.getContent());
                stepMap.put("imageUri",stepInfo.getPic());
                tempCreateGuide.put(i++,stepMap);
            }
            tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO,toolMap);
            tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO,materialMap);
            tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME,homeInfo);
            tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO,coverInfo);
        }
    }

    /**
     * The add-step button is routed through onClick; tapping any cell opens the content view for
     * that cell's position.
     */
    @Override
    protected void setListener() {
        iv_addStep.setOnClickListener(this);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Utils.showToastReal(context,"跳转中...",Toast.LENGTH_SHORT);
                        //跳转到教程内容页
                        initEditStepsInfo();
                        // The bundle is reused for navigation: its old keys, isChanged included,
                        // are dropped and only requestPosition is passed. That value is the raw
                        // grid position, so 0 is the home cell, 1 the last page and 2 the first
                        // step.
                        if(bundle==null){
                            bundle=new Bundle();
                        }else{
                            bundle.clear();
                        }
                        bundle.putInt("requestPosition", position);
                        CreateGuideUiManger.getInstance().changeView(ViewCreateGuideContent.class,bundle);//切换教程页
                        // onPause here only re-applies the scroll listener; nothing else is
                        // paused.
                        onPause();
                    }
                });
    }

    /**
     * Only the add-step button is handled; every click still goes on to BaseView.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_create_guide_addstep:// 新建步骤
                showPicturePicker(context, false);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public EditText getEditTexter() {
        return null;
    }

    private void initEditStepsInfo() {

    }

    /**
     * 弹出选取框选取图片
     */
    public void showPicturePicker(Context context, boolean isCrop) {
        // getCount() minus the home and last-page cells is the number of step cells. The picker is
        // refused once there are 50.
        if(mAdapter.getCount()-2>=50){
            Utils.showToastReal(context,"亲，最多50步骤^_^",Toast.LENGTH_SHORT);
        }else{
            // Item 0 launches the camera and item 1 the album, matching TAKE_PICTURE and
            // CHOOSE_PICTURE, so the tapped index is used directly as the request code.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("教程图片来源");
            builder.setNegativeButton("取消", null);
            builder.setItems(new String[] { "拍照", "从手机相册选取" },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // While an earlier pick or upload is in progress, the choice is
                            // refused with a wait message.
                            if(isReady){
                                switch (which) {
                                    case TAKE_PICTURE:// 拍照
                                        REQUEST_CODE = TAKE_PICTURE;
                                        // Without an SD card the handler returns before isReady is
                                        // cleared, so the picker stays usable.
                                        if (!ImageTools.checkSDCardAvailable()) {
                                            Utils.showToastReal(context, "请检查SD卡", Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        // The photo goes to a timestamp-named file in the external
                                        // storage root; EXTRA_OUTPUT makes the camera write the
                                        // full image there instead of returning a thumbnail.
                                        FILE_NAME_TEMP_PHOTO = new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();
                                        originalFile = new File(Environment.getExternalStorageDirectory(),
                                                FILE_NAME_TEMP_PHOTO);
                                        Intent openCameraIntent = new Intent();
                                        openCameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
                                        openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(originalFile));
                                        startActivityForResult(openCameraIntent, REQUEST_CODE);
                                        break;
                                    case CHOOSE_PICTURE:// 相册
                                        REQUEST_CODE = CHOOSE_PICTURE;
                                        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                                        openAlbumIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        isReady=false;
                                        startActivityForResult(openAlbumIntent, REQUEST_CODE);
                                        break;
                                    default:
                                        break;
                                }
                                // Clearing the flag here covers the camera branch; the album
                                // branch has already cleared it before launching.
                                isReady =false;
                            }else{
                                Utils.showToastReal(context, "请稍候..图片正在保存中...", Toast.LENGTH_SHORT);
                            }


                        }
                    });

            AlertDialog dialog=builder.create();
            dialog.show();
        }

    }
    /**
     * Activity启动帮助
     *
     */
    private void startActivityForResult(Intent intent, int REQUEST_CODE) {
        CreateGuideUiManger.getInstance().startActivityForResult(intent,
                REQUEST_CODE);
    }
    /**
     * Handles the camera or album result. On RESULT_OK it makes sure the temp file exists and the
     * network is up, finds the original picture file for the request code and starts the upload
     * with a progress dialog.
     */
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // With the bundle dropped, the next onResume skips the isChanged reload; the upload
        // success path starts its own reload.
        bundle=null;
        // 处理图片
        LogUtil.i(TAG,"照相OR相册返回了..............."+resultCode);
        if (resultCode == Activity.RESULT_OK) {
            final boolean result = createTempFile(FILE_NAME_TEMP_UP);
            if (!result) {
                setReady(true);
                Utils.showToastReal(context, "出错了", Toast.LENGTH_SHORT);
            } else {
                if (!NetUtil.cheackNet(context)) {
                    Utils.showToastReal(context, "修改失败,请检查网络",Toast.LENGTH_SHORT);
                    setReady(true);
                    return;
                }
                switch (requestCode) {
                    case TAKE_PICTURE:
                        // The file is rebuilt from the stored name; a missing or empty file means
                        // the camera wrote nothing, and the pick ends with an error toast.
                        originalFile = new File(
                                Environment.getExternalStorageDirectory(),
                                FILE_NAME_TEMP_PHOTO);
                        if(originalFile.exists()&&originalFile.length()!=0){
                            String url = "http://www.crafts.example/index.php?m=Mob_handmade&a=batch";
                            AsynFillData(url, originalFile, paramsMap);
                            PromptManager.showProgressDialog(context, "正在上传...",
                                    runningTask);
                        }else{
                            LogUtil.i(TAG,"图片获取失败,图片文件长度为0");
                            Utils.showToastReal(context,"出错了亲^_^",Toast.LENGTH_SHORT);
                            setReady(true);
                            return;
                        }
                        break;
                    case CHOOSE_PICTURE:
                        // This local shadows the currentPicUri field, which stays unchanged.
                        Uri currentPicUri = data.getData();
                        if (currentPicUri != null) {
                            // 得到路径，建立一个压缩的BitMap上传
                            // A picture the media store holds no file path for counts as a failed pick.
                            String realPath = getRealPathFromURI(currentPicUri);
                            originalFile = realPath == null ? null : new File(realPath);
                            if(originalFile!=null&&originalFile.exists()&&originalFile.length()!=0){
                                String url = "http://www.crafts.example/index.php?m=Mob_handmade&a=batch";
                                AsynFillData(url, originalFile, paramsMap);
                                PromptManager.showProgressDialog(context, "正在上传...",
                                        runningTask);
                            }else{
                                LogUtil.i(TAG,"图片获取失败,图片文件长度为0");
                                Utils.showToastReal(context,"出错了亲^_^",Toast.LENGTH_SHORT);
                                setReady(true);
                                return;
                            }

                        }else {
                            Utils.showToastReal(context,"出错了亲^_^",Toast.LENGTH_SHORT);
                            setReady(true);
                        }
                        break;
                }
                LogUtil.i(TAG,"照相返回");
            }
        } else {
            setReady(true);
        }
    }

    /**
     * Upload result codes for handler, distinct from the load codes 3 and 4 and from LOAD_READY.
     */
    private static final int UP_IMAGE_SUCCESS = 0x0005; // 上传成功
    private static final int UP_IMAGE_FAIL = 0x0006; // 上传失败

    /**
     * 创建图片缓存文件
     */
    private boolean createTempFile(String fileName) {
        try {

            // A temp file left from an earlier upload is reused. Only when it is absent is a new
            // one created in the external storage root, which needs the SD card. Each failure
            // shows a toast and returns false, which the caller treats as an error.
            if (file != null && file.exists()) {

            } else {
                if (ImageTools.checkSDCardAvailable()) {
                    file = new File(Environment.getExternalStorageDirectory(),
                            fileName);
                    file.createNewFile();
                } else {
                    Utils.showToastReal(context, "请检查SD卡", Toast.LENGTH_SHORT);
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Utils.showToastReal(context, "SD卡创建文件失败", Toast.LENGTH_SHORT);
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            Utils.showToastReal(context, "安全检查失败", Toast.LENGTH_SHORT);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Maps a content URI to a filesystem path by reading the media DATA column of the first row.
     * loadInBackground runs the query synchronously on the calling thread, and the caller treats a
     * null path as a failed pick.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Same subsampling as the path version below, but reads through the content resolver. The
     * stream is opened twice because the bounds pass consumes it. On IOException it logs and
     * returns whatever was decoded so far, which is null if the failure came before the second
     * decode.
     */
    public Bitmap zoomOriginalPic(Uri uriPath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.inJustDecodeBounds=true;
            InputStream input = context.getContentResolver().openInputStream(uriPath);
            BitmapFactory.decodeStream(input,null,opts);
            input.close();
            int scale=1;
            int imageWidth = opts.outWidth;
            scale = imageWidth/593;
            if(scale<=1){
                scale=1;
            }
            opts.inSampleSize=scale;
            opts.inJustDecodeBounds=false;
            input = context.getContentResolver().openInputStream(uriPath);
            bitmap = BitmapFactory.decodeStream(input,null,opts);
            input.close();

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.i(TAG,e.getMessage());
            return bitmap;
        }
    }

    /**
     * Two passes: the first decodes only the bounds, the second decodes with inSampleSize = width
     * / 593, at least 1. Example: a 2448px-wide photo gives 4 and decodes at 612px, while a 1000px
     * image gives 1 and decodes at full size. The decoder rounds other values down to a power of
     * two, so a 1800px image gives 3, is decoded with 2 and comes out 900px wide.
     */
    public Bitmap zoomOriginalPic(String path) {
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path,opts);
        int scale=1;
        int imageWidth = opts.outWidth;
        scale = imageWidth/593;
        if(scale<=1){
            scale=1;
        }
        opts.inSampleSize=scale;
        opts.inJustDecodeBounds=false;
        return			BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Bound to the looper of the thread that constructs the view; the tasks post their results
     * here so the grid and the dialogs are updated from that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_READY:// 刷新列表
                    mAdapter.notifyDataSetChanged();
                    break;
                // Rebuilds the map from the fresh content, redraws the grid, closes the dialog and
                // takes currentStep from the new size.
                case LOAD_GUIDE_SUCCESS:
                    refreshData(guideContent);
                    mAdapter.notifyDataSetChanged();
                    PromptManager.closeProgressDialog();
                    currentStep = tempCreateGuide.size()-2;
                    break;
                case LOAD_GUIDE_FAIL:
                    // The server message is shown first; if it equals the not-logged-in marker,
                    // the user is also sent to the login screen.
                    Utils.showToastReal(context,guideContent.getMsg()
                            +",数据没有同步，请重新点击'完成'",Toast.LENGTH_SHORT);
                    PromptManager.closeProgressDialog();
                    if(ConstantValue.MARK_NO_LOGIN.equals(guideContent.getMsg())){
                        Login.gotoLogin(CreateGuideUiManger.getInstance().getFragment().getActivity());
                    }
                    break;

                // A successful upload adds no cell by itself; it starts the reload, and the new
                // step appears once LOAD_GUIDE_SUCCESS has rebuilt the map.
                case UP_IMAGE_SUCCESS:
                    PromptManager.closeProgressDialog();
                    Utils.showToast(context,"上传成功",Toast.LENGTH_SHORT);
                    String guideInfoUrl = "http://www.crafts.example/index.php?m=Mob_handmade&a=edit&id="
                            + FragmentCreateGuide.guideId ;
                    AsynFillData(guideInfoUrl);
                    PromptManager.showProgressDialog(context,"更新数据...",runningTask);
                    break;
                case UP_IMAGE_FAIL:
                    PromptManager.closeProgressDialog();
                    Utils.showToastReal(context, upImageResp.getMsg(),
                            Toast.LENGTH_SHORT);
                    if(ConstantValue.MARK_NO_LOGIN.equals(upImageResp.getMsg())){
                        Login.gotoLogin(CreateGuideUiManger.getInstance().getFragment().getActivity());
                    }
                    break;
            }
        }
    };

    /**
     * 列表和网格adapter
     *
     */
    private class CreatedGuideAdapter extends BaseAdapter {

        /**
         * The cell count is the map size corrected for info entries that aren't cells. Example
         * after refreshData with 3 steps: 7 entries, minus 1 for cover and minus 1 for tools and
         * material together, gives 5, which is home, last page and 3 steps. An empty map starts at
         * 2 and, having neither tools nor material, gains 1, so 3 cells show: home, last page and
         * one empty step cell numbered 1.
         */
        @Override
        public int getCount() {
            int roomSize=1;//缺省的列
            if(tempCreateGuide.size()==0){//空
                roomSize=2;
            }else{
                roomSize=tempCreateGuide.size();
            }

            if(tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO)){
                roomSize--;
            }
            if(tempCreateGuide.containsKey(ConstantValue.MODULE_CREATE_GUIDE_COVER)){
                roomSize--;
            }
            if(tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO)&&tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO)){
                roomSize--;
            }else if(!tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO)&&!tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO)){
                roomSize++;
            }

            return roomSize;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // Every cell type gets the same fixed size computed in init.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    tabloidItemWidth, tabloidItemHeight);
            // Positions from 2 up are step cells; step k sits at position k + 1 and is read from
            // map key k.
            if (position > 1 && position < getCount()) {

                ViewHolder holder;
                TextView tv_stepDesc;
                SmartImageView tabloidStep;
                TextView tv_currentStep;
                RelativeLayout rl_step_tip;

                // Only step cells carry a ViewHolder tag. Home and last-page cells are inflated
                // fresh and untagged, so a recycled one is never reused as a step cell.
                if (convertView != null && (convertView.getTag() != null)) {// 复用UI
                    holder = (ViewHolder) convertView.getTag();
                    tv_stepDesc = holder.tv_stepDesc;
                    tabloidStep = holder.tabloidStep;
                    tv_currentStep = holder.tv_currentStep;
                    rl_step_tip = holder.rl_step_tip;
                    LogUtil.i(TAG,"复用了一个..........");

                } else {
                    convertView = View.inflate(context,
                            R.layout.crafter_cguide_tabloid_step, null);
                    tabloidStep = (SmartImageView) convertView
                            .findViewById(R.id.iv_cguide_tabloid_step);
                    tv_stepDesc = (TextView) convertView
                            .findViewById(R.id.tv_cguide_tabloid_step_decription);
                    tv_currentStep = (TextView) convertView
                            .findViewById(R.id.tv_cguide_tabloid_currentstep);
                    rl_step_tip = (RelativeLayout) convertView
                            .findViewById(R.id.rl_step_tip);
                    RelativeLayout.LayoutParams tipLayoutParam = (RelativeLayout.LayoutParams) rl_step_tip
                            .getLayoutParams();
                    // The tip layout's bottom margin is set to the tip height from init, once per
                    // newly inflated cell.
                    tipLayoutParam.setMargins(0, 0, 0, tabloidItemTipheight);
                    holder = new ViewHolder();
                    holder.tabloidStep = tabloidStep;
                    holder.tv_stepDesc = tv_stepDesc;
                    holder.tv_currentStep = tv_currentStep;
                    holder.rl_step_tip = rl_step_tip;
                    convertView.setTag(holder);
                }
                // When the key has no entry, as for the empty-map cell, picture and text are left
                // untouched and only the step number is set.
                HashMap<String, String> theStepInfo = tempCreateGuide
                        .get(position - 1);
                if (theStepInfo != null) {
                    String picName = theStepInfo.get("imageUri");
                    String stepDes = theStepInfo.get("stepDesc");
                    if (picName != null) {// 图片地址
                        // While a pick or upload is pending, step images are not requested.
                        if(isReady){
                            tabloidStep.setImageUrl(picName,
                                    ImageLoaderUtil.getGrideViewOption());
                        }

                    }
                    // An empty or missing description shows the placeholder string instead.
                    if (stepDes != null && !"".equals(stepDes)) {
                        tv_stepDesc.setText(stepDes);
                    } else {// 无步骤描述
                        tv_stepDesc.setText(context
                                .getString(R.string.input_step_description));
                    }

                }
                tv_currentStep.setText(position - 1 + "");

            } else if (position == 0) {// 首页
                // Home cell: the title view shows the logged-in user name and the description view
                // shows the tutorial title. The avatar uses the global user picture when there is
                // one, otherwise the picture from the tutorial.
                HashMap<String, String> guideInfoMap = tempCreateGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME);
                convertView = inflater.inflate(
                        R.layout.crafter_cguide_tabloid_first, null);
                TextView tv_guideTitlte = (TextView) convertView
                        .findViewById(R.id.tv_cguide_tabloid_title);
                TextView tv_guideDesc = (TextView) convertView
                        .findViewById(R.id.tv_cguide_tabloid_guidedesc);
                SmartImageView iv_userPic=(SmartImageView) convertView.findViewById(R.id.iv_tabloid_author_pic);
                if (guideInfoMap != null) {
                    String guideTitle = guideInfoMap.get("guideTitle");
                    String userName = GloableParams.userName;
                    if (GloableParams.userPic!=null) {
                        iv_userPic.setImageUrl(GloableParams.userPic,ImageLoaderUtil.getHeaderOption());
                    }else{
                        iv_userPic.setImageUrl(guideInfoMap.get("userPic"),ImageLoaderUtil.getHeaderOption());
                    }
                    if(userName!=null){
                        tv_guideTitlte.setText(userName);
                    }
                    if (guideTitle != null) {
                        tv_guideDesc.setText(guideTitle);
                    }

                }
            } else if (position == 1) {// 尾页
                convertView = inflater.inflate(
                        R.layout.crafter_cguide_tabloid_last, null);
            }
            convertView.setLayoutParams(params);
            return convertView;
        }

    }

    /**
     * Caches the four child views of a step cell so that recycled cells skip findViewById.
     */
    static class ViewHolder {
        TextView tv_stepDesc;
        SmartImageView tabloidStep;
        TextView tv_currentStep;
        RelativeLayout rl_step_tip;
    }

    public void setReady(boolean isReady) {
        this.isReady=isReady;
    }

    public boolean isReady(){
        return isReady;
    }
}
