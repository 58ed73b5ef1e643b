/*
 * Runs a paged editor for a guide being created. Page 0 edits the title and brief, page 1 hosts a
 * tools view, and each later page shows one step's picture and description. Every page reads and
 * writes the shared tempCreateGuide map, where step N sits under key N and shows on page N + 1. A
 * photo goes from showPicturePicker through the fragment's startActivityForResult to
 * onActivityResult, then to AsynFillData, which scales, saves and uploads it, and the handler
 * updates the image view on its own thread. Step deletion (AsynDeleteStep) and whole-guide saving
 * (upData, then AsynUpData) report through the same handler, and on success both switch to the
 * tabloid view with an isChanged flag in the bundle.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageTools;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.manager.CreateGuideUiManger;
import com.selbemex.view.ui.helper.CFixedSpeedScroller;
import com.selbemex.view.ui.smartimage.SmartImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewCreateGuideContent extends BaseView {
	private ViewPager viewPager;
	private MyPagerAdapter guideContentAdapter;
	/**
	 * Static, so the last request code chosen in the picker dialog is visible to every instance.
	 */
	public static int REQUEST_CODE;
	private Intent intent;
	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE equal the item indexes of the picker dialog (0 and 1), so
	 * the clicked index can be used directly as the activity request code.
	 */
	private final int TAKE_PICTURE = 0;
	private final int CHOOSE_PICTURE = 1;
	private final int ROTATE_PICTURE = 2;
	/**
	 * The UP_*, DELETE_* and UP_INFO_* codes are the message kinds that the background tasks post
	 * to the handler below.
	 */
	private final int UP_INFO_SUCCESS = 8;
	private final int UP_INFO_FAIL = 9;
	private String stepsInfoJson;
	private final int UP_IMAGE_SUCCESS = 4;
	private final int UP_IMAGE_FAIL = 5;
	private final int DELETE_STEP_SUCCESS = 6;
	private final int DELETE_STEP_FAIL = 7;
	/**
	 * Holds the timestamp name of the latest camera file, so onActivityResult can rebuild the same
	 * path after the camera returns.
	 */
	private String FILE_NAME_TEMP_PHOTO = null;
	private final String FILE_NAME_TEMP_UP = "crafter_up_temp.jpg";
	private String picPath;
	private HashMap<String, String> paramMap;
	private final int TOTAL_COUNT = 5;
	private int vpChildCount;
	private String stepDesc;
	private final int angleSize = 15;
	private File originalFile;
	private CommonResp upImageResp;
	private CommonResp upInfoResp;
	private CommonResp deleteResp;
	private File file;
	public Bitmap reAngleBitmap;
	/**
	 * Gate for photo picking: cleared when a picker activity starts, and set again on every
	 * failure path or when the upload task's background step finishes. While it is false the
	 * dialog only shows a please-wait toast.
	 */
	private boolean isReady = true;
	private String guideId;
	private boolean currentState = false;
	/**
	 * The step image view whose edit icon was tapped last; UP_IMAGE_SUCCESS draws the uploaded
	 * picture into it.
	 */
	private SmartImageView siv_currentHandleView = null;
	/**
	 * The description view tapped last; onResume refreshes it from the map after the description
	 * activity returns.
	 */
	private TextView tv_currentDesc = null;
	/**
	 * Picture address of the step page selected last. Deletion sends its path part, and a finished
	 * upload replaces it.
	 */
	private String currentPicPath;
	private HashMap<String, String> guideInfo;
	private String guideTitle;
	private String guideBrief;
	private HashMap<String, String> guideTools;
	private HashMap<String, String> guideMateria;
	private String toolsJson;
	private String materialJson;
	private final String TAG = "ViewCreateGuideContent";
	private HashMap<String, String> coverInfo;
	/**
	 * Set to true after an upload, deletion or save succeeds, and passed on in the bundle when the
	 * view switches.
	 */
	private boolean isChanged = false;
	private int requestPosition = 0;
	/**
	 * Map key of the step being edited, which is the page position minus one; the upload task and
	 * onResume both read it.
	 */
	private int currentEditStep = 1;

	/**
	 * The task started last; progress dialogs take it so they can be tied to that job.
	 */
	private BaseView.MyHttpTask<String, Boolean> runningTask;

	public ViewCreateGuideContent(Context context, LayoutInflater inflater,
			Bundle bundle) {
		super(context, inflater, bundle);
	}

	@Override
	public Integer getId() {
		return ConstantValue.MODULE_CREATE_GUIDE_SHOW;
	}

	@Override
	protected void Layout() {
	}

	@Override
	protected void init() {
		// Pages get a fixed margin of 18 dp at the sides and 12 dp at the top and bottom,
		// converted to pixels for the screen density.
		showView = (ViewGroup) inflater.inflate(
				R.layout.crafter_cguide_content, null);
		viewPager = (ViewPager) findViewById(R.id.vp_cguide_content);
		RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		guideParams.setMargins(DensityUtil.dip2px(context, 18),
				DensityUtil.dip2px(context, 12),
				DensityUtil.dip2px(context, 18),
				DensityUtil.dip2px(context, 12));
		viewPager.setLayoutParams(guideParams);
		// Keeps up to five pages on each side of the current one alive, so step pages and their
		// listeners are not rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setPageMargin(context.getResources().getDimensionPixelSize(
				R.dimen.page_margin));
		setViewPagerScrollSpeed(viewPager);
		// The page count is computed once here from the map's keys, so the adapter's count only
		// changes when this view is built again.
		vpChildCount = getVpChildCount();
		paramMap = new HashMap<String, String>();
		stepsInfo = new HashMap<String, String>();
		guideId = FragmentCreateGuide.guideId;
		// If the bundle has no requestPosition, getInt gives 0 and the editor opens on the title
		// page.
		requestPosition = bundle.getInt("requestPosition");
		// Opening straight onto a step page sets the edit step and picture path up front, because
		// no page-change callback may fire for the first page shown.
		if (requestPosition > 1) {
			currentEditStep = requestPosition;
			currentPicPath = tempCreateGuide.get(requestPosition - 1).get(
					"imageUri");
		}
		guideContentAdapter = new MyPagerAdapter();
		viewPager.setAdapter(guideContentAdapter);
		viewPager.setCurrentItem(requestPosition);
	}

	@Override
	protected void setListener() {
		MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(myOnPageChangeListener);

	}

	

	/**
	 * 设置ViewPager的滑动速度
	 * 
	 * 
	 * 
	 * @param vp
	 */
	private void setViewPagerScrollSpeed(ViewPager vp) {
		// Puts a CFixedSpeedScroller into ViewPager's private mScroller field by reflection. If
		// the field is missing or cannot be set, the exception is swallowed and the pager keeps
		// its default scroller.
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			// 初始化Scroller
			CFixedSpeedScroller scroller = new CFixedSpeedScroller(
					vp.getContext());
			mScroller.set(vp, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
	}

	@Override
	public void onResume() {
		// Called when this view is resumed, for example after the description activity closes;
		// copies the description stored for currentEditStep into the tapped view.
		HashMap<String, String> stepInfo = tempCreateGuide
				.get(currentEditStep);
		if (stepInfo != null) {
			String currentStepDesc = stepInfo.get("stepDesc");
			if (currentStepDesc != null && tv_currentDesc != null) {
				tv_currentDesc.setText(currentStepDesc);
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public EditText getEditTexter() {
		return null;
	}

	/**
	 * Page 0 is guide info, page 1 is tools, and each position p from 2 to getCount() - 1 shows
	 * step p - 1.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count saved in init; calls made after an edit still see the old number.
			return vpChildCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// The title and brief fields are bound to the home entry of the map, and the watchers
			// write each keystroke back into it. upData therefore reads the latest text without a
			// separate save step.
			if (position == 0) {
				final HashMap<String, String> guideInfo = tempCreateGuide
						.get(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME);
				view = inflater.inflate(R.layout.crafter_cguide_edit_first,
						null);
				SmartImageView siv_UserPic = (SmartImageView) view
						.findViewById(R.id.siv_cguide_author_pic);
				final EditText et_guideTitle = (EditText) view
						.findViewById(R.id.et_cguide_edit_title);
				final EditText et_guideBrief = (EditText) view
						.findViewById(R.id.et_cguide_edit_brief);
				TextView tv_userName = (TextView) view
						.findViewById(R.id.tv_cguide_author_name);
				if (GloableParams.userPic != null) {
					siv_UserPic.setImageUrl(GloableParams.userPic);
				}
				et_guideTitle.setText(guideInfo.get("guideTitle"));
				et_guideBrief.setText(guideInfo.get("guideBrief"));
				tv_userName.setText(GloableParams.userName);
				et_guideTitle.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						final String content = s.toString();
						guideInfo.put("guideTitle", content);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				et_guideBrief.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						final String content = s.toString();
						guideInfo.put("guideBrief", content);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			} else if (position == 1) {
				// A new tools view is built every time this page is created, and onResume is
				// called on it to fill it before its root view is taken.
				final ViewCreateGuideTools toolsView = new ViewCreateGuideTools(
						context, inflater, null);
				toolsView.onResume();
				view = toolsView.getView();
			} else if (position <= getCount() - 1) {
				LogUtil.i(TAG, "初始化" + position);
				// Step pages read map key position - 1; for example, position 2 shows step 1 as
				// "1/" next to a total of getCount() - 2.
				final HashMap<String, String> stepInfo = tempCreateGuide
						.get(position - 1);
				view = inflater.inflate(R.layout.crafter_cguide_edit_step, null);
				final SmartImageView siv_stepPic = (SmartImageView) view
						.findViewById(R.id.siv_cguide_editstep_pic);
				final TextView tv_stepEditDesc = (TextView) view
						.findViewById(R.id.tv_cguide_eidtstep_decription);
				ImageView iv_eidtPic = (ImageView) view
						.findViewById(R.id.iv_cguide_editstep_editpic);
				ImageView iv_deletePic = (ImageView) view
						.findViewById(R.id.iv_cguide_editstep_deletepic);
				TextView tv_currentStep = (TextView) view
						.findViewById(R.id.tv_cguide_currentstep);
				TextView tv_totalStep = (TextView) view
						.findViewById(R.id.tv_cguide_totalstep);
				// picPath and stepDesc are shared fields, so after a page is built they hold the
				// values of whichever step page was created last.
				picPath = stepInfo.get("imageUri");
				stepDesc = stepInfo.get("stepDesc");
				if (picPath != null) {
					siv_stepPic.setImageUrl(picPath, angleSize);
				}
				ImageLoader.getInstance().displayImage(picPath, siv_stepPic);
				if (stepDesc != null) {
					tv_stepEditDesc.setText(stepDesc);
				}
				tv_currentStep.setText(position - 1 + "/");
				tv_totalStep.setText(getCount() - 2 + "");
				// Remembers this step's view and number before opening the description activity.
				// onResume uses both to show the new text once that activity closes.
				tv_stepEditDesc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_currentDesc = tv_stepEditDesc;
						intent = new Intent(context, ActivityStepDesc.class);
						currentEditStep = position - 1;
						intent.putExtra("currentStep", position - 1);
						intent.putExtra("totalStep", getCount() - 2);
						context.startActivity(intent);
						// The slide-up animation is set on the fragment's activity, because this
						// view is not an activity.
						CreateGuideUiManger
								.getInstance()
								.getFragment()
								.getActivity()
								.overridePendingTransition(
										R.anim.push_up_in, R.anim.push_up_out);
					}
				});

				// Records which step and image view the upload is for before the picker opens; the
				// async result uses both later.
				iv_eidtPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentEditStep = position - 1;
						siv_currentHandleView = siv_stepPic;
						showPicturePicker(context, false);
					}
				});
				iv_deletePic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentEditStep = position - 1;
						// A count of 3 means pages 0 and 1 plus exactly one step, so the last step
						// cannot be deleted.
						if (getCount() == 3) {
							PromptManager.showErrorDialog(context, "教程至少有一个步骤");
						} else {
							if (guideId == null) {
								LogUtil.i(TAG, "删除失败，教程ID为null");
								Utils.showToastReal(context, "删除失败^_^,请创建教程",
										Toast.LENGTH_SHORT);
							} else {
								try {
									// currentPicPath comes from the page selected last, not from
									// the page whose delete icon was tapped. Only the URL path is
									// sent; for an address ending in /img/a.jpg, step_pic is
									// /img/a.jpg.
									URL url = new URL(currentPicPath); // 解析地址
									paramMap.clear();
									paramMap.put("hand_id", guideId);
									paramMap.put("step_pic", url.getPath());
									if (!NetUtil.cheackNet(context)) {
										Utils.showToast(context,
												context.getString(R.string.net_out),
												Toast.LENGTH_SHORT);
									}
									PromptManager.showProgressDialog(context,
											"正在删除...", runningTask);
									// The result is shown through the handler: DELETE_STEP_SUCCESS
									// leaves for the tabloid view, and a failure shows the
									// server's message.
									AsynDeleteStep(
											"http://www.crafts.example/index.php?m=Mob_handmade&a=delete_step",
											paramMap);
								} catch (MalformedURLException e) {
									LogUtil.i(
											TAG,
											"图片名称不是标准的url地址，解析相对路径出错");
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// Detaches the click listeners set on the page before the pager drops its view; step
			// pages lose all three of theirs.
			if (position <= 1) {
				if (position == 0) {
					EditText et_guideTitle = (EditText) view
							.findViewById(R.id.et_cguide_edit_title);
					EditText et_guideBrief = (EditText) view
							.findViewById(R.id.et_cguide_edit_brief);
					et_guideTitle.setOnClickListener(null);
					et_guideBrief.setOnClickListener(null);
				}
			} else if (position > 1 && position <= getCount() - 1) {
				TextView tv_stepEditDesc = (TextView) view
						.findViewById(R.id.tv_cguide_eidtstep_decription);
				ImageView iv_eidtPic = (ImageView) view
						.findViewById(R.id.iv_cguide_editstep_editpic);
				ImageView iv_deletePic = (ImageView) view
						.findViewById(R.id.iv_cguide_editstep_deletepic);
				tv_stepEditDesc.setOnClickListener(null);
				iv_eidtPic.setOnClickListener(null);
				iv_deletePic.setOnClickListener(null);
			}
			((ViewPager) container).removeView(view);
		}
	}

	/**
	 * Shows a two-item dialog. The first item starts the camera and the second starts the gallery
	 * picker, and both results are sent back through the fragment's startActivityForResult.
	 */
	public void showPicturePicker(final Context context, boolean isCrop) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("编辑图片");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "从手机相册选取" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isReady) {
							switch (which) {
							case TAKE_PICTURE:
								REQUEST_CODE = TAKE_PICTURE;
								if (ImageTools.checkSDCardAvailable()) {
									// The camera writes a full-size file named by the current time
									// at the root of external storage, passed as EXTRA_OUTPUT;
									// onActivityResult finds it again by the same name.
									FILE_NAME_TEMP_PHOTO = System
											.currentTimeMillis() + "";
									originalFile = new File(
											Environment
													.getExternalStorageDirectory(),
											FILE_NAME_TEMP_PHOTO);
									Intent openCameraIntent = new Intent();
									openCameraIntent
											.setAction("android.media.action.IMAGE_CAPTURE");
									openCameraIntent
											.addCategory("android.intent.category.DEFAULT");
									openCameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(originalFile));
									// Locks further picks until the result path sets isReady
									// again.
									isReady = false;
									// Started from the fragment, so the result arrives in the
									// fragment and is expected to be forwarded to this view's
									// onActivityResult.
									CreateGuideUiManger
											.getInstance()
											.getFragment()
											.startActivityForResult(
													openCameraIntent,
													REQUEST_CODE);
								} else {
									Utils.showToastReal(context, "请检查SD卡",
											Toast.LENGTH_SHORT);
									return;
								}
								break;
							case CHOOSE_PICTURE:
								REQUEST_CODE = CHOOSE_PICTURE;
								Intent openAlbumIntent = new Intent(
										Intent.ACTION_PICK);
								openAlbumIntent
										.addCategory("android.intent.category.DEFAULT");
								openAlbumIntent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								isReady = false;
								CreateGuideUiManger
										.getInstance()
										.getFragment()
										.startActivityForResult(
												openAlbumIntent, REQUEST_CODE);
								break;
							}
						} else {
							Utils.showToastReal(context, "请稍候..图片正在保存中...",
									Toast.LENGTH_SHORT);
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only RESULT_OK goes on; any other result code just unlocks the picker. Every early return
	 * also sets isReady again, so a failed pick does not block later ones.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "照相OR相册返回了..............." + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// The shared upload file must exist before anything else, because the upload task
			// saves the scaled bitmap into it.
			if (!createTempFile(FILE_NAME_TEMP_UP)) {
				isReady = true;
				return;
			}

			if (!NetUtil.cheackNet(context)) {
				Utils.showToastReal(context, "修改失败,请检查网络", Toast.LENGTH_SHORT);
				isReady = true;
				return;
			}
			// Both branches need a non-empty file on disk, since a zero-length file means the
			// camera or gallery gave nothing usable.
			switch (requestCode) {
			case TAKE_PICTURE:
				originalFile = new File(Environment.getExternalStorageDirectory(),
						FILE_NAME_TEMP_PHOTO);
				if (originalFile.exists()) {
					if (originalFile.length() == 0) {
						LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
						Utils.showToastReal(context, "出错了亲^_^", Toast.LENGTH_SHORT);
						isReady = true;
						return;
					}

				} else {
					LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
					Utils.showToastReal(context, "出错了亲^_^",
							Toast.LENGTH_SHORT);
					isReady = true;
					return;
				}
				// AsynFillData must run before the progress dialog is shown, because it replaces
				// runningTask and the dialog should get the new task.
				AsynFillData("http://www.crafts.example/index.php?m=Mob_handmade&a=batch", originalFile,
						paramMap, null);
				PromptManager.showProgressDialog(context, "正在上传...",
						runningTask);
				break;
			case CHOOSE_PICTURE:
				// The gallery returns a content URI, which is turned into a file path so the same
				// file-based upload can be used.
				Uri currentPicUri = data.getData();
				if (currentPicUri != null) {
					// A picture the media store holds no file path for counts as a failed pick.
					String realPath = getRealPathFromURI(currentPicUri);
					originalFile = realPath == null ? null : new File(realPath);
					if (originalFile != null && originalFile.exists()) {
						if (originalFile.length() == 0) {
							LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
							Utils.showToastReal(context, "出错了亲^_^",
									Toast.LENGTH_SHORT);
							isReady = true;
							return;
						}
						AsynFillData("http://www.crafts.example/index.php?m=Mob_handmade&a=batch",
								originalFile, paramMap, null);
						PromptManager.showProgressDialog(context, "正在上传...",
								runningTask);
					} else {
						LogUtil.i(TAG, "图片获取失败,图片文件长度为0");
						Utils.showToastReal(context, "出错了亲^_^",
								Toast.LENGTH_SHORT);
						isReady = true;
						return;
					}
				} else {
					Utils.showToastReal(context, "出错了亲^_^",
							Toast.LENGTH_SHORT);
					isReady = true;
				}
				break;
			}
			LogUtil.i(TAG, "照相返回");
		} else {
			isReady = true;
			return;
		}
	}

	/**
	 * Created with the no-argument constructor, so messages run on the thread that built this
	 * view. The async tasks post here instead of touching the UI themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The task has already stored the new file path in the map; here it is only drawn into
			// the image view that was tapped.
			case UP_IMAGE_SUCCESS:
				siv_currentHandleView.setImageUrl(
						upImageResp.getFilepath(), angleSize);
				isChanged = true;
				Utils.showToast(context, "修改成功^_^", Toast.LENGTH_SHORT);
				break;
			case UP_IMAGE_FAIL:
				Utils.showToastReal(context, upImageResp.getMsg(),
						Toast.LENGTH_SHORT);
				break;
			// Reuses or creates the bundle, marks it changed and switches to the tabloid view, so
			// the step list there is rebuilt without the deleted step.
			case DELETE_STEP_SUCCESS:
				isChanged = true;
				if (bundle == null) {
					bundle = new Bundle();
				} else {
					bundle.clear();
				}
				bundle.putBoolean("isChanged", isChanged);
				CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class,
						bundle);
				Utils.showToast(context, deleteResp.getMsg(),
						Toast.LENGTH_SHORT);
				break;
			case DELETE_STEP_FAIL:
				Utils.showToastReal(context, deleteResp.getMsg(),
						Toast.LENGTH_SHORT);
				break;
			// Caches the fields just saved under the tabloid module key, marks the fragment as
			// saved once, and then switches view with isChanged set.
			case UP_INFO_SUCCESS:
				stepsInfo.put("tools", toolsJson);
				stepsInfo.put("material", materialJson);
				stepsInfo.put("subject", guideTitle);
				stepsInfo.put("summary", guideBrief);
				stepsInfo.put("step", stepsInfoJson);
				CrafterApp.tempCreatGuideOther.put(ConstantValue.MODULE_CREATE_GUIDE_TABLOID, stepsInfo);
				if (bundle == null) {
					bundle = new Bundle();
				} else {
					bundle.clear();
				}
				isChanged = true;
				bundle.putBoolean("isChanged", isChanged);
				CreateGuideUiManger.getInstance().getFragment()
						.setSavedOnce(true);
				CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class,
						bundle);
				Utils.showToast(context, upInfoResp.getMsg(),
						Toast.LENGTH_SHORT);
				break;
			case UP_INFO_FAIL:
				Utils.showToastReal(context, upInfoResp.getMsg(),
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the saved guide fields (tools, material, subject, summary, step) once a save succeeds.
	 */
	private HashMap<String, String> stepsInfo;
	
	/**
	 * Uploads one step picture. A file argument is decoded from disk and rotated by its EXIF
	 * angle; without a file, changeBitmap is used with angle 0. The result is scaled to a width of
	 * 593 px, saved into the temp upload file and posted with the step key.
	 */
	private void AsynFillData(final String url, final File originalFile,
			final HashMap<String, String> paramsMap, final Bitmap changeBitmap) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private CreateGuideEngine createGuideEngine;
			private Bitmap newBitmap;
			String picName1 = null;

			@Override
			protected Boolean doInBackground(String... params) {
				Bitmap bitmap1 = null;
				int angle = 0;
				// The parameter map is cleared and refilled here, so whatever the caller put in
				// paramMap is replaced.
				picName1 = String.valueOf(System.currentTimeMillis());
				paramsMap.clear();
				paramsMap.put("step_pic", picName1);
				paramsMap.put("hand_id", FragmentCreateGuide.guideId);
				// The server gets the step as currentEditStep - 1; for step key 3 it sends "2".
				paramsMap.put("step", currentEditStep - 1 + "");
				if (originalFile == null) {
					bitmap1 = changeBitmap;
				} else {
					angle = ImageTools.readPictureDegree(originalFile
							.getAbsolutePath());
					bitmap1 = zoomOriginalPic(originalFile.getAbsolutePath());
				}

				// Width 593 matches the target used by zoomOriginalPic, which samples the source
				// down to about that size first.
				newBitmap = ImageTools.zoomBitmapByWidth(bitmap1, 593, angle);
				try {
					if (ImageTools.savePicToSDCard(newBitmap, file)) {
						createGuideEngine = BeanFactory
								.getImpl(CreateGuideEngine.class);
						return createGuideEngine
								.upImage(params[0], file, paramsMap);
					}
					return false;
				} finally {
					// Runs on every exit, even if scaling or saving throws, so the picker is
					// always unlocked after the background step.
					currentState = false;
					isReady = true;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A false result only closes the dialog. On success the new server path goes into
				// the map under the current step, so upData later sends it as that step's pic.
				if (result) {
					upImageResp = createGuideEngine.getUpInfoRep();
					if (upImageResp.isStatus()) {
						reAngleBitmap = null;
						currentPicPath = upImageResp.getFilepath();
						tempCreateGuide.get(currentEditStep).put("imageUri",
								currentPicPath);
						handler.sendEmptyMessage(UP_IMAGE_SUCCESS);
					} else {
						handler.sendEmptyMessage(UP_IMAGE_FAIL);
					}
				}
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}

		};
		runningTask.executeProxy(url);
	}

	
	/**
	 * Sends the delete request through upRecentInfo and reads the outcome from getDeleteStepResp.
	 * A false result shows a poor-network toast and does not message the handler.
	 */
	private void AsynDeleteStep(final String url,
			final HashMap<String, String> paramMap) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private CreateGuideEngine createGuideEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				createGuideEngine = BeanFactory
						.getImpl(CreateGuideEngine.class);
				return createGuideEngine.upRecentInfo(params[0], paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				if (result) {
					deleteResp = createGuideEngine.getDeleteStepResp();
					if (deleteResp.isStatus()) {
						handler.sendEmptyMessage(DELETE_STEP_SUCCESS);
					} else {
						handler.sendEmptyMessage(DELETE_STEP_FAIL);
					}
				} else {
					Utils.showToast(context,
							context.getString(R.string.net_not_good),
							Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	/**
	 * 创建暂时用于上传图片的文件
	 * 
	 * @param fileName
	 */
	private boolean createTempFile(String fileName) {
		// Creates the shared upload file only once and reuses it while it exists. Returns false,
		// after a toast for the SD-card and security cases, when it cannot be made.
		try {
			if (file == null || !file.exists()) {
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
		} catch (SecurityException e) {
			Utils.showToastReal(context, "安全检查失败", Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with
	 * inSampleSize = width / 593, at least 1. For example, 2400 px wide gives 4, so the decode is
	 * about 600 px.
	 */
	public Bitmap zoomOriginalPic(Uri uriPath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream input = context.getContentResolver().openInputStream(uriPath);
			bitmap = BitmapFactory.decodeStream(input, null, opts);
			input.close();
			// Integer division means any width below 1186 gives a factor of 0 or 1, so such images
			// are decoded at full size.
			int accurateScale = opts.outWidth / 593;
			opts.inSampleSize = (accurateScale > 1 ? accurateScale : 1);
			opts.inJustDecodeBounds = false;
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
	 * Same two-pass scaling as the URI variant but reads a file path; the decoder may round the
	 * factor down to a power of two, so 1800 px gives 3 and may decode at 900 px.
	 */
	public Bitmap zoomOriginalPic(String path) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(path, opts);
		int accurateScale = opts.outWidth / 593;
		opts.inSampleSize = (accurateScale > 1 ? accurateScale : 1);
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap;
	}

	/**
	 * Looks up the file path stored in the media store's DATA column for a picked image.
	 * loadInBackground runs on the calling thread here, and the first row's value is returned.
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

	/**
	 * Derives the page count from the map keys: start at the entry count (2 if empty), take one
	 * away for each cover key present, one for tools and materials when both exist, and add one
	 * when neither exists. An empty map gives 2 + 1 = 3 pages.
	 */
	public int getVpChildCount() {
		int vpChildCount = 0;
		if (tempCreateGuide.size() == 0) {
			vpChildCount = 2;
		} else {
			vpChildCount = tempCreateGuide.size();
		}
		if (tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO)) {
			vpChildCount = vpChildCount - 1;
		}
		if (tempCreateGuide.containsKey(ConstantValue.MODULE_CREATE_GUIDE_COVER)) {
			vpChildCount = vpChildCount - 1;
		}
		// For example, six entries (home, three steps, tools, materials) give 6 - 1 = 5 pages:
		// info, tools and three steps.
		if (tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO)
				&& tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO)) {
			vpChildCount = vpChildCount - 1;
		} else if (!tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO)
				&& !tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO)) {
			vpChildCount = vpChildCount + 1;
		}
		return vpChildCount;
	}

	/**
	 * Checks that title, brief, tools and materials exist and that the title has at least five
	 * characters, then builds JSON for tools, materials and steps and posts everything with the
	 * guide id.
	 */
	public void upData() {
		if (!NetUtil.cheackNet(context)) {
			Utils.showToast(context, context.getString(R.string.net_out),
					Toast.LENGTH_SHORT);
			return;
		}
		paramMap.clear();
		// Reads the same home entry that the title and brief watchers update, so unsaved typing is
		// included.
		guideInfo = tempCreateGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME);
		guideTools = tempCreateGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO);
		guideMateria = tempCreateGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO);
		if (guideInfo == null || guideTools == null || guideMateria == null) {
			PromptManager.showErrorDialog(context, "信息不完整");
		} else {
			guideTitle = guideInfo.get("guideTitle");
			guideBrief = guideInfo.get("guideBrief");
			if (guideTitle == null || "".equals(guideTitle)) {
				PromptManager.showErrorDialog(context, "请填写教程题目");
			} else {
				if (guideTitle.length() < 5) {
					PromptManager.showErrorDialog(context, "教程题目必须大于五个字");
				} else {
					if (guideBrief == null || "".equals(guideBrief)) {
						PromptManager.showErrorDialog(context, "请填写教程简介");
					} else {
						int stepCount;
						// Subtracts the non-step entries: four when a cover-info entry exists,
						// otherwise three; a positive result means at least one step to send.
						if (tempCreateGuide.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO)) {
							stepCount = tempCreateGuide.size() - 4;
						} else {
							stepCount = tempCreateGuide.size() - 3;
						}

						// Each tool or material entry becomes a name/num object, with the entry's
						// key as name and its value as num; the order follows HashMap iteration.
						List<HashMap<String, String>> tools = new LinkedList<HashMap<String, String>>();
						if (guideTools != null && guideTools.size() > 0) {
							for (Map.Entry<String, String> entry : guideTools
									.entrySet()) {
								HashMap<String, String> tool = new HashMap<String, String>();
								tool.put("name", entry.getKey());
								tool.put("num", entry.getValue());
								tools.add(tool);
							}
						}
						List<HashMap<String, String>> materials = new LinkedList<HashMap<String, String>>();
						if (guideMateria != null && guideMateria.size() > 0) {
							for (Map.Entry<String, String> entry : guideMateria
									.entrySet()) {
								HashMap<String, String> material = new HashMap<String, String>();
								material.put("name", entry.getKey());
								material.put("num", entry.getValue());
								materials.add(material);
							}
						}
						toolsJson = JSON.toJSONString(tools);
						materialJson = JSON.toJSONString(materials);
						if (stepCount > 0) {
							// Keys of 600 or more are not step keys; with seven entries, two of
							// them at 600 or above, totalStep = 7 - 1 - 2 = 4, so keys 1 to 4 are
							// read.
							int totalStep = tempCreateGuide.size() - 1;
							for (Integer position : tempCreateGuide.keySet()) {
								if (position >= 600) {
									totalStep--;
								}
							}
							List<HashMap<String, String>> steps = new LinkedList<HashMap<String, String>>();
							for (int i = 1; i <= totalStep; i++) {
								HashMap<String, String> stepInfo = tempCreateGuide
										.get(i);
								HashMap<String, String> step = new HashMap<String, String>();
								String imageUri = stepInfo.get("imageUri");
								String setpDesc = stepInfo.get("stepDesc");
								// A missing image or description is sent as an empty string, so
								// every step object has both fields.
								if (imageUri == null) {
									step.put("pic", "");
								} else {
									step.put("pic", imageUri);
								}
								if (setpDesc == null) {
									step.put("content", "");
								} else {
									step.put("content", setpDesc);
								}
								steps.add(step);
							}
							stepsInfoJson = JSON.toJSONString(steps);
						}
						paramMap.put("hand_id", guideId);
						paramMap.put("tools", toolsJson);
						paramMap.put("material", materialJson);
						paramMap.put("subject", guideTitle);
						paramMap.put("summary", guideBrief);
						// stepsInfoJson is a field, so when there are no steps this time, a value
						// from an earlier call may still be sent.
						if (stepsInfoJson != null) {
							paramMap.put("step", stepsInfoJson);
						}
						// AsynUpData replaces runningTask before the progress dialog is given it.
						AsynUpData("http://www.crafts.example/index.php?m=Mob_handmade&a=save", paramMap);
						PromptManager.showProgressDialog(context, "正在上传...",
								runningTask);
					}
				}
			}
		}
	}

	/**
	 * Posts the whole guide and sends UP_INFO_SUCCESS or UP_INFO_FAIL according to the response
	 * status. A missing response gives a poor-network toast, and the dialog is closed in every
	 * case.
	 */
	private void AsynUpData(final String url,
			final HashMap<String, String> paramMap) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private CreateGuideEngine createGuideEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				createGuideEngine = BeanFactory
						.getImpl(CreateGuideEngine.class);
				return createGuideEngine.upRecentInfo(params[0], paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					upInfoResp = createGuideEngine.getUpInfoRep();
					if (upInfoResp != null) {
						if (upInfoResp.isStatus()) {
							handler.sendEmptyMessage(UP_INFO_SUCCESS);
						} else {
							handler.sendEmptyMessage(UP_INFO_FAIL);
						}
					} else {
						Utils.showToast(context,
								context.getString(R.string.net_not_good),
								Toast.LENGTH_SHORT);
					}
				}
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	public boolean isChanged() {
		return isChanged;
	}

	/**
	 * Keeps currentEditStep and currentPicPath in step with the selected page and changes the
	 * keyboard mode for the two form pages.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		Activity activity = null;

		@Override
		public void onPageSelected(int position) {
			currentEditStep = position - 1;
			// Only pages 2 and above are steps, so only they set the picture path; a deletion
			// started from a form page still uses the last step's path.
			if(position>=2){
				currentPicPath = tempCreateGuide.get(position - 1).get("imageUri");
			}
			// The title page pans when the keyboard opens, while the tools page resizes; the
			// activity is fetched once and then reused.
			if(position==0){
				if(activity==null){
					activity = CreateGuideUiManger.getInstance().getFragment().getActivity();
				}
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}else if(position==1){
				if(activity==null){
					activity = CreateGuideUiManger.getInstance().getFragment().getActivity();
				}
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Asks the middle container to redraw on every scroll frame, so it follows the page
			// movement.
			CreateGuideUiManger.getInstance().invalMiddleContainer();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}
}
