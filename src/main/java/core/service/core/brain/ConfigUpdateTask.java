package core.service.core.brain;

import android.content.Intent;

import core.global.AppConfig2;
import core.global.HttpClient;
import core.global.Logger;
import core.global.StoragePath;
import core.service.core.brain2.BaseComponent;
import core.service.core.brain2.Brain;
import core.util.IoUtils;
import core.util.NetworkUtils;
import core.util.PrefsUtils;
import core.util.TimeFormatter;

import java.io.File;

public class ConfigUpdateTask extends BaseComponent{
    public ConfigUpdateTask(Brain brain) {
        super(brain);
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

    }

    @Override
    public void handleIntent(Intent intent) {
        Logger.log(tag, tag+"->handleBroadcast()");

        if(!NetworkUtils.isNetworkConnected(context)) return;

        if(!isConfigInvalid()) return;

        saveUpdateConfigTime(false);

        downloadConfig();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    public boolean isConfigInvalid() {
        boolean result = false;
        if(TimeFormatter.isExpired(context, "lastUpdateConfigTime", AppConfig2.updateConfigInterval)) {
            Logger.log(tag, tag+"->isConfigInvalid() true");
            result = true;
        }else {
            Logger.log(tag, tag+"->isConfigInvalid() false");
        }
        return result;
    }

    public void saveUpdateConfigTime(boolean reset) {
        Logger.log(tag, tag + "->saveUpdateConfigTime() reset = " + reset);
        long time = reset ? -1 : System.currentTimeMillis();
        PrefsUtils.putLong(context, "lastUpdateConfigTime", time);
    }

    public void downloadConfig() {
        Logger.log(tag, tag+"->downloadConfig()");

        final HttpClient.Callback cb = new HttpClient.Callback() {
            @Override
            public void onSuccess(final String json) {
                Logger.log(tag, tag+"->onSuccess() json = "+ json);
                saveConfig(json);
                applyConfig(json);
            }

            @Override
            public void onFailure(final String msg) {
                saveUpdateConfigTime(true);
                Logger.log(tag, tag+"->onFailuer() msg = "+ msg);
            }
        };
        String url = "https://config.example/api/configureparams/";
        HttpClient.getInstance().newGetRequest().url(url).context(context).callback(cb).cacheMode(HttpClient.CacheMode.UseCache).execute();
    }

    public void saveConfig(String json) {
        Logger.log(tag, tag+"->saveConfig() json = "+json);
        File f = new File(StoragePath.getConfigFile());
        IoUtils.writeFile(f, json);
    }

    public void applyConfig(String json) {
        Logger.log(tag, tag+"->applyConfig()");
        AppConfig2.applyConfig(json);
    }
}
