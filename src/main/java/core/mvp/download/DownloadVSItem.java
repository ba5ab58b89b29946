/*
 * Playback source that is itself a VSCommonItem, so the audio player reads URL, name and id from
 * the inherited download_url, objid and vsFullFrom fields.
 */
package core.mvp.download;

import core.data.base.VSCommonItem;
import core.feature.audio.AudioPlayer;

public class DownloadVSItem extends VSCommonItem implements AudioPlayer.PlaybackSource {

    /**
     * Transient, so it is not serialized. The constructor sets it to 0.
     */
    private transient int state;

    public DownloadVSItem() {
        state = 0;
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
        return download_url;
    }

    @Override
    public String getName() {
        return objid;
    }

    @Override
    public String getId() {
        return vsFullFrom;
    }
}
