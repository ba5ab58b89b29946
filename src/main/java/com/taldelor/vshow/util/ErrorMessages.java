package com.taldelor.vshow.util;

/** Text for a web API or HTTP error code. */
public final class ErrorMessages {
    private ErrorMessages() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case 0:
                return "Network unavailable";
            case 400:
                return "Bad request";
            case 401:
            case 403:
                return "Not allowed";
            case 404:
                return "Not found";
            case 500:
            case 502:
            case 503:
                return "Server error";
            case 1000:
                return "Invalid response";
            default:
                return "Error " + code;
        }
    }
}
