package atp.android.lib.baseactivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import atp.android.lib.R;
import atp.android.lib.imageview.ALImageView;
import atp.android.lib.imageview.ALRepeatImageView;
import atp.android.lib.source.ALGlobal;

/**
 * Fits a background into the window while keeping its aspect ratio. Child views are then placed in
 * background coordinates, scaled by _scale and shifted by the margins. The fit runs only after
 * window focus has arrived and a view size is known.
 */
public abstract class ALAbsoluteActivity extends ALBaseActivity implements ALImageView.ALImageViewCallback 
{
	protected FrameLayout _baseLayout;
	private ALImageView _bgImageView;
	private ALRepeatImageView _bgRepeatImageView;
	private int _baseWidth = 0;
	private int _baseHeight = 0;
	
	private int _marginX;
	private int _marginY;
	private float _scale;

	private boolean _isFirstViewSet = true;
	private boolean _isSettingOn = false;
	private boolean _isLoadViewSize = false;
	private boolean _isWindowFocus = false;
	private boolean _useRepeatView = false;
	private boolean _isFullScreen = false;
    
	/*	{{{ public int getWindowWidth()
	 	getWindowWidth
	 	@return 디바이스의 상태바를 제외한 비율에 맞는 폭 반환
	*/
	public int getWindowWidth()
	{
		// Before the first resize _scale is 0.0f, so the float division gives infinity and the
		// cast yields Integer.MAX_VALUE.
		return (int) (ALGlobal.getDisplayWidth(getApplicationContext()) / _scale);
	}
	//}}}
            
    
	/*	{{{ public int getWindowHeight()
	 	getWindowHeight
	 	@return 디바이스의 상태바를 제외한 비율에 맞는 높이
	*/
	public int getWindowHeight()
	{
		return  (int) (ALGlobal.getDisplayHeight(getApplicationContext()) / _scale);
	}
	//}}}
            
    
	/*	{{{ public int getBackGroundWidth()
	 	getBackGroundWidth
	 	@return 설정된 배경이미지의 폭
	*/
	public int getBackGroundWidth()
	{
		return _baseWidth;
	}
	//}}}
            
    
	/*	{{{ public int getBackGroundHeight()
	 	getBackGroundHeight
	 	@return 설정된 배경이미지의 높이
	*/
	public int getBackGroundHeight()
	{
		return _baseHeight;
	}
	//}}}
            
    
	/*	{{{ public int getBackGroundMarginX()
	 	getBackGroundMarginX
	 	@return 백그라운드이미지가 세팅된후 현재 디바이스에 맞춘 최종 X좌표. 원하는 곳에 좌표 세팅시 더해야한다.
	*/
	public int getBackGroundMarginX()
	{
		return _marginX;
	}
	//}}}
            
    
	/*	{{{ public int getBackGroundMarginY()
	 	getBackGroundMarginY
	 	@return 백그라운드이미지가 세팅된후 현재 디바이스에 맞춘 최종 Y좌표. 원하는 곳에 좌표 세팅시 더해야한다.
	*/
	public int getBackGroundMarginY()
	{
		return _marginY;
	}
	//}}}
            
    
	/*	{{{ public float getBackGroundScale()
	 	getBackGroundScale
	 	@return 백그라운드이미지가 세팅된후 현재 디바이스에 맞춘 최종 Scale값.
	*/
	public float getBackGroundScale()
	{
		return _scale;
	}
	//}}}
	
	
	/*	{{{ public void setFullScreen(boolean useFullScreen)
	 	setFullScreen
	 	@param useFullScreen 전체 화면 출력 여부 설정. full = true, none = false
	*/
	public void setFullScreen(boolean useFullScreen)
	{
		_isFullScreen =  useFullScreen;
	}
	//}}}
            
    
	/*	{{{ public void setBackGroundImage(Bitmap bitmap)
	 	백그라운드 이미지 설정. 이미지 크기가 background 폴더에 있는 이미지와 틀린경우 오작동 할 수 있음.
	 	@param bitmap bitmap이미지
	*/
	public void setBackGroundImage(Bitmap bitmap)
	{
		if (_bgImageView != null)
		{
			// Clearing the flag lets resizeBackGround() recompute: at once when the screen is
			// shown, else on focus or the view's size. Until then setAbsoluteLayout returns false.
			_isSettingOn = false;
			_useRepeatView = false;
			_bgImageView.setImageBitmap(bitmap);
			resizeBackGround();
		}
	}
	//}}}
	
	
	/*	{{{ public void setBackGroundImage(int resID)
	 	백그라운드 이미지 설정. 이미지 크기가 background 폴더에 있는 이미지와 틀린경우 오작동 할 수 있음.
	 	@param resID 배경이미지 Resource ID
	*/
	public void setBackGroundImage(int resID)
	{
		if (_bgImageView != null)
		{
			_isSettingOn = false;
			_useRepeatView = false;
			_bgImageView.setImageResource(resID);
			resizeBackGround();
		}
	}
	//}}}
            
    
	/*	{{{ public void setBackGroundNoImage(int baseWidth, int baseHeight)
	 	빈 캔버스에 대한 백그라운드 설정
	 	@param baseWidth 기준 폭
	 	@param baseHeight 기준 높이
	*/
	public void setBackGroundNoImage(int baseWidth, int baseHeight)
	{
		setBackGroundNoImage(baseWidth, baseHeight, Color.WHITE);
	}
	//}}}
	
	
	/*	{{{ public void setBackGroundNoImage(int baseWidth, int baseHeight, int color)
	 	빈 캔버스에 대한 백그라운드 설정
	 	@param baseWidth 기준 폭
	 	@param baseHeight 기준 높이
	 	@param color 지정 컬러로 캔버스를 채움
	*/
	public void setBackGroundNoImage(int baseWidth, int baseHeight, int color)
	{
		if (_bgImageView != null)
		{
			_isSettingOn = false;
			_useRepeatView = false;
			
			// The bitmap uses the getRatio size, but _baseWidth/_baseHeight keep the requested
			// values. Scaling is computed against the base size, and scaleRatio absorbs the pixel
			// difference.
			Point viewSize = ALGlobal.getRatio(baseWidth, baseHeight);					
			Bitmap noBmp = ALGlobal.createClearBitmap(viewSize.x, viewSize.y, color);
		
			_baseWidth = baseWidth;
			_baseHeight = baseHeight;
			
			_bgImageView.setImageBitmap(noBmp);
			resizeBackGround();
		}	
	}
		
	//}}}
	
	
	/*	{{{ public void setBackGroundRepeatImage(Bitmap bitmap, int baseWidth, int baseHeight)
	 	백그라운드 이미지의 가로 세로 비율을 유지하며 잘라 낼 수 있는 기능 추가
	 	@param bitmap 이미지 bitmap 원본
	 	@param baseWidth 배경 이미지의 기준 폭
	 	@param baseHeight 배경 이미지의 기준 높이
	*/
	public void setBackGroundRepeatImage(final Bitmap bitmap, final int baseWidth, final int baseHeight)
	{
		if (_bgRepeatImageView != null)
		{
			_bgRepeatImageView.setBitmap(bitmap);

			_baseWidth = baseWidth;
			_baseHeight = baseHeight;
			
			_isSettingOn = false;
			_useRepeatView = true;
			// Marks the size as known so that onFirstWindowFocus will resize. If focus has already
			// arrived, the resize runs immediately.
			_isLoadViewSize = true;

			if (_isWindowFocus == true)
			{
				resizeBackGround();
			}
		}
	}
	//}}}
	
	
	/*	{{{ public void setBackGroundRepeatImage(int resID, int baseWidth, int baseHeight)
	 	백그라운드 이미지의 가로 세로 비율을 유지하며 잘라 낼 수 있는 기능 추가
	 	@param resID 이미지 resource ID
	 	@param baseWidth 배경 이미지의 기준 폭
	 	@param baseHeight 배경 이미지의 기준 높이
	*/
	public void setBackGroundRepeatImage(final int resID, final int baseWidth, final int baseHeight)
	{
		if (_bgRepeatImageView != null)
		{
			_bgRepeatImageView.setBitmap(ALGlobal.getBitmapWithResourceID(getApplicationContext(), resID));
			
			_baseWidth = baseWidth;
			_baseHeight = baseHeight;
			
			_isSettingOn = false;
			_useRepeatView = true;
			_isLoadViewSize = true;
			
			if (_isWindowFocus == true)
			{
				 resizeBackGround();
			}
		}
	}
	//}}}
	
	
	/*	{{{ public boolean setAbsoluteLayout(View view, int x, int y)
	 	setAbsoluteLayout
	 	@param view x, y 측정을 할 view
	 	@param x view의 x 위치
	 	@param y view의 y 위치
	*/
	public boolean setAbsoluteLayout(View view, int x, int y)
	{
		return setAbsoluteLayout(view, x, y, -1, -1);
	}
	//}}}	
	
	
	/*	{{{ public boolean setAbsoluteLayout(View view, int x, int y, int width, int height)
	 	setAbsoluteLayout
	 	@param view x, y 측정을 할 view
	 	@param x view의 x 위치
	 	@param y view의 y 위치
	 	@param width view의 width
	 	@param height view의 height
	*/
	public boolean setAbsoluteLayout(View view, int x, int y, int width, int height)
	{
		boolean isLayout = false;
			
		if (view != null)	
		{
			ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
			
			// Has no effect and returns false until the background has been fitted. A width or
			// height of -1 keeps the current value, so MATCH_PARENT (-1) cannot be passed through.
			if (lParams != null && _isSettingOn == true)
			{	
				if (width != -1)
				{
					lParams.width = (int)Math.ceil(width * _scale);
				}
						
				if (height != -1)
				{
					lParams.height = (int)Math.ceil(height * _scale);
				}
				
				/* setMargin 자체가 px 단위임. 그래서 dip to px를 안해도 margin은 px 단위로 들어감. 아래도 이론상 맞게 되는것임.*/
				lParams.setMargins(((int)Math.ceil(x * _scale)) + _marginX, ((int)Math.ceil(y * _scale)) + _marginY, 0, 0); 
				view.setLayoutParams(lParams);
				
				isLayout = true;
			}	
		}

		return isLayout;
	}
	//}}}	
	
	
	/*	{{{ public boolean setAbsoluteLayoutWithNotMargin(View view, int x, int y)
	 	setAbsoluteLayoutWithNotMargin
	 	@param view x, y 측정을 할 view
	 	@param x view의 x 위치
	 	@param y view의 y 위치
	*/
	public boolean setAbsoluteLayoutWithNotMargin(View view, int x, int y)
	{
		return setAbsoluteLayoutWithNotMargin(view, x, y, -1, -1);
	}
	//}}}	
	
	/*	{{{ public boolean setAbsoluteLayoutWithNotMargin(View view, int x, int y, int width, int height)
	 	margin의 위치를 더해주지 않음.
	 	@param view x, y 측정을 할 view
	 	@param x view의 x 위치
	 	@param y view의 y 위치
	 	@param width view의 width
	 	@param height view의 height
	*/
	public boolean setAbsoluteLayoutWithNotMargin(View view, int x, int y, int width, int height)
	{
		boolean isLayout = false;

		if (view != null)	
		{
			ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
			
			if (lParams != null && _isSettingOn == true)
			{	
				if (width != -1)
				{
					lParams.width = (int)Math.ceil(width * _scale);
				}
						
				if (height != -1)
				{
					lParams.height = (int)Math.ceil(height * _scale);
				}
				
				/* _marginX, _marginY 는 더하지 않음 */
				lParams.setMargins(((int)Math.ceil(x * _scale) ), ((int)Math.ceil(y * _scale) ), 0, 0); 
				view.setLayoutParams(lParams);
				
				isLayout = true;
			}	
		}

		return isLayout;
	}
	//}}}
	
	/*	{{{ public float getPxToDp(float px)
	 	getPxToDp
	 	@param px dp로 변환할 px값
	 	@return 배경 scale이 적용된 dp값
	*/
	public float getPxToDp(float px)
	{
		return ALGlobal.pxToDpi(ALAbsoluteActivity.this, px) * _scale;
	}
	//}}}
	
	
	/*	{{{ public float getPxToSp(float px)
	 	getPxToSp
	 	@param px sp로 변환할 px값
	 	@return 배경 scale이 적용된 sp값
	*/
	public float getPxToSp(float px)
	{
		// The 0.7 factor applies only to the sp conversion, not to getPxToDp.
		return ALGlobal.pxToSp(ALAbsoluteActivity.this, px) * _scale * 0.7f;  
	}
	//}}}
            
    
	/*	{{{ private void resizeBackGround()
	 	resizeBackGround
	 	내부 변수를 토대로 배경 resize 작업
	*/
	private void resizeBackGround()
	{
		synchronized (ALAbsoluteActivity.this) 
		{
			// Runs once per background setter, once both window focus and the view size are known.
			// Later size changes recompute nothing until a setter clears _isSettingOn again.
			if (_bgImageView != null && _isSettingOn == false && _isWindowFocus == true && _isLoadViewSize == true)
			{				
				// The cast throws if the drawable is not a BitmapDrawable.
				BitmapDrawable bDrawable = (BitmapDrawable)_bgImageView.getDrawable();

				// Repeat mode continues even when _bgImageView has no drawable.
				if (bDrawable != null || _useRepeatView == true)
				{
					_isSettingOn = true;

					float viewWidth;
					float viewHeight;
					float scaleRatio = 1.0f;

					if (_useRepeatView == true)
					{
						viewWidth = _bgRepeatImageView.getWidth();
						viewHeight = _bgRepeatImageView.getHeight();
					}
					else
					{
						viewWidth = _bgImageView.getWidth();
						viewHeight = _bgImageView.getHeight();

						Bitmap bmp = bDrawable.getBitmap();
						_bgImageView.setScaleType(ImageView.ScaleType.MATRIX);

						/* bitmap 흔들림 방지*/
						if (_baseWidth == 0) _baseWidth = bmp.getWidth();
						else scaleRatio = (float)_baseWidth / (float)bmp.getWidth();		

						if (_baseHeight == 0) _baseHeight = bmp.getHeight();						

					}		

					// Fits by width first. If the scaled height overflows (negative margin), it
					// fits by height and centres horizontally instead. View 1080x1920 with base
					// 480x800: scale 2.25, marginY 60. View 1080x1600: width fit gives marginY
					// -100, so scale becomes 2.0 and marginX 60.
					_scale = viewWidth / (float)_baseWidth;
					_marginX = 0;
					_marginY = (int)Math.ceil((viewHeight - (_baseHeight * _scale)) / 2.0f);

					if (_marginY < 0)
					{
						_scale = viewHeight / (float)_baseHeight;
						_marginY = 0;
						_marginX = (int)Math.ceil((viewWidth - (_baseWidth * _scale)) / 2.0f);
					}

					// Full screen uses the opposite test so the background covers the view and is
					// cropped. View 1080x1920 with base 480x800: scale 2.4, marginX -36. Only the
					// drawing uses these values; child layout still uses the fit values _scale and
					// _margin.
					if (_isFullScreen == true)
					{    	
						float fullScale = viewWidth / (float)_baseWidth;
						int fullMarginX = 0;
						int fullMarginY = (int)Math.ceil((viewHeight - (_baseHeight * fullScale)) / 2.0f);

						if (fullMarginY > 0)
						{
							fullScale = viewHeight / (float)_baseHeight;
							fullMarginY = 0;
							fullMarginX = (int)Math.ceil((viewWidth - (_baseWidth * fullScale)) / 2.0f);
						}
						
						// Exactly one of the two background views is left visible.
						if (_useRepeatView == true)
						{
							_bgRepeatImageView.setDisplaySize(fullMarginX, fullMarginY, _baseWidth, _baseHeight, fullScale);
							_bgRepeatImageView.invalidate();
							_bgRepeatImageView.setVisibility(View.VISIBLE);
							_bgImageView.setVisibility(View.INVISIBLE);
						}
						else
						{
							Matrix scaleMatrix = new Matrix();
							scaleMatrix.postScale(fullScale * scaleRatio, fullScale * scaleRatio); 
							scaleMatrix.postTranslate(fullMarginX, fullMarginY);									

							_bgImageView.setImageMatrix(scaleMatrix);
							_bgImageView.setVisibility(View.VISIBLE);
							_bgRepeatImageView.setVisibility(View.INVISIBLE);
						}
					}
					else 
					{
						if (_useRepeatView == true)
						{
							_bgRepeatImageView.setDisplaySize(_marginX, _marginY, _baseWidth, _baseHeight, _scale);
							_bgRepeatImageView.invalidate();
							_bgRepeatImageView.setVisibility(View.VISIBLE);
							_bgImageView.setVisibility(View.INVISIBLE);
						}
						else
						{
							Matrix scaleMatrix = new Matrix();
							scaleMatrix.postScale(_scale * scaleRatio, _scale * scaleRatio); 
							scaleMatrix.postTranslate(_marginX, _marginY);
							_bgImageView.setImageMatrix(scaleMatrix);

							_bgImageView.setVisibility(View.VISIBLE);
							_bgRepeatImageView.setVisibility(View.INVISIBLE);	
						}
					}
					
					// Padding is cleared before the callback so that absolutely placed children
					// are not shifted by it.
					setNoPaddingWithViewGroup(_baseLayout);
					// Called while holding the lock, once per completed fit.
					endLoadBackgroundImage();
				}
			}
		}
	}
	//}}}
	
	
	/*	{{{ private void setNoPaddingWithViewGroup(ViewGroup targetGroup)
	 	padding 계산들로 디바이스 별 해상도로 다른 사이즈의 이미지가 나오는 것을 최대한 방지 하기 위함.
	 	@param targetGroup padding에 의해 오프셋이 생기지 않는 작업을 진행할 뷰그룹
	*/
	private void setNoPaddingWithViewGroup(ViewGroup targetGroup)
	{
		if (targetGroup != null)
		{
			// Recurses through the tree. Only ViewGroups lose their padding; leaf views keep
			// theirs.
			for (int i = 0; i < targetGroup.getChildCount(); i++)
			{
				View childView = targetGroup.getChildAt(i);

				if (childView instanceof ViewGroup == true)
				{
					ALGlobal.log(ALGlobal.getClassName(childView) + ":true");
					childView.setPadding(0, 0, 0, 0);
					setNoPaddingWithViewGroup((ViewGroup)childView);
				}
				else
				{
					ALGlobal.log(ALGlobal.getClassName(childView) + ":false");
				}
			}
		}
	}
	//}}}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This first call goes to the framework. Any later setContentView from a subclass is added
		// inside _baseLayout, on top of the background.
		setContentView(R.layout.absolute_layout);  
		_baseLayout = (FrameLayout)findViewById(R.id.baseLayout);
		/* padding 영역에 대한 white 라인 노출을 막음..*/
		_baseLayout.setBackgroundColor(Color.BLACK);
		_bgImageView = (ALImageView)findViewById(R.id.backgroundImage);
		_bgRepeatImageView = (ALRepeatImageView)findViewById(R.id.backgroundRepeatImage);

		if (_bgImageView != null)
		{
			// Size-change callbacks from the image view drive the resize.
			_bgImageView.setCallback(this);
		}
	}
	

	@Override
	protected void onFirstWindowFocus(int curWidth, int curHeight)
	{
		// A resize needs both window focus and a known size; whichever arrives second triggers it.
		_isWindowFocus = true;

		if (_isLoadViewSize == true)
		{
			resizeBackGround();
		}	
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		_bgImageView.release();
	}
	

	@Override
	public void setContentView(int layoutResID) 
	{
		// Only the first call replaces the window content. Every later call adds into _baseLayout
		// instead.
		if (_isFirstViewSet == true)
		{
			super.setContentView(layoutResID);
			_isFirstViewSet = false;
		}
		else
		{
			if (_baseLayout != null)
			{
				// With a null parent, the inflated root's XML layout params are dropped, so the
				// FrameLayout defaults apply.
				View inflateView = getLayoutInflater().inflate(layoutResID, null);

				if (inflateView != null)
				{
					_baseLayout.addView(inflateView);
				}
			}		
		}	
	}
	
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		if (_isFirstViewSet == true)
		{
			super.setContentView(view, params);
			_isFirstViewSet = false;
		}
		else
		{
			if (_baseLayout != null)
			{
				_baseLayout.addView(view, params);
			}		
		}	
	}
	
	
	@Override
	public void setContentView(View view)
	{
		if (_isFirstViewSet == true)
		{
			super.setContentView(view);
			_isFirstViewSet = false;
		}
		else
		{
			if (_baseLayout != null)
			{
				_baseLayout.addView(view);
			}		
		}	
	}

	
	/*	{{{ public void onViewSizeChange(int curWidth, int curHeight, int oldWidth, int oldHeight) 
	 	onViewSizeChange
	 	View의 사이즈가 재측정 됬을때 콜백으로 받는다. 이것을 트리거로 elastic하게 reszing을 한다.
	 	@param curWidth view가 체인지 후 현재의 가로폭
	 	@param curHeight view가 체인지 후 현재의 높이
	 	@param oldWidth view 이전의 가로폭
	 	@param oldHeight view 이전의 높이
	*/
	@Override
	public void onViewSizeChange(int curWidth, int curHeight, int oldWidth, int oldHeight)
	{
		// Records that a size is known, but resizes only once window focus has arrived.
		_isLoadViewSize = true;

		if (_isWindowFocus == true)
		{
			resizeBackGround();
		}
	}
	//}}}
	
	
	/*	{{{ public abstract void endLoadBackgroundImage()
	 	endLoadBackgroundImage : 백그라운드 로딩이 끝났을때 Callback
	*/
	public abstract void endLoadBackgroundImage();
	//}}}
}
