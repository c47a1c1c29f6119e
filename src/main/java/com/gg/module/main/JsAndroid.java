package com.gg.module.main;

/**
 * What the page sends through android.callApp(json), as Gson reads it.
 */
public class JsAndroid {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String img;

        public String getImg() {
            return img;
        }
    }
}
