/*
 * Connects the native game code to Android services through static methods. It runs MiCommplatform
 * login on the UI thread and hands the result to native EnterGame. It also builds MiBuyInfo orders
 * for payment, forwards statistics to SCStatistics, and shows the exit dialog and toasts. Most UI
 * work is posted through kdsg.instance.runOnUiThread, so kdsg.instance must exist before any call.
 * Shared static state includes m_logintype (set by initSDK and folded into uids and order ids),
 * the single exit dialog, the wake lock and registerRet for account binding.
 */
package com.jaltalin.kdsg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.jaltalin.SCStsSdk.SCStatistics;
import com.jaltalin.SCStsSdk.SCStsDelegate;
import com.jaltalin.base.SCBase;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class scpay {
	
	public final static String TAG = "Sanguo";
	public static Dialog dialog = null;
	public static boolean isInit;
	

	private static String m_logintype = "";
	private static String szData;
	public static void scSetExpandData(String strData){
		szData = strData;
	}

	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * initSDK is posted rather than run here. Until it runs, m_logintype stays empty, so a login
	 * finishing earlier would report a uid such as "123_" instead of "123_android".
	 */
	public static void scInitSDKNew(){
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initSDK();
			}
		});
	}
	
	
	
	public static native String scGetResourcesPath();
	public static native int scOfflinePrompt();	




	/**
	 * The delegate only prints the init outcome: code 0 is success, and every other code prints
	 * the same error line. Send results are ignored.
	 */
	public static void initStatistics(String strGameId,String strGameKey,String strChannelId,String str1,String str2){
		Log.i(TAG, "initStatistics");
		SCStatistics.sharedInstance().init(kdsg.instance,strGameId,strGameKey,strChannelId,str1,str2,new SCStsDelegate() {
			@Override
			public void SCStsInitResult(int error) {
				switch (error) {
				case 0:
					System.out.println ("scsts init success ");
					break;
					
				case 1:
					System.out.println ("gb________ scsts init error");
					break;
					
				default:
					System.out.println ("gb________ scsts init error");
					break;
				}
			}
			
			@Override
			public void SCStsSendResult(int error) {
				
			}
		});
	}
	/**
	 * nStore is not used; the third argument passed to submitStatistics is always false.
	 */
	public static void scStatistics(String strName,String strData,int nStore){
		Log.i(TAG, "msgHead=" + strName + ",jsonData=" + strData);
		SCStatistics.sharedInstance().submitStatistics(strName, strData, false);	    	
		
	}
	
	
	//获取手机型号
	public static String getDeviceModel(){
		return SCBase.getDeviceModel(kdsg.instance);
	}

	/**
	 * Each getString throws if its key is missing or data is not JSON. That exception is caught
	 * and logged, so one missing field aborts the whole method quietly.
	 */
	public static  void scSDKStatistics(String type, String data,int bStore) {
		try{
			
			JSONObject jsonObj = new JSONObject(data);
			String serverId = jsonObj.getString("serverId");
			String serverName = jsonObj.getString("serverName");
			String userName = jsonObj.getString("userName");
			String userId= jsonObj.getString("userId");
			String roleGrade = jsonObj.getString("userLevel");//roleGrade
			String roleCreateTime = jsonObj.getString("role_create_time");
			String vipLevel = jsonObj.getString("vipLevel");
			String dollarBalance = jsonObj.getString("emoney");
			String coinBalance = jsonObj.getString("money");
			String CustomAccount = jsonObj.getString("accountId");//CustomAccount
			
			if(type.equals("CreateRole")){
			}else if(type.equals("LevUp")){
			}else if(type.equals("Login")){
			}
			
		}catch(Exception e){
			Log.i(TAG,e.toString());
		}
	}
	
	private static String mOpenId = "";
	private static String registerRet = "";
	private static String m_appid = "";
	private static String m_appkey = "";
	public static void initSDK(){
		Log.i(TAG, "initSDK");
		m_logintype = "android";
	}


	//登陆
	public static void login(){
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MiCommplatform.getInstance().miLogin(kdsg.instance,onLoginListerner);
			}
		});	

	}
	//logout
	public static void logout(){
		// Reports a logout to the native side by calling EnterGame with blank uid and name and
		// -999 in place of the platform type.
		EnterGame(" "," ",-999);
	}
	public static void onDestroy(){
		
	}	

	//杀死进程
	public static void killProcess(){
		// The activity is finished first and then the process kills itself by pid, so the process
		// ends without waiting for the activity teardown.
		kdsg.instance.finish();
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	
	/**
	 * The account name, password and auto flag are ignored. login() posts to the UI thread once
	 * more, so the login starts one message later.
	 */
	public static void scPayLogin(String accName, String password, int bAuto) {
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});	
	}
	
	public static String scIsLogin() {
       // Always returns three "0" fields followed by the platform type from scCmwap, separated by
       // spaces.
       return "0 0 0 "+scCmwap.getAppPlatformType();
	}	

	//登陆结果
	private static OnLoginProcessListener onLoginListerner = new OnLoginProcessListener(){

		@Override
		public void finishLoginProcess(int code,MiAccountInfo accountInfo) {
			Log.i("XiaoMi", ""+code);
			// On code 0 the uid gets the login type appended, so uid "123" becomes "123_android".
			// The session id goes into EnterGame's second argument. Codes -18006 and -12 are
			// dropped silently, while -102 and any other code show the retry toast.
			switch (code) {
			case 0:
				String mUid = accountInfo.getUid(); // 获取用户的登陆后的 UID（即用户唯一标识）
				String session = accountInfo.getSessionId();
				EnterGame(mUid+"_"+m_logintype, session, scCmwap.getAppPlatformType());
				break;
			case -102:
				showInToast("登录失败请重新登录！");				
				break;
			case -18006:
				break;
			case -12:
				break;
			default:
				showInToast("登录失败请重新登录！");				
				break;
			}

		}
	};

	//支付结果
	private static OnPayProcessListener onPayListerner = new OnPayProcessListener() {
			
	  @Override
	  public void finishPayProcess(int code) {
	  }
	};
	
	private native static void EnterGame(String uid,String username,int bTM);

	public static int IsNeedUpdateVersion() {
		return 0;
	}


	public static void ScAppVersionUpdate() {
		
	}


	/**
	 * Posting to the UI thread lets this be called from any thread, since Toast needs a looper
	 * thread.
	 */
	private static void showInToast(final String msg) {
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(kdsg.instance, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	

   public static void ScPlayVideo() {

      
	  // Any nonzero mode from isPlayVideo (1 or 2) opens the PlayVideo activity.
	  if(scpay.isPlayVideo()>0){
		 Intent intent = new Intent();
		 intent.setClass(kdsg.instance, PlayVideo.class);
		 kdsg.instance.startActivity(intent);		
	   }
   }
   /**
    * Returns 0 unless both the video and its ini exist under the native resources path, which is
    * joined with no separator added. The mode is the text between the first two double quotes:
    * isPlayVideo="1" splits into ["isPlayVideo=", "1"] and yields 1. "2" yields 2, and anything
    * else yields 0.
    */
   public static byte isPlayVideo(){
	  String strPath = scpay.scGetResourcesPath();
	  String strInitPath =  "common/video/launchvideo.mp4";
	  String strFile = strPath + strInitPath;
	  byte pos = 0;
	  if(FileManage.fileIsExists(strFile,false)){
		  String strvideoPath =  "common/video/isPlayVideo.ini";
		  strvideoPath = strPath + strvideoPath;
		  if(FileManage.fileIsExists(strvideoPath,false)){
			  String szIsPlayVideo = FileManage.readSDFile(strvideoPath);
			  String []szpos = szIsPlayVideo.split("\"");
			  String number = "0";
	          if(szpos.length>1){
			  	number = szpos[1];
	          }
			  if(number.equals("1"))
				  pos = 1;
			  else  if(number.equals("2"))
				  pos = 2;
			  
		  }
		  
	  }
	  return pos;
   }
   /**
    * Mode 2 (looping) leaves the ini untouched. Otherwise the ini is deleted and rewritten as
    * isPlayVideo="0", so the next isPlayVideo call returns 0 and the video is not started again.
    */
   public static void processPlayVideoFinish(){
	   	int isPlay = scpay.isPlayVideo();
		if(isPlay == 2)//循环播放
			return;
  	    String strPath = scpay.scGetResourcesPath();
		String strvideoPath =  "common/video/isPlayVideo.ini";
		strvideoPath = strPath + strvideoPath;
		if(FileManage.fileIsExists(strvideoPath,false)){
			FileManage.deleteFolderFile(strvideoPath, false);
			
			String strInfo = "isPlayVideo=\""+"0"+"\"";
			FileManage.writeSDFile(strPath+ "common/video/isPlayVideo.ini", strInfo);
		}
   }
   
   
   protected static long lastClickTime;
   /**
    * Accepts at most one hit per 3000 ms, and lastClickTime moves only on acceptance. After an
    * accept at t=0, a call at t=1000 is refused and one at t=3001 is accepted. The first call is
    * accepted because lastClickTime starts at 0.
    */
   protected static boolean isValidHits() 
   {
   	long time = System.currentTimeMillis();
   	if (time - lastClickTime > 3000) 
		{
   		lastClickTime = time;
   		return true;
		}
   	else
			{
   		return false;
			}
	}
   /**
    * The early return keeps a single exit dialog on screen. A flag of 1 from the native side picks
    * the progress wording. The dialog is built and shown on the caller's thread, so callers need
    * to be on the UI thread. It is stored in the shared field that setOfflinePromptMSG later
    * replaces.
    */
   static public  void offlinePramptDialog() {
   		if(dialog!=null&&dialog.isShowing()){
   			return;
   				}
		int nFlag = scpay.scOfflinePrompt();
		AlertDialog.Builder builder = new AlertDialog.Builder(kdsg.instance);
		if (nFlag == 1) {
			builder.setTitle("您还可以完成：");
			builder.setMessage("正在统计中。。。");
		} else {
			builder.setMessage("确定退出吗？");
			builder.setTitle("提示");
		}
		builder.setPositiveButton("退出游戏",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						adExitGame();
					}
				});
		builder.setNegativeButton("继续游戏",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		dialog = builder.show();
   	}
   /**
    * Only a dialog that is currently showing gets replaced: a hidden one returns here, and a null
    * one returns inside the runnable. The old dialog is dismissed before the new one is stored, so
    * the guard in offlinePramptDialog sees the new dialog.
    */
   static public  void setOfflinePromptMSG(final String MSG) {
		if( dialog!=null&&!dialog.isShowing()){
			return;
				}
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null)
					return;
				dialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						kdsg.instance);
				builder.setMessage(MSG);
				builder.setTitle("您还可以完成：");
				builder.setPositiveButton("退出游戏",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
								adExitGame();
					}
				});
				builder.setNegativeButton("继续游戏",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				dialog = builder.show();
			}
		});
			}
	
	/**
	 * Only code 10001 finishes the activity and kills the process; any other exit code leaves the
	 * game running.
	 */
	public static void adExitGame(){
		MiCommplatform.getInstance().miAppExit(kdsg.instance,new OnExitListner() {   
		    @Override  
		        public void onExit(int code) {   
		            if (code == 10001) { // 确认退出
		            	kdsg.instance.finish();
		        		android.os.Process.killProcess(android.os.Process.myPid());
		            }   
		         }  
		     }); 
		
	}
	/**
	 * The wake lock is released before exiting so the screen lock is not held by a dying process.
	 */
	public static void  realExitGame(){
		setScreenUnlock(0);
		kdsg.instance.finish();
		System.exit(0);
	}

	/**
	 * 0 releases the lock only if it is held, then clears it. Any other value creates and acquires
	 * a SCREEN_DIM lock only when none exists, so repeated calls do not stack locks.
	 */
	public static void setScreenUnlock(int lockScreen){
		if (lockScreen == 0) {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} else {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) kdsg.instance.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, kdsg.instance.getClass().getCanonicalName());
				wakeLock.acquire();
			}
		}
	}
	public static void setStringToClipboard(final String str) {
		kdsg.instance.runOnUiThread(new Runnable() { 
			@SuppressWarnings("deprecation")
			@Override
	        public void run() {
	        	ClipboardManager cbm = (ClipboardManager)kdsg.instance.getSystemService(Context.CLIPBOARD_SERVICE);  
	        	// The string is trimmed before it is copied, using the text-only ClipboardManager
	        	// API.
	        	cbm.setText(str.trim());
	        }
	    });
	}
	/**
	 * Returns -1 for ids 0, 2 and any unknown id, and 1 for id 1. Id 3 reads the login animation
	 * config.
	 */
	public static int getSDKConfig(int nConfigId){
		int bValue = -1;
		switch (nConfigId) {
		case 0:
			break;
		case 1:
			bValue = 1;
			break;
		case 2:
			break;
		case 3:
			bValue = getIsShowLoginAnimation();
			break;
		default:
			break;
		}
		return bValue;
	}
	/**
	 * Uses the same quote parsing as isPlayVideo. Only a quoted "1" returns 1; a missing file or
	 * any other value returns 0.
	 */
	public static int getIsShowLoginAnimation() {
		String strPath = scpay.scGetResourcesPath();
		strPath = strPath + "common/config/loginAnimationConfig.ini";
		if(!FileManage.fileIsExists(strPath,false)){
			return 0;
		}
		String szConfig = FileManage.readSDFile(strPath);
		String []szpos = szConfig.split("\"");
		String number = "0";
		if(szpos.length>1){
			number = szpos[1];
		}
		if(number.equals("1")){
			return 1;
		}
		return 0;
	}
	public static void  setUserLevel(final int nUserLevel){
	}
	public static void statisticalInterface(final String data, final int nCMD) {
	}
	public static void switchAccount() {
		
	}

	/**
	 * Indices 1 and 2 get menu labels; any other index returns a single space.
	 */
	public static String getUserCenterMenuMSG(int nIndex) {
		String userMenuMSG = " ";
		switch (nIndex) {
		case 1:
			userMenuMSG = "切换账号";
			break;
		case 2:
			userMenuMSG = "切换服务器";
			break;

		default:
			break;
		}
		return userMenuMSG;
	}

	/**
	 * Indices 1 to 6 do nothing; any other index shows the "not yet open" toast.
	 */
	public static void scClickUserCenter(int nIndex) {
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				  switch (nIndex)
		        	{
				  case 1:
					  break;
					
				  case 2:
		        		break;
					
				  case 3:
					  break;
					  
					
				  case 4:
					  break;
					  
				
				  case 5:
					  break;
					  
				  case 6:
					  break;

				  default:
					  Toast.makeText(kdsg.instance, "功能暂未开放，尽请期待！", Toast.LENGTH_LONG).show();
					 break;
		        		
		        	}
			}
		});
	}
	
	
	/**
	 * Maps indices 0 to 8 to amounts: index 4 gives 100 and index 8 gives 1000. Out-of-range input
	 * falls back to the first entry, so -1 or 9 gives 10.
	 */
	public static int getMoneyByIndex(int nIndex) {
		int []payMonty = {10,20,30,50,100,200,300,500,1000};
		if(nIndex>=0&&nIndex<=8)
		return payMonty[nIndex];
		else{
			return payMonty[0];
		}
	}	
  
	/**
	 * Lines are joined with their line breaks removed, using the platform default charset. A read
	 * error is rethrown unchecked.
	 */
	private static String convertToString(InputStream in) {  
        StringBuffer out = new StringBuffer();  
        BufferedReader b = new BufferedReader(new InputStreamReader(in));  
        try{  
            for (String line = null; (line = b.readLine()) != null;) {  
                out.append(line);  
            }  
        } catch (Exception e){  
            throw new RuntimeException(e);
        }  
        return out.toString();  
    }
	/**
	 * Twelve keys are required and partyName is optional; a missing key skips miUniPay and only
	 * prints the stack trace. The order id joins gameID, serverId, accountId, m_logintype, giftId
	 * and userLevel with underscores, then appends the current millis. For example, 5, 3, 77,
	 * android, 2 and 10 give "5_3_77_android_2_10_" followed by the millis. The user info uses the
	 * same string without the millis, and priceCent is passed through unchanged as the amount.
	 */
	public static void gwPay(final String data, final int priceCent) {
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String partyName = "";
				
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(data);
					String userId = jsonObj.getString("userId");
					String userName = jsonObj.getString("userName");
					String userLevel = jsonObj.getString("userLevel");
					String serverName = jsonObj.getString("serverName");
					String serverId = jsonObj.getString("serverId");			
					String gameID = jsonObj.getString("gameID");
					String accountId = jsonObj.getString("accountId");
					String itemName = jsonObj.getString("itemName");
					String itemDes = jsonObj.getString("itemDes");
					String giftId = jsonObj.getString("giftId");
					String vip = jsonObj.getString("VIP");
					String userRealMoney = jsonObj.getString("userRealMoney");
					
					if(jsonObj.has("partyName"))
						partyName = jsonObj.getString("partyName");

					MiBuyInfo mMiBuyInfo = new MiBuyInfo();
					mMiBuyInfo.setCpOrderId(gameID+"_"+ serverId +"_"+ accountId +"_"+ m_logintype +"_"+ giftId+"_"+ userLevel+"_"+System.currentTimeMillis());// 开发者订单号
					mMiBuyInfo.setCpUserInfo(gameID+"_"+ serverId +"_"+ accountId +"_"+ m_logintype +"_"+ giftId+"_"+ userLevel);// 用户相关信息
					mMiBuyInfo.setAmount(priceCent); //设置支付的人民币金额
					
					MiCommplatform.getInstance().miUniPay(kdsg.instance, mMiBuyInfo, onPayListerner); // 使用 unipay 做支付
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void scSetSDKID(String id) {
	}
	
	
	public static void scPayInit() {
	}
	public static int isMobile() {
		return 1;
	}
	public static int BeOpenPlatformWindow() {
		return 0;
	}
	public static int BePlatformRecharge() {
		return 0;
	}
	
	public static void scEnterGame(final String strRoleId, final String strRoleName, final String StrLevel, final String serverName,
			final int nServerId, int nGameId, int idAccount){
	}
	
		   //账号密码
		   private static final String CHECK_BIND_URL = "https://transfer.example/api/transfer_account.php";
		   /**
		    * registerRet is reset to the default error text before the request. The callbacks set
		    * it to "0" when the server code is "0", or to the server's msg otherwise. A request
		    * error or unparsable reply leaves the default. The method returns registerRet as it
		    * stands when HttpPost returns.
		    */
		   public static String scCheckBindAccount(String bindAccount, String bindPass, String normalAccount){
        	  String ret = "数据异常";
        	  registerRet = ret;
        	  String post = "bind_account="+formEncode(bindAccount)+"&passwd="+formEncode(bindPass)+"&account_id="+formEncode(normalAccount);
        	  SCHttp.sharedInstance().HttpPost(CHECK_BIND_URL, post, new SCHttpDelegate() {
        		@Override
        		public void Success(int code, InputStream is) {
        			String jsonData = convertToString(is);
        			try {
        				JSONObject object = new JSONObject(jsonData);
        				String code_ = object.getString("code");
        				String msg_ = object.getString("msg");
        				if(code_.equals("0")){
        					registerRet = code_;
        				}else{
        					registerRet = msg_;
        				}
        			} catch (Exception e) {
        				Log.i(TAG,e.toString());
        			}
        		}
        		@Override
        		public void Error(Exception e) {
        			Log.i(TAG,e.toString());
        		}
        	  });
        	  return registerRet;
          }

		   /**
		    * String.valueOf turns a null argument into the text "null" before encoding. UTF-8 is
		    * always supported by Java, so the fallback returns the raw text only in theory.
		    */
		   private static String formEncode(String value) {
			   String text = String.valueOf(value);
			   try {
				   return URLEncoder.encode(text, "UTF-8");
			   } catch (UnsupportedEncodingException e) {
				   return text;
			   }
		   }

	   private static native void sendPayLogToGameServer(String productName,
			int price, String orderId);
	}
