/*
 * Runs the classification step of guide creation: a main (gcate_1) and a secondary (gcate_2)
 * category, each picked through up to three levels, plus a making time and a difficulty from 1 to
 * 5. On start it fetches the guide's category trees and last saved values in the background and
 * passes the outcome to the handler, which fills the form or swaps in a retry view. Each category
 * pick is kept as a list of ids, one per level, where "0" marks a level still to choose.
 * showCascadingThreeSelect points cates1 and cateSelected at one tree and its list, and three
 * cascading spinners then edit that list in place. upData checks the lists, time and difficulty,
 * posts them as JSON and, on success, stores them app-wide and moves to the tag screen.
 */
package com.selbemex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.ConstantValue;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideCateChild2;
import com.selbemex.pbean.CGuideCateChild3;
import com.selbemex.pbean.CGuideCateInfo;
import com.selbemex.pbean.CGuideCateThree;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.EGuideCateInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.manager.CreateGuideTopManager;
import com.selbemex.view.manager.CreateGuideUiManger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类信息界面
 */
public class ViewCreateGuideClassify extends BaseView {

	private String TAG = "ViewCreateGuideClassify";
	/**
	 * Message codes for the handler; the load codes (0, 1) and save codes (4, 5) do not overlap,
	 * so one switch serves both requests.
	 */
	private final int UP_INFO_SUCCESS = 4;
	private final int UP_INFO_FAIL = 5;
	private final int LOAD_CATEINFO_SUCCESS = 0;
    private final int LOAD_CATEINFO_FALI = 1;
	private LinearLayout ll_classify;
	private TextView tv_chengpin, tv_caizhi;
	private EditText et_coastTime;
	private ImageView iv_diff1, iv_diff2, iv_diff3, iv_diff4, iv_diff5;
    private LinearLayout ll_chengpin,ll_caizhi,ll_coastTime;
	/**
	 * Filled only when a save succeeds, then stored in CrafterApp.tempCreatGuideOther under this
	 * module's id; upData clears it before each attempt.
	 */
	private HashMap<String, String> classifyInfo;
    /**
     * 加载进度条
     */
    private RotateAnimation ra;
    /**
     * Holds either the form (ll_classify) or the no-network retry layout, swapped by the handler.
     */
    private ScrollView sv_container;
    /**
     * Stays null until the first load failure inflates the retry layout; the handler uses its
     * being non-null to tell that the retry view is already showing.
     */
    private ImageView iv_rotateNet;
	/**
	 * 维护一个存放有难度标签的小苗图片集合，用于设置难度信息
	 */
	private ArrayList<ImageView> diffSigns;
	private ListView lv1;

	private final int CHENGPIN_DATA = 1, CAIZHI_DATA = 2, MAKE_TIME_DATA = 3;

	private AlertDialog dialog;
	private View dialogView;
	private float dialogWidth;
	private float dialogHeight;

	private int cascadListItemHeight;
	private final int  CASCAD_LIST_ITEM_COUNT = 5;
	/**
	 * cates1 and cateSelected point at whichever tree and selection list the open dialog edits,
	 * set by initOrginalData; cate2 and cate3 hold the children of the chosen first- and
	 * second-level entries and feed the second and third spinner adapters.
	 */
	private ArrayList<CGuideCateThree> cates1;
	private ArrayList<CGuideCateChild2> cate2;
	private ArrayList<CGuideCateChild3> cate3;
	/**
	 * 制作难度
	 */
	String difficultSelected = "0";
	/**
	 * 制作时间
	 */
	String makeTimeSelected= null;
	/**
	 * An alias of cpCateSelected or czCateSelected, not a copy, so spinner changes write straight
	 * into the pick being edited.
	 */
	ArrayList<String> cateSelected;

	private ArrayList<CGuideCateThree> chengpinCates1, caizhiCates1;
	private ArrayList<CGuideCateChild2> chengpinCate2, caizhiCates2;
	private ArrayList<CGuideCateChild3> chengpingCate3, caizhiCates3;
	/**
	 * Both start as ["0"] and hold at most three ids, first level first; a "0" anywhere marks the
	 * pick incomplete for the OK button and for upData.
	 */
	ArrayList<String> cpCateSelected, czCateSelected;
	/**
	 * Written in upData just before posting and read in the UP_INFO_SUCCESS case, so the values
	 * stored locally match those sent.
	 */
	private String mainCateJson, minorCateJson;
	private String  makeTimeInput;
	private int spiItemWidth, spiItemHeight;

	private CGuideCateInfo cateInfo;
	/**
	 * The latest load or save task; it is passed to the progress dialog that covers it.
	 */
	private MyHttpTask<String, Boolean> runningTask;
	private EGuideCateInfo guideLastCateInfo;
	/**
	 * Per-level entries of the last saved categories from the server, used once to restore the
	 * selections and labels.
	 */
	private ArrayList<CGuideCateChild3> guideLastCPCates,guideLastCZCates;
	
	/**
	 * Set in the save task's onPostExecute before a UP_INFO_* message is sent; both cases read its
	 * message text.
	 */
	private CommonResp upInfoResp;
	
	/**
	 * Every network result is routed through here; the message is handled on the looper of the
	 * thread that built this view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CATEINFO_SUCCESS:// 加载分类成功
                // After a retry succeeds, stop the spinner and put the form back in place of the
                // retry layout.
                if(iv_rotateNet!=null){
                    iv_rotateNet.clearAnimation();
                    sv_container.removeAllViews();
                    sv_container.addView(ll_classify);
                }
				// cateInfo is non-null here, because onPostExecute sends this code only when it
				// is.
				guideLastCateInfo = cateInfo.getCourse_info();
				guideLastCPCates = (ArrayList<CGuideCateChild3>) guideLastCateInfo.getGcate_1();
				guideLastCZCates = (ArrayList<CGuideCateChild3>) guideLastCateInfo.getGcate_2();
				chengpinCates1 = (ArrayList<CGuideCateThree>) cateInfo.getCate_list();
				caizhiCates1 = (ArrayList<CGuideCateThree>) cateInfo.getOcate_list();
				
				String lastCPInfo = "";
				String lastCZInfo = "";
				// 如果上次有品类标签存在，则初始化品类文本显示
				if (guideLastCPCates.size() > 0 && !"0".equals(guideLastCPCates.get(0).getCate_id())) {
					cpCateSelected.clear();
					for (int i = 0; i < guideLastCPCates.size(); i++) {
						cpCateSelected.add(guideLastCPCates.get(i).getCate_id());
						// Drops the "0" just added, so the list ends with real ids only, and trims
						// the trailing "->" from the label.
						if ("0".equals(guideLastCPCates.get(i).getCate_id())) {
							cpCateSelected.remove(i);
							lastCPInfo = lastCPInfo.substring(0,
									lastCPInfo.lastIndexOf("->"));
							break;
						}
						lastCPInfo += guideLastCPCates.get(i).getCate_name()
								+ "->";
						// On the last entry, strip the "->" left after its name.
						if (i == guideLastCPCates.size() - 1) {
							lastCPInfo = lastCPInfo.substring(0,
									lastCPInfo.lastIndexOf("->"));
						}
					}
				}
				// 如果上次有材质标签存在，则初始化材质文本显示
				if (guideLastCZCates.size() > 0 && !"0".equals(guideLastCZCates.get(0).getCate_id())) {
					czCateSelected.clear();
					for (int i = 0; i < guideLastCZCates.size(); i++) {
						czCateSelected.add(guideLastCZCates.get(i).getCate_id());
						if ("0".equals(guideLastCZCates.get(i).getCate_id())) {
							czCateSelected.remove(i);
							lastCZInfo = lastCZInfo.substring(0,
									lastCZInfo.lastIndexOf("->"));
							break;
						}
						lastCZInfo += guideLastCZCates.get(i).getCate_name()
								+ "->";
						if (i == guideLastCZCates.size() - 1) {
							lastCZInfo = lastCZInfo.substring(0,
									lastCZInfo.lastIndexOf("->"));
						}
					}
				}
				tv_chengpin.setText(lastCPInfo);
				tv_caizhi.setText(lastCZInfo);
				// parseInt throws on non-numeric text, and setDifficut indexes five icons, so the
				// stored value has to be a number from 0 to 5.
				if (guideLastCateInfo.getDifficulty()!=null && guideLastCateInfo.getDifficulty().length() > 0) {
					int difficult = Integer
							.parseInt(guideLastCateInfo.getDifficulty());
					setDifficut(difficult);
					difficultSelected = difficult + "";
				}
				if (guideLastCateInfo.getMade_time()!=null && guideLastCateInfo.getMade_time().length() > 0) {
					et_coastTime.setText(guideLastCateInfo.getMade_time());
					makeTimeSelected = guideLastCateInfo.getMade_time();
				}
				PromptManager.closeProgressDialog();
				break;
            // On the first failure the retry layout replaces the form; on later failures it is
            // already shown, so only its spinning stops.
            case LOAD_CATEINFO_FALI:
                if(iv_rotateNet!=null){
                    iv_rotateNet.clearAnimation();
                }else{
                    PromptManager.closeProgressDialog();
                    sv_container.removeAllViews();
                    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.no_network, null);
                    RelativeLayout rl_reLoad = (RelativeLayout) view.findViewById(R.id.rl_reLoad);
                    iv_rotateNet = (ImageView) view.findViewById(R.id.iv_rotate_net);
                    rl_reLoad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!NetUtil.cheackNet(context)) {
                                Utils.showToast(context, context.getString(R.string.net_out), Toast.LENGTH_SHORT);
                            } else {
                                // Built once and reused on each retry: one full turn around the
                                // icon's centre every 500 ms, repeating until the next result
                                // clears it.
                                if (ra == null) {
                                    ra = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    ra.setFillAfter(true);
                                    ra.setDuration(500);
                                    ra.setRepeatCount(Animation.INFINITE);
                                    LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
                                    ra.setInterpolator(lin);
                                }
                                iv_rotateNet.startAnimation(ra);
                                // Repeats the initial request; its result comes back through the
                                // same handler cases.
                                AsynFillData("http://www.crafts.example/index.php?m=Mob_handmade&a=course_cate&id=" + FragmentCreateGuide.guideId);
                            }

                        }
                    });
                    sv_container.addView(view);
                }


                break;
			case UP_INFO_SUCCESS:
				// Stores the values that were posted, under the same keys as the request, with
				// difficulty as a string from "1" to "5".
				classifyInfo.put("gcate_1", mainCateJson);
				classifyInfo.put("gcate_2", minorCateJson);
				classifyInfo.put("made_time", makeTimeInput);
				classifyInfo.put("difficulty", difficultSelected);
				CrafterApp.tempCreatGuideOther.put(
						ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY,
						classifyInfo);
				Utils.showToast(context, upInfoResp.getMsg(), Toast.LENGTH_SHORT);
				CreateGuideUiManger.getInstance().changeView(
						ViewCreateGuideTag.class, null);
				break;
			case UP_INFO_FAIL:
				// Sets the shared currentStep back to this module's id, as on every failed save
				// path.
				CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
				Utils.showToast(context, upInfoResp.getMsg(), Toast.LENGTH_SHORT);
				//如果是未登陆状态下上传攻略
						if(ConstantValue.MARK_NO_LOGIN.equals(upInfoResp.getMsg())){
							Login.gotoLogin(CreateGuideUiManger.getInstance().getFragment().getActivity());
						}
				
			default:
				break;
			}
		};
	};

	public ViewCreateGuideClassify(Context context, LayoutInflater inflater,
			Bundle pramameters) {
		super(context, inflater, pramameters);
	}

	@Override
	protected void init() {
		// The layout is inflated before the lookups, since findViewById searches showView.
		classifyInfo = new HashMap<String, String>();
		showView = (ViewGroup) inflater.inflate(
				R.layout.crafter_cguide_classify, null);
        sv_container = (ScrollView) showView.findViewById(R.id.sv_classify_container);
		ll_classify = (LinearLayout) showView.findViewById(R.id.ll_guide_classify_info);
        ll_chengpin = (LinearLayout) findViewById(R.id.ll_cguide_classify_chengpin);
        ll_caizhi = (LinearLayout) findViewById(R.id.ll_cguide_classify_caizhi);
        ll_coastTime = (LinearLayout) findViewById(R.id.ll_cguide_classify_coast_time);
		tv_chengpin = (TextView) findViewById(R.id.tv_cguide_classify_chengpin);
		et_coastTime = (EditText) findViewById(R.id.tv_cguide_classify_coast_time);
		tv_caizhi = (TextView) findViewById(R.id.tv_cguide_classify_caizhi);
		// Starts the load before diffSigns is filled; the success case calls setDifficut, which
		// reads that list, so the result must be handled after init returns.
		initData();
		diffSigns = new ArrayList<ImageView>();
		iv_diff1 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign1);
		iv_diff2 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign2);
		iv_diff3 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign3);
		iv_diff4 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign4);
		iv_diff5 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign5);
		diffSigns.add(iv_diff1);
		diffSigns.add(iv_diff2);
		diffSigns.add(iv_diff3);
		diffSigns.add(iv_diff4);
		diffSigns.add(iv_diff5);
		// Created once and cleared and refilled by each upData.
		paramMap = new HashMap<String, String>();
	}

	private HashMap<String, String> paramMap;

	/**
	 * Fetches the category trees and last saved values from url; the outcome reaches the handler
	 * as LOAD_CATEINFO_SUCCESS or LOAD_CATEINFO_FALI.
	 */
	private void AsynFillData(String url) {
		runningTask = new MyHttpTask<String, Boolean>() {
            private CreateGuideEngine createGuideEngine;

            @Override
			protected Boolean doInBackground(String... params) {
                // The engine is obtained inside the background run; onPostExecute reads the parsed
                // result from the same instance.
                createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
				return createGuideEngine.upRecentInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A true result with no parsed info is treated the same as a failed request.
				if (result) {
					cateInfo = createGuideEngine.getGuideCateInfo();
					if (cateInfo != null) {
						handler.sendEmptyMessage(LOAD_CATEINFO_SUCCESS);
					}else{
                        handler.sendEmptyMessage(LOAD_CATEINFO_FALI);
                    }
				}else{
                    handler.sendEmptyMessage(LOAD_CATEINFO_FALI);
                }
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	/**
	 * Posts paramMap to url; the response status decides between UP_INFO_SUCCESS and UP_INFO_FAIL.
	 */
	private void AsynUpData(String url, HashMap<String, String> paramMap) {
		runningTask = new MyHttpTask<String, Boolean>() {
            private CreateGuideEngine createGuideEngine;

            @Override
			protected Boolean doInBackground(String... params) {
                createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
               // The finally block re-enables the top right button whether the post returns or
               // throws, undoing the disable in upData.
               try{
				   return createGuideEngine.upRecentInfo(params[0],paramMap);   
               }finally{
            	   CreateGuideTopManager.getInstance().rightButtonEnable = true;
               }
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The progress dialog is closed before branching, so it goes away on every
				// outcome.
				PromptManager.closeProgressDialog();
				if (result) {
					upInfoResp = createGuideEngine.getUpInfoRep();
					if(upInfoResp.isStatus()){
						handler.sendEmptyMessage(UP_INFO_SUCCESS);
					}else{
						handler.sendEmptyMessage(UP_INFO_FAIL);
					}
				}else{
					// A failed request sends no message and shows no toast; only the step is
					// reset.
					CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
				}
				
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	@Override
	protected void Layout() {

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Example: with winWidth 1080 the dialog is 864 wide and 1123 high once cast; if 30dp is
		// 90 px, each spinner row is (864 - 90) * 2 / 3 = 516 px wide and 40dp high.
		dialogWidth = app.winWidth * 4 / 5;
		dialogHeight = (float) (dialogWidth * 1.3);
		spiItemWidth = (int) ((dialogWidth - DensityUtil.dip2px(context, 30)) * 2 / 3);
		spiItemHeight = DensityUtil.dip2px(context, 40);
		cpCateSelected = new ArrayList<String>();
		// The "0" placeholder keeps upData rejecting each pick until a real first level is chosen
		// or restored.
		cpCateSelected.add("0");
		czCateSelected = new ArrayList<String>();
		czCateSelected.add("0");
		// Without a network no request is made, cateInfo stays null and the retry view is not
		// shown; opening a picker then only shows the failure toast.
		if (NetUtil.cheackNet(context)) {
			AsynFillData("http://www.crafts.example/index.php?m=Mob_handmade&a=course_cate&id=" + FragmentCreateGuide.guideId);
			PromptManager.showProgressDialog(context, "正在加载分类信息",
					runningTask);
		}
	}

	@Override
	protected void setListener() {
        ll_chengpin.setOnClickListener(this);
        ll_caizhi.setOnClickListener(this);
		ll_coastTime.setOnClickListener(this);
		iv_diff1.setOnClickListener(this);
		iv_diff2.setOnClickListener(this);
		iv_diff3.setOnClickListener(this);
		iv_diff4.setOnClickListener(this);
		iv_diff5.setOnClickListener(this);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
		
	}

	@Override
	public Integer getId() {
		// This id also serves as the key in tempCreatGuideOther and as the value written to
		// currentStep.
		return ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
	}

	@Override
	public void onClick(View v) {
		// The making-time row is registered for clicks but has no case here, so only BaseView's
		// onClick handles it.
		switch (v.getId()) {
            case R.id.ll_cguide_classify_chengpin:
                showCascadingThreeSelect(CHENGPIN_DATA);
                break;
            case R.id.ll_cguide_classify_caizhi:
                showCascadingThreeSelect(CAIZHI_DATA);
                break;
            case R.id.iv_cguide_classify_diffcut_sign1:
                setDifficut(1);
                break;
            case R.id.iv_cguide_classify_diffcut_sign2:
                setDifficut(2);
                break;
            case R.id.iv_cguide_classify_diffcut_sign3:
                setDifficut(3);
                break;
            case R.id.iv_cguide_classify_diffcut_sign4:
                setDifficut(4);
                break;
            case R.id.iv_cguide_classify_diffcut_sign5:
                setDifficut(5);
                break;
            default:
                break;
		}
		super.onClick(v);
	}

	/**
	 * 设置难度标签
	 * 
	 * @param difficult
	 *            选择的难度标签
	 */
	private void setDifficut(int difficult) {
		
		// Example: difficult 3 gives the first three icons the selected background and the last
		// two the plain one; values above 5 overrun the five-item list.
		for (int i = 0; i < difficult; i++) {
			diffSigns.get(i).setBackgroundResource(R.drawable.create_guide_classify_nandu_sign2);
		}
		for (int i = difficult; i < 5; i++) {
			diffSigns.get(i).setBackgroundResource(R.drawable.create_guide_classify_nandu_sign);
		}
		difficultSelected = difficult + "";
	}


	/**
	 * 显示同时有三级联动的下拉列表款，用于选择品类、材质标签
	 * 
	 * @param who
	 *            1.代表品类2.代表材质.
	 * 
	 */
	public void showCascadingThreeSelect(final int who) {

		// 重新加载对应的数据源
		initOrginalData(who);
		// Nothing has loaded (offline at open): initOrginalData has shown the failure, and there
		// is no tree or selection for the dialog.
		if (cateInfo == null) {
			return;
		}
		// A new dialog and view are built on every open, with spinners bound to the currently
		// selected tree.
		dialog = new AlertDialog.Builder(context).create();
		dialogView = inflater.inflate(
				R.layout.crafter_cguide_classify_cascading3, null);
		Button bt_cancel = (Button) dialogView
				.findViewById(R.id.bt_cguide_classify__cancle);
		Button bt_ok = (Button) dialogView.findViewById(R.id.bt_cguide_classify__ok);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edits are written into the selection list as the spinners change, so cancelling
				// does not roll them back.
				Utils.showToast(context, "cancel?", Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (who) {
				case CHENGPIN_DATA:
					// An incomplete pick leaves the label unchanged; the dialog still closes
					// below.
					if (cpCateSelected.contains("0")) {
						Utils.showToast(context, "分类信息不完整",
								Toast.LENGTH_SHORT);
						break;
					} else {
						String chengpinInfo = "";
						// Walks the tree by the selected ids to build a label joined by "-->",
						// e.g. "A-->B-->C", or just "A" when only one level exists.
						for (CGuideCateThree child : chengpinCates1) {
							if (cpCateSelected.get(0).equals(child.getCate_id())) {
								if (cpCateSelected.size() > 1) {
									chengpinInfo = child.getCate_name()
											+ "-->";
									for (CGuideCateChild2 child2 : child
											.getChild()) {
										if (cpCateSelected.get(1).equals(
												child2.getCate_id())) {
											if (cpCateSelected.size() > 2) {
												chengpinInfo += child2
														.getCate_name()
														+ "-->";
												for (CGuideCateChild3 child3 : child2
														.getChild()) {
													if (cpCateSelected.get(2)
															.equals(child3
																	.getCate_id())) {
														chengpinInfo += child3
																.getCate_name();
														break;
													}
												}
											} else {
												chengpinInfo += child2
														.getCate_name();
											}
											break;
										}
									}
								} else {
									chengpinInfo = child.getCate_name();
								}
								break;
							}
						}
						tv_chengpin.setText(chengpinInfo);
					}
					break;
				case CAIZHI_DATA:
					if (czCateSelected.contains("0")) {
						Utils.showToast(context, "分类信息不完整",
								Toast.LENGTH_SHORT);
					} else {
						String caizhiInfo = "";
						for (CGuideCateThree child : caizhiCates1) {
							if (czCateSelected.get(0).equals(child.getCate_id())) {
								if (czCateSelected.size() > 1) {
									caizhiInfo = child.getCate_name()
											+ "-->";
									for (CGuideCateChild2 child2 : child
											.getChild()) {
										if (czCateSelected.get(1).equals(
												child2.getCate_id())) {
											if (czCateSelected.size() > 2) {
												caizhiInfo += child2
														.getCate_name()
														+ "-->";
												for (CGuideCateChild3 child3 : child2
														.getChild()) {
													if (czCateSelected.get(2)
															.equals(child3
																	.getCate_id())) {
														caizhiInfo += child3
																.getCate_name();
														break;
													}
												}
											} else {
												caizhiInfo += child2
														.getCate_name();
											}
											break;
										}
									}
								} else {
									caizhiInfo = child.getCate_name();
								}
								break;
							}
						}
						tv_caizhi.setText(caizhiInfo);
					}
					break;
				}
				// Reached on both the complete and the incomplete path, so OK always closes the
				// dialog.
				Utils.showToast(context, "OK?", Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});
		Spinner cascad3Sp1 = (Spinner) dialogView
				.findViewById(R.id.sp_cguide_classify_cascad3_first);
		Spinner cascad3Sp2 = (Spinner) dialogView
				.findViewById(R.id.sp_cguide_classify_cascad3_second);
		Spinner cascad3Sp3 = (Spinner) dialogView
				.findViewById(R.id.sp_cguide_classify_cascad3_third);
		final MyArrayAdapter31 cascad3Adapter1 = new MyArrayAdapter31();
		final MyArrayAdapter32 cascad3Adapter2 = new MyArrayAdapter32();
		final MyArrayAdapter33 cascad3Adapter3 = new MyArrayAdapter33();
		// Restores the spinners to the current selection; the later selection callbacks see the
		// same ids and return early, which keeps the deeper levels intact.
		initCurrentData(cascad3Sp1, cascad3Sp2, cascad3Sp3, cascad3Adapter1,
				cascad3Adapter2, cascad3Adapter3);
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();
		// Size, centring and 0.6 transparency are applied to the window after show().
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) dialogWidth; // 宽度
		lp.height = (int) dialogHeight; // 高度
		lp.alpha = 0.6f; // 透明度
		dialogWindow.setAttributes(lp);

		cascad3Sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the "请选择..." prompt, so choosing it resets the pick to ["0"]; row p
				// maps to cates1 index p - 1.
				if (position == 0) {
					cateSelected.clear();
					cateSelected.add("0");
					cascad3Sp2.setVisibility(View.INVISIBLE);
					cascad3Sp3.setVisibility(View.INVISIBLE);
					return;
				} else {
					CGuideCateThree child = cates1.get(position - 1);
					// Reselecting the current id, as the callback does after the restore, keeps
					// the lower levels unchanged.
					if (!child.getCate_id().equals(cateSelected.get(0))) {
						cateSelected.clear();
						cateSelected.add(child.getCate_id());
						// A trailing "0" marks the second level as pending, so the pick stays
						// incomplete until it is chosen.
						if (child.getChild().size() > 0) {
							cateSelected.add("0");
							cascad3Sp2.setVisibility(View.VISIBLE);
							changeCascad3LV2Data(position - 1);
							cascad3Sp2.setAdapter(cascad3Adapter2);
							cascad3Sp2.setSelection(0);
						} else {
							cascad3Sp2.setVisibility(View.INVISIBLE);
						}
						cascad3Sp3.setVisibility(View.INVISIBLE);
					} else {
						return;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		cascad3Sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A second level cannot be chosen before a first; the list is reset and both lower
				// spinners are hidden.
				if ("0".equals(cateSelected.get(0))) {
					cateSelected.clear();
					cateSelected.add("0");
					Utils.showToast(context, "请先选择一级分类", Toast.LENGTH_SHORT);
					cascad3Sp2.setVisibility(View.INVISIBLE);
					cascad3Sp3.setVisibility(View.INVISIBLE);
					return;
				} else {
					if (position == 0) {
						// Keeps only the first-level id and marks the second level pending.
						for (int i = cateSelected.size() - 1; i > 0; i--) {
							cateSelected.remove(i);
						}
						cateSelected.add("0");
						cascad3Sp3.setVisibility(View.INVISIBLE);
						return;
					} else {
						CGuideCateChild2 child2 = cate2.get(position - 1);
						// Unchanged ids return early, as on the first level; a new id drops the
						// lower levels and, if it has children, marks the third level pending.
						if (!child2.getCate_id().equals(cateSelected.get(1))) {
							for (int i = cateSelected.size() - 1; i > 0; i--) {
								cateSelected.remove(i);
							}
							cateSelected.add(child2.getCate_id());
							if (child2.getChild().size() > 0) {
								cateSelected.add("0");
								cascad3Sp3.setVisibility(View.VISIBLE);
								changeCascad3LV3Data(position - 1);
								cascad3Sp3.setAdapter(cascad3Adapter3);
								cascad3Sp3.setSelection(0);
								return;
							} else {
								cascad3Sp3.setVisibility(View.INVISIBLE);
								return;
							}
						} else {
							return;
						}
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		cascad3Sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same guard as the second spinner: a third level needs a first and a second.
				if ("0".equals(cateSelected.get(0))) {
					cateSelected.clear();
					cateSelected.add("0");
					Utils.showToast(context, "请选择一级分类", Toast.LENGTH_SHORT);
					cascad3Sp2.setVisibility(View.INVISIBLE);
					cascad3Sp3.setVisibility(View.INVISIBLE);
				} else {
					if ("0".equals(cateSelected.get(1))) {
						for (int i = cateSelected.size() - 1; i > 0; i--) {
							cateSelected.remove(i);
						}
						cateSelected.add("0");
						Utils.showToast(context, "请选择二级分类", Toast.LENGTH_SHORT);
						cascad3Sp3.setVisibility(View.INVISIBLE);
						return;
					}
					// The prompt row truncates the list to two ids and marks the third level
					// pending again.
					if (position == 0) {
						for (int i = cateSelected.size() - 1; i > 1; i--) {
							cateSelected.remove(i);
						}
						cateSelected.add("0");
						return;
					}
					CGuideCateChild3 child3 = cate3.get(position - 1);
					// Replaces any existing third id with the chosen one; the list then holds
					// exactly three ids.
					if (!child3.getCate_id().equals(cateSelected.get(2))) {
						for (int i = cateSelected.size() - 1; i > 1; i--) {
							cateSelected.remove(i);
						}
						cateSelected.add(child3.getCate_id());
						return;
					} else {
						return;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * The position is the cates1 index (spinner row minus one); the third adapter reads from the
	 * list stored here.
	 */
	private void changeCascad3LV2Data(int position) {
		cate2 = (ArrayList<CGuideCateChild2>) (cates1.get(position)).getChild();
	}

	/**
	 * Same as above for the third level, indexed into cate2.
	 */
	private void changeCascad3LV3Data(int position) {

		cate3 = (ArrayList<CGuideCateChild3>) (cate2.get(position)).getChild();

	}

	/**
	 * With no loaded info it only shows a toast and leaves cates1 and cateSelected as they were; a
	 * who other than 1 or 2 changes nothing.
	 */
	private void initOrginalData(int who) {
		if(cateInfo==null){
			Utils.showToast(context, "分类信息获取失败...", Toast.LENGTH_SHORT);
		}else{
			switch (who) {
			case CHENGPIN_DATA:
				cates1 = chengpinCates1;
				cateSelected = cpCateSelected;
				break;
			case CAIZHI_DATA:
				cates1 = caizhiCates1;
				cateSelected = czCateSelected;
				break;

			}
		}
		
	}

	/**
	 * Shows one spinner per stored level and selects the row matching each id, walking down the
	 * tree and setting cate2 and cate3 along the way; it stops at the first "0" or at an entry
	 * without children.
	 */
	private void initCurrentData(Spinner cascad3Sp1, Spinner cascad3Sp2,
			Spinner cascad3Sp3, MyArrayAdapter31 cascad3Adapter1,
			MyArrayAdapter32 cascad3Adapter2, MyArrayAdapter33 cascad3Adapter3) {
		cascad3Sp1.setVisibility(View.INVISIBLE);
		cascad3Sp2.setVisibility(View.INVISIBLE);
		cascad3Sp3.setVisibility(View.INVISIBLE);
		// An empty list leaves all three spinners hidden.
		if(cateSelected.size()==0){
			return;
		}
		for (int i = 0; i < cateSelected.size(); i++) {
			String cateId1 = cateSelected.get(i);
			if (i == 0) {
				cascad3Sp1.setVisibility(View.VISIBLE);
				cascad3Sp1.setAdapter(cascad3Adapter1);
				if (!"0".equals(cateId1)) {
					for (int j = 0; j < cates1.size(); j++) {
						CGuideCateThree child = cates1.get(j);
						if (cateId1.equals(child.getCate_id())) {
							// Plus one skips the prompt row at position 0.
							cascad3Sp1.setSelection(j + 1);
							cate2 = (ArrayList<CGuideCateChild2>) child
									.getChild();
							// A first level without children has no second spinner, so the walk
							// ends here.
							if (cate2.size() < 1) {
								cascad3Sp2.setVisibility(View.INVISIBLE);
								return;
							}
							break;
						} else {
							continue;
						}
					}
				} else {
					cascad3Sp1.setSelection(0);
					return;
				}
			} else if (i == 1) {
				cascad3Sp2.setVisibility(View.VISIBLE);
				cascad3Sp2.setAdapter(cascad3Adapter2);
				String cateId2 = cateSelected.get(i);
				if (!"0".equals(cateId2)) {
					for (int j = 0; j < cate2.size(); j++) {
						CGuideCateChild2 child2 = cate2.get(j);
						if (cateId2.equals(child2.getCate_id())) {
							cascad3Sp2.setSelection(j + 1);
							cate3 = (ArrayList<CGuideCateChild3>) child2
									.getChild();
							if (cate3.size() < 1) {

								return;
							}
							break;
						} else {
							continue;
						}
					}

				} else {
					cascad3Sp2.setSelection(0);
					return;
				}
			} else if (i == 2) {
				cascad3Sp3.setVisibility(View.VISIBLE);
				cascad3Sp3.setAdapter(cascad3Adapter3);
				String cateId3 = cateSelected.get(i);
				if (!"0".equals(cateId3)) {
					for (int j = 0; j < cate3.size(); j++) {
						CGuideCateChild3 child3 = cate3.get(j);
						if (cateId3.equals(child3.getCate_id())) {
							cascad3Sp3.setSelection(j + 1);
							break;
						} else {
							continue;
						}
					}
				} else {
					cascad3Sp3.setSelection(0);
					return;
				}
			}else {
				return;
			}
		}
	}

	/**
	 * 校验分类信息是否输入完整，完整则上传
	 */
	public void upData() {
		if (!NetUtil.cheackNet(context)) {
			Utils.showToast(context, context.getString(R.string.net_out), Toast.LENGTH_SHORT);
		} else {
			classifyInfo.clear();
			paramMap.clear();
			if (cpCateSelected.contains("0")  || czCateSelected.contains("0") ) {
				PromptManager.showErrorDialog(context, "请选择分类");
				CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
			} else {
				// Trimmed first, so a time made only of spaces counts as empty.
				makeTimeInput = et_coastTime.getText().toString().trim();
				if (makeTimeInput == null || "".equals(makeTimeInput)) {
					PromptManager.showErrorDialog(context, "请输入制作时间");
					CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
					return;
				}else if("0".equals(difficultSelected)){
					PromptManager.showErrorDialog(context, "请选择制作难度");
					CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
					return;
				}else{
					// Lists serialize as JSON arrays of id strings, e.g. ["12","34","56"].
					mainCateJson = JSON.toJSONString(cpCateSelected);
					minorCateJson = JSON.toJSONString(czCateSelected);
					paramMap.put("hand_id", FragmentCreateGuide.guideId);
					paramMap.put("gcate_1", mainCateJson);
					paramMap.put("gcate_2", minorCateJson);
					paramMap.put("made_time", makeTimeInput);
					paramMap.put("difficulty", difficultSelected);
					LogUtil.i(TAG, mainCateJson);
					LogUtil.i(TAG, minorCateJson);
					// Keeps the top right button disabled while the post runs; the task's finally
					// block turns it back on.
					CreateGuideTopManager.getInstance().rightButtonEnable = false;
					AsynUpData("http://www.crafts.example/index.php?m=Mob_handmade&a=save", paramMap);
					// The progress dialog is handed the task that runningTask now points to.
					PromptManager.showProgressDialog(context, "正在上传信息...", runningTask);
				}
			}
		}
		
	}

	/**
	 * Adapter for the first level: one prompt row plus one row per cates1 entry, or no rows while
	 * cates1 is null; every call inflates a new row sized to spiItemWidth by spiItemHeight.
	 */
	private class MyArrayAdapter31 extends BaseAdapter {
		public MyArrayAdapter31() {

		}

		@Override
		public int getCount() {
			return cates1 != null ? cates1.size() + 1 : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(spiItemWidth,
					spiItemHeight);
			View rl_item = inflater.inflate(R.layout.cascading_lv_item,
					null);
			rl_item.setLayoutParams(params);
			TextView tv_content = (TextView) rl_item
					.findViewById(R.id.tv_cascading_content);
			if(position==0){
				tv_content.setText("请选择...");
			}else{
				tv_content.setText(cates1.get(position-1).getCate_name()+"");
			}
			return rl_item;
		}
	}

	/**
	 * Second-level adapter over cate2, built like the first; positions outside cate2 leave the
	 * row's text as inflated.
	 */
	private class MyArrayAdapter32 extends BaseAdapter {
		public MyArrayAdapter32() {

		}

		@Override
		public int getCount() {
			return cate2 != null ? cate2.size() + 1 : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(spiItemWidth,
					spiItemHeight);
			View rl_item = inflater.inflate(R.layout.cascading_lv_item,
					null);
			rl_item.setLayoutParams(params);
			TextView tv_content = (TextView) rl_item
					.findViewById(R.id.tv_cascading_content);
			if(position==0){
				tv_content.setText("请选择...");
			}else{
				if(position-1 >= 0 && position-1 <= cate2.size()-1){
					tv_content.setText(cate2.get(position-1).getCate_name()+"");
				}
			}

			return rl_item;
		}
	}

	/**
	 * Third-level adapter over cate3, with the same prompt-row offset.
	 */
	private class MyArrayAdapter33 extends BaseAdapter {
		public MyArrayAdapter33() {

		}

		@Override
		public int getCount() {

			return cate3 != null ? cate3.size() + 1 : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(spiItemWidth,
					spiItemHeight);
			View rl_item = inflater.inflate(R.layout.cascading_lv_item,
					null);
			rl_item.setLayoutParams(params);
			TextView tv_content = (TextView) rl_item
					.findViewById(R.id.tv_cascading_content);
			if(position==0){
				tv_content.setText("请选择...");
			}else{
				tv_content.setText(cate3.get(position-1).getCate_name()+"");
			}
			return rl_item;
		}
	}

	@Override
	public EditText getEditTexter() {
		return null;
	}

}
