/*
 * Post-processes a loaded update list in place: it links css 2020 update rows to css 2021 rows,
 * drops a trailing pair of rows when the second-to-last one has css 2023, and then copies
 * finished-download state onto css 2020 rows. The first scan only checks whether any 2020 row
 * exists, so lists without one skip the linking step. updateDownloadState is public and can also
 * be run on its own.
 */
package core.data;

import android.content.Context;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class UpdateDataHandler implements VSListData.PostHandler {
	
	private Context mContext;
	public UpdateDataHandler(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void onPostHandle(VSListData<?> vsld) {
		boolean hasUpdateItem = false;
		for (int i = 0; i < vsld.list.size(); i++) {
			VSCommonItem item = (VSCommonItem) vsld.list.get(i);
			if (item.css == 2020) {
				hasUpdateItem = true;
				break;
			}
		}

		List<VSCommonItem> items = new ArrayList<VSCommonItem>();
		if (hasUpdateItem) {
			for (int i = 0; i < vsld.list.size(); i++) {
				// From here on, every row up to the first row whose css is neither 2020 nor 2021
				// must be an UpdateItem, or this cast throws ClassCastException.
				UpdateItem item = (UpdateItem) vsld.list.get(i);
				if (item.css == 2020) {
					// One list object is shared by reference, so a 2021 row also sees 2020 rows
					// that are added after it was reached.
					items.add(item);
				} else if (item.css == 2021) {
					// the title item collects the update items listed before it
					item.updateList = items;
					item.jump_css = 203;
				} else {
					break;
				}
			}

		}
		
		if (vsld.list != null && vsld.list.size() >= 2) {
			VSCommonItem item = (VSCommonItem) vsld.list.get(vsld.list.size() - 2);
			if (item.css == 2023) {
				// Removing the last index twice drops the final two rows; for example, a size-5
				// list loses indexes 4 and then 3.
				vsld.list.remove(vsld.list.size() - 1);
				vsld.list.remove(vsld.list.size() - 1);
			}
		}
		
		updateDownloadState(vsld);
	}
	
	public void updateDownloadState(VSListData<?> vsld) {
		for (Object o : vsld.list) {
			VSCommonItem ci = (VSCommonItem) o;
			if (ci.css == 2020) {
				DownloadItem f = DownloadManager2.getInstance().getFinishedDownload(ci.objid, ci.version_code);
				if (f != null) {
					ci.downloadState = f.downloadState;
				}
			}
		}
	}

}
