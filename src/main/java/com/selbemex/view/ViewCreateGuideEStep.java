/*
 * Edits one step of a guide: it shows the step's picture and description and lets the user replace
 * the picture from the camera or the gallery, then uploads it. Tapping the edit icon opens a
 * picker dialog that builds an intent and hands it, with REQUEST_CODE, to
 * OnGetStepPictureListener. The host routes the result back into onActivityResult, which checks
 * the temp file and network and calls AsynFillData. That task downsamples, rotates and scales the
 * image, saves it to file and uploads it, then updates stepInfo and tempCreateGuide and posts a
 * handler message. isReady refuses a new pick until the pending one ends, and completeEdit uploads
 * reAngleBitmap through the same task.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ImageTools;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.manager.CreateGuideTopManager;
import com.selbemex.view.manager.CreateGuideUiManger;
import com.selbemex.view.ui.SmartRelativeLayout1;
import com.selbemex.view.ui.smartimage.SmartImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ViewCreateGuideEStep extends BaseView {
	private final String TAG = "ViewCreateGuideEStep";
	private RelativeLayout rl_shade;
	private SmartRelativeLayout1 rl_step;
	private SmartImageView siv_stepPic;
	// 描述编辑区
	private TextView tv_stepEditDesc, tv_currentStep, tv_totalStep;
	private ImageView iv_eidtPic, iv_deletePic, iv_rotatePic;
	private Intent intent;
	/**
	 * picPath starts as the step's "imageUri" and is replaced by the server file path after a
	 * successful upload.
	 */
	private String picPath, stepDesc;
	/**
	 * currentStep is the position shown to the user; the upload sends it minus one as the server's
	 * step index.
	 */
	private int currentStep, totalStep;
	private ImageLoader imageLoader;
	private Bitmap recentStepBitmap;

	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE serve both as the dialog item indices (0 and 1, in the order
	 * of the item array) and as request codes, so the two orders must stay aligned.
	 */
	private final int TAKE_PICTURE = 0x000000;// 返回标记——照相
	private final int CHOOSE_PICTURE = 0x000001;// 返回标记——从相薄中选取图片
	private final int ROTATE_PICTURE = 0x000002;// 旋转图片
	private final int LOAD_LOCAL_READY = 0x000003;// 本地图片加载完毕，可以接下一任务
	private final int UP_IMAGE_SUCCESS = 0x000004;// 上传图片成功
	private final int UP_IMAGE_FAIL = 0x000005;// 上传图片失败
	// 线程
	private BaseView.MyHttpTask<String, Boolean> runningTask;
	// 图片相关
	private File file;// 上传的文件（压缩旋转后）
	private File originalFile;// 原始图片文件
	// 上传图片的返回结果
	private CommonResp upImageResp;
	/**
	 * When non-null, completeEdit uploads this bitmap instead of a picked file; a successful
	 * upload clears it.
	 */
	public Bitmap reAngleBitmap;// 编辑图片专用
	/**
	 * One map reused by every upload; the background task clears and refills it each time.
	 */
	private HashMap<String, String> paramsMap;

	// 常量
	private final int angleSize = 15;
	/**
	 * Static, so all instances share the last code set by whichever picker ran most recently.
	 */
	public static int REQUEST_CODE;
	private final String FILE_NAME_TEMP_PHOTO = "crafter_photo_temp.jpg", FILE_NAME_TEMP_UP = "crafter_up_temp.jpg";

	// 布尔
	private boolean isReady = true, currentState = false;

	private OnDeleteStepListener onDeleteSteplistener;
	private OnGetStepPictureListener onGetStepPictureListener;
	private OnStepPictureChangedListener onStepPictureChangedListener;

	// Handler
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the uploaded server image and tells the listener the picture changed.
			case UP_IMAGE_SUCCESS:
				siv_stepPic.setImageUrl(upImageResp.getFilepath(),
						angleSize);
				if (onStepPictureChangedListener != null) {
					onStepPictureChangedListener.onStepPicChange(true);
				}
				Utils.showToast(context, "修改成功^_^", Toast.LENGTH_SHORT);
				break;
			// Shows the message the server returned with the failed status.
			case UP_IMAGE_FAIL:
				Utils.showToast(context, upImageResp.getMsg(),
						Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	
	@Override
	public void onResume() {
		// Hides the editing shade whenever the host resumes.
		rl_shade.setVisibility(View.INVISIBLE);
	}

	public void onPause() {

	}
	
	/**
	 * Shows the step as "position/" followed by the total in a separate label.
	 */
	public ViewCreateGuideEStep(Context context, LayoutInflater inflater,
			Bundle savedInstanceState, HashMap<String, String> stepInfo,
			int stepPosition, int total) {
		super(context, inflater, savedInstanceState, stepInfo);
		currentStep = stepPosition;
		this.tv_currentStep
				.setText(String.valueOf(stepPosition) + "/");
		totalStep = total;
		this.tv_totalStep.setText(String.valueOf(total));
	}

	public ViewCreateGuideEStep(Context context, LayoutInflater inflater,
			String floorImageUri, String floorStepDesc) {
		super(context, inflater, null);
	}

	@Override
	protected void Layout() {
	}

	@Override
	protected void init() {
		// Inflates the step layout and fills it from stepInfo's "imageUri" and "stepDesc"; a null
		// value leaves that widget as the layout defines it.
		showView = (ViewGroup) inflater.inflate(
				R.layout.crafter_cguide_edit_step, null);
		this.rl_shade = (RelativeLayout) this
				.findViewById(R.id.rl_cguide_editstep_shade);
		this.rl_step = (SmartRelativeLayout1) this
				.findViewById(R.id.rl_cguide_editstep);
		this.siv_stepPic = (SmartImageView) this
				.findViewById(R.id.siv_cguide_editstep_pic);

		this.tv_stepEditDesc = (TextView) this
				.findViewById(R.id.tv_cguide_eidtstep_decription);
		this.iv_eidtPic = (ImageView) this
				.findViewById(R.id.iv_cguide_editstep_editpic);
		this.iv_deletePic = (ImageView) this
				.findViewById(R.id.iv_cguide_editstep_deletepic);
		this.iv_rotatePic = (ImageView) this
				.findViewById(R.id.iv_cguide_editstep_rotatepic);
		this.tv_currentStep = (TextView) this
				.findViewById(R.id.tv_cguide_currentstep);
		this.tv_totalStep = (TextView) this
				.findViewById(R.id.tv_cguide_totalstep);


		this.picPath = stepInfo.get("imageUri");
		this.stepDesc = stepInfo.get("stepDesc");

		if (picPath != null) {
			siv_stepPic.setImageUrl(picPath, angleSize);
		}
		ImageLoader.getInstance().displayImage(picPath, siv_stepPic);
		if (stepDesc != null)
			tv_stepEditDesc.setText(stepDesc);
		if (currentStep != 0)
			tv_currentStep.setText(currentStep+"");
		paramsMap = new HashMap<String, String>();
	}

	@Override
	protected void setListener() {
		iv_eidtPic.setOnClickListener(this);
		iv_deletePic.setOnClickListener(this);

		// Opens ActivityStepDesc with the step position and total, then replaces the transition
		// animation on the fragment's activity.
		tv_stepEditDesc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				intent = new Intent(context, ActivityStepDesc.class);
				intent.putExtra("currentStep", currentStep);
				intent.putExtra("totalStep", totalStep);
				context.startActivity(intent);
				CreateGuideUiManger.getInstance()
						.getFragment()
						.getActivity()
						.overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
			}
		});
	}

	/**
	 * Edit opens the picture picker and delete reports currentStep to the listener; both are
	 * skipped while currentState is true, and the click still reaches BaseView.onClick.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cguide_editstep_editpic:
			if (!currentState) {
				showPicturePicker(context, false);
			}
			break;
		case R.id.iv_cguide_editstep_deletepic:
			if (!currentState) {
				if (onDeleteSteplistener != null) {
					onDeleteSteplistener.deleteStepAtPosition(currentStep);
				}
			}
			break;
		}
		super.onClick(v);
	}

	public void showPicturePicker(Context context, boolean isCrop) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("编辑图片");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "从手机相册选取" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// While an earlier pick or upload is pending, only a wait toast is shown.
						if (isReady) {
							switch (which) {
							case TAKE_PICTURE:
								REQUEST_CODE = TAKE_PICTURE;
								Intent openCameraIntent = new Intent();
								openCameraIntent
										.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								openCameraIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// The camera writes its full-size image to the EXTRA_OUTPUT file;
								// an existing file object is reused, otherwise one is placed in
								// external storage, or the pick stops if the card is unavailable.
								if ((originalFile == null)
										|| (!originalFile.exists())) {
									// 判断存储卡是否可以用，可用进行存储
									if (ImageTools.checkSDCardAvailable()) {
										originalFile = new File(Environment
												.getExternalStorageDirectory(),
												FILE_NAME_TEMP_PHOTO);
									} else {
										Utils.showToast(context, "请检查SD卡",
												Toast.LENGTH_SHORT);
										return;
									}
								}
								openCameraIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(originalFile));
								// isReady is cleared only when a listener exists to start the
								// intent; without one nothing happens and the view stays ready.
								if (onGetStepPictureListener != null) {
									isReady = false;
									onGetStepPictureListener.getStepPicture(
											openCameraIntent, REQUEST_CODE);
								}
								break;
							case CHOOSE_PICTURE:
								REQUEST_CODE = CHOOSE_PICTURE;
								Intent openAlbumIntent = new Intent(
										Intent.ACTION_PICK);
								openAlbumIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								openAlbumIntent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								if (onGetStepPictureListener != null) {
									isReady = false;
									onGetStepPictureListener.getStepPicture(
											openAlbumIntent, REQUEST_CODE);
								}
								break;
							}
						} else {
							Utils.showToast(context, "请稍候..图片正在保存中...",
									Toast.LENGTH_SHORT);
						}

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void enterEditing() {

	}

	public void exitEditing() {

	}

	/**
	 * Both preconditions reset isReady and currentState and return early, leaving the shade and
	 * intercept state as they were.
	 */
	public void completeEdit() {
		if (!createTempFile(FILE_NAME_TEMP_UP)) {
			isReady = true;
			currentState = false;
			return;
		}
		if (!NetUtil.cheackNet(context)) {
			Utils.showToast(context, "修改失败,请检查网络", Toast.LENGTH_SHORT);
			isReady = true;
			currentState = false;
			return;
		}
		// Without an edited bitmap nothing is uploaded, yet the view still leaves editing mode
		// below.
		if (reAngleBitmap != null) {
			AsynFillData("http://www.guide-app.example/index.php?m=Mob_handmade&a=batch", null,
					paramsMap, reAngleBitmap);
			PromptManager
					.showProgressDialog(context, "正在保存...", runningTask);
		}
		this.rl_shade.setVisibility(View.GONE);
		CreateGuideTopManager.getInstance().showEditedStepTitle();
		rl_step.setIntercept(false);
	}

	@Override
	public EditText getEditTexter() {
		return null;
	}

	public void setStepDesc(String description) {
		this.tv_stepEditDesc.setText(description);
	}

	/**
	 * 异步压缩并上传图片
	 * 
	 * @param url 请求的url
	 * @param originalFile 原始图片文件，为null时使用changeBitmap
	 * @param paramsMap 请求参数
	 * @param changeBitmap 编辑后的图片
	 */
	private void AsynFillData(final String url, final File originalFile,
			final HashMap<String, String> paramsMap, final Bitmap changeBitmap) {
		// The background part only builds the bitmap and uploads; the result is handled in
		// onPostExecute.
		runningTask = new MyHttpTask<String, Boolean>() {
			String picName1 = null;
			private CreateGuideEngine createGuideEngine;
			private Bitmap newBitmap;

			@Override
			protected Boolean doInBackground(String... params) {
				// 图片处理
				picName1 = String.valueOf(System.currentTimeMillis());// 获取系统当前时间作为图片名，防止重复
				// Clearing drops keys from any earlier upload; for currentStep 3 the "step" value
				// sent is "2".
				paramsMap.clear();
				paramsMap.put("step_pic", picName1);
				paramsMap.put("hand_id", FragmentCreateGuide.guideId);
				paramsMap.put("step", String.valueOf(currentStep - 1));
				// 压缩
				Bitmap bitmap = originalFile == null ? changeBitmap
						: zoomOriginalPic(originalFile.getAbsolutePath());
				// 旋转
				int angle = originalFile == null ? 0 : ImageTools.readPictureDegree(originalFile
						.getAbsolutePath());
				// 按宽度缩放并旋转
				newBitmap = ImageTools.zoomBitmapByWidth(bitmap,
						593, angle);
				// 保存
				if (ImageTools.savePicToSDCard(newBitmap, file)) {
					createGuideEngine = BeanFactory
							.getImpl(CreateGuideEngine.class);
					// params[0] is the url passed to executeProxy.
					return createGuideEngine.upImage(params[0], file,
							paramsMap);
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				LogUtil.i(TAG, "得到上传图片回应");
				if (result) {
					// upImageResp must be set before either message is sent, because the handler
					// reads it.
					upImageResp = createGuideEngine.getUpInfoRep();
					// 数据返回成功
					if (upImageResp.isStatus()) {
						reAngleBitmap = null;
						picPath = upImageResp.getFilepath();
						stepInfo.put("imageUri", picPath);
						// Stores the updated step info, now holding the server path, under
						// currentStep.
						tempCreateGuide.put(currentStep, stepInfo);
						handler.sendEmptyMessage(UP_IMAGE_SUCCESS);
					} else {
						handler.sendEmptyMessage(UP_IMAGE_FAIL);
					}
				} else {
					Utils.showToast(context,
							context.getString(R.string.net_not_good),
							Toast.LENGTH_SHORT);
				}
				PromptManager.closeProgressDialog();
				currentState = false;
				isReady = true;
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);

	}

	/**
	 * Must be called by the host with the code passed to getStepPicture; a non-OK result, such as
	 * a cancel, only restores isReady.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "照相OR相册返回了..............." + resultCode);
		Activity currentActivity = CreateGuideUiManger.getInstance()
				.getFragment().getActivity();
		if (resultCode == currentActivity.RESULT_OK) {// 读取图片成功了
			// The temp file and network are checked before either branch, so both sources fail the
			// same way.
			if (!createTempFile(FILE_NAME_TEMP_UP)) {
				isReady = true;
				return;
			}
			if (!NetUtil.cheackNet(context)) {
				Utils.showToast(context, "修改失败,请检查网络", Toast.LENGTH_SHORT);
				isReady = true;
				return;
			}
			switch (requestCode) {
			case TAKE_PICTURE:
				// Rebuilds the same external path the camera intent wrote to; a missing or empty
				// file means the camera saved nothing.
				originalFile = new File(Environment.getExternalStorageDirectory(),
						FILE_NAME_TEMP_PHOTO);
				if (!originalFile.exists() || originalFile.length() == 0) {
					LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
					Utils.showToast(context, "出错了亲^_^", Toast.LENGTH_SHORT);
					isReady = true;
					return;
				} else {// 如果图片正常
					// 上传图片
					AsynFillData("http://www.guide-app.example/index.php?m=Mob_handmade&a=batch",
							originalFile, paramsMap, null);
					PromptManager.showProgressDialog(context, "正在上传...",
							runningTask);
				}
				break;
			case CHOOSE_PICTURE:
				// A null data URI is treated as a failed pick and restores isReady.
				Uri currentPicUri = data.getData();
				if (currentPicUri != null) {
					// A picture the media store holds no file path for counts as a failed pick.
					String realPath = getRealPathFromURI(currentPicUri);
					originalFile = realPath == null ? null : new File(realPath);
					if (originalFile == null || !originalFile.exists() || originalFile.length() == 0) {
						LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
						Utils.showToast(context, "出错了亲^_^",
								Toast.LENGTH_SHORT);
						isReady = true;
						return;
					} else {// 如果图片正常
						// 上传图片
						AsynFillData("http://www.guide-app.example/index.php?m=Mob_handmade&a=batch", originalFile,
								paramsMap, null);
						PromptManager.showProgressDialog(context, "正在上传...",
								runningTask);
					}
				} else {
					Utils.showToast(context, "出错了亲^_^", Toast.LENGTH_SHORT);
					isReady = true;
				}
				break;
			default:
				break;
			}
			LogUtil.i(TAG, "照相返回");
		} else {
			isReady = true;
		}
	}

	/**
	 * Returns true when the file already exists or was just created. IOException and
	 * SecurityException show a toast, other exceptions are only printed, and all of them return
	 * false.
	 */
	private boolean createTempFile(String fileName) {
		try {
			if (null == file || !file.exists()) {
				// 判断存储卡是否可以用，可用进行存储
				if (ImageTools.checkSDCardAvailable()) {// 如果SD卡以安装
					file = new File(Environment.getExternalStorageDirectory(),
							fileName);
					file.createNewFile();
				} else {
					Utils.showToast(context, "请检查SD卡", Toast.LENGTH_SHORT);
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			Utils.showToast(context, "SD卡创建文件失败", Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (SecurityException e) {
			Utils.showToast(context, "安全检查失败", Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decodes twice: the bounds-only pass reads the width without pixels, and the stream is
	 * reopened because that pass consumed it. For width 2448, 2448/593 gives 4, so about 612
	 * pixels wide; any width under 1186 keeps a sample size of 1. BitmapFactory rounds a sample
	 * size down to a power of two, so 3264 gives 5, decoded as 4. Only IOException is caught, in
	 * which case null is returned.
	 */
	public Bitmap zoomOriginalPic(Uri uriPath) {
		Bitmap bitmap = null;
		InputStream input = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			input = context.getContentResolver()
					.openInputStream(uriPath);
			bitmap = BitmapFactory.decodeStream(input, null, opts);
			input.close();
			float realWidth = opts.outWidth;
			// inSimpleSize的计算
			int desScaleX = (int) (realWidth / 593);
			int sampleSize = 1;
			if (desScaleX > 1) {
				sampleSize = desScaleX;
			}
			opts.inSampleSize = sampleSize;
			opts.inJustDecodeBounds = false;
			input = context.getContentResolver()
					.openInputStream(uriPath);
			bitmap = BitmapFactory.decodeStream(input, null, opts);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.i(TAG, e.getMessage());
		}
		return bitmap;
	}

	/**
	 * Same two-pass sampling as the Uri version but read from a file path; AsynFillData uses this
	 * one, and nothing here catches errors.
	 */
	public Bitmap zoomOriginalPic(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		float realWidth = opts.outWidth;
		// inSimpleSize的计算
		int desScaleX = (int) (realWidth / 593);
		int sampleSize = 1;
		if (desScaleX > 1) {
			sampleSize = desScaleX;
		}
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap;
	}

	/**
	 * Queries the media store's DATA column on the calling thread; loadInBackground runs
	 * synchronously here, and the returned path can be null.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/*************** 对外接口 *****************/
	// 删除按钮
	public interface OnDeleteStepListener {
		/**
		 * Receives currentStep, the position shown to the user.
		 */
		public void deleteStepAtPosition(int position);
	}

	public void setOnDeletStepListener(OnDeleteStepListener onDeleteStepListener) {
		onDeleteSteplistener = onDeleteStepListener;
	}

	public interface OnGetStepPictureListener {
		/**
		 * The host is expected to start the intent for a result with this code and forward the
		 * result to onActivityResult.
		 */
		public void getStepPicture(Intent intent, int REQUEST_CODE);
	}

	public void setOnGetStepPictureListener(
			OnGetStepPictureListener onGetStepPictureListener) {
		this.onGetStepPictureListener = onGetStepPictureListener;
	}

	/**
	 * 图片替换监听接口
	 */
	public interface OnStepPictureChangedListener {
		public void onStepPicChange(boolean isChanged);
	}

	public void setOnStepPictureChangedListener(
			OnStepPictureChangedListener onStepPictureChangedListener) {
		this.onStepPictureChangedListener = onStepPictureChangedListener;
	}
	
	/**
	 * Lets the host restore readiness from outside, for example after it cancels a pick.
	 */
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public boolean isReady() {
		return isReady;
	}

	public boolean isCurrentState() {
		return currentState;
	}

	@Override
	public Integer getId() {
		return null;
	}
}
