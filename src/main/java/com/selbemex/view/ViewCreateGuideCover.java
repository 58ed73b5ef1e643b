/*
 * Manages a guide's cover picture, from choosing a source to showing the uploaded result. init
 * shows any cover already saved in the app-wide draft maps. The edit button opens a dialog that
 * starts the camera or the gallery through CreateGuideUiManger. onActivityResult checks the
 * returned image, ensures a temporary upload file, checks the network and starts AsynFillData.
 * That task scales and saves the picture off the main thread, uploads it, and posts a message to
 * the handler, which displays the server path and writes it back into the draft maps. isReady
 * blocks a second pick until the current one has been saved or abandoned.
 */
package com.selbemex.view;

import android.annotation.SuppressLint;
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
import android.provider.MediaStore.Images;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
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
import java.util.HashMap;

/**
 * @desc 教程封面
 */
public class ViewCreateGuideCover extends BaseView {

	private String TAG = ViewCreateGuideCover.class.getSimpleName();
	private SmartImageView siv_cover; // 封面
	private Button bt_editCover;
	/**
	 * Holds the "imageUri" entry for the last successful upload and is stored in tempCreateGuide
	 * under the module id.
	 */
	private HashMap<String, String> coverInfoMap;
	private String coverPic; // 教程编辑页封面图

	/**
	 * Single "host_pic" map placed in both CrafterApp.tempCreatGuideOther and
	 * CrafterApp.tempCreatGuide under the cover-info key, so later puts here show through both.
	 */
	private HashMap<String , String> coverInfo;
	/**
	 * 上传封面图片常量
	 */
	private final int UP_IMAGE_SUCCESS = 4;
	/**
	 * 上传封面图片常量
	 */
	private final int UP_IMAGE_FAIL = 5;

	/** 拍照、选取图片项标识 */
	private static final int TAKE_PICTURE = 0;
	/** 拍照、选取图片项标识 */
	private static final int CHOOSE_PICTURE = 1;
	/** 拍照或选择照片的图片文件标识 */
	private String FILE_NAME_TEMP_PHOTO = null;
	/** 图片上传文件标识 */
	private final String FILE_NAME_TEMP_UP = "crafter_up_temp.jpg";
	/**
	 * Temporary upload file made by createTempFile and reused for every later pick; the scaled
	 * bitmap is written here before each upload.
	 */
	private File file;
	/**
	 * Full-size source image: the camera's output file or the path resolved from the gallery Uri.
	 */
	private File originalFile;
	/**
	 * Kept as a field so the progress dialog can be tied to the running upload.
	 */
	private BaseView.MyHttpTask<String, Boolean> runningTask;
	private CommonResp upImageResp;
	/**
	 * Request parameters, cleared and refilled inside each upload's background step.
	 */
	private HashMap<String, String> paramsMap;
	/** 拍照或选择图片的请求码 */
	public static int REQUEST_CODE = 0;

	/**
	 * Passed with every setImageUrl call for the cover view.
	 */
	private final int angleSize = 15;
	/**
	 * 标识编辑的图片是否完成保存和加载
	 */
	private boolean isReady = true;

	private final int LOAD_READY = 0;

	public ViewCreateGuideCover(Context context, LayoutInflater inflater,
			Bundle bundle) {
		super(context, inflater, bundle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#Layout()
	 */
	@Override
	protected void Layout() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#getId()
	 */
	@Override
	public Integer getId() {
		return ConstantValue.MODULE_CREATE_GUIDE_COVER;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#init()
	 */
	@Override
	protected void init() {
		coverInfo = new HashMap<String, String>();
		showView = (ViewGroup) inflater.inflate(R.layout.crafter_cguide_cover,
				null);
		siv_cover = (SmartImageView) findViewById(R.id.siv_cguide_cover);
		// Reuses a cover from an earlier pass over the draft, mirroring its host_pic into
		// coverInfo and the other draft map.
		if (CrafterApp.tempCreatGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO)) {
			coverPic = CrafterApp.tempCreatGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO).get("host_pic");
			if(coverPic != null) {
				coverInfo.put("host_pic" , coverPic);
				CrafterApp.tempCreatGuideOther.put(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO , coverInfo);
				siv_cover.setImageUrl(coverPic, angleSize);
			}
		}
		bt_editCover = (Button) findViewById(R.id.bt_create_guide_edit_cover);
		coverInfoMap = new HashMap<String, String>();
		// From here on coverPic holds a timestamp string; it changes to the server's file path
		// only after an upload succeeds.
		coverPic = String.valueOf(System.currentTimeMillis());
		paramsMap = new HashMap<String, String>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#setListener()
	 */
	@Override
	protected void setListener() {
		bt_editCover.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_create_guide_edit_cover:
			showPicturePicker(context);
			break;
		}
		// The base class still receives every click after this view handles its own button.
		super.onClick(v);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#getEditTexter()
	 */
	@Override
	public EditText getEditTexter() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#onResume()
	 */
	@Override
	public void onResume() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbemex.view.base.BaseView#onPause()
	 */
	@Override
	public void onPause() {

	}

	/**
	 * 选择上传图片的来源
	 * 
	 * @param context
	 */
	public void showPicturePicker(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("教程封面图片来源");
		builder.setNegativeButton("取消", null);
		// Item order matches the constants: index 0 is TAKE_PICTURE and index 1 is CHOOSE_PICTURE,
		// so which maps straight onto them.
		String[] items = new String[] { "单拍一张", "从手机相册选取" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 如果isReady为false,表示图片正在保存中，提示请稍等
				if (isReady) {
					switch (which) {
					case TAKE_PICTURE:
						// Static and shared, so it records the kind of the most recent pick across
						// all instances.
						REQUEST_CODE = TAKE_PICTURE;
						// 判断SD卡是否可用
						if (ImageTools.checkSDCardAvailable()) {
							// Names the camera output file after the current milliseconds;
							// onActivityResult rebuilds the same File from this name.
							FILE_NAME_TEMP_PHOTO = new StringBuilder(""
									+ System.currentTimeMillis()).toString();
							// 表明sd卡目录
							originalFile = new File(Environment
									.getExternalStorageDirectory(),
									FILE_NAME_TEMP_PHOTO);
							Intent openCameraIntent = new Intent();
							openCameraIntent
									.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// EXTRA_OUTPUT makes the camera write the full image to originalFile,
							// which is then checked for existence and non-zero length.
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(originalFile));
							// Cleared before launching; every exit path of onActivityResult and
							// the upload task's finally block set it back to true.
							isReady = false;
							startActivityForResult(openCameraIntent,
									REQUEST_CODE);
						} else {
							Utils.showToastReal(context, "SDCard不存在,相机功能暂时无法使用", Toast.LENGTH_SHORT);
						}
						break;
					case CHOOSE_PICTURE:
						REQUEST_CODE = CHOOSE_PICTURE;
						Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
						openAlbumIntent.addCategory(Intent.CATEGORY_DEFAULT);
						openAlbumIntent.setDataAndType(
								Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						isReady = false;
						startActivityForResult(openAlbumIntent, REQUEST_CODE);
						break;
					}
				} else {
					Utils.showToastReal(context, "请稍候..图片正在保存中...", Toast.LENGTH_SHORT);
				}
			}
		});
		AlertDialog create = builder.create();
		create.show();
	}

	private void startActivityForResult(Intent intent, int REQUEST_CODE) {
		// The request code is the pick kind, 0 for camera and 1 for album, which onActivityResult
		// switches on.
		CreateGuideUiManger.getInstance().startActivityForResult(intent,
				REQUEST_CODE);
	}

	/**
	 * 压缩图片并上传到服务器
	 * 
	 * @param url
	 * @param originalFile
	 * @param paramsMap
	 */
	private void AsynFillData(final String url, final File originalFile,
			final HashMap<String, String> paramsMap) {
		runningTask = new MyHttpTask<String, Boolean>() {
			String picName1 = null;
			private Bitmap newBitmap;
			private CreateGuideEngine createGuideEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				// Each upload gets a fresh timestamp as its step_pic name.
				picName1 = String.valueOf(System.currentTimeMillis());
				paramsMap.clear();
				paramsMap.put("hand_id", FragmentCreateGuide.guideId);
				paramsMap.put("step_pic", picName1);
				// Decodes subsampled, reads the file's rotation, then scales to width 593 with
				// that rotation applied.
				Bitmap bitmap1 = zoomOriginalPic(originalFile.getAbsolutePath());
				int rotate = ImageTools.readPictureDegree(originalFile
						.getAbsolutePath());
				newBitmap = ImageTools.zoomBitmapByWidth(bitmap1, 593,
						rotate);
				try{
					// If saving to the temp file fails, no upload happens and the result is false.
					if (ImageTools.savePicToSDCard(newBitmap, file)) {
						createGuideEngine = BeanFactory
								.getImpl(CreateGuideEngine.class);
						return createGuideEngine.upImage(params[0], file,
								paramsMap);
					} else {
						return false;
					}
				}finally {
					// Runs on success, on failure and on an exception, so a new pick is allowed as
					// soon as background work ends, even before onPostExecute.
					isReady = true;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A false result shows no message; only the progress dialog closes.
				if (result) {
					// createGuideEngine is assigned before upImage can return true, so it is
					// non-null here.
					upImageResp = createGuideEngine.getUpInfoRep();
					if (upImageResp != null) {
						if (upImageResp.isStatus()) {
							// The server's path replaces coverPic before the handler reads it for
							// display.
							coverPic = upImageResp.getFilepath();
							coverInfoMap.put("imageUri", coverPic);
							tempCreateGuide.put(ConstantValue.MODULE_CREATE_GUIDE_COVER,
									coverInfoMap);
							handler.sendEmptyMessage(UP_IMAGE_SUCCESS);
						} else {
							handler.sendEmptyMessage(UP_IMAGE_FAIL);
						}
					} else {
						Utils.showToastReal( context,
								context.getString(R.string.is_wrong), Toast.LENGTH_SHORT);
					}
				}
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		// The URL becomes params[0] in doInBackground.
		runningTask.executeProxy(new String[] { url });

	}

	/**
	 * 根据看是否选择相机或相册返回，做相应处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK only clears the busy flag.
		if (resultCode == Activity.RESULT_OK) {
			// The upload file must exist before the network check; if it cannot be made, the pick
			// is dropped.
			if (!createTempFile(FILE_NAME_TEMP_UP)) {
				isReady = true;
				return;
			} else {
				if (!NetUtil.cheackNet(context)) {
					Utils.showToastReal(context, "修改失败,请检查网络",  Toast.LENGTH_SHORT);
					isReady = true;
					return;
				} else {
					Uri currentPicUri;
					switch (requestCode) {
					case TAKE_PICTURE:
						// Rebuilt from the stored name rather than read from data, because the
						// camera wrote to the EXTRA_OUTPUT path.
						originalFile = new File(
								Environment.getExternalStorageDirectory(),
								FILE_NAME_TEMP_PHOTO);
						if (!originalFile.exists()
								|| originalFile.length() == 0) {
							LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
							Utils.showToastReal(context, "出错了...", Toast.LENGTH_SHORT);
							isReady = true;
							return;
						}
						AsynFillData(
								"http://www.crafts.example/index.php?m=Mob_handmade&a=upload",
								originalFile, paramsMap);
						// The dialog is bound to runningTask, which AsynFillData has just
						// assigned.
						PromptManager.showProgressDialog(context, "正在上传...",
								runningTask);
						break;
					case CHOOSE_PICTURE:
						currentPicUri = data.getData();
						if (currentPicUri != null) {
							String realPath = getRealPathFromURI(currentPicUri);
							// A null path yields a null file, which the next check rejects.
							originalFile = realPath == null ? null : new File(realPath);
							if (originalFile == null || !originalFile.exists()
									|| originalFile.length() == 0) {
								LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
								Utils.showToastReal(context, "出错了...",  Toast.LENGTH_SHORT);
								isReady = true;
								return;
							}
							AsynFillData(
									"http://www.crafts.example/index.php?m=Mob_handmade&a=upload",
									originalFile, paramsMap);
							PromptManager.showProgressDialog(context,
									"正在上传...", runningTask);
						} else {
							Utils.showToastReal(context, "出错了亲^_^",  Toast.LENGTH_SHORT);
							isReady = true;
						}
						break;
					}
					LogUtil.i(TAG, "照相返回");
				}
			}
		} else {
			isReady = true;
		}

	}

	/** 处理图片的上传，生成图片文件标识 */
	@SuppressLint("SdCardPath")
	private boolean createTempFile(String fileName) {
		// Returns true whether the file already existed or was just made; false after a missing SD
		// card or any caught exception, each with its own toast where one is given.
		try {
			// 如果文件已存在则直接使用，否则新建
			if (null != file && file.exists()) {
				return true;
			} else {
				if (ImageTools.checkSDCardAvailable()) {
					file = new File(Environment.getExternalStorageDirectory(),
							fileName);
					// The boolean from createNewFile is ignored; existing-file cases still return
					// true.
					file.createNewFile();
					return true;
				} else {
					Utils.showToastReal(context, "请检查SD卡",  Toast.LENGTH_SHORT);
				}
			}
		} catch (IOException e) {
			Utils.showToastReal(context, "SD卡创建文件失败",  Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (SecurityException e) {
			Utils.showToastReal(context, "安全检查失败",  Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据Uri查询图片的真实路径
	 * 
	 * @param contentUri
	 * @return
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null,
				null, null);
		// Called directly, so the query runs on the calling thread, here the main thread from
		// onActivityResult.
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(Images.Media.DATA);
		// Only the first row's DATA column is read.
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * 图片压缩
	 * 
	 * @param uriPath
	 * @return
	 */
	public Bitmap zoomOriginalPic(Uri uriPath) {

		final int STANDARD_WIDTH = 593;
		Bitmap bitmap = null;
		try {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the dimensions so the sample size can be chosen before the
			// full decode.
			opts.inJustDecodeBounds = true;
			InputStream input = context.getContentResolver()
					.openInputStream(uriPath);
			BitmapFactory.decodeStream(input, null, opts);
			input.close();
			opts.inJustDecodeBounds = false;
			int w = opts.outWidth;
			// Integer division truncates before 0.5 is added: width 2000 gives 2000/593 = 3, then
			// 3.5, cast to 3; width 1000 gives 1, then 1.5, cast to 1; width 500 gives 0, so
			// inSampleSize falls back to 1.
			int heightSize = (int) ((w / STANDARD_WIDTH) + 0.5);
			opts.inSampleSize = (heightSize) > 1 ? heightSize : 1;
			// A second stream is opened because the first was consumed by the bounds pass.
			input = context.getContentResolver().openInputStream(uriPath);
			bitmap = BitmapFactory.decodeStream(input, null, opts);
			input.close();

		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.i(TAG, e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 压缩本地路径的图片
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap zoomOriginalPic(String path) {
		final int STANDARD_WIDTH = 593;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int heightSize = (int) ((w / STANDARD_WIDTH) + 0.5);
		opts.inSampleSize = (heightSize) > 1 ? heightSize : 1;
		return BitmapFactory.decodeFile(path, opts);

	}

	/** 处理返回信息的Handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UP_IMAGE_SUCCESS: // 上传图片成功后，下载上传的图片并显示在SmatImageView上
				siv_cover.setImageUrl(coverPic, angleSize);
				// Updates the shared coverInfo map, so both CrafterApp entries see the new
				// host_pic.
				coverInfo.put("host_pic" , coverPic);
				Utils.showToastReal(context, "上传成功",  Toast.LENGTH_SHORT);
				CrafterApp.tempCreatGuideOther.put(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO, coverInfo);
				CrafterApp.tempCreatGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO , coverInfo);
				break;
			case UP_IMAGE_FAIL: // 上传图片失败，提示重新上传
				// The server's message is shown, and when it equals MARK_NO_LOGIN the user is sent
				// to the login screen of the manager's fragment activity.
				Utils.showToastReal(context, upImageResp.getMsg(),  Toast.LENGTH_SHORT);
				// 上传失败，查看是否登陆失效
				if (ConstantValue.MARK_NO_LOGIN.equals(upImageResp.getMsg())) {
					Login.gotoLogin(CreateGuideUiManger.getInstance().getFragment().getActivity());
				}
				break;
			}
		};
	};

	/**
	 * Lets other code set or clear the busy flag that guards new picks.
	 */
	public void setReady(boolean bool) {
		this.isReady = bool;
	}

	public boolean isReady() {
		return isReady;
	}
}
