package core.mvp.view.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vshare.market.R;

import core.feature.clean.system.SystemUtils;
import core.viewV2.UninstallItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The uninstaller: lists the apps the user installed (system apps are left out), one
 * UninstallItem row each, and hands the picked one to the system's uninstall screen. Opened from
 * ActivityDispatcher and from the floating window's menu; the list is read again on every resume,
 * so an app removed meanwhile drops out.
 */
public class UninstallActivity extends Activity {

    private final List<PackageInfo> apps = new ArrayList<PackageInfo>();
    private AppAdapter adapter = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, UninstallActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
        adapter = new AppAdapter();
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadApps();
    }

    private void loadApps() {
        apps.clear();
        for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void uninstall(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
        startActivity(intent);
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : new UninstallItem(UninstallActivity.this);
            final PackageInfo info = apps.get(position);
            PackageManager pm = getPackageManager();
            ((ImageView) row.findViewById(R.id.iconView)).setImageDrawable(info.applicationInfo.loadIcon(pm));
            ((TextView) row.findViewById(R.id.titleTextView)).setText(info.applicationInfo.loadLabel(pm));
            long size = info.applicationInfo.sourceDir == null ? 0 : new File(info.applicationInfo.sourceDir).length();
            ((TextView) row.findViewById(R.id.appSizeTextview)).setText(SystemUtils.formatSize(size));
            ((TextView) row.findViewById(R.id.apkInfo)).setText(info.versionName);
            row.findViewById(R.id.uninstallButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uninstall(info.packageName);
                }
            });
            return row;
        }
    }
}
