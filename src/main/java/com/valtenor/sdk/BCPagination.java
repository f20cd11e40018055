package com.valtenor.sdk;

/**
 * The paging state of a paged request. Gson fills it from the response's "pagination" object, so
 * the field names are its keys. A new instance has perPage 0, which leaves perPage out of the
 * request URL so the server uses its own page size.
 */
class BCPagination {

    /**
     * All three fields start at 0, and only perPage can be set from code. page and pageCount come
     * from the response.
     */
    private int page;
    private int pageCount;
    private int perPage;

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }
}
