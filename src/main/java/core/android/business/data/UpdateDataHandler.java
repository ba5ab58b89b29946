/*
 * Post-processes an update list in three steps. It groups the leading css 2020 entries under a
 * following css 2021 entry, and drops the last two entries when the second-to-last one is css
 * 2023. It then copies current download states from DownloadManager onto the 2020 entries.
 */
package core.android.business.data;

import android.content.Context;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;
import core.android.business.feature.download.DownloadManager;
import core.android.business.feature.download.model.DownloadItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 更新列表post处理
 *
 */
public class UpdateDataHandler implements VSListData.PostHandler{
    private Context mContext;

    public UpdateDataHandler(Context context){
        this.mContext = context;
    }
    @Override
    public void onPostHandle(VSListData<?> data) {
        boolean has = false;
        for(int i = 0; i < data.list.size(); i++){
            VSCommonItem vs = (VSCommonItem )data.list.get(i);
            if(vs.css == 2020){
                has = true;
                break;
            }
        }
        List<VSCommonItem> updates = new ArrayList<VSCommonItem>();

        //提取更新列表
        if(has){
           // Scans from the start and stops at the first entry that is neither 2020 nor 2021, and
           // every entry up to there is cast to UpdateItem. A 2021 entry receives the same updates
           // list object, so 2020 entries after it are added to that list too.
           for(int i=0;i<data.list.size();i++){
        	   UpdateItem uitem= (UpdateItem)data.list.get(i);
        	   if(uitem.css ==2020){
        		   updates.add(uitem);
        	   }else if (uitem.css ==2021){//更新推荐信息,设置更新列表
	               uitem.updateList = updates;
	               uitem.jump_css = 203;
        	   }else{
        		   break;
        	   }
           }

        }
        // For a list of 5 whose entry at index 3 is 2023, the entries at indexes 4 and 3 are
        // removed.
        if (data.list != null && data.list.size() >= 2) {
			VSCommonItem item = (VSCommonItem) data.list.get(data.list.size() - 2);
			if (item.css == 2023) {
				// 如果有更新PC工具,则移除最后两条数据
				data.list.remove(data.list.size() - 1);
				data.list.remove(data.list.size() - 1);
			}
		}
        updateDownloadState((VSListData)data);
        
    }

	/**
	 * 更新界面数据的下载状态
	 * @param data
	 */
	public void updateDownloadState(VSListData<?> data){
	    for (Iterator<?> it = data.list.iterator(); it.hasNext();) {
	        VSCommonItem item = (VSCommonItem) it.next();
	        if( item.css == 2020 ){
	            // Looks up the download by objid and version_code; items with no download keep
	            // their current state.
	            DownloadItem downloadItem = DownloadManager.getInstance().getDownloadItem(item.objid, item.version_code);
	            if(downloadItem != null ){
	                item.downloadState = downloadItem.downloadState;
	            }
	        }
	    }
	}
}
