/*
 * Paging parameters that buildParams sends as pageNo, default 0, and pageSize, default 20.
 */
package com.taldelor.vshow.web;

public class PagingHttpParams extends BaseParams {

    public PagingHttpParams() {
        pageSize = 20;
    }

    public int pageNo;

    public int pageSize;
}
