/*
 * Shows a profile screen where the user can change the avatar and gender and see nickname and
 * phone updates. Tapping the avatar or the gender row opens a bottom popup whose three items are
 * wired according to a flag. The avatar options start the camera or the gallery with request code
 * 258, and onActivityResult passes that picture to the system crop activity. The crop result comes
 * back under PHOTORESULT and is decoded into a bitmap, which is displayed and stored as a string.
 * The nickname and phone texts are changed by a receiver that is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mimefen.repairmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.repairmanager.MyApplication;
import com.mimefen.repairmanager.R;
import com.mimefen.repairmanager.util.FileUtils;
import com.mimefen.repairmanager.util.ImageTools;
import com.mimefen.repairmanager.util.SetActionBar;
import com.mimefen.repairmanager.util.Tools;
import com.mimefen.repairmanager.view.CircleImageView;
import com.mimefen.repairmanager.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PersonalInfoActivity extends Activity implements
			OnClickListener{
	
	private Button bt_done;
	private TextView tv_something;
	private ImageView iv_back;
	private TextView tv_title;

	private RelativeLayout rl_nickname;
	private RelativeLayout rl_phone;
	private RelativeLayout rl_gender;
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_change_password;
	private CircleImageView circleImageView;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private LinearLayout ll_popupwindow;
	private PopupWindow popupWindow;
	private PopupWindow popupWindow2;
	private SharedPreferences sharedPreferences;
	private TextView tv_nickname;
	private TextView tv_phone;
	private TextView tv_gender;
	private TextView tv_birthday;
	/**
	 * Read from preferences under "user_id", and -1 when no id is stored.
	 */
	private int userId;
	private String day;
	private String month;
	private String year;
	/**
	 * Set only by the handler below, from the "icon" key of a message bundle.
	 */
	private String icon;
	private LoadingDialog loadingDialog;
	//拍照后得到的照片的路径，URI保存的是文件的地址
    private Uri imageUri;
    //用于接收用户上传图像
    private File file;
    public static final int NONE = 0;
    public static final int PHOTOGRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    /**
     * Passed to cropImage as the request code and matched in onActivityResult, so a crop result
     * lands in the PHOTORESULT branch; it has the same value as CROP_PICTURE.
     */
    public static final int PHOTORESULT = 3;// 结果
    private static final int CROP_PICTURE = 3;     
    /**
     * Both camera and gallery launches use this request code, so the result handler tells them
     * apart by whether the returned Intent has a data Uri.
     */
    private final int PHOTO_REQUEST_CUT = 258; 
    /**
     * Stays empty until a crop result yields a bitmap.
     */
    private String myphoto = ""; 
    /**
     * Set in cropImage just before cropOutputUri reads it to build the crop output path.
     */
    private String tempfileName;
    private MyBroadcastReceiver receiver;
    //从消息中取出头像地址
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// The handler is built with the activity, so it uses the looper of the thread that
    		// creates the activity; icon becomes null if the bundle lacks the key.
    		Bundle bundle = msg.getData();
    		icon = bundle.getString("icon");
    	}
    };
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		MyApplication.getInstance().addActivities(this);
		// The field is null on a fresh instance, so the application-wide preferences are used.
		if (sharedPreferences == null) {
			sharedPreferences = MyApplication.getSharedPref();
		}
		userId = sharedPreferences.getInt("user_id", -1);
		// Views must be looked up before setListener attaches listeners to them.
		initTitleBar();
		setViews();
		setListener();
		// Registered last, and paired with the unregister call in onDestroy.
		registerMyBroadcast();
	}

	private void initTitleBar() {
		SetActionBar.initActionBar(this);
		SetActionBar.setViewShow(0, 1, 1, 0, 0);
		SetActionBar.setViewContent(null, R.drawable.left_arrow, "个人资料", null,
				0);
	}

	private void setViews() {
		circleImageView = findViewById(R.id.circleImageView);
		circleImageView.setBorderColor(Color.GRAY);
		circleImageView.setBorderWidth(1);
		rl_nickname = findViewById(R.id.rl_nickname);
		rl_phone = findViewById(R.id.rl_phone);
		rl_gender = findViewById(R.id.rl_gender);
		tv_nickname = findViewById(R.id.tv_nickname);
		tv_phone = findViewById(R.id.tv_phone);
		tv_gender = findViewById(R.id.tv_gender);
	}

	private void setListener() {
		circleImageView.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The avatar opens the photo menu (flag 1) and the gender row opens the gender menu (flag
		// 2).
		switch (v.getId()) {
		case R.id.circleImageView:
			initPopupWindow("拍照", "从手机相册选择", "取消", 1);
			break;
		case R.id.rl_gender:
			initPopupWindow("男", "女", "取消", 2);
			break;
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	private void initPopupWindow(String text1, String text2, String text3, int flag) {
		
		// Each call inflates a new popup and replaces the popupWindow field, and the item
		// listeners dismiss whichever popup is held there when they run.
		View view = View.inflate(this, R.layout.popup_window_layout_personal, null);
		// 1,2,3:宽高和焦点
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		//背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//4.设置消息弹出方式
		popupWindow.setOutsideTouchable(true);
		// rl_gender only supplies a window token; the popup is placed at the bottom of the window
		// and centred.
		popupWindow.showAtLocation(rl_gender, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		ll_popupwindow = view.findViewById(R.id.ll_popupwindow);
		ll_popupwindow.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		view.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A release above the top of the menu panel closes the popup; with the panel top
				// at 600 px, a release at y = 400 dismisses it and y = 700 does not. Returning
				// true consumes every touch that reaches this view.
				int height = v.findViewById(R.id.ll_popupwindow).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Applies the focus and outside-touch settings to the popup that is already showing.
		popupWindow.update();
		TextView tv1 = view.findViewById(R.id.tv_top_item);
		TextView tv2 = view.findViewById(R.id.tv_mid_item);
		TextView tv3 = view.findViewById(R.id.tv_down_item);
		tv1.setText(text1);
		tv2.setText(text2);
		tv3.setText(text3);
		// Any other flag leaves the items without listeners, so only a touch above the panel
		// closes the popup.
		switch (flag) {
		case 1://头像修改对话框
			tv1.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					camera();
					popupWindow.dismiss();
				}
			});
			tv2.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					album();
					popupWindow.dismiss();
				}
			});
			tv3.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			break;
		case 2://性别修改对话框
			tv1.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// The label itself ("男" or "女") is copied into tv_gender; this code only
					// displays it.
					String gender = tv1.getText().toString();
					tv_gender.setText(gender);
					popupWindow.dismiss();
					// Stops the slide-in animation started when the popup was shown.
					ll_popupwindow.clearAnimation();
				}
			});
			tv2.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					String gender = tv2.getText().toString();
					tv_gender.setText(gender);
					popupWindow.dismiss();
					ll_popupwindow.clearAnimation();
				}
			});
			tv3.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					popupWindow.dismiss();
					ll_popupwindow.clearAnimation();
				}
			});
			break;
		default:
			break;
		}
	}
	
	//注册广播接收者
		private void registerMyBroadcast() {
			receiver = new MyBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			// These action strings must match the ones used by the senders of these broadcasts.
			filter.addAction("change.nickname.broadcast.action");
			filter.addAction("change.phone.broadcast.action");
			registerReceiver(receiver, filter);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(receiver);
		}
	
	//选择拍照上传
    private void camera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 需要将temp从文件读出来，不然imageUri的路径会一直是默认值
		SharedPreferences sharedPreferences = getSharedPreferences("temp",
				Context.MODE_PRIVATE);
		// Deletes the photo from the previous capture, found through the name kept in the "temp"
		// preferences, before a new name is stored.
		ImageTools.deletePhotoAtPathAndName(Environment
				.getExternalStorageDirectory().getAbsolutePath(), sharedPreferences
				.getString("tempName", ""));// 如果没有就不删除
		String fileName = Tools.GetcutnameString() + ".jpg";
		Editor editor = sharedPreferences.edit();
		// commit writes the name synchronously, so onActivityResult can rebuild the file path from
		// preferences when imageUri does not survive.
		editor.putString("tempName", fileName);// 把名字存到存储中
		editor.commit();// 提交修改
        //指定照片保存路径，SD卡根目录
        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // With EXTRA_OUTPUT the camera writes to that file, and its result may carry no data Uri,
        // which sends onActivityResult to the file branch.
        startActivityForResult(openCameraIntent, PHOTO_REQUEST_CUT);
    }
    //选择从相册上传
    private void album() {
        //激活系统图库，选择一张图片
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // A gallery pick returns the chosen image's Uri in the result Intent's data.
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(openAlbumIntent, PHOTO_REQUEST_CUT);        
    }
    //系统截图功能
  	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
  		Intent intent = new Intent("com.android.camera.action.CROP");
  		intent.setDataAndType(uri, "image/*");
  		intent.putExtra("crop", "true");
  		// aspectX aspectY 是宽高的比例
  		intent.putExtra("aspectX", 1);
  		intent.putExtra("aspectY", 1);
  		// outputX,outputY 是剪切的图片的宽高
  		int imageSize = (int) getResources().getDimension(R.dimen.photo_size);
  		intent.putExtra("outputX", imageSize);
  		intent.putExtra("outputY", imageSize);
  		intent.putExtra("outputFormat", "JPEG");
  		intent.putExtra("noFaceDetection", true); // no face detection
  		// 设置裁剪后的文件名称
  		tempfileName = Tools.GetcutnameString()+".png";
  		Uri mCropUri = cropOutputUri();
  		// Also asks the crop activity for the bitmap in the "data" extra, which the PHOTORESULT
  		// branch falls back on when the output file can't be decoded.
  		intent.putExtra("return-data", true);
  		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
  		startActivityForResult(intent, requestCode);
  	}
  	//裁剪后的图片保存在SD卡根目录下的tempfileName
  	private Uri cropOutputUri() {
  		return Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath()
  				+ "/" + tempfileName);
  	}
    
 //拍照或从相册选择后返回的接口
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled or failed results are ignored, so the avatar stays unchanged.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
    		case PHOTO_REQUEST_CUT:
    			Uri uri;
    			// A gallery result carries a Uri; otherwise the path is rebuilt from the name that
    			// camera() saved.
    			if (data != null && data.getData() != null) {
    				uri = data.getData();
    				System.out.println("Data");
    				Log.i("TAG", "path1=" + uri.getPath());
    			} else {
    				System.out.println("File");
    				// 需要将temp从文件读出来，不然imageUri的路径会一直是默认值
    				SharedPreferences sharedPreferences = getSharedPreferences(
    						"temp", Context.MODE_PRIVATE);
    				String fileName = sharedPreferences.getString("tempName", "");// 读名字  
    				uri = Uri.fromFile(new File(Environment
    						.getExternalStorageDirectory(), fileName));
    				Log.i("TAG", "path2=" + uri.getPath());
    			}			
				// The cropped picture returns through onActivityResult under PHOTORESULT.
				cropImage(uri, 500, 500, PHOTORESULT);
    			break;
    		case PHOTORESULT://由图片编辑转回到此
    			Bitmap photo = null;
                // With no result Intent, the crop wrote only the output file asked for in cropImage.
                Uri cropUri=data != null ? data.getData() : cropOutputUri();
                if(cropUri != null){
               	 // decodeFile returns null when the path cannot be decoded as an image file, which
               	 // leads to the "data" extra fallback below.
               	 photo = BitmapFactory.decodeFile(cropUri.getPath());   //Bitmap 记录了图像的所有信息，包括宽、高、像素等，更重要的是，它记录了编码算法。相比较byte[]而言拥有更大的信息量，在去除编码的信息后，它能保持最大的 原始性。                                          
                    Log.i("TAG", "path5="+cropUri.getPath());     
                     // file points at the crop path even when the decode above failed; the
                     // fallback below replaces it if it finds a bitmap.
                     file = new File(cropUri.getPath()); 
                }                 
                if(photo == null){    //直接获取相机的照片没有编码      剪裁过的可以取出
                	 Bundle extra = data != null ? data.getExtras() : null;
                     if (extra != null && extra.get("data") != null){
                 		photo = (Bitmap) extra.get("data"); 
                 		ByteArrayOutputStream stream = new ByteArrayOutputStream();
                          photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                          String picName = Tools.GetcutnameString();
                          // The bitmap is saved under a newly generated name, and file is pointed
                          // at the .jpg with that name under FileUtils.SDPATH.
                          FileUtils.saveBitmap(photo, picName);
                          file = new File(FileUtils.SDPATH, picName+".jpg");    
                     }
                     
                }
                if (photo == null) {
                	break;// 没有得到图片，头像不变
                }
                // Reached only when one of the two sources gave a bitmap.
                circleImageView.setImageBitmap(photo);
                // Holds the string form of the displayed avatar. It is set again on every crop
                // result that yields a picture.
                myphoto = Tools.BitmapToString(photo);
    			break;
    		default:
    			break;
    		}
    	}
    }    
    /**
     * It is an inner class so it can update the activity's text views when a broadcast arrives.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast updates only the text view for its action, and an Intent without the
			// matching extra passes null to setText.
			if (intent.getAction().equals("change.nickname.broadcast.action")) {
				String nickname = intent.getStringExtra("nickname");
				tv_nickname.setText(nickname);
			}
			else if (intent.getAction().equals("change.phone.broadcast.action")) {
				String phone = intent.getStringExtra("phone");
				tv_phone.setText(phone);
			}
		}
		
	}
}
