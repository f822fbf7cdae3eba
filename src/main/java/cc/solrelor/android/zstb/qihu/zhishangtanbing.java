/*
 * Hosts the Cocos2d-x game: it loads the native library, keeps the created activity in a static
 * field for getJavaActivity, initializes the partner helper on create, and reports resume and
 * pause to TalkingData.
 */
package cc.solrelor.android.zstb.qihu;

import android.app.Activity;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;
import com.obnolia.zhishangtanbing.PartnerHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class zhishangtanbing extends Cocos2dxActivity{
	static
    {
        // Runs once when the class loads, before onCreate, so native calls are bound.
        System.loadLibrary("game");
    }
	
	public static Activity actInstance;

	@Override
    protected void onCreate(Bundle savedInstanceState){
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Set before helper init, so code it triggers can already use getJavaActivity.
        actInstance = this;
        ((PartnerHelper) PartnerHelper.sharedPartnerHelper()).init(this);
    }
    
 	public static Activity getJavaActivity() {
 		return actInstance;
 	}

	@Override
    protected void onResume() 
	{
		super.onResume();
		TalkingDataGA.onResume(this);
	}

	@Override
    protected void onPause() 
	{
		super.onPause();
		TalkingDataGA.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
