/*
 * Logs ad requests under a single tag without fetching anything. Loading a banner also makes the
 * given container visible, skipping that step when the container is null, while the two
 * interstitial methods only log.
 */
package com.example.sokoban;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdPlaceholderManager {
    
    private static final String TAG = "AdPlaceholderManager";
    private Context context;

    public AdPlaceholderManager(Context context) {
        this.context = context;
    }
    
    // 加载横幅广告
    public void loadBannerAd(FrameLayout container) {
        Log.d(TAG, "Loading Banner Ad...");
        
        // 模拟显示一个占位符
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }
    
    // 加载插屏广告 (弹窗)
    public void loadInterstitialAd() {
        Log.d(TAG, "Loading Interstitial Ad...");
    }
    
    // 显示插屏广告
    public void showInterstitialAd() {
        Log.d(TAG, "Showing Interstitial Ad...");
    }
}
