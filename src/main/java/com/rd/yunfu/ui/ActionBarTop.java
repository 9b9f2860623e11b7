/*
 * Builds a top bar entirely in code, with a back group pinned left, a centred title container and
 * a right-aligned menu container, on the app's main colour. loadOptionsMenu clears the title and
 * menu containers and refills them for a menu code, also showing or hiding the back group. The
 * title TextView it creates is the one setTitle and setTitleDrawable later write to, so they do
 * nothing until a menu has been loaded. Clicks on the back group, the title container and menu
 * entries all go to one MenuItemClickListener as an int id. Every handler reads mListener at click
 * time, so the listener may be set before or after a menu is loaded.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.util.ScaleUtils;

/**
 * 继承于RelativeLayout，自定义actionbar的top部分
 */
public class ActionBarTop extends RelativeLayout{
	private static final String TAG = ActionBarTop.class.getSimpleName();
	
	/**
	 * Marks "no resource". addMenuTextView skips the right-hand drawable and MenuItem.setInfo
	 * skips the image when they receive it, and addMenuItem passes it as ItemInfo's second
	 * argument.
	 */
	private static final int INVALID_ID = -1;
	
	
 	/**
 	 * Last menu code applied; 0 means none has been loaded yet. setIsLogin compares it against
 	 * ActionBar.Menu.HOME_PAGE.
 	 */
 	private  int curMenu=0;//用于判断当前preActionBar Top状态


	/**
	 * menu layout
	 */
	private LinearLayout  menuLayout;
	/**
	 * back button layout
	 */
	private LinearLayout  backLayout;
	
	/**
	 * Replaced by a new TextView on each addTitleTextView call and null until the first menu load;
	 * while null, both setTitle overloads and setTitleDrawable return without effect.
	 */
	private TextView title;
	private LinearLayout  titleLayout;
	/**
	 * Holds only the most recently added text entry.
	 */
	private TextView menuTView;

	
	/**
	 * Shared by all click handlers here; while it is null, clicks are ignored.
	 */
	private MenuItemClickListener mListener;
	
	private Context  mContext;
	
	
	public  ActionBarTop(Context context) {
		this(context,null);
		
	}
	
	public ActionBarTop(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	
	/**
	 * Adds the three containers in order: back group, title container, menu container. Each is
	 * empty or fixed until loadOptionsMenu fills the latter two.
	 */
	public ActionBarTop(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);	
        mContext = context;
		
		setBackgroundColor(getResources().getColor(R.color.app_main_style_color));
		setClickable(false);
		LayoutParams params;

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backLayout = new LinearLayout(mContext);
		backLayout.setClickable(true);
		backLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The handler below reports v.getId(), so the listener receives R.id.action_back for a
		// back tap.
		backLayout.setId(R.id.action_back);

		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin=ScaleUtils.scale(15);
		addView(backLayout,params);
		// The icon and label added below are not made clickable, so taps on them fall through to
		// this group's handler.
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mListener != null) {
		                mListener.onMenuItemClicked(v.getId());
		            }
				
			}
		});
		
		
		ImageView back = new ImageView(context);
		back.setImageResource(R.drawable.bar_back);
		back.setScaleType(ImageView.ScaleType.CENTER);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		backLayout.addView(back,params);
		
		TextView backTitle = new TextView(context);
		backTitle.setText(R.string.bar_back);
		backTitle.setPadding(ScaleUtils.scale(6), 0, 0, 0);
		backTitle.setGravity(Gravity.CENTER_VERTICAL);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		backLayout.addView(backTitle,params);
        

		titleLayout = new LinearLayout(context);
		// Reported to the listener when the title container is tapped.
		titleLayout.setId(R.id.recordtop);

		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(titleLayout, params);
		
		// Menu entries go here, kept right-aligned and vertically centred with a scaled right
		// margin of 10.
		menuLayout = new LinearLayout(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin=ScaleUtils.scale(10);
		addView(menuLayout,params);
		
		
	}
	
	
	/**
	 * Rebuilds the bar for a menu code. A code of 0 or below is ignored. So is any code for which
	 * AppTool.isSameMenu(menu, curMenu) holds, and the current views then stay untouched.
	 */
	public  void loadOptionsMenu(int menu) {
		
		//if this menu is  current menu then return.
		if (AppTool.isSameMenu(menu, curMenu)||menu<=0) {
			return ;
		}
		// Stored before rebuilding, so a repeat call with the same code returns early; setIsLogin
		// also reads it.
		curMenu =menu;
		// Only the title and menu containers are emptied; the back group persists and is just
		// shown or hidden.
		if (menuLayout!=null) {
			menuLayout.removeAllViews();
		}
		if (titleLayout!=null) {
			
			titleLayout.removeAllViews();
		}
		// For example, FIRMLY_INCOME shows the back group, a title and a text entry reporting
		// R.id.action_selection. A code in no list falls to default: both containers stay empty
		// and back visibility keeps its previous state, while curMenu still takes the new code.
		switch (menu) {
		
		case ActionBar.Menu.HOME_PAGE:
		case ActionBar.Menu.FOUND:
		case ActionBar.Menu.FINANCE:
		case ActionBar.Menu.WORTH:
			
			// Codes grouped here get a title but no back group.
			backLayout.setVisibility(View.GONE);
			addTitleTextView();
			break;
			
		case ActionBar.Menu.FIRMLY_INCOME:
			
			backLayout.setVisibility(View.VISIBLE);
			
			addTitleTextView();
			
			addMenuTextView(R.drawable.ic_launcher, R.string.selection,
					R.id.action_selection);
			
			break;
			
		case ActionBar.Menu.NET_FINANCE:
		case ActionBar.Menu.REGISTER:
		case ActionBar.Menu.INCOME_DETAIL:
		case ActionBar.Menu.LOGIN:
		case ActionBar.Menu.MYASSETS:
		case ActionBar.Menu.RECHANGE:
		case ActionBar.Menu.RECHANGESUCCESS:
		case ActionBar.Menu.WITHDRAW:
		case ActionBar.Menu.ABOUT:
		case ActionBar.Menu.CALLSERVICE:
		case ActionBar.Menu.NOTICE:
		case ActionBar.Menu.NOTICECONTENT:
		case ActionBar.Menu.HELP:
		case ActionBar.Menu.BOOKRECORD:
		case ActionBar.Menu.WORTHLIST:
		case ActionBar.Menu.RECORD:
		case ActionBar.Menu.ACCOUNT_SARE:
		case ActionBar.Menu.INVEST_RECORD:
		case ActionBar.Menu.TRUST:
		case ActionBar.Menu.INVEST:
		case ActionBar.Menu.XT_DETAIL:
		case ActionBar.Menu.XIAO_WEI_DAI:
		
			backLayout.setVisibility(View.VISIBLE);
			
			addTitleTextView();
			break;

		default:

			break;
		}
		

	}

	

	
	/**
	 * Appends an image entry that gets weight 1 and a scaled 10 left margin. From the second entry
	 * on, an ImageView with no image and a 5 left margin is inserted first, so three calls give
	 * item, spacer, item, spacer, item.
	 */
	private void addMenuItem(int resId, int stringId,int actionId) {
		 // add dividing line
		int cnt = menuLayout.getChildCount();
	        if (cnt > 0) {
	            ImageView div = new ImageView(getContext());
	            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	                    LayoutParams.MATCH_PARENT);
	            p.leftMargin=ScaleUtils.scale(5);
	            menuLayout.addView(div,p);
	        }

	        // Captured final so the click reports this actionId rather than the view's id.
	        final ItemInfo info = new ItemInfo(resId, INVALID_ID, actionId);
	        MenuItem item = new MenuItem(getContext());
	        item.setInfo(info);
	        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,1);
	        params.leftMargin=ScaleUtils.scale(10);
	        menuLayout.addView(item,params);
	        item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
		                mListener.onMenuItemClicked(info.actionId);
		            }
				}
			});
		
	}
	
	
	/**
	 * Appends a text entry whose view id is actionId, so its handler reports that id through
	 * v.getId(). menuTView is reassigned on each call.
	 */
	private void addMenuTextView(int resId, int sId, int actionId) {
		
		
		menuTView = new TextView(mContext);
		menuTView.setId(actionId);
		menuTView.setText(sId);
		menuTView.setPadding(ScaleUtils.scale(6), ScaleUtils.scale(6),
				ScaleUtils.scale(6), ScaleUtils.scale(6));
		menuTView.setGravity(Gravity.CENTER_VERTICAL);
		
		
		menuTView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onMenuItemClicked(v.getId());
				}
			}
		});
		// The drawable sits to the right of the text at its intrinsic size.
		if (resId!=INVALID_ID) {
			menuTView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
					.getDrawable(resId), null);   
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		menuLayout.addView(menuTView, lp);
	}
	
	
	
	public void setMenuItemClickListener(MenuItemClickListener l) {
        mListener = l;
    }

    public void setTitle(int id) {
    	if (title!=null) {
    		
    		title.setText(id);
		}
        
    }

    /**
     * 设置actionbar的title
     * @param title
     */
    public void setTitle(String title) {
    	
    	if (this.title!=null) {
    		this.title.setText(title);
    	}
    }
    
    
    /**
     * 设置title右侧的Drawable
     * @param resId
     */
    public void setTitleDrawable(int resId) {
    	 // The title must sit in a LinearLayout for this cast. Its fixed width from
    	 // addTitleTextView is swapped for wrap-content so the drawable follows the text directly.
    	 if (title!=null) {
             // 宽度随文本变化，图片紧跟文本显示
             LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) title.getLayoutParams();
             p.width = LayoutParams.WRAP_CONTENT;
             title.setLayoutParams(p);
             Drawable drawable = mContext.getResources().getDrawable(resId);
             // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
             // its minimum size first.
             drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
          
             title.setCompoundDrawables(null, null, drawable, null);
         }
    }
	
    private ImageView mMessage;
	private TextView mNike;
	/**
	 * Inflates home_page_bar to fill the title container. A tap on the face image reports
	 * R.id.face_image, and the nickname and message views are kept; mNike is the view setIsLogin
	 * toggles.
	 */
	private void addHomePageBar() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.home_page_bar, null);
		
		View accountView = view.findViewById(R.id.face_image);
		mNike = (TextView) view.findViewById(R.id.nike);
		mMessage = (ImageView) view.findViewById(R.id.message);
        accountView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
	                mListener.onMenuItemClicked(v.getId());
	            }
			}
		});
       
        LinearLayout.LayoutParams p = new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleLayout.addView(view, p);
		
		
	}
	
	
	
	/**
	 * Adds a single-line title of fixed width from bar_top_title_width that ellipsizes at the end.
	 * The 6 scaled compound padding spaces any drawable from setTitleDrawable. Setting the
	 * container's click listener again on each load replaces the previous one.
	 */
	private void addTitleTextView() {
		
		title= new TextView(mContext);
		title.setGravity(Gravity.CENTER);
		
		title.setTextAppearance(getContext(), R.style.TextStyle);
		
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setSingleLine();
		LayoutParams params = new LayoutParams((int)getResources().getDimension(R.dimen.bar_top_title_width),LayoutParams.MATCH_PARENT);
		title.setCompoundDrawablePadding(ScaleUtils.scale(6));
		titleLayout.addView(title, params);

		titleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onMenuItemClicked(v.getId());
				}
			}
		});
	}


	/**
	 * Last login state applied; setIsLogin acts only when it changes.
	 */
	private boolean mIsLogin=false;
	
	/**
	 * 是否登陆
	 * @param login
	 */
	public void setIsLogin(boolean login) {
		// The nickname is toggled only when the current menu is HOME_PAGE and the home bar views
		// exist, but the new state is recorded either way.
		if (login!=mIsLogin) {
			if (curMenu==ActionBar.Menu.HOME_PAGE&&mNike!=null) {
				mNike.setVisibility(login?View.VISIBLE:View.GONE);
			}
			mIsLogin=login;
		}
	}

	/**
	 * Carries the image resource and action id of one image menu entry.
	 */
	private class ItemInfo {

        public int resId;
       
        public int actionId;

        public ItemInfo(int res, int string, int action) {
            resId = res;
          
            actionId = action;
        }
    }
	/**
	 * Clickable ImageView that shows info.resId unless it equals INVALID_ID.
	 */
	private class MenuItem extends ImageView {

        public MenuItem(Context context) {
            super(context);
            setClickable(true);
        }

        public void setInfo(ItemInfo info) {
            if (info.resId != INVALID_ID) {
                setImageResource(info.resId);
            }
           
        }
       
       
    }



  
	
	
}
