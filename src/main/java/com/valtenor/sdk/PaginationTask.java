/*
 * Fetches one page of a paginated API listing in the background and reports it through a
 * PaginatorCallback. The owner sets the pagination, URL template and callback, then executes the
 * task with a page number. doInBackground hands off to fetchPage, which fills the template via
 * buildUrl, prefixes the API client's getApiKey value and a slash, and runs a GET. It then calls
 * handleResponse or handleError on the executor's worker thread, or neither when params is null.
 */
package com.valtenor.sdk;

import android.os.AsyncTask;

final class PaginationTask extends AsyncTask<Integer, Void, Void> {
    private int page;
    private String url;
    private PaginatorCallback callback;
    /**
     * Created once per task from the shared API client; a null client request is reported by
     * fetchPage as an error with status 0.
     */
    private BCHttpClient resource = ServiceLocator.SingletonHolder.INSTANCE.getApiClient().createRequest();
    private BCPagination pagination = new BCPagination();

    @Override
    protected final Void doInBackground(Integer... params) {
        return fetchPage(params);
    }

    public final void setPagination(BCPagination pag) {
        pagination = pag;
    }

    public final void setUrl(String address) {
        url = address;
    }

    public final void setCallback(PaginatorCallback cb) {
        this.callback = cb;
    }

    public PaginationTask() {
        super();
    }

    private Void fetchPage(Integer... params) {
        if(params != null) {
            // Only the first argument is read; an empty array throws here, outside the try, so
            // callers must pass at least one page.
            page = params[0];
            if(resource == null) {
                BCError err = new BCError(0, "Client Resource is not initialized");
                callback.handleError(err);
            } else {
                int page = this.page;
                String baseUrl = ServiceLocator.SingletonHolder.INSTANCE.getApiClient().getApiKey() + "/";
                resource.url = baseUrl + buildUrl(page, url);
                // The try also wraps callback.handleResponse, so an exception thrown while the
                // callback handles a page is turned into handleError here; status -1 means no
                // response existed yet.
                try {
                    resource.get();
                    if(resource.response.isSuccessful()) {
                        String jsonResult = resource.responseBody;
                        // A successful status with a blank body is still reported as an error
                        // carrying that status.
                        if(!AdDataParser.isBlank(jsonResult)) {
                            callback.handleResponse(jsonResult);
                        } else {
                            BCError err = new BCError(resource.response.statusCode, "jsonResult is null");
                            callback.handleError(err);
                        }
                    } else {
                        String message = "An error occured: " + resource.response.message;
                        BCError err = new BCError(resource.response.statusCode, message);
                        callback.handleError(err);
                    }
                } catch (Exception e) {
                    BCError err;
                    if(resource.response == null) {
                        err = new BCError(-1, e.toString());
                    } else {
                        err = new BCError(resource.response.statusCode, e.toString());
                    }
                    callback.handleError(err);
                }
            }
        }
        return null;
    }

    /**
     * Fills the :currentPage and :perPage placeholders, then removes a zero page or zero perPage
     * together with its joining ampersand. With page 0 and perPage 0,
     * "sites?page=:currentPage&perPage=:perPage&x=1" becomes "sites?page=0&perPage=0&x=1", then
     * "sites?perPage=0&x=1", then "sites?x=1".
     */
    private String buildUrl(int page, String path) {
        String urlString = path;

        if (!AdDataParser.isBlank(urlString)) {
            urlString = urlString.replace("page=:currentPage", "page=" + page).replace("perPage=:perPage", "perPage=" + pagination.getPerPage());
        }

        if (page == 0) {
            //trim it out
            urlString = urlString.replace("&page=" + page, "").replace("page=" + page + "&", "").replace("page=" + page, "");
        }

        if (pagination.getPerPage() == 0) {
            //trim it out
            urlString = urlString.replace("&perPage=" + pagination.getPerPage(), "").replace("perPage=" + pagination.getPerPage() + "&", "").replace("perPage=" + pagination.getPerPage(), "");
        }

        return urlString;
    }
}
