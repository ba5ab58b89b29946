/*
 * Offers to delete a package's downloaded installer, shown as a dialog activity with an ad image.
 * onCreate reads the package name and checks two VSPref flags. With NEW_DELETE_APK set, it hands
 * the package to APKService. When SHOW_DELAPK_DIALOG_NEXT is false, it sets that flag and shows
 * nothing. Otherwise it shows the app's label and APK size from AppInfo.fromPackage. The OK
 * button, the ad image and an ad click all end in downloadApk; the check button toggles
 * SHOW_DELAPK_DIALOG_NEXT, and updateCheckBox redraws it. loadAd fills the image and reveals the
 * container.
 */
package core.mvp.view.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.sdk.Analytics;
import com.dorlelor.adsdk.AdManager;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.stats.EventReporter;
import core.preference.VSPref;
import core.service.APKService;

import java.io.File;

/**
 * 提示删除已安装应用的安装包
 */
public class CleanApkDialogActivity extends Activity {
    private TextView okButton;
    private ImageView adImage;
    private TextView checkButton;
    private TextView messageView;
    private View container;

/**
 * Does nothing for a null context. NEW_TASK allows a start from a non-activity Context.
 */
public static void start (Context context,String packageName) {
        if((context)!=null){
            Intent i = new Intent(context,CleanApkDialogActivity.class);
            if(i!=null){
                Bundle bundle=new Bundle();
                bundle.putString("extra_pkg",packageName);
                i.putExtras(bundle);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
          if(bundle == null){
              finish();
          }
        final String packageName = bundle.getString("extra_pkg");
        // finish() does not return from onCreate, so the flag check below still runs after
        // APKService is started.
        if(VSPref.getBoolean(CleanApkDialogActivity.this,"NEW_DELETE_APK")){  //开启 安装完成删除安装包
            Intent intent = new Intent(getApplicationContext(),APKService.class);
            intent.putExtra("packageName",packageName);
            startService(intent);
            finish();
        }
        // The first time the flag is false, it is stored as true and the activity closes. The
        // dialog shows on later launches while the flag stays true.
        if(!VSPref.getBoolean(getApplicationContext(),"SHOW_DELAPK_DIALOG_NEXT")){
            VSPref.set(CleanApkDialogActivity.this,"SHOW_DELAPK_DIALOG_NEXT",true);
            finish();
        } else {
            setContentView(R.layout.activity_delapk);
            adImage = (ImageView) findViewById(R.id.ads_image);
            messageView = (TextView) findViewById(R.id.del_message);
            container = findViewById(R.id.activity_container);
            okButton = (TextView) findViewById(R.id.del_ok);
            checkButton = (TextView) findViewById(R.id.del_check);
            EventReporter.sendEvent(this, "A000D13", null);
            // The container becomes visible on an ad callback or the 3-second post below,
            // whichever comes first.
            loadAd(packageName);
            String messageFormat = (String) getResources().getString(R.string.dialog_message_delete_apk);
            // fromPackage may return null for an unknown package, in which case the dialog is
            // closed.
            AppInfo info = AppInfo.fromPackage(this, packageName);
            if (info == null) {
                finish();
                return;
            }
            String size = Formatter.formatFileSize(this, info.packageSize);
            // The format string takes the app label first, then the size formatted by
            // Formatter.formatFileSize.
            String message = String.format(messageFormat, info.appName,size);
            messageView.setText(message);

            // Makes the dialog visible after 3000 ms even if no ad callback ever arrives.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.setVisibility(View.VISIBLE);
                }
            }, 3000);

            // A tap that reaches the container closes the dialog without starting APKService.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    downloadApk(packageName);
                }
            });
            // Queues a fixed game item in DownloadManager2, then takes the same path as the OK
            // button.
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VSCommonItem ad = new VSCommonItem();

                    ad.title = "Terraria";
                    ad.objid = "com.and.games505.Terraria";
                    ad.download_url = "http://download.example/files/com.and.games505.Terraria.vpk";
                    ad.size = "97.1M";
                    ad.icon = "http://images.example/icon/com.and.games505.Terraria";
                    ad.extra_value = "normal";
                    ad.rating = 4.03f;
                    ad.total_count = "10,000,000+";
                    ad.version_code = 12785;
                    ad.downloadType = 1;

                    DownloadManager2.getInstance().addItem(ad);
                    downloadApk(packageName);
                }
            });
            updateCheckBox();
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flips the stored flag. updateCheckBox then redraws from the stored value, so
                    // the icon always matches the preference.
                    boolean hasCheck = VSPref.getBoolean(getApplicationContext(), "SHOW_DELAPK_DIALOG_NEXT");
                    VSPref.set(getApplicationContext(),"SHOW_DELAPK_DIALOG_NEXT",!hasCheck);

                    CleanApkDialogActivity.this.updateCheckBox();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this);
    }
    /**
     * Holds an installed package's label and APK size in bytes. The fields stay null and 0 unless
     * fromPackage fills them.
     */
    public static class AppInfo {
        public String appName = null;
        public long packageSize = 0;


        @Override
        public String toString() {
            return "AppInfo [appName=" + appName + ", packageSize="
                    + packageSize + "]";
        }
        /**
         * Throws on a null context. Returns null for a null name or an unknown package; the
         * NameNotFoundException is printed, not rethrown. The size is the length of the file at
         * sourceDir, which File.length reports as 0 if the file cannot be read.
         */
        public static AppInfo fromPackage(Context context, String pkgName) {
            if (context == null) {
                throw new IllegalStateException("context must not be null!");
            }
            if (pkgName == null) {
                return null;
            }

            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                if (info == null) {
                    return null;
                }

                // The label is converted to a plain String, whatever CharSequence type it is.
                String appName = pm.getApplicationLabel(info).toString();
                String sourcePath = info.sourceDir;
                long len = new File(sourcePath).length();
                AppInfo appInfo = new AppInfo();
                appInfo.appName = appName;
                appInfo.packageSize = len;
                return appInfo;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Shared by the OK button, the ad image tap and the ad click callback, and each of them closes
     * the dialog.
     */
    private void downloadApk(String packageName) {
        Intent intent = new Intent(getApplicationContext(),APKService.class);
        intent.putExtra("packageName",packageName);
        startService(intent);
        // Marks this package installed and deletes its download after handing it to APKService.
        DownloadManager2.getInstance().markInstalled(packageName,true);
        finish();
    }
    private void updateCheckBox() {

         boolean hasCheck = VSPref.getBoolean(getApplicationContext(),"SHOW_DELAPK_DIALOG_NEXT");
         // A true flag draws dialog_not_check, and a false flag draws dialog_check_box.
         Drawable drawable = getResources().getDrawable(hasCheck ? R.drawable.dialog_not_check : R.drawable.dialog_check_box);
         // setCompoundDrawables uses the bounds already on the drawable, so they are set here from
         // its minimum size.
         drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        checkButton.setCompoundDrawables(drawable,null,null,null);


    }
    private void loadAd(final String packageName) {
        // Each call creates a new AdManager tied to this activity.
        AdManager adManager = new AdManager(CleanApkDialogActivity.this,"YOUR_APP_ID","YOUR_SLOT_ID");
        adManager.setListener(new NativeListener() {
            @Override
            public void onAdLoaded(BaseNativeAd baseNativeAd) {
                // Reveals the dialog, draws the ad's cover image into adImage, and registers
                // adImage with the manager.
                container.setVisibility(View.VISIBLE);
                baseNativeAd.displayCoverImage(getApplicationContext(),adImage);
                adManager.registerNativeAdViewListener(adImage);
            }

            @Override
            public void onAdError(String s) {
                // An ad error still reveals the dialog, just without an ad image.
                container.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdClicked() {
                // An ad click goes through the same path as OK, so it also starts APKService and
                // closes the dialog.
                downloadApk(packageName);
            }
        });
        adManager.loadAd();

    }

}
