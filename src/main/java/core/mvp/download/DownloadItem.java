/*
 * Wraps a VSCommonItem so the audio player can use it as a playback source, and passes on the
 * item's download_url, objid and vsFullFrom as its URL, name and id.
 */
package core.mvp.download;

import core.data.base.VSCommonItem;
import core.feature.audio.AudioPlayer;

public class DownloadItem implements AudioPlayer.PlaybackSource {

    public VSCommonItem item;

    /**
     * Transient, so serialization skips it. It starts at 0 and changes only through setState.
     */
    public transient int state = 0;

    private DownloadItem() {
    }

    public DownloadItem(VSCommonItem item) {
        this.item = item;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String getUrl() {
        return item.download_url;
    }

    @Override
    public String getName() {
        return item.objid;
    }

    @Override
    public String getId() {
        return item.vsFullFrom;
    }
}
