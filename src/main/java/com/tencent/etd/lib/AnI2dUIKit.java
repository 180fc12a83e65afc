/*
 * Builds and runs a letterboxed Android layout that holds a rendering surface, a fixed pool of
 * fifteen overlay text editors and an in-game web view, all placed in a 960 by 640 design space
 * scaled to the device. init sets the scale and bar offset and creates the views. The public
 * editor, keyboard, URL and map calls only post a Message to m_Handler, and its main-looper
 * handleMessage does the view work in the matching private method. Editor and web view listeners
 * report Done, focus and download events by pushing numbered tasks onto
 * AnI2dActivity.m_TaskThread. onKeyDone, onFocusEditor and OnKeyboardPressed turn a view into its
 * index before calling the native side. m_curEditText is shared between focus handling and the
 * text watcher, and the editor and keyboard calls ignore requests until init has run.
 */
package com.tencent.etd.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Used as a single shared object through getInstance. The context and mScale are static, so the
 * static dialog helpers and other code can read them.
 */
public class AnI2dUIKit {
	
	/**
	 * Set at the end of the first init. It decides whether the splash view is created and added,
	 * and it gates the public editor calls.
	 */
	private boolean m_initialized;
	/**
	 * Root container built fresh by every init call. The surface, splash, letterbox bars, editors
	 * and web views are all its children.
	 */
	protected RelativeLayout m_RelativeLayout;
	private static AnI2dUIKit instance = null;
	private static Context m_Context;
	protected RelativeLayout m_Splash;	
    /**
     * Indexed by the editor ids the callers pass. Entries are created once and reused across init
     * calls.
     */
    protected EditText [] m_EditText;
	/**
	 * Index of the editor that currently has focus, or -1. onFocusEditor sets it, and the text
	 * watcher and OnKeyboardPressed read it.
	 */
	protected int m_curEditText; 
    protected I2dSurface m_Surface;
    
    protected WebView       m_WebView;  
    protected WebSettings   m_WebSettings;
    protected TextView	    m_WebTitle;
    protected Button	    m_WebButton;
    /**
     * These three hold the arguments of the public openURL until the posted message runs the
     * no-argument openURL on the main thread.
     */
    private String 			m_Title;
    private String 			m_URL;
    private boolean			m_bInGameWebView;

    /**
     * Records the maximum length last given to each editor. It stays -1 until openEdittext sets
     * it.
     */
    protected int [] m_EditTextMaxCharNum;
    
    protected static final int EDITOR_NUMBER = 15;
    protected static final int EDITOR_TYPE_NUMBER = 0;
    protected static final int EDITOR_TYPE_PASSWORD = 1;
    protected static final int EDITOR_TYPE_NORMAL = 2;
    protected static final int EDITOR_TYPE_ASCII = 3;
    /**
     * Values for Message.what. handleMessage maps each one to a single main-thread action.
     */
    protected static final int Handler_OpenEditText = 0;
    protected static final int Handler_ShowEditText = 1;
	protected static final int Handler_HideEditText = 2;
	protected static final int Handler_SetEditText = 3;
	protected static final int Handler_ResignKeyboard = 4;  
	protected static final int Handler_ShowAlert_ExceedMaxChar = 5;
    protected static final int Handler_OpenURL = 6;
    protected static final int Handler_MapNA = 7;
	protected static final int Handler_ShowKeyboard = 8;

    
    private int		mDeviceWidth;
    private int		mDeviceHeight;
	
	public  int 	mSplashId;
    public  int     mStrBack;
    /**
     * Drawable resource for the letterbox bars. At -1 the bars are plain black, and init reads it,
     * so it must be set before init to take effect.
     */
    public  int     mEdgeId = -1;

    public  String	qqpayTokenUrl;
    public  String  qqpayZoneId;
    public  String  qqpaySessionId; 	
    public  String  qqpaySessionType; 	
    

    public  String  qqpayUserId; 	
    public  String  qqpayUserKey; 		
    
    public  String  qqpayPf;
    public  String  qqpayPfKey;
    
    public  int		qqpayResId;
    public  int		qqpayQuantity;
    
    
    
    /**
     * Carries all arguments of one openEdittext call, already converted to device pixels, from the
     * calling thread to the main thread in Message.obj.
     */
    protected class EditTextInfo
	{
    	public int m_editTextId;
    	public int m_type;
    	public String	m_text;
    	public int m_x, m_y, m_w, m_h;
    	public int m_visible;
    	public int m_textview;
    	public int m_maxChar;
    	public int m_color;
    	public int m_anchor;
    	public int m_textsize;
	}
  
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static AnI2dUIKit getInstance()
	{
		if (instance==null)
		{
			instance = new AnI2dUIKit();		
		}
		
		return instance;
	}
	
	public RelativeLayout getLayoutView()
	{
		return m_RelativeLayout;
	}
    

    /**
     * Thickness in pixels of each letterbox bar: the left and right bars when mLeftRight is true,
     * otherwise the top and bottom bars.
     */
    private int     mOffset;
	private boolean mLeftRight;
	private int    	mSurfaceWidth;
	private int    	mSurfaceHeight;
	/**
	 * Device pixels per design unit, slightly enlarged by init. openEdittext multiplies design
	 * coordinates and text size by it.
	 */
	public static float mScale;
	private static final boolean FIX_SURFACE_SIZE = true;
	
	/**
	 * Must run before the editor calls, since it fixes mScale, mOffset and mLeftRight and creates
	 * the views they use. Calling it again builds a new root layout and re-adds the existing
	 * surface, editors and web views, but the splash is added only the first time.
	 */
	public void init(Context _context, I2dSurface _surface, int deviceWidth, int deviceHeight, int splashId, int strback)
	{
       	m_Context = _context;
    	// The old root must release its children before the same surface, editors and web views
    	// are added again, because an Android view can have only one parent.
    	if (m_RelativeLayout!=null)
    		m_RelativeLayout.removeAllViews();
    	m_RelativeLayout = new RelativeLayout(_context);
    	m_Surface = _surface;
      	mSplashId = splashId;	  	    	
        mStrBack =  strback;
        
    	if(!m_initialized)
    	{
    		
    			m_Splash = new RelativeLayout(_context);
   		    	m_Splash.setBackgroundResource(mSplashId);
   	    
    			
    	}
    	
	    	// The game is laid out in a 960 by 640 design space. It is scaled uniformly and
	    	// centred, and bars fill the rest of the screen.
	    	float resWidth = 960;
	    	float resHeight = 640;    	
	    	mScale = 1.0f;
	    	mLeftRight = false;
	    
	    	mDeviceWidth = deviceWidth;
	    	mDeviceHeight = deviceHeight;
	    	
			mSurfaceHeight = mDeviceHeight;
			mSurfaceWidth = mDeviceWidth;
			float fRenderScale;
			// If fitting the full height would make the surface wider than the device, width is
			// the limit and the bars go top and bottom; otherwise height is the limit and the bars
			// go left and right. For 1280 by 720: 720*960/640 = 1080, which is not above 1280, so
			// the scale is 1.125, the surface is 1080 by 720 and each side bar is (1280-1080)>>1 =
			// 100. For 1024 by 768: 1152 is above 1024, so the surface is 1024 by 682 and each bar
			// is 43.
			if ( (mSurfaceHeight * resWidth) / resHeight> mSurfaceWidth)
			{
				mLeftRight = false;
				mScale = mSurfaceWidth / resWidth;
				fRenderScale = mSurfaceWidth / resWidth;
			}
			else
			{
				mLeftRight = true;
				mScale = mSurfaceHeight / resHeight;
				fRenderScale = mSurfaceHeight / resHeight;
			}
			// Only mScale, which places the editors, gets this small extra factor; the surface
			// size uses fRenderScale. A scale of 1.125 becomes about 1.12725.
			mScale *= 1.002;
			// The casts truncate, so the surface can be a pixel smaller than the exact scaled
			// size. The shift halves the leftover space, dropping an odd remainder pixel.
			mSurfaceWidth = (int)(resWidth * fRenderScale);
			mSurfaceHeight = (int)(resHeight * fRenderScale);
			if (mLeftRight)
				mOffset = (mDeviceWidth - mSurfaceWidth) >> 1;
			else
				mOffset = (mDeviceHeight - mSurfaceHeight) >> 1;
	    	
			
		if (mLeftRight)
		{
	    	LayoutParams rparam = new LayoutParams(mSurfaceWidth,  mSurfaceHeight);
	    	rparam.setMargins(mOffset, 0, 0, 0);
			// A left margin of mOffset places the surface just after the left bar. The splash gets
			// the same rectangle, so it covers the surface.
			m_RelativeLayout.addView(m_Surface, rparam);
			
			if (!m_initialized) m_RelativeLayout.addView(m_Splash,  rparam);
		
			RelativeLayout leftBanner = new RelativeLayout(_context);
			if (mEdgeId != -1)
				leftBanner.setBackgroundResource(mEdgeId);
			else
				leftBanner.setBackgroundColor(Color.BLACK);
			// FILL_PARENT on the other axis makes each bar span the full height of the root.
			LayoutParams rparam1 = new LayoutParams(mOffset, LayoutParams.FILL_PARENT);
			m_RelativeLayout.addView(leftBanner, rparam1);				
			
			RelativeLayout rightBanner = new RelativeLayout(_context);
			if (mEdgeId != -1)
				rightBanner.setBackgroundResource(mEdgeId);
			else
				rightBanner.setBackgroundColor(Color.BLACK);
			LayoutParams rparam2 = new LayoutParams(mOffset, LayoutParams.FILL_PARENT);
			rparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			m_RelativeLayout.addView(rightBanner, rparam2);	
		}
		else	
		{
	    	// Same layout turned a quarter: the surface is pushed down by mOffset, and the bars
	    	// sit above and below it.
	    	LayoutParams rparam = new LayoutParams(mSurfaceWidth,  mSurfaceHeight);
	    	rparam.setMargins(0, mOffset, 0, 0);
			m_RelativeLayout.addView(m_Surface, rparam);	
			
			if (!m_initialized) m_RelativeLayout.addView(m_Splash,  rparam);
		
			RelativeLayout topBanner = new RelativeLayout(_context);
			if (mEdgeId != -1)
				topBanner.setBackgroundResource(mEdgeId);
			else
				topBanner.setBackgroundColor(Color.BLACK);
			LayoutParams rparam1 = new LayoutParams(LayoutParams.FILL_PARENT, mOffset);
			m_RelativeLayout.addView(topBanner, rparam1);			
			
			RelativeLayout btmBanner = new RelativeLayout(_context);
			if (mEdgeId != -1)
				btmBanner.setBackgroundResource(mEdgeId);
			else
				btmBanner.setBackgroundColor(Color.BLACK);
			LayoutParams rparam2 = new LayoutParams(LayoutParams.FILL_PARENT, mOffset);
			rparam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			m_RelativeLayout.addView(btmBanner, rparam2);	
			
		}
		
    	// Editors and web views are added after the surface and bars, so the layout draws them on
    	// top.
    	createEditors(_context);   
        createWebView(_context);

		
		m_initialized = true;
		
	}
	
	/**
	 * Adds each of the fifteen editors to the root as an invisible, transparent 100 by 30 view and
	 * attaches its listeners. It then resets the per-editor limits, the current index and
	 * m_MD5pwd.
	 */
	private void createEditors(Context _context)
	{
		if (m_EditText==null)
		    m_EditText = new EditText [EDITOR_NUMBER];
		
    	if (m_EditTextMaxCharNum==null)   
    		m_EditTextMaxCharNum = new int[EDITOR_NUMBER];
    	
    	for (int i=0; i<EDITOR_NUMBER; i++)
    	{
    		if (m_EditText[i]==null)
    			m_EditText[i] = new EditText(_context);
    		
    		m_EditText[i].setBackgroundColor(Color.TRANSPARENT);
    		LayoutParams rparam = new LayoutParams(100,30);
    		rparam.setMargins(100, 20, 0, 0);
    		m_RelativeLayout.addView(m_EditText[i], rparam);
    		m_EditText[i].setVisibility(View.INVISIBLE);
    		
        	// Runs on every edit. It checks the editor at m_curEditText rather than the one this
        	// watcher is attached to, so it relies on onFocusEditor having set that index.
        	m_EditText[i].addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {		
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}



				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					if (m_curEditText>=0 && m_curEditText<EDITOR_NUMBER)
					{
						EditText editor = m_EditText[m_curEditText];
						String	sText = editor.getText().toString();
						
						// text is cut off at the first "#RRGGBB" color code
						int		backspaceIndex=-1;
						
						// A '#' counts only when at least six characters follow it, which i+6 <
						// length guarantees before substring(i+1, i+7). For "ab#FF00AA", i = 2
						// finds six hex digits, so backspaceIndex is 2 and the text becomes "ab".
						// In "ab#GG00AA" the G fails the hex test and nothing is cut.
						for(int i=0; i<sText.length(); i++)
						{
							boolean rightColor = true;
							
							if(sText.charAt(i)=='#')
							{
								if( (i+6) < sText.length())
								{
									String colorData = sText.substring(i+1, i+7);
									// The placeholder is accepted only in all lower case or all
									// upper case. A mixed-case run goes to the hex test and fails
									// there, because x is not a hex digit.
									if(colorData.equals("xxxxxx") || colorData.equals("XXXXXX"))
									{
									    // placeholder color code, counts as a color
									}
									else
									{
										for(int j=0;j<6;j++)
										{
											if( (colorData.charAt(j)<'0' || colorData.charAt(j)>'9') && (colorData.charAt(j)<'a' || colorData.charAt(j)>'f') && (colorData.charAt(j)<'A' || colorData.charAt(j)>'F'))
											{
											  rightColor = false;
											  break;
											}
										}
									}
									
								}
								else
								{
									rightColor = false;
								}
							}
							else
							{
								rightColor = false;
							}

							if(rightColor)
							{
								backspaceIndex = i;
								break;
							}
						}

						if(backspaceIndex!=-1)
						{
							// The watcher is removed around setText, because setText would
							// otherwise call onTextChanged on this same listener again. The cursor
							// is then moved to the new end.
							editor.removeTextChangedListener(this);
							editor.setText(editor.getText().subSequence(0, backspaceIndex));
							editor.setSelection(editor.getText().length());
							editor.addTextChangedListener(this);
						}
					
					}
										
				}      		
                
            	
    		});	    		
        	
    		m_EditText[i].setOnEditorActionListener(new TextView.OnEditorActionListener(){
		            @Override    		            
		            public boolean onEditorAction(TextView v, 
		              int actionId, KeyEvent event) 
		            {   		            	
		            	// Returning false lets the default Done handling still run.
		            	if (actionId == EditorInfo.IME_ACTION_DONE
		            			|| actionId == EditorInfo.IME_NULL)		    		            	
		            	{                		                    	
		            		// Both Done and a plain enter (IME_NULL) push task 5 with the editor
		            		// view onto AnI2dActivity.m_TaskThread.
		            		I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(5);
		            		task.addParam(v);
		            		AnI2dActivity.m_TaskThread.PushTask(task);
		            	}
		            	
		            	return false;
		            }
    	    });
    		
        	m_EditText[i].setOnFocusChangeListener(new View.OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {					
					if (hasFocus)
					{
						// Gaining focus pushes task 6 and losing it pushes task 7, each with the
						// view.
						I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(6);
						task.addParam(v);
						AnI2dActivity.m_TaskThread.PushTask(task);				
					}
					else
					{
						I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(7);
						task.addParam(v);
						AnI2dActivity.m_TaskThread.PushTask(task);					
					}
				}        		
        		
        	});
        	// -1 marks that openEdittext has not yet set a limit for this editor.
        	m_EditTextMaxCharNum[i] = -1;   
    	}
    	m_curEditText = -1;
    	m_MD5pwd = false;  
	}
	
	/**
	 * Creates the web view, its title bar and its back button once, and adds them hidden to the
	 * current root. openURL shows them, and the back button's closeWebView hides them again.
	 */
	private void createWebView(Context _context)
	{
		  if (m_WebView==null)
	        	m_WebView = new WebView(_context);
	        
	        if (m_WebTitle==null)
	        {
	        	m_WebTitle = new TextView(_context);
	        }
	        if (m_WebButton==null)
	        {
	        	m_WebButton = new Button(_context);
	        }
	        
	        LayoutParams rparam = new LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
	 		// The 60-pixel top margin leaves room for the 60-pixel title bar across the top. The
	 		// 80 by 60 back button is added last, so it sits over the left end of the title.
	 		rparam.setMargins(0, 60, 0, 0);	    		        
	        m_RelativeLayout.addView(m_WebView, rparam);
	 		m_WebView.setVisibility(View.INVISIBLE);
	 		
	 		// downloads are handed to the task thread
	 		m_WebView.setDownloadListener( new DownloadListener(){
	 			// Only the URL is passed on, as a Uri in task 10. The user agent, disposition,
	 			// MIME type and length are not used.
	 			public void onDownloadStart(String url, String userAgent,
	 		        String contentDisposition, String mimetype,
	 		        long contentLength) {		        
	 			 Uri uri = Uri.parse(url);  
	 			 I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(10);
           		 task.addParam(uri);
           		 AnI2dActivity.m_TaskThread.PushTask(task);	
	 		    }
	 		       
	 		});
	 		
	 		RelativeLayout.LayoutParams rparam1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,  60);
		 	m_RelativeLayout.addView(m_WebTitle, rparam1);
		 	m_WebTitle.setBackgroundColor(Color.BLACK);
		 	m_WebTitle.setTextColor(Color.WHITE);
		 	m_WebTitle.setGravity(Gravity.CENTER);
	 		m_WebTitle.setVisibility(View.INVISIBLE);
	 		
	 		RelativeLayout.LayoutParams rparam2 = new RelativeLayout.LayoutParams(80,  60);
	 		rparam2.setMargins(0, 0, 0, 0);
	 		m_RelativeLayout.addView(m_WebButton, rparam2);	
	 		m_WebButton.setVisibility(View.INVISIBLE);
	 		// mStrBack is the string resource id given to init, so the text is looked up in the
	 		// context's resources.
	 		m_WebButton.setText(mStrBack);
	 		m_WebButton.setOnClickListener(new View.OnClickListener(){

	 		         @Override
	 		         public void onClick(View v) {
	 		                  closeWebView();
	 					}		
	 		}); 	        

	 		// For every page loaded here, JavaScript is on and saving of form data and passwords
	 		// is off. Zoom is allowed, but the built-in controls are not shown.
	 		m_WebSettings = m_WebView.getSettings();
	 	    m_WebSettings.setJavaScriptEnabled(true);	
	 	    m_WebSettings.setNeedInitialFocus(true);
	 	    m_WebSettings.setSaveFormData(false);
	 	    m_WebSettings.setSavePassword(false);
	 	    m_WebSettings.setBuiltInZoomControls(false);
	 	    m_WebSettings.setSupportZoom(true);		
	}
	
	/**
	 * Converts design-space geometry to device pixels on the calling thread and posts it. For x =
	 * 100, with mScale 1.12725 and 100-pixel side bars, the editor lands at 112 + 100 = 212.
	 * Nothing happens before init.
	 */
	public void openEdittext(String _str, int _id, int _type, int _x, int _y, int _w, int _h, int _visible, int _textview, int _max, int _color, int _anchor, int _textsize)
	{
		if(m_initialized)
    	{
    		EditTextInfo info = new EditTextInfo();
    		info.m_editTextId = _id;
    		info.m_type = _type;
    		info.m_text = _str;
        	// The bar offset is added only on the axis that has bars.
        	info.m_x = (int)(_x*mScale) + (mLeftRight? mOffset: 0);
        	info.m_y = (int)(_y*mScale) + (mLeftRight? 0: mOffset);        	
        	info.m_w = (int)(_w*mScale);
        	info.m_h = (int)(_h*mScale);        	
        	info.m_visible = _visible;
          	info.m_textview = _textview;
          	info.m_maxChar = _max;
          	info.m_color = _color;
          	info.m_anchor = _anchor;
          	info.m_textsize = (int)(_textsize * mScale);
          	
          	Message msg = new Message();
 			msg.what = Handler_OpenEditText;
 			msg.obj = info;	
 			// The view changes happen later on the main thread, so a getEdittextValue call made
 			// right after this can still return the old text.
 			m_Handler.sendMessage(msg);    	      	  	
    	}		
	}
	
	/**
	 * Ignores a null info or an id outside 0..14. It reuses the RelativeLayout params the editor
	 * got in createEditors, so the new margins and size apply after requestLayout.
	 */
	private void openEdittext_MainThread(EditTextInfo info)
	{
		if( info != null && info.m_editTextId>=0 && info.m_editTextId<EDITOR_NUMBER)
		{
			EditText edittext = m_EditText[info.m_editTextId];
			LayoutParams rparam = (LayoutParams)edittext.getLayoutParams();
			rparam.setMargins(info.m_x, info.m_y, 0, 0);
			rparam.width = info.m_w;
			rparam.height = info.m_h;
			
            
			edittext.setVisibility(info.m_visible!=0? View.VISIBLE: View.INVISIBLE);
	        // The size was already multiplied by mScale, so it is given in device pixels.
	        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, info.m_textsize);
	        edittext.setTextColor(info.m_color);
	        edittext.setPadding(0, 0, 0, 0);
			
        	   // A negative maximum still caps input at 200 characters. The filter is set before
        	   // setText, so the initial text is also cut to the limit.
        	   if (info.m_maxChar>=0)
        		   edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.m_maxChar)});
        	   else
        		   edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        	   edittext.setText(info.m_text);
			
	    	   m_EditTextMaxCharNum[info.m_editTextId] = info.m_maxChar; 

	        edittext.setMaxLines(8);
	        // A non-zero textview flag overrides the type and makes the editor multi-line plain
	        // text of up to 8 lines. EDITOR_TYPE_ASCII, EDITOR_TYPE_NORMAL and any unknown type
	        // all get the same single-line plain text input.
	        if (info.m_textview!=0)
	        {
	        	edittext.setSingleLine(false);        	
	        	edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	        }
	        else if( info.m_type == EDITOR_TYPE_NUMBER )
			{
				edittext.setSingleLine(true);
				edittext.setInputType(InputType.TYPE_CLASS_NUMBER );
			}
			else if( info.m_type == EDITOR_TYPE_PASSWORD )
			{
				edittext.setSingleLine(true);
				edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if( info.m_type == EDITOR_TYPE_ASCII )
			{
				edittext.setSingleLine(true);
				edittext.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else
			{
				edittext.setSingleLine(true);
				edittext.setInputType(InputType.TYPE_CLASS_TEXT);         
			}
			
			// anchor bits: 2 left, 4 right, 0x10 hcenter; 1 top, 8 bottom, 0x20 vcenter
			int gravity = Gravity.NO_GRAVITY;
			// On each axis the first matching bit wins: anchor 0x12 gives LEFT alone, and 0x30
			// gives CENTER_HORIZONTAL | CENTER_VERTICAL. An axis with none of its bits set gets no
			// gravity.
			if ((info.m_anchor & 2) != 0)
				gravity = Gravity.LEFT;
			else if ((info.m_anchor & 4) != 0)
				gravity = Gravity.RIGHT;
			else if ((info.m_anchor & 0x10) != 0)
				gravity = Gravity.CENTER_HORIZONTAL;

			if ((info.m_anchor & 1) != 0)
				gravity |= Gravity.TOP;
			else if ((info.m_anchor & 8) != 0)
				gravity |= Gravity.BOTTOM;
			else if ((info.m_anchor & 0x20) != 0)
				gravity |= Gravity.CENTER_VERTICAL;
	        	        
	        // Multi-line editors are always aligned to the top, whatever the anchor.
	        if (info.m_textview!=0)
	        	edittext.setGravity(Gravity.TOP);
	        else  
	        	edittext.setGravity(gravity);   
	        edittext.requestLayout();
		}
	}
	
	/**
	 * Posts the request. The id is range-checked only on the main thread, where an invalid id is
	 * ignored.
	 */
	public void showEdittext(int _id)
	{
		if(m_initialized)
    	{
			Message msg = new Message();
			msg.what = Handler_ShowEditText;
			msg.arg1 = _id;
			m_Handler.sendMessage(msg);   
    	}
	}
	
	public void hideEdittext(int _id)
	{
		if(m_initialized)
    	{
			Message msg = new Message();
			msg.what = Handler_HideEditText;
			msg.arg1 = _id;
			m_Handler.sendMessage(msg);
    	}
	}
	
	/**
	 * Hiding an editor also closes the soft keyboard for its window, using the static context from
	 * init.
	 */
	private void showEdittext_MainThread(int _id, boolean _visible)
	{
		if ( _id >= 0 && _id<EDITOR_NUMBER)
		{	
			m_EditText[_id].setVisibility(_visible?View.VISIBLE: View.INVISIBLE);
	        if(!_visible)
	        {
                InputMethodManager im = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(m_EditText[_id].getWindowToken(), 0);        
	        }
	        m_EditText[_id].requestLayout();	        
		}
	}
	
	/**
	 * Reads the text directly on the calling thread without posting. It returns null before init
	 * or for an id outside 0..14.
	 */
	public String getEdittextValue(int _id)
	{
		String str = null;
		if (m_initialized)
		{
			if (_id>=0&&_id<EDITOR_NUMBER)
			{
				str =  m_EditText[_id].getText().toString();
			}
		}
		return str;
	}
	
	/**
	 * Unlike show and hide, this checks the id before posting, so the main-thread method can index
	 * the array directly.
	 */
	public void setEdittextValue(int _id, String _str)
	{
		if(m_initialized && _id >= 0 && _id<EDITOR_NUMBER)
    	{
			Message msg = new Message();
			msg.what = Handler_SetEditText;
			msg.arg1 = _id;
			msg.obj = _str;
			m_Handler.sendMessage(msg);
    	}		
	}
	
	/**
	 * Set when a password editor is given the marker string. Only createEditors clears it again.
	 */
	protected boolean m_MD5pwd;
	/**
	 * Stores the text first, then tests the password variation bit of the input type. The marker
	 * therefore counts only on an editor whose input type has that bit, such as one openEdittext
	 * made a password field.
	 */
	private void setEdittextValue_MainThread(int _id, String _str)
	{
		m_EditText[_id].setText(_str);

		// empty password + MD5 marker
		if ((_str!=null) && ((m_EditText[_id].getInputType()&InputType.TYPE_TEXT_VARIATION_PASSWORD)!=0))
		{			
			if (_str.equals("**mD5**kEy**"))
				m_MD5pwd = true;
		}
	}
	
	/**
	 * Bound to the main looper, so whatever thread posts, every message is handled on the UI
	 * thread one at a time, in queue order.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
                switch(msg.what) 
                {
                case Handler_OpenEditText:
                	openEdittext_MainThread((EditTextInfo)msg.obj);
                	break;
                	
                case Handler_ShowEditText:
                	showEdittext_MainThread(msg.arg1, true);
                	break;
                	
                case Handler_HideEditText:
                	showEdittext_MainThread(msg.arg1, false);
                	break;
                	
                case Handler_SetEditText:
                	setEdittextValue_MainThread(msg.arg1, (String)msg.obj);
                	break;
                	
                case Handler_ResignKeyboard:
                	hideSoftKeyboard();
                	break;

				case Handler_ShowKeyboard:
					showSoftKeyboard(msg.arg1);
					break;
                	
                case Handler_ShowAlert_ExceedMaxChar:
                	dialogOverFlow();
                	break;
                case  Handler_OpenURL:
                	openURL();
                	break;
                case Handler_MapNA: 
					dialogMapNotAvailable();
					break;	
                }
        }
	};

	/**
	 * Posts a request that moves focus from whichever child holds it back to the surface.
	 */
	public void resignKeyboard()
	{
		if(m_initialized)
    	{
			Message msg = new Message();
			msg.what = Handler_ResignKeyboard;
			m_Handler.sendMessage(msg);    
    	}
	}

	public void showKeyboard(int _id)
	{
		if(m_initialized && _id>=0 && _id<EDITOR_NUMBER)
		{
			Message msg = new Message();
			msg.what = Handler_ShowKeyboard;
			msg.arg1 = _id;
			m_Handler.sendMessage(msg);
		}
	}
	
	/**
	 * Only requests focus. The editor's focus listener then pushes task 6 with it.
	 */
	private void showSoftKeyboard(int id)
	{
		Log.d("xxxx", "showSoftKeyboard");
		m_EditText[id].requestFocus();
	}

	/**
	 * Does nothing when no child has focus or the surface already has it. If the focused child is
	 * an editor, clearing it makes that editor's listener push task 7.
	 */
	private void hideSoftKeyboard()
	{		
		View v = m_RelativeLayout.getFocusedChild();
		if (v!=null && v!=m_Surface)
		{
			v.clearFocus();
			m_Surface.requestFocus();
		}
	}
	
	/**
	 * Static and built on the static m_Context, so init must have run first. Its single button
	 * only dismisses the dialog.
	 */
	protected static void dialogOverFlow()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setMessage("字数超过上限");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}			
	/**
	 * The result depends only on whether init has run; the sequence is not read.
	 */
	public boolean checkSetCharNum(CharSequence s)
	{
		
		if (m_initialized)
			return true;
		else
			return false;
	}
	
	/**
	 * Searches the pool by identity. It returns -1 for a view that is not one of the fifteen
	 * editors, and the callers then skip the native call.
	 */
	private int getViewId(View v)
	{
		int viewid=-1;
		for (int i=0; i<EDITOR_NUMBER; i++)
		{
			if (v==m_EditText[i])
			{
				viewid = i;
				break;
			}
		}
		return viewid;
	}
	
    /**
     * Turns the view carried by the Done task into its index before calling the native handler.
     */
    public void onKeyDone(View v)
    {
    	int viewid = getViewId(v);
    	if (viewid>=0)
    		AnI2dActivity.nativeOnKeyboardDone(viewid);
    }
    
    /**
     * On focus loss, m_curEditText is cleared only if this editor is still current, so it never
     * clears the index of another editor that has since gained focus. The native side is told in
     * both cases.
     */
    public void onFocusEditor(View v, boolean focus)
    {
    	int viewid = getViewId(v);
    	if (viewid>=0)
    	{
    		if (focus)
    			m_curEditText = viewid;
    		else 
    			if (m_curEditText==viewid)
    				m_curEditText = -1;
    		
    		AnI2dActivity.nativeOnFocusEditor(viewid, focus);     		
    	}
    }
    
    /**
     * Passes a key press to the native side only while some editor is current.
     */
    public void OnKeyboardPressed(  )
    {
        
    	if (m_curEditText>=0&&m_curEditText<EDITOR_NUMBER)
    	{
    		AnI2dActivity.nativeOnKeyPressed(m_curEditText);
    	}
    }
    
    /**
     * The posted openURL reads the three fields when the message is handled, so if two calls
     * arrive before it runs, only the latest values are used. Unlike the editor calls, this posts
     * even before init.
     */
    public void openURL(String title, String url, boolean inGameWebView)
    {
    	Message msg = new Message();
		msg.what = Handler_OpenURL;
		m_Title = title;
		m_URL = url;
		m_bInGameWebView = inGameWebView;
		m_Handler.sendMessage(msg); 
    }
    
    /**
     * In-game mode shows the web view with its title and back button and loads the page. Otherwise
     * the URL goes to an ACTION_VIEW intent started from AnI2dActivity.i2dActivity, and the system
     * picks the app.
     */
    private void openURL()
    {
    	 if (m_bInGameWebView)
    	 {
 		  
 		  m_WebView.setVisibility(View.VISIBLE);

 		  m_WebView.setBackgroundColor(Color.WHITE);		 
		  m_WebTitle.setVisibility(View.VISIBLE);
		  m_WebTitle.setText(m_Title);
		  m_WebButton.setVisibility(View.VISIBLE);
        
		  m_WebView.setHorizontalScrollBarEnabled(false); 
		  m_WebView.setVerticalScrollBarEnabled(false);
        
		  // Each call installs new clients. Returning true after loadUrl keeps every followed link
		  // inside this web view, and load errors only show a short toast with the description.
		  m_WebView.setWebViewClient( new WebViewClient(){
          			
	          	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	          		 view.loadUrl(url);
	                 return true;
	          	}
	          	
	          	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	          	{
	          		Toast.makeText(AnI2dActivity.i2dActivity, "Sorry! " + description, Toast.LENGTH_SHORT).show();
	          	}
            
        });
        
        m_WebView.setWebChromeClient( new WebChromeClient(){
                 public void onProgressChanged(WebView view, int progress) {
                	 
                 }
        });              
        
 		// load the requested URL
 		m_WebView.loadUrl(m_URL);
 		m_WebView.refreshDrawableState();
 		m_WebView.requestLayout();		    
 		m_WebView.requestFocus();
    	} else {
			Uri uri = Uri.parse(m_URL);
			Intent it  = new Intent(Intent.ACTION_VIEW, uri);
			AnI2dActivity.i2dActivity.startActivity(it);
    	}
    }
    
    /**
     * Hides the web view, its title and its back button, the reverse of the in-game branch of
     * openURL.
     */
    private void closeWebView()
    {
		  m_WebView.setVisibility(View.INVISIBLE);
		  m_WebTitle.setVisibility(View.INVISIBLE);
		  m_WebButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Starts the gallery activity for a result with request code 1, the same code openCamera uses.
     */
    public void openGallery()
    {
    	Intent i = new Intent(AnI2dActivity.i2dActivity, AnI2dGalleryActivity.class);
    	AnI2dActivity.i2dActivity.startActivityForResult(i, 1);		
    }

    
    public void openCamera()
    {
    	Intent i = new Intent(AnI2dActivity.i2dActivity, AnI2dCameraActivity.class);
    	AnI2dActivity.i2dActivity.startActivityForResult(i, 1);		
    }

    
    /**
     * Checks by reflection whether the map class can be loaded. If loading throws, it posts
     * Handler_MapNA so the main thread shows a toast.
     */
    public void openMap(double lat, double lon, String strTitle)
    {
        try {
        //before openning any map activity, we need to check if the 
        //google map api exist for this device.
         Class.forName("com.google.android.maps.MapActivity"); 
        } catch(Exception e)  {                 
        	Message msg = new Message();
 			msg.what = Handler_MapNA;
 			m_Handler.sendMessage(msg); 
 			 
        }                  
    }
    
    /**
     * Returns null when the Wi-Fi service or its connection info is unavailable; otherwise it
     * returns the address WifiInfo reports.
     */
    public String getMacAddress()
    {
    	String macAddress = null;
    	WifiManager wifiMgr = (WifiManager) AnI2dActivity.i2dActivity.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
    	if (null != info) {
    		macAddress = info.getMacAddress();
    	}
    	return macAddress;
    }
    
   /**
    * Static and shown through AnI2dActivity.i2dActivity. It is reached through Handler_MapNA, so
    * the toast is made on the main thread.
    */
   protected static void dialogMapNotAvailable()
   {
	   Toast.makeText(AnI2dActivity.i2dActivity, "Google地图不可用", Toast.LENGTH_SHORT).show();
   }
}
