/*
 * Drives the top bar of the guide-creation wizard: it shows a title and only the buttons that fit
 * the current step, and turns button taps into step moves. It observes CreateGuideUiManger, whose
 * changeView notifies it with the new view's id. update then sets currentStep, the title and the
 * visible buttons, and takes the current view's editor for keyboard hiding. The next and back
 * handlers change currentStep and call changeView or upData on the current view, so the observer
 * callback usually overwrites currentStep again. init must run once with a FragmentCreateGuide
 * before any title method, and setTitleDesc picks the prefixes those titles use.
 */
package com.selbemex.view.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.selbemex.ConstantValue;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityDraftGuidesList;
import com.selbemex.view.ActivityPublishedGuidesList;
import com.selbemex.view.ViewCreateGuideClassify;
import com.selbemex.view.ViewCreateGuideContent;
import com.selbemex.view.ViewCreateGuideCover;
import com.selbemex.view.ViewCreateGuideHome;
import com.selbemex.view.ViewCreateGuideTabloid;
import com.selbemex.view.ViewCreateGuideTag;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.mainmodule.FragmentMe;
import com.selbemex.view.mainmodule.FragmentsController;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @ClassName: CreateGuideTopManager
 * @Description: 管理顶部UI栏，标题、导航按钮
 * 
 */
public class CreateGuideTopManager implements Observer {
	public static final int CG_STEP_EDITING = 0; // 编辑中
	public static final int CG_STEP_EDIT_COMPLETE = 1; // 编辑完成
	public static final int CG_STEP_EDIT_CACEL = 2; // 编辑取消
	/**
	 * Created eagerly when the class loads; every caller shares this one instance and so also
	 * shares the views bound by the latest init.
	 */
	private static CreateGuideTopManager instance = new CreateGuideTopManager();// 单例
	// 顶部按钮
	private ImageView actionBar, iv_nextStep;
	// 文字布局标题
	private TextView tv_title;
	/**
	 * The three prefixes stay null until setTitleDesc gets a create or alter type; Java
	 * concatenates a null prefix as the text "null" in front of the title suffix.
	 */
	private String currentTabloidTitlePrefix;// 导图标题
	private String currentCommonTitlePrefix;// 公用标题
	private String currentTagTitlePrefix;// 标签标题
	/**
	 * Refreshed on each numeric update from the current view and null until then; closeSoftInput
	 * and the menu button check it before use.
	 */
	private EditText editor;// 编辑框
	private InputMethodManager inputMethodManager;// 编辑键盘控制
	private Button bt_editComplete, bt_editCancel, bt_publishGuide;
	private ImageButton iv_back;
	private Button bt_complete;
	private Context context;
	BaseFragment fragment;
	private FragmentCreateGuide theFrag;
	// 当前步骤，取值 600-604
	public int currentStep = ConstantValue.MODULE_CREATE_GUIDE_HOME;
	/**
	 * Gates the next, publish and back handlers and previousView; the menu and complete buttons
	 * ignore it.
	 */
	public boolean rightButtonEnable = true; // 步骤指向按钮可用
	private boolean isFromDraftOrPublish = false; // 是否来自草稿箱或已发布列表
	FragmentsController activity = null;

	private CreateGuideTopManager() {

	}

	public static CreateGuideTopManager getInstance() {
		return instance;
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化UI按钮和各对像变量
	 * @param: @param frag
	 * @return: void
	 */
	public void init(BaseFragment frag) {
		// Copies the context CreateGuideUiManger holds, so setMiddleContainer should have run
		// first; the keyboard service comes from the fragment's own context instead.
		context = CreateGuideUiManger.getInstance().context;
		inputMethodManager = (InputMethodManager) frag.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		actionBar = (ImageView) frag.findViewById(R.id.iv_common_slidingmenu);
		iv_nextStep = (ImageView) frag.findViewById(R.id.iv_cguide_next_step);
		bt_publishGuide = (Button) frag.findViewById(R.id.bt_cguide_publish);
		bt_editComplete = (Button) frag.findViewById(R.id.bt_cguide_editstep_complete);
		bt_editCancel = (Button) frag.findViewById(R.id.bt_cguide_editstep_cancel);
		bt_complete = (Button) frag.findViewById(R.id.bt_cguide_complete);
		iv_back = (ImageButton) frag.findViewById(R.id.ib_cguide_editstep_back);
		tv_title = (TextView) frag.findViewById(R.id.tv_cguide);
		// This cast throws ClassCastException unless frag is a FragmentCreateGuide; the listeners
		// read the enable flags and isPublished from theFrag.
		theFrag = (FragmentCreateGuide) frag;
		// Listeners are attached only after every view is found, because setListener dereferences
		// each of these fields.
		setListener();
	}

	/**
	 * 
	 * @Title: setListener
	 * @Description: 对顶部UI设置监听器
	 * @return: void
	 */
	private void setListener() {
		/** 下一步按钮 */
		iv_nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Advance one step, then clamp into the HOME..TAG range, so a tap while already on
				// TAG stays on TAG.
				if (rightButtonEnable) {
					currentStep = currentStep + 1;
					if (currentStep < ConstantValue.MODULE_CREATE_GUIDE_HOME)
						currentStep = ConstantValue.MODULE_CREATE_GUIDE_HOME;
					if (currentStep > ConstantValue.MODULE_CREATE_GUIDE_TAG)
						currentStep = ConstantValue.MODULE_CREATE_GUIDE_TAG;
					switch (currentStep) {
					// Reached only when currentStep started below HOME, because the increment is
					// clamped up to HOME.
					case ConstantValue.MODULE_CREATE_GUIDE_HOME:
						CreateGuideUiManger.getInstance().changeView(ViewCreateGuideHome.class, null);
						break;
					case ConstantValue.MODULE_CREATE_GUIDE_TABLOID: {
						if (theFrag.isEnableTabloid()) {
							// No view switch here: the current view is cast to ViewCreateGuideHome
							// and asked to upData, so this step assumes the home view is showing.
							ViewCreateGuideHome viewHome = (ViewCreateGuideHome) CreateGuideUiManger.getInstance()
									.getCurrentView();
							viewHome.upData();
						} else {
							// Undo the increment so a refused move leaves currentStep where the
							// tap found it; the cover and classify cases do the same.
							currentStep--;
						}
						break;
					}
					case ConstantValue.MODULE_CREATE_GUIDE_COVER:
						if (theFrag.isEnableCover()) {
							CreateGuideUiManger.getInstance().changeView(ViewCreateGuideCover.class, null);
						} else {
							currentStep--;
						}
						break;
					case ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY:
						if (theFrag.isEnableClassfiy()) {
							CreateGuideUiManger.getInstance().changeView(ViewCreateGuideClassify.class, null);
						} else {
							currentStep--;
						}
						break;
					case ConstantValue.MODULE_CREATE_GUIDE_TAG: {
						// The tag step likewise casts the current view, here to
						// ViewCreateGuideClassify, and lets its upData go on; any other current
						// view throws ClassCastException.
						ViewCreateGuideClassify viewClassify = (ViewCreateGuideClassify) CreateGuideUiManger
								.getInstance().getCurrentView();
						viewClassify.upData();
						break;
					}
					}
				}
			}
		});
		/** 标题编辑全部完成 */
		bt_publishGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (rightButtonEnable) {
					// Publishing is handed to the tag view with the fragment's isPublished flag;
					// the cast requires the tag view to be current.
					ViewCreateGuideTag viewTag = (ViewCreateGuideTag) CreateGuideUiManger.getInstance()
							.getCurrentView();
					viewTag.upData(theFrag.isPublished);
				}
			}
		});
		actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the keyboard before the sliding menu opens; the activity behind
				// theFrag.context must be a SlidingFragmentActivity or the cast fails.
				if(editor!=null)
					closeSoftInput();
				((SlidingFragmentActivity) theFrag.context).showMenu();
			}
		});
		/** 返回 */
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (rightButtonEnable) {
					// From the content view, back always returns to the tabloid view instead of
					// stepping. It passes a bundle with isChanged set to true only when the
					// content reports a change, and null otherwise.
					if(CreateGuideUiManger.getInstance().getCurrentView() instanceof ViewCreateGuideContent) {
						ViewCreateGuideContent currentView = (ViewCreateGuideContent) CreateGuideUiManger.getInstance().getCurrentView();
						Bundle bundle = null;
						if(currentView.isChanged()) {
							bundle = new Bundle();
							bundle.putBoolean("isChanged", true);
						}
						CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class, bundle);
					} else {
						// Step back and clamp into HOME..CLASSIFY: back from TAG lands on
						// CLASSIFY, and back from HOME stays on HOME, which runs the task-type
						// branch below.
						currentStep--;
						if (currentStep < ConstantValue.MODULE_CREATE_GUIDE_HOME)
							currentStep = ConstantValue.MODULE_CREATE_GUIDE_HOME;
						if (currentStep > ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY)
							currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
						switch (currentStep) {
						case ConstantValue.MODULE_CREATE_GUIDE_HOME:
							// At 600 the target depends on the task type. 9645 changes to the home
							// view, which does nothing if home is already current. 9467 opens the
							// draft list, and any other type opens the published list. Both list
							// cases then switch the main content to FragmentMe, through the
							// activity that holds the wizard now.
							if (ConstantValue.TASK_CREATE_GUIDE == CreateGuideUiManger.getInstance().getCurrentTaskType()) {
								CreateGuideUiManger.getInstance().changeView(ViewCreateGuideHome.class, null);
							} else {
								if (ConstantValue.TASK_EDIT_DRAFT_GUIDE == CreateGuideUiManger.getInstance().getCurrentTaskType()) {
									// The activity is cast to FragmentsController and kept in the
									// field so switchContent can swap the main content after the
									// list activity starts. The draft list gets isPublished true,
									// and the published list below gets false.
									activity = (FragmentsController) CreateGuideUiManger.getInstance().getFragment().getActivity();
									Intent intent = new Intent(activity, ActivityDraftGuidesList.class);
									intent.putExtra("isPublished", true);
									activity.startActivity(intent);
									activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
									activity.switchContent(new FragmentMe(), ConstantValue.MODULE_USER);
								} else {
									activity = (FragmentsController) CreateGuideUiManger.getInstance().getFragment().getActivity();
									Intent intent = new Intent(activity, ActivityPublishedGuidesList.class);
									intent.putExtra("isPublished", false);
									activity.startActivity(intent);
									activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
									activity.switchContent(new FragmentMe(), ConstantValue.MODULE_USER);
								}
							}


							break;
						case ConstantValue.MODULE_CREATE_GUIDE_TABLOID: {
							CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class, null);
							break;
						}
						case ConstantValue.MODULE_CREATE_GUIDE_COVER:
							CreateGuideUiManger.getInstance().changeView(ViewCreateGuideCover.class, null);
							break;
						case ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY:
							CreateGuideUiManger.getInstance().changeView(ViewCreateGuideClassify.class, null);
							break;
						}
					}
				}
			}
		});
		/** 编辑结束-完成按钮 */
		bt_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not gated by rightButtonEnable; the cast requires the content view to be current
				// when complete is tapped.
				ViewCreateGuideContent viewContent = (ViewCreateGuideContent) CreateGuideUiManger.getInstance().getCurrentView();
				viewContent.upData();
			}
		});
	}

	/**
	 * 
	 * @Title: showCGTitle
	 * @Description: 创建指南题目
	 * @return: void
	 */
	public void showCGTitle() {
		// Home layout: the title, next step and the sliding-menu button, with every other control
		// left hidden by initTitle.
		initTitle();
		tv_title.setText(currentTabloidTitlePrefix + "教程");
		iv_nextStep.setVisibility(View.VISIBLE);
		actionBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Tabloid layout: the same title and next step as home, but back replaces the menu button.
	 */
	public void showCGTitle1() {
		initTitle();
		tv_title.setText(currentTabloidTitlePrefix + "教程");
		iv_nextStep.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.VISIBLE);
	}
	/**
	 * 
	 * @Title: showCGTagTitle
	 * @Description: 创建指南，标签显示的标题
	 * @return: void
	 */
	public void showCGTagTitle() {
		// Tag layout: the publish button takes the place of next step, next to back.
		initTitle();
		tv_title.setText(currentTagTitlePrefix + "标签");
		bt_publishGuide.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @Title: showEditingStepTitle
	 * @Description: 显示可编辑步骤标题1，编辑中
	 * @return: void
	 */
	public void showEditingStepTitle() {
		// Editing layout: only cancel and complete-edit sit beside the title.
		initTitle();
		tv_title.setText(currentCommonTitlePrefix + "步骤");
		bt_editCancel.setVisibility(View.VISIBLE);
		bt_editComplete.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @Title: showEditedStepTitle
	 * @Description: 显示可编辑步骤标题1，编辑完成
	 * @return: void
	 */
	public void showEditedStepTitle() {
		// The title is the bare prefix with no suffix, shown with back and the content complete
		// button.
		initTitle();
		tv_title.setText(currentCommonTitlePrefix);
		iv_back.setVisibility(View.VISIBLE);
		bt_complete.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @Title: showEditCoverTitle
	 * @Description: 编辑封面图显示的标题
	 * @return: void
	 */
	public void showEditCoverTitle() {
		// Cover and classify share one layout, back plus next step, and differ only in the title
		// suffix.
		initTitle();
		tv_title.setText(currentCommonTitlePrefix + "封面图");
		iv_back.setVisibility(View.VISIBLE);
		iv_nextStep.setVisibility(View.VISIBLE);
	}

	/**
	 * 编辑指南分类显示的标题
	 */
	public void showEditClassifyTitle() {
		initTitle();
		tv_title.setText(currentCommonTitlePrefix + "分类");
		iv_back.setVisibility(View.VISIBLE);
		iv_nextStep.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @Title: initTitle
	 * @Description: 标题初始化
	 * @return: void
	 */
	private void initTitle() {
		// Hides all seven controls; every show method calls this first so only its own subset ends
		// up visible. INVISIBLE keeps each control's layout space, so the title does not shift
		// between steps.
		iv_nextStep.setVisibility(View.INVISIBLE);
		bt_publishGuide.setVisibility(View.INVISIBLE);
		bt_editComplete.setVisibility(View.INVISIBLE);
		bt_editCancel.setVisibility(View.INVISIBLE);
		iv_back.setVisibility(View.INVISIBLE);
		actionBar.setVisibility(View.INVISIBLE);
		bt_complete.setVisibility(View.INVISIBLE);
	}

	/**
	 * Focuses the editor, then asks the input method to hide the keyboard; HIDE_NOT_ALWAYS leaves
	 * a keyboard that was shown with SHOW_FORCED in place.
	 */
	public void closeSoftInput() {
		if (editor != null) {
			editor.requestFocus();
			inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * @Description: 步骤改变时的相应
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Only numeric payloads are handled; StringUtils.isNumeric rejects empty text and a minus
		// sign, so an id such as -1 is ignored.
		if (data != null && StringUtils.isNumeric(data.toString())) {
			// Read before the switch, from the view changeView has just made current, so
			// closeSoftInput targets the new view's editor even for ids the switch ignores.
			editor = CreateGuideUiManger.getInstance().currentView.getEditTexter();// 动态获取当前view的编辑器
			int id = Integer.parseInt(data.toString());
			switch (id) {
			case ConstantValue.MODULE_CREATE_GUIDE_HOME: {
				currentStep = ConstantValue.MODULE_CREATE_GUIDE_HOME;
				showCGTitle();
				break;
			}
			case ConstantValue.MODULE_CREATE_GUIDE_TABLOID: {
				currentStep = ConstantValue.MODULE_CREATE_GUIDE_TABLOID;
				showCGTitle1();
				break;
			}
			// Cover and classify set the title before the step; the order has no effect because no
			// show method reads currentStep.
			case ConstantValue.MODULE_CREATE_GUIDE_COVER: {
				showEditCoverTitle();
				currentStep = ConstantValue.MODULE_CREATE_GUIDE_COVER;
				break;
			}
			case ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY: {
				showEditClassifyTitle();
				currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
				break;
			}
			case ConstantValue.MODULE_CREATE_GUIDE_TAG: {
				currentStep = ConstantValue.MODULE_CREATE_GUIDE_TAG;
				showCGTagTitle();
				break;
			}
			// The show id maps back to the TABLOID step, so a later next or back counts from
			// tabloid, while the bar uses the edited-step layout.
			case ConstantValue.MODULE_CREATE_GUIDE_SHOW: {
				currentStep = ConstantValue.MODULE_CREATE_GUIDE_TABLOID;
				showEditedStepTitle();
				break;
			}
			}
		}
	}

	/**
	 * 设置标题前缀文本
	 * 
	 * @param type
	 */
	public void setTitleDesc(int type) {
		// Any type other than create or alter leaves the prefixes and the publish text as they
		// were.
		switch (type) {
		case ConstantValue.MODEL_CREATE_GUIDE:
			currentCommonTitlePrefix = "编辑";
			currentTabloidTitlePrefix = "编辑";
			currentTagTitlePrefix = "选择";
			bt_publishGuide.setText("发布");
			break;
		case ConstantValue.MODEL_ALTER_GUIDE:
			currentCommonTitlePrefix = "修改";
			currentTabloidTitlePrefix = "修改";
			currentTagTitlePrefix = "修改";
			bt_publishGuide.setText("完成");
			break;
		default:
			break;
		}
	}

	public void setFromDraftOrPublish(boolean isFromDraftOrPublish) {
		this.isFromDraftOrPublish = isFromDraftOrPublish;
	}

	/** 按返回或单击返回事件 */
	public void previousView() {
		// Works like the back button, except that leaving the content view passes no bundle, so
		// the tabloid view gets no isChanged flag.
		if (rightButtonEnable) {// 跳转点击可用时
			if(CreateGuideUiManger.getInstance().getCurrentView() instanceof ViewCreateGuideContent) {
				CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class, null);
			} else {
				currentStep--;
				if (currentStep < ConstantValue.MODULE_CREATE_GUIDE_HOME)
					currentStep = ConstantValue.MODULE_CREATE_GUIDE_HOME;
				if (currentStep > ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY)
					currentStep = ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY;
				switch (currentStep) {

				case ConstantValue.MODULE_CREATE_GUIDE_HOME:
					// At HOME this repeats the back button's task-type branch: stay on home when
					// creating, or else open the draft or published list and switch the main
					// content to FragmentMe.
					if (ConstantValue.TASK_CREATE_GUIDE == CreateGuideUiManger.getInstance().getCurrentTaskType()) {
						CreateGuideUiManger.getInstance().changeView(ViewCreateGuideHome.class, null);
					} else {
						if (ConstantValue.TASK_EDIT_DRAFT_GUIDE == CreateGuideUiManger.getInstance().getCurrentTaskType()) {
							activity = (FragmentsController) CreateGuideUiManger.getInstance().getFragment().getActivity();
							Intent intent = new Intent(activity, ActivityDraftGuidesList.class);
							intent.putExtra("isPublished", true);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							activity.switchContent(new FragmentMe(), ConstantValue.MODULE_USER);
						} else {
							activity = (FragmentsController) CreateGuideUiManger.getInstance().getFragment().getActivity();
							Intent intent = new Intent(activity, ActivityPublishedGuidesList.class);
							intent.putExtra("isPublished", false);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							activity.switchContent(new FragmentMe(), ConstantValue.MODULE_USER);
						}
					}
					break;
				case ConstantValue.MODULE_CREATE_GUIDE_TABLOID: {
					CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class, null);
					break;
				}
				case ConstantValue.MODULE_CREATE_GUIDE_COVER:
					CreateGuideUiManger.getInstance().changeView(ViewCreateGuideCover.class, null);
					break;
				case ConstantValue.MODULE_CREATE_GUIDE_CLASSIFY:
					CreateGuideUiManger.getInstance().changeView(ViewCreateGuideClassify.class, null);
					break;
				}
			}
		}
	}

}
