/*
 * Contract for a ListModel that holds one loaded page: its list, page number, paging info, message
 * and extra text, plus slots for request, parse and combined durations.
 */
package core.mvp.presenter;

import core.data.base.VSPage;
import core.mvp.base.ListModel;

import java.util.List;

public interface PageData extends ListModel {

    int getCurrentPage();

    long getTime();

    void setRequestDuration(long newResult);

    List<?> getList();

    void setParseDuration(long newResult);

    void setRequestParseDuration(long newResult);

    void copy(Object pageData);

    VSPage getVSPage();

    String getMsg();

    String getExtra();

    void initData();
}
